/*
 * Builds and sends each form POST this client makes to two backends: a general API host for
 * account, messaging, ride and settings calls, and a bus host for stops, lines and vehicles. Each
 * public static method packs its arguments into a list of name/value pairs and formats an endpoint
 * URL from three path segments. It then passes the list, the URL and the caller's StringCallback
 * to doPost, or to doFilePost for the avatar upload. Those two helpers append the session token
 * taken from the application singleton, flatten the pairs into an ordered map, log a copy with
 * sensitive keys removed, and submit the request through OkHttpUtils. The outcome reaches the
 * caller only through that callback, and no state is kept between calls.
 */
package com.velvinex.beidouchonguser.controller;

import android.content.Context;

import com.velvinex.beidouchonguser.BeidouchonguserApplication;
import com.velvinex.beidouchonguser.model.AmapLocation;
import com.velvinex.beidouchonguser.utils.AppUtils;
import com.velvinex.beidouchonguser.utils.JsonUtils;
import com.velvinex.beidouchonguser.utils.LogUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds only static request methods. Each public method returns void and reports only through the
 * callback passed in, so callers handle both the response and any error there. No method checks
 * its arguments before sending.
 */
public class NetworkController {

    /**
     * 获取城市列表
     */
    public static void getCity(Context mContext, final StringCallback callback) {

        // The list starts empty, but doPost still appends the token pair, so the request body
        // carries exactly one field: token.
        List<NameValuePair> pairs = new ArrayList<>();

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "Api", "App", "regions"), pairs, callback);
    }

    /**
     * 更新设备推送令牌
     */
    public static void DoUpdateDeviceToken(Context mContext, String ali_device_id, String device_token, String appversioncode, String appversionname, final StringCallback callback) {

        // Ten pairs are added here in this order. doPost adds token as the eleventh, and the
        // LinkedHashMap it builds keeps this order in the form body.
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("ali_device_id", ali_device_id));
        pairs.add(new BasicNameValuePair("device_token", device_token));
        // platform and client are fixed values, so every call sends android and user regardless of
        // the arguments.
        pairs.add(new BasicNameValuePair("platform", "android"));
        pairs.add(new BasicNameValuePair("appversioncode", appversioncode));
        pairs.add(new BasicNameValuePair("appversionname", appversionname));
        pairs.add(new BasicNameValuePair("client", "user"));
        // The four device fields are read through AppUtils at call time from the given Context, so
        // mContext must be a usable Context here. Apart from UpdateUserLocation, this is the only
        // method whose payload depends on mContext.
        pairs.add(new BasicNameValuePair("imei", AppUtils.getIMEI(mContext)));
        // The key imsi carries the value returned by AppUtils.getAndroidId.
        pairs.add(new BasicNameValuePair("imsi", AppUtils.getAndroidId(mContext)));
        pairs.add(new BasicNameValuePair("mobilemodel", AppUtils.getMobileModel(mContext)));
        pairs.add(new BasicNameValuePair("mac", AppUtils.getMacAddress(mContext)));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "Api", "App", "updatedevicetoken"), pairs, callback);
    }

    /**
     * 验证码登录
     */
    public static void MobileLogin(Context mContext, String mobile, String code, final StringCallback callback) {

        // mobile and code are stored in the pairs unchanged, so a null String stays a null value.
        // getCode instead wraps mobile in String.valueOf.
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("mobile", mobile));
        pairs.add(new BasicNameValuePair("code", code));
        // The code value is removed from the logged copy in doPost but is still sent in the
        // request.
        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "user", "mobilelogin"), pairs, callback);
    }

    /**
     * 用户中心注销
     */
    public static void Logout(Context mContext, final StringCallback callback) {

        // The body holds only the token that doPost appends.
        List<NameValuePair> pairs = new ArrayList<>();

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "user", "logout"), pairs, callback);
    }

    /**
     * 获取用户信息
     */
    public static void GetUserinfo(Context mContext, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "user", "getuserinfo"), pairs, callback);
    }

    /**
     * 获取验证码
     */
    public static void getCode(Context mContext, String mobile, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        // String.valueOf on a String argument resolves to the valueOf(Object) overload, so a null
        // mobile becomes the text "null" and is sent as such.
        pairs.add(new BasicNameValuePair("mobile", String.valueOf(mobile)));

        // Differs from getLoginCode only in the last path segment: getcode here, getlogincode
        // there. Both send mobile plus token.
        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "Api", "App", "getcode"), pairs, callback);
    }

    /**
     * 获取登录验证码
     */
    public static void getLoginCode(Context mContext, String mobile, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("mobile", String.valueOf(mobile)));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "Api", "App", "getlogincode"), pairs, callback);
    }

    /**
     * 编辑用户头像
     */
    public static void EditAvatar(Context mContext, String file, final StringCallback callback) {

        // A LinkedHashMap keeps insertion order, so doFilePost attaches multipart parts in the
        // order keys are put. Here there is a single part.
        Map<String,File> files = new LinkedHashMap<>();
        // The form field name is file, and the path string becomes a File as given, with no
        // existence check at this point.
        files.put("file",new File(file));

        // Passing null pairs is allowed because doFilePost replaces null with a new list before
        // adding the token. The body therefore carries token plus the file part.
        doFilePost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "user", "editavatar"),null, files, callback);
    }

    /**
     * 编辑用户信息
     */
    public static void EditUserinfo(Context mContext, String user_nickname, int sex, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        // A null nickname is sent as the text "null" because of String.valueOf.
        pairs.add(new BasicNameValuePair("user_nickname", String.valueOf(user_nickname)));
        // sex is sent as its decimal text; for example, 1 becomes "1". No range is enforced here.
        pairs.add(new BasicNameValuePair("sex", String.valueOf(sex)));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "user", "edituserinfo"), pairs, callback);
    }

    /**
     * 消息列表
     */
    public static void getMessageLists(Context mContext, int page, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        // page is sent as decimal text; for example, 2 becomes "2". No lower bound is checked.
        pairs.add(new BasicNameValuePair("page", String.valueOf(page)));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "Api", "App", "mymessagelists"), pairs, callback);
    }

    /**
     * 阅读消息
     */
    public static void ReadMessage(Context mContext, int id, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        // ReadMessage and DeleteMessage build the identical payload, a single id field, and differ
        // only in the endpoint segment.
        pairs.add(new BasicNameValuePair("id", String.valueOf(id)));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "Api", "App", "readmessage"), pairs, callback);
    }

    /**
     * 全部标注为已读
     */
    public static void ReadAllMessage(Context mContext, final StringCallback callback) {

        // No id is sent; the only field in the body is the token added by doPost.
        List<NameValuePair> pairs = new ArrayList<>();

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "Api", "App", "readallmessage"), pairs, callback);
    }

    /**
     * 删除消息
     */
    public static void DeleteMessage(Context mContext, int id, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("id", String.valueOf(id)));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "Api", "App", "deletemessage"), pairs, callback);
    }

    /**
     * 获取配置
     */
    public static void getChuxingConfig(Context mContext, int biz_type, String province, String city, String district, StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        // biz_type is always converted to text. province, city and district are passed as given,
        // so null values stay null in the map.
        pairs.add(new BasicNameValuePair("biz_type", String.valueOf(biz_type)));
        pairs.add(new BasicNameValuePair("province", province));
        pairs.add(new BasicNameValuePair("city", city));
        pairs.add(new BasicNameValuePair("district", district));
        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "chuxing", "chuxingconfig"), pairs, callback);
    }

    /**
     * 获取未完成的订单
     */
    public static void getUnfinishedOrder(Context mContext, final StringCallback callback) {

        // Only the token is sent, so the result depends entirely on the session the token carries.
        List<NameValuePair> pairs = new ArrayList<>();

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "chuxing", "getUnfinishedOrder"), pairs, callback);
    }

    /**
     * 经纬度获取司机列表
     */
    public static void getChuxingDriverLists(Context mContext, double lat, double lng, int biz_type, String province, String city, String district, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        // Primitive doubles are formatted by String.valueOf. For example, 30.5 becomes "30.5", and
        // magnitudes below 0.001 switch to exponent form such as 1.0E-4.
        pairs.add(new BasicNameValuePair("lat", String.valueOf(lat)));
        pairs.add(new BasicNameValuePair("lng", String.valueOf(lng)));
        pairs.add(new BasicNameValuePair("biz_type", String.valueOf(biz_type)));
        pairs.add(new BasicNameValuePair("province", province));
        pairs.add(new BasicNameValuePair("city", city));
        pairs.add(new BasicNameValuePair("district", district));

        // Same location fields as getChuxingConfig plus lat and lng, sent to the
        // chuxing/getDriverLists endpoint.
        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "chuxing", "getDriverLists"), pairs, callback);
    }

    /**
     * 获取订单列表
     */
    public static void getChuxingOrderList(Context mContext, int page, int status, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        // page and status are both sent as decimal text, in that order.
        pairs.add(new BasicNameValuePair("page", String.valueOf(page)));
        pairs.add(new BasicNameValuePair("status", String.valueOf(status)));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "chuxing", "getUserOrderLists"), pairs, callback);
    }

    /**
     * 更新用户地理位置
     */
    public static void UpdateUserLocation(Context mContext, AmapLocation location, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        // location must be non-null, or the first getter call throws before any request is built.
        // The numeric fields go through String.valueOf, while the address parts are passed exactly
        // as returned.
        pairs.add(new BasicNameValuePair("istrace", String.valueOf(location.getIstrace())));
        pairs.add(new BasicNameValuePair("province", location.getProvince()));
        pairs.add(new BasicNameValuePair("city", location.getCity()));
        pairs.add(new BasicNameValuePair("district",location.getDistrict()));
        pairs.add(new BasicNameValuePair("street", location.getStreet()));
        pairs.add(new BasicNameValuePair("streetnumber", location.getStreetnumber()));
        pairs.add(new BasicNameValuePair("citycode", location.getCitycode()));
        pairs.add(new BasicNameValuePair("address", location.getAddress()));
        // lat and lng come from the model's getters and are converted by String.valueOf, so their
        // text form follows the getter's return type.
        pairs.add(new BasicNameValuePair("lat", String.valueOf(location.getLat())));
        pairs.add(new BasicNameValuePair("lng", String.valueOf(location.getLng())));
        pairs.add(new BasicNameValuePair("accuracy", String.valueOf(location.getAccuracy())));
        pairs.add(new BasicNameValuePair("altitude", String.valueOf(location.getAltitude())));
        pairs.add(new BasicNameValuePair("bearing", String.valueOf(location.getBearing())));
        pairs.add(new BasicNameValuePair("speed", String.valueOf(location.getSpeed())));
        // The version tag is built by concatenation; for example, a version name of 2.3.1 gives
        // Android_U_2.3.1.
        pairs.add(new BasicNameValuePair("appversion", "Android_"+"U"+"_"+ AppUtils.getAppVersionName(mContext)));

        // Fifteen fields are sent in total before doPost adds token, to the
        // user/updateuserlocation endpoint.
        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "user", "updateuserlocation"), pairs, callback);
    }

    /**
     * 司机接单
     */
    public static void GetChuxingOrderJiedanInfo(Context mContext, int order_id, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        // Sends only order_id, to the getAddOrderResultV2 endpoint; nothing else about the order
        // is submitted.
        pairs.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "chuxing", "getAddOrderResultV2"), pairs, callback);
    }

    /**
     * 投诉
     */
    public static void ChuxingTijiaoTousu(Context mContext, int order_id, String content, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));
        // content is trimmed before sending, so leading and trailing whitespace is dropped. A null
        // content throws NullPointerException here, before any request is made.
        pairs.add(new BasicNameValuePair("content", content.trim()));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "chuxing", "ordertousu"), pairs, callback);
    }

    /**
     * 估价
     */
    public static void estimatecost(Context mContext, int biz_type, float distance, int duration, String sprovince, String scity, String sdistrict, double slat, double slng, String eprovince, String ecity, String edistrict, double elat, double elng, int passenger_count, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("biz_type", String.valueOf(biz_type)));
        // distance is a float and duration an int. String.valueOf(12.5f) gives "12.5" and a whole
        // float such as 3f gives "3.0", so the server receives a decimal point even for whole
        // distances.
        pairs.add(new BasicNameValuePair("distance", String.valueOf(distance)));
        pairs.add(new BasicNameValuePair("duration", String.valueOf(duration)));
        pairs.add(new BasicNameValuePair("sprovince", sprovince));
        pairs.add(new BasicNameValuePair("scity", scity));
        pairs.add(new BasicNameValuePair("sdistrict", sdistrict));
        pairs.add(new BasicNameValuePair("slat", String.valueOf(slat)));
        pairs.add(new BasicNameValuePair("slng", String.valueOf(slng)));
        pairs.add(new BasicNameValuePair("eprovince", eprovince));
        pairs.add(new BasicNameValuePair("ecity", ecity));
        pairs.add(new BasicNameValuePair("edistrict", edistrict));
        pairs.add(new BasicNameValuePair("elat", String.valueOf(elat)));
        pairs.add(new BasicNameValuePair("elng", String.valueOf(elng)));
        // Fourteen fields in all, plus the token. Start fields are prefixed s and end fields e,
        // and passenger_count comes last.
        pairs.add(new BasicNameValuePair("passenger_count", String.valueOf(passenger_count)));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "chuxing", "estimatecost"), pairs, callback);
    }

    /**
     * 获取城市地址列表
     */
    public static void getChuxingAddressList(Context mContext, String city, StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("city", city));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "chuxing", "getcityaddress"), pairs, callback);
    }

    /**
     * 行程下单
     */
    public static void ChuxingAddorder(Context mContext, int biz_type, int passenger_count, String passenger_name, String passenger_mobile, float xiaofei, int is_share, String sprovince, String scity, String sdistrict, String startaddress, double slat, double slng, String saddress, String eprovince, String ecity, String edistrict, String endaddress, double elat, double elng, String eaddress, double expdistance, int exptime, double expectprice, int isreservation, String reservationtime, StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        // Fields are inserted in this order: start block, end block, passengers, fee and sharing
        // options, estimates, reservation. This differs from the parameter order, but names, not
        // positions, identify each field in the form.
        pairs.add(new BasicNameValuePair("sprovince", sprovince));
        pairs.add(new BasicNameValuePair("scity", scity));
        pairs.add(new BasicNameValuePair("sdistrict", sdistrict));
        pairs.add(new BasicNameValuePair("startaddress", startaddress));
        pairs.add(new BasicNameValuePair("slat", String.valueOf(slat)));
        pairs.add(new BasicNameValuePair("slng", String.valueOf(slng)));
        pairs.add(new BasicNameValuePair("saddress", saddress));

        pairs.add(new BasicNameValuePair("eprovince", eprovince));
        pairs.add(new BasicNameValuePair("ecity", ecity));
        pairs.add(new BasicNameValuePair("edistrict", edistrict));
        pairs.add(new BasicNameValuePair("endaddress", endaddress));
        pairs.add(new BasicNameValuePair("elat", String.valueOf(elat)));
        pairs.add(new BasicNameValuePair("elng", String.valueOf(elng)));
        pairs.add(new BasicNameValuePair("eaddress", eaddress));

        pairs.add(new BasicNameValuePair("passenger_count", String.valueOf(passenger_count)));
        pairs.add(new BasicNameValuePair("passenger_name", passenger_name));
        pairs.add(new BasicNameValuePair("passenger_mobile", passenger_mobile));

        // xiaofei is a float, so 5f is sent as "5.0". biz_type and is_share are ints sent as their
        // decimal text.
        pairs.add(new BasicNameValuePair("xiaofei", String.valueOf(xiaofei)));
        pairs.add(new BasicNameValuePair("biz_type", String.valueOf(biz_type)));
        pairs.add(new BasicNameValuePair("is_share", String.valueOf(is_share)));

        // expdistance and expectprice are doubles, so 12.0 is sent as "12.0", while exptime is
        // sent as an integer with no decimal point.
        pairs.add(new BasicNameValuePair("expdistance", String.valueOf(expdistance)));
        pairs.add(new BasicNameValuePair("exptime", String.valueOf(exptime)));
        pairs.add(new BasicNameValuePair("expectprice", String.valueOf(expectprice)));

        pairs.add(new BasicNameValuePair("isreservation", String.valueOf(isreservation)));
        // reservationtime is sent in whatever format the caller supplies, and a null stays null.
        // isreservation is an int flag sent as text.
        pairs.add(new BasicNameValuePair("reservationtime", reservationtime));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "chuxing", "AddOrder"), pairs, callback);
    }

    /**
     * 修改密码
     */
    public static void Editpasword(Context mContext, String code, String user_pass, String confirm_password, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        // code, user_pass and confirm_password are sent as given, and all three are dropped from
        // the logged copy in doPost. No local comparison of the two passwords happens here.
        pairs.add(new BasicNameValuePair("code", code));
        pairs.add(new BasicNameValuePair("user_pass", user_pass));
        pairs.add(new BasicNameValuePair("confirm_password", confirm_password));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "user", "editpassword"), pairs, callback);
    }

    /**
     * 获取订单支付信息
     */
    public static void getChuxingOrderPayInfo(Context mContext, int order_id, int payment_id, int coupon_id, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        // All three ids are always sent, even when no coupon or payment is chosen. Whatever int is
        // passed, for example 0, goes over as "0".
        pairs.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));
        pairs.add(new BasicNameValuePair("payment_id", String.valueOf(payment_id)));
        pairs.add(new BasicNameValuePair("coupon_id", String.valueOf(coupon_id)));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "chuxing", "getOrderPayInfo"), pairs, callback);
    }

    /**
     * 获取用户优惠券
     */
    public static void getCouponLists(Context mContext, int order_id, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "Api", "coupon", "user_coupons"), pairs, callback);
    }

    /**
     * 获取订单位置信息
     */
    public static void GetChuxingOrderAddLocation(Context mContext, int order_id, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "chuxing", "getAddLocation"), pairs, callback);
    }

    /**
     * 取消订单
     */
    public static void ChuxingCancelOrder(Context mContext, int order_id, String cancelreason, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));
        // cancelreason is sent without trimming, unlike the complaint text in ChuxingTijiaoTousu.
        pairs.add(new BasicNameValuePair("cancelreason", cancelreason));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "chuxing", "ChuxingCancelOrder"), pairs, callback);
    }

    /**
     * 获取订单状态
     */
    public static void getOrderStatus(Context mContext, int order_id, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "chuxing", "getOrderStatus"), pairs, callback);
    }

    /**
     * 获取订单车辆位置信息
     */
    public static void getOrderVehicleLocation(Context mContext, int order_id, int last_localtion_id, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));
        // The key is sent with this exact spelling, last_localtion_id. Editing the string literal
        // changes the field name the server receives.
        pairs.add(new BasicNameValuePair("last_localtion_id", String.valueOf(last_localtion_id)));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "chuxing", "getOrderVehicleLocation"), pairs, callback);
    }

    /**
     * 评价订单
     */
    public static void ChuxingTijiaoPingjia(Context mContext, int order_id, int driver_id, float servicescore, float driverscore, float vehiclescore, String content, StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));
        pairs.add(new BasicNameValuePair("driver_id", String.valueOf(driver_id)));
        // Each score is a float, so 4.5f goes over as "4.5" and 5f as "5.0".
        pairs.add(new BasicNameValuePair("servicescore", String.valueOf(servicescore)));
        pairs.add(new BasicNameValuePair("driverscore", String.valueOf(driverscore)));
        pairs.add(new BasicNameValuePair("vehiclescore", String.valueOf(vehiclescore)));
        // content is not trimmed here, so surrounding whitespace is sent as typed, and a null
        // stays null.
        pairs.add(new BasicNameValuePair("content", content));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "chuxing", "ChuxingOrderComment"), pairs, callback);
    }

    /**
     * 获取当前订单信息
     */
    public static void getCurrentOrderInfo(Context mContext, int order_id, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "chuxing", "getCurrentOrderInfo"), pairs, callback);
    }

    /**
     * 联系司机
     */
    public static void TeltoDriver(Context mContext, int order_id, int driver_id, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));
        pairs.add(new BasicNameValuePair("driver_id", String.valueOf(driver_id)));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "chuxing", "TeltoDriver"), pairs, callback);
    }

    /**
     * 获取会员信息
     */
    public static void getUserinfo(Context mContext, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();

        // Posts to the same user/getuserinfo endpoint as GetUserinfo, with the same empty payload.
        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "user", "getuserinfo"), pairs, callback);
    }

    /**
     * 提交警情
     */
    public static void Police(Context mContext, double lat, double lng, String province, String city, String district, String address, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("lat", String.valueOf(lat)));
        pairs.add(new BasicNameValuePair("lng", String.valueOf(lng)));
        pairs.add(new BasicNameValuePair("province", province));
        pairs.add(new BasicNameValuePair("city", city));
        pairs.add(new BasicNameValuePair("district", district));
        // address goes through String.valueOf, so a null address is sent as "null", while a null
        // province, city or district stays null.
        pairs.add(new BasicNameValuePair("address", String.valueOf(address)));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "Api", "security", "police"), pairs, callback);
    }

    /**
     * 获取版本
     */
    public static void getVersion(Context mContext, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "Api", "App", "getversion"), pairs, callback);
    }

    /**
     * 获取聊天用户信息
     */
    public static void getUserChatInfo(Context mContext, String im_username, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        // im_username is the only field besides the token. getUserChatInfo and updateChatLogin
        // send the same payload to different Im endpoints.
        pairs.add(new BasicNameValuePair("im_username", im_username));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "Api", "Im", "getUserChatInfo"), pairs, callback);
    }

    /**
     * 更新聊天登录状态
     */
    public static void updateChatLogin(Context mContext, String im_username, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("im_username", im_username));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "Api", "Im", "updateChatLogin"), pairs, callback);
    }

    /**
     * 标注消息已读
     */
    public static void read_message(Context mContext, String ToUserAccount, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        // The key ToUserAccount is sent with its capitalisation exactly as written.
        pairs.add(new BasicNameValuePair("ToUserAccount", ToUserAccount));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "Api", "Im", "read_message"), pairs, callback);
    }

    /**
     * 查询常用联系人
     */
    public static void user_passenger(Context mContext, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "user", "user_passenger"), pairs, callback);
    }

    /**
     * 添加常用联系人
     */
    public static void save_user_passenger(Context mContext, String passenger_name, String passenger_mobile, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("passenger_name", passenger_name));
        // Name and mobile are passed unchanged, with no format check on the mobile number.
        pairs.add(new BasicNameValuePair("passenger_mobile", passenger_mobile));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "user", "save_user_passenger"), pairs, callback);
    }

    /**
     * 删除常用联系人
     */
    public static void delete_user_passenger(Context mContext, int id, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        // The id is sent as decimal text; this is the only field besides the token.
        pairs.add(new BasicNameValuePair("id", String.valueOf(id)));

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "user", "delete_user_passenger"), pairs, callback);
    }

    /**
     * 查询用户账户
     */
    public static void get_user_account(Context mContext, final StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();

        doPost(mContext, String.format("https://api.transit.example/%s/%s/%s", "api", "user", "get_user_account"), pairs, callback);
    }

    /***********************************bus_************************************/
    /**
     * 附近站点列表
     */
    public static void getNearSiteLists(Context mContext, Double lat, Double lng, StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        // lat and lng are boxed Double here, so String.valueOf takes the Object overload. A null
        // coordinate becomes "null" instead of throwing, and 30.5 becomes "30.5".
        pairs.add(new BasicNameValuePair("lat", String.valueOf(lat)));
        pairs.add(new BasicNameValuePair("lng", String.valueOf(lng)));

        doPost(mContext, String.format("https://busapi.transit.example/%s/%s/%s", "v1", "line", "near_sites"), pairs, callback);
    }

    /**
     * 站点列表
     */
    public static void getSiteLists(Context mContext, Double lat, Double lng, StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("lat", String.valueOf(lat)));
        pairs.add(new BasicNameValuePair("lng", String.valueOf(lng)));

        doPost(mContext, String.format("https://busapi.transit.example/%s/%s/%s", "v1", "line", "site_lists"), pairs, callback);
    }

    /**
     * 站点信息
     */
    public static void getSiteInfo(Context mContext, int site_id, Double lat, Double lng, StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        // site_id precedes the position fields, and a null Double coordinate is sent as "null".
        pairs.add(new BasicNameValuePair("site_id", String.valueOf(site_id)));
        pairs.add(new BasicNameValuePair("lat", String.valueOf(lat)));
        pairs.add(new BasicNameValuePair("lng", String.valueOf(lng)));

        doPost(mContext, String.format("https://busapi.transit.example/%s/%s/%s", "v1", "line", "site_info"), pairs, callback);
    }

    /**
     * 线路信息
     */
    public static void getLineInfo(Context mContext, int lineid, int direction, Double lat, Double lng, StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        // lineid and direction are sent as decimal text ahead of the position, which follows the
        // same boxed Double rules as getNearSiteLists.
        pairs.add(new BasicNameValuePair("lineid", String.valueOf(lineid)));
        pairs.add(new BasicNameValuePair("direction", String.valueOf(direction)));
        pairs.add(new BasicNameValuePair("lat", String.valueOf(lat)));
        pairs.add(new BasicNameValuePair("lng", String.valueOf(lng)));

        doPost(mContext, String.format("https://busapi.transit.example/%s/%s/%s", "v1", "line", "line_info"), pairs, callback);
    }

    /**
     * 搜索线路
     */
    public static void getBusSearch(Context mContext, String city, String keyword, Double lat, Double lng, StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("city", city));
        pairs.add(new BasicNameValuePair("keyword", keyword));
        pairs.add(new BasicNameValuePair("lat", String.valueOf(lat)));
        pairs.add(new BasicNameValuePair("lng", String.valueOf(lng)));

        doPost(mContext, String.format("https://busapi.transit.example/%s/%s/%s", "v1", "line", "bus_search"), pairs, callback);
    }

    /**
     * 线路车辆状态信息
     */
    public static void getLineVehicleInfo(Context mContext, String lineids, String sitename, StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        // lineids is a single String passed unchanged, so any separator between several ids must
        // already be in it.
        pairs.add(new BasicNameValuePair("lineids", lineids));
        pairs.add(new BasicNameValuePair("sitename", sitename));

        doPost(mContext, String.format("https://busapi.transit.example/%s/%s/%s", "v1", "line", "line_vehicle_status_info"), pairs, callback);
    }

    /**
     * 批量获取线路车辆信息
     */
    public static void getLineVehicleInfoBatch(Context mContext, String json_data, StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        // json_data must already be serialized JSON text. It is sent as one form field, not as a
        // JSON request body.
        pairs.add(new BasicNameValuePair("json_data", json_data));

        doPost(mContext, String.format("https://busapi.transit.example/%s/%s/%s", "v1", "line", "line_vehicle_info_batch"), pairs, callback);
    }

    /**
     * 线路车辆信息
     */
    public static void getLineVehicles(Context mContext, int lineid, int direction, StringCallback callback) {

        List<NameValuePair> pairs = new ArrayList<>();
        // Unlike getLineInfo, no position is sent, only the line and direction.
        pairs.add(new BasicNameValuePair("lineid", String.valueOf(lineid)));
        pairs.add(new BasicNameValuePair("direction", String.valueOf(direction)));

        doPost(mContext, String.format("https://busapi.transit.example/%s/%s/%s", "v1", "line", "line_vehicles"), pairs, callback);
    }

    /*******************************post*******************************/

    /**
     * 执行Post请求
     */
    private static void doPost(Context mContext, String url, List<NameValuePair> pairs, Callback callback) {

        // A LinkedHashMap keeps fields in the order added. If two pairs share a name, the later
        // put replaces the earlier value but keeps the first position.
        Map<String, String> map = new LinkedHashMap<>();

        // A null list is replaced so the token can still be added. A non-null list is changed in
        // place, so a list reused across calls gains another token pair each time; the map then
        // collapses these to one.
        if (pairs == null) pairs = new ArrayList<>();

        // The token is added last, so it replaces any token pair a caller supplied. If getToken
        // returns null, the pair holds null.
        pairs.add(new BasicNameValuePair("token", BeidouchonguserApplication.getInstance().getToken()));

        // Each pair's value is copied into the map by name; for example, pairs mobile=1 then
        // token=t give the map {mobile=1, token=t}.
        for (NameValuePair pair : pairs) {
            map.put(pair.getName(), pair.getValue());
        }
        // Logs the URL before the fields so both appear together in the log.
        LogUtil.d("doPostUrl=>", url);
        // 日志中不输出token、验证码和密码
        Map<String, String> logMap = new LinkedHashMap<>(map);
        // Removal works on the copy made just above, so the map that is sent still contains these
        // four keys. Keys not present are ignored by remove.
        logMap.remove("token");
        logMap.remove("code");
        logMap.remove("user_pass");
        logMap.remove("confirm_password");
        // JsonUtils serializes only the filtered copy, so the logged JSON shows the request fields
        // minus the removed keys.
        LogUtil.d("doPostPairs=>", JsonUtils.toJson(logMap));
        // post() starts a form request. id(100) tags it, and the library passes that id to the
        // callback, so every request here reports id 100 and callers cannot tell requests apart by
        // id.
        OkHttpUtils
                .post().id(100)
                .params(map)
                .url(url)
                .build()
                .execute(callback);
    }


    /**
     * 执行文件Post请求
     */
    private static void doFilePost(Context mContext, String url, List<NameValuePair> pairs,  Map<String, File> files, StringCallback callback) {

        // The builder is created first so that files can be attached in the loop below before
        // params and build are called.
        PostFormBuilder builder =  OkHttpUtils.post();

        // The URL is set up front here, whereas doPost sets it in the call chain.
        builder.url(url);

        Map<String, String> map = new LinkedHashMap<>();

        // Same null replacement and in-place token append as in doPost, so callers may pass null
        // pairs.
        if (pairs == null) pairs = new ArrayList<>();

        pairs.add(new BasicNameValuePair("token", BeidouchonguserApplication.getInstance().getToken()));

        for (NameValuePair pair : pairs) {
            map.put(pair.getName(), pair.getValue());
        }

        // Each map entry becomes a multipart file part whose field name is the key and whose
        // filename is the File's last path element; for example, /sdcard/a/avatar.jpg gives
        // avatar.jpg. A null files map throws NullPointerException.
        for(String key : files.keySet()){
            builder.addFile(key,files.get(key).getName(), files.get(key));
        }

        LogUtil.d("doPostUrl=>", url);
        // 日志中不输出token
        Map<String, String> logMap = new LinkedHashMap<>(map);
        // Only token is removed. File parts are not in this map, so nothing about them is logged.
        logMap.remove("token");
        LogUtil.d("doPostPairs=>", JsonUtils.toJson(logMap));
        // The URL is already on the builder, so no url call follows here. id 100 is used as in
        // doPost.
        builder
                .id(100)
                .params(map)
                .build()
                .execute(callback);
    }

}
