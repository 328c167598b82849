// Stand-in data for Amap's map-data server (a map-data server): a small list of places in 北京市 within
// ~5 km of 天安门, shared by the location, geocoder, POI and route stand-ins. Not part of the real SDK.
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceList {
    public static final String PROVINCE = "北京市", CITY = "北京市", CITY_CODE = "010";

    public static final class Place {
        public final String id, name, street, number, township, district, adCode;
        public final double lat, lng;

        Place(int index, String[] f) {
            id = String.format("B000A%05d", index);
            name = f[0];
            street = f[1];
            number = f[2];
            township = f[3];
            district = f[4];
            adCode = f[5];
            lat = Double.parseDouble(f[6]);
            lng = Double.parseDouble(f[7]);
        }

        public String address() {
            return street + number;
        }

        public double distanceTo(double lat2, double lng2) {
            return distance(lat, lng, lat2, lng2);
        }

        public PoiItem toPoiItem() {
            PoiItem p = new PoiItem(id, new LatLonPoint(lat, lng), name, address());
            p.setProvinceName(PROVINCE);
            p.setCityName(CITY);
            p.setCityCode(CITY_CODE);
            p.setAdName(district);
            p.setAdCode(adCode);
            return p;
        }
    }

    public static final List<Place> PLACES;

    static {
        String[] rows = {
                "天安门|东长安街||东华门街道|东城区|110101|39.908700|116.397500",
                "故宫博物院|景山前街|4号|东华门街道|东城区|110101|39.916345|116.397155",
                "劳动人民文化宫|东长安街|甲1号|东华门街道|东城区|110101|39.910890|116.400700",
                "中山公园|中华路|4号|东华门街道|东城区|110101|39.910520|116.393050",
                "中国国家博物馆|东长安街|16号|东华门街道|东城区|110101|39.905200|116.401520",
                "王府井百货大楼|王府井大街|255号|王府井街道|东城区|110101|39.914560|116.411280",
                "东方新天地|东长安街|1号|东华门街道|东城区|110101|39.909660|116.414350",
                "北京协和医院|帅府园|1号|东华门街道|东城区|110101|39.912650|116.417600",
                "北京站|毛家湾胡同|甲13号|建国门街道|东城区|110101|39.902780|116.427150",
                "崇文门|崇文门内大街||建国门街道|东城区|110101|39.900730|116.417250",
                "前门大街|前门大街||前门街道|东城区|110101|39.896900|116.398000",
                "天坛公园|天坛内东里|7号|天坛街道|东城区|110101|39.882240|116.410660",
                "中国美术馆|五四大街|1号|景山街道|东城区|110101|39.923560|116.409040",
                "南锣鼓巷|南锣鼓巷||交道口街道|东城区|110101|39.937320|116.403500",
                "地安门|地安门外大街||景山街道|东城区|110101|39.932020|116.397330",
                "景山公园|景山西街|44号|什刹海街道|西城区|110102|39.928180|116.396840",
                "北海公园|文津街|1号|什刹海街道|西城区|110102|39.926350|116.389520",
                "什刹海|羊房胡同||什刹海街道|西城区|110102|39.941320|116.386370",
                "人民大会堂|西长安街||西长安街街道|西城区|110102|39.903760|116.391230",
                "国家大剧院|西长安街|2号|西长安街街道|西城区|110102|39.903180|116.389530",
                "西单大悦城|西单北大街|131号|西长安街街道|西城区|110102|39.911370|116.373520",
                "西单图书大厦|西长安街|17号|西长安街街道|西城区|110102|39.906860|116.374080",
                "宣武门|宣武门西大街||椿树街道|西城区|110102|39.899950|116.374720",
                "金融街购物中心|金城坊街|2号|金融街街道|西城区|110102|39.917060|116.358590",
                "陶然亭公园|太平街|19号|陶然亭街道|西城区|110102|39.876780|116.380090",
        };
        List<Place> list = new ArrayList<>();
        for (int i = 0; i < rows.length; i++) {
            list.add(new Place(i + 1, rows[i].split("\\|", -1)));
        }
        PLACES = Collections.unmodifiableList(list);
    }

    private PlaceList() {
    }

    /** Great-circle distance in metres (haversine). */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    public static Place nearest(double lat, double lng) {
        Place best = null;
        for (Place p : PLACES) {
            if (best == null || p.distanceTo(lat, lng) < best.distanceTo(lat, lng)) {
                best = p;
            }
        }
        return best;
    }

    /** True for an empty city or one the list holds, by name ("北京市"/"北京"), city code or adcode. */
    public static boolean knowsCity(String city) {
        if (city == null || city.trim().isEmpty()) {
            return true;
        }
        String c = city.trim();
        if (c.equals(CITY) || c.equals("北京") || c.equals(CITY_CODE) || c.equals("110000")) {
            return true;
        }
        for (Place p : PLACES) {
            if (c.equals(p.adCode) || c.equals(p.district)) {
                return true;
            }
        }
        return false;
    }
}
