/*
 * Helpers that turn map SDK search results into display values: a search point into a map LatLng,
 * a reverse-geocoded address with its leading region names stripped, and seconds, metres and bus
 * line names into short Chinese labels. Each method is static and keeps no state, so they can be
 * called in any order.
 */
package com.velvinex.beidouchonguser.utils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.text.DecimalFormat;

/**
 * 地图坐标转换与路线文字
 */
public class AMapUtil {

    /**
     * Latitude and longitude are copied as they are, with no coordinate conversion, and a null
     * point throws a NullPointerException.
     */
    public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    /**
     * 去掉开头的省、市、区，例如 "北京市东城区东长安街" 为 "东长安街"；全部去掉后为空时仍用原地址
     */
    public static String getShortAddress(String formatAddress, RegeocodeResult result) {
        RegeocodeAddress address = result.getRegeocodeAddress();
        String shortAddress = formatAddress;
        // Province, city and district are tried in that order, and each is stripped only while it
        // is still the prefix of what remains.
        for (String part : new String[]{address.getProvince(), address.getCity(), address.getDistrict()}) {
            if (part != null && !part.equals("") && shortAddress.startsWith(part)) {
                shortAddress = shortAddress.substring(part.length());
            }
        }
        return shortAddress.equals("") ? formatAddress : shortAddress;
    }

    /**
     * 秒数转为 "N分钟" 或 "H小时M分钟"，不足一分钟按一分钟
     */
    public static String getFriendlyTime(int second) {
        // Rounds up to whole minutes with a floor of one: 0 s gives 1, 61 s gives (61 + 59) / 60 =
        // 2, and 3600 s gives 60, which falls through to "1小时0分钟".
        int minutes = Math.max(1, (second + 59) / 60);
        if (minutes < 60) {
            return minutes + "分钟";
        }
        return (minutes / 60) + "小时" + (minutes % 60) + "分钟";
    }

    /**
     * 米数转为 "N米" 或 "X.X公里"
     */
    public static String getFriendlyLength(int lenMeter) {
        if (lenMeter < 1000) {
            return lenMeter + "米";
        }
        // Kilometres are shown with one decimal place, so 12345 m gives "12.3公里".
        return new DecimalFormat("0.0").format(lenMeter / 1000.0) + "公里";
    }

    /**
     * 去掉线路名括号里的起终点，例如 "1路(老山公交场站-四惠枢纽站)" 为 "1路"
     */
    public static String getSimpleBusLineName(String busLineName) {
        if (busLineName == null) {
            return "";
        }
        // Cuts from the first ASCII or full-width opening parenthesis to the end, so a name
        // without one is returned unchanged.
        return busLineName.replaceAll("[(（].*$", "");
    }
}
