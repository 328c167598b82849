/*
 * Holds process-wide session state and starts the SDKs the app needs when the process starts.
 * onCreate records the singleton, screen width, push service, a shared HTTP client and the update
 * check, then asks for one location fix. The login user id is read from preferences, and the user
 * is looked up in the local FinalDb store and cached until that id changes. The last location, the
 * city travel config and the chosen start point are kept here for screens to read and overwrite.
 * The static getUserInfo goes through instance, so it cannot run before onCreate.
 */
package com.velvinex.beidouchonguser;

import android.app.Application;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.cretin.www.cretinautoupdatelibrary.utils.AppUpdateUtils;
import com.google.gson.reflect.TypeToken;
import com.velvinex.beidouchonguser.controller.NetworkController;
import com.velvinex.beidouchonguser.model.AmapLocation;
import com.velvinex.beidouchonguser.model.AppVersion;
import com.velvinex.beidouchonguser.model.BaseResponse;
import com.velvinex.beidouchonguser.model.ChuxingConfig;
import com.velvinex.beidouchonguser.model.User;
import com.velvinex.beidouchonguser.utils.AppUtils;
import com.velvinex.beidouchonguser.utils.JsonUtils;
import com.velvinex.beidouchonguser.utils.LogUtil;
import com.velvinex.beidouchonguser.utils.PreferencesManager;
import com.velvinex.beidouchonguser.utils.UserManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.tsz.afinal.FinalDb;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 应用：会话状态（登录用户、令牌、最近定位、城市出行配置）与各组件初始化
 */
public class BeidouchonguserApplication extends Application {
    /**
     * Log tag used by the device-token report.
     */
    private static final String TAG = "BeidouchonguserApp";

    /**
     * Set first thing in onCreate; getUserInfo dereferences it, so calling that before onCreate
     * throws.
     */
    private static BeidouchonguserApplication instance;
    /**
     * Cache for getUserInfo, kept only while its userid equals the id stored in preferences.
     */
    private static User userInfo;

    /**
     * 当前城市的出行配置，首页加载后设置，未加载时为 null
     */
    public static ChuxingConfig UserChuxingConfig;
    /**
     * 用户选定的出发地坐标；首页据此跳过该位置的逆地理编码，编码完成后归 0
     */
    public static double curchuxinglat;
    /**
     * Longitude of the same chosen start point; set and cleared together with curchuxinglat.
     */
    public static double curchuxinglng;
    /**
     * 屏幕宽度（像素）
     */
    public static int screenWidth;

    /**
     * Null until the one-shot fix succeeds or a screen calls setmAmapLocation; getmAmapLocation
     * replaces null with an empty location.
     */
    private AmapLocation mAmapLocation;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so that callbacks started below can reach the application
        // through getInstance.
        instance = this;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        PushServiceFactory.init(this);
        // Installed before the update check is registered, because that check sends its request
        // through OkHttpUtils.
        OkHttpUtils.initClient(buildHttpClient());
        // The update library calls this lambda to fetch the latest version; the reply is unwrapped
        // from the server's common envelope and handed back field by field.
        AppUpdateUtils.init(this, (context, receiver) -> NetworkController.getVersion(context, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                receiver.onError(e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                BaseResponse<AppVersion> resp = JsonUtils.fromJson(response, new TypeToken<BaseResponse<AppVersion>>() {
                }.getType());
                if (resp != null && resp.isResult() && resp.getData() != null) {
                    AppVersion version = resp.getData();
                    receiver.onResult(version.getVersioncode(), version.getVersionname(), version.getUrl(), version.getDescription());
                } else {
                    // A reply that does not parse reports the raw body as the error; a parsed
                    // failure or missing data reports the server message.
                    receiver.onError(resp == null ? response : resp.getMessage());
                }
            }
        }));
        locateOnce();
    }

    /**
     * 启动时定位一次，首页第一次取城市配置时已有城市；之后以首页的定位为准
     */
    private void locateOnce() {
        AMapLocationClient client = new AMapLocationClient(this);
        // A single fix with reverse geocoding, so province, city and address come back filled in.
        client.setLocationOption(new AMapLocationClientOption().setOnceLocation(true).setNeedAddress(true));
        client.setLocationListener(loc -> {
            // Error code 0 is success; on any other code the earlier location, possibly null, is
            // kept.
            if (loc.getErrorCode() == 0) {
                AmapLocation l = new AmapLocation();
                l.setProvince(loc.getProvince());
                l.setCity(loc.getCity());
                l.setDistrict(loc.getDistrict());
                l.setCitycode(loc.getCityCode());
                l.setLat(loc.getLatitude());
                l.setLng(loc.getLongitude());
                l.setAddress(loc.getAddress());
                l.setPoi_name(loc.getPoiName());
                mAmapLocation = l;
            }
            // Destroyed after the first callback whether or not the fix succeeded, since a
            // one-shot client delivers nothing more.
            client.onDestroy();
        });
        client.startLocation();
    }

    /**
     * 设置了系统属性 beidouchonguser.server（如 http://127.0.0.1:8088）时，所有请求改发到该服务器，路径与参数不变
     */
    private static OkHttpClient buildHttpClient() {
        // Timeouts are 10 s to connect and 20 s each for reads and writes.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS);
        String server = System.getProperty("beidouchonguser.server");
        if (server != null) {
            HttpUrl target = HttpUrl.parse(server);
            // Added with addInterceptor, so the origin is swapped on every request sent through
            // this client before it leaves the app.
            builder.addInterceptor(chain -> {
                Request request = chain.request();
                HttpUrl url = request.url().newBuilder()
                        .scheme(target.scheme())
                        .host(target.host())
                        .port(target.port())
                        .build();
                return chain.proceed(request.newBuilder().url(url).build());
            });
        }
        return builder.build();
    }

    public static BeidouchonguserApplication getInstance() {
        return instance;
    }

    /**
     * 登录用户编号，0 为游客
     */
    public int getUserid() {
        // Read from preferences on every call, so a login or logout stored there is seen at once.
        return PreferencesManager.getInstance(this).getLoginUserid();
    }

    /**
     * 登录用户的会话令牌，游客为 ""
     */
    public String getToken() {
        // Goes through getUserInfo, so a guest or an unknown id yields the empty user's token.
        return getUserInfo().getToken();
    }

    /**
     * 登录用户；缓存没有时从本地库按 userid 取最近保存的一条。游客或库中没有时返回字段为 "" 的空用户，不会为 null
     */
    public static User getUserInfo() {
        int userid = instance.getUserid();
        // The cache is dropped whenever the stored id changes; for example, a cached user 5 while
        // preferences now hold 7 triggers a fresh lookup for 7.
        if (userInfo == null || userInfo.getUserid() != userid) {
            userInfo = null;
            // Guests (id 0) and negative ids skip the database and fall through to the empty user.
            if (userid > 0) {
                // Rows are scanned newest id first, so the first match is the latest saved record;
                // with no match userInfo stays null and the next call queries again.
                for (User user : FinalDb.create(instance, "beidouchonguser", false).findAll(User.class, "id desc")) {
                    if (user.getUserid() == userid) {
                        userInfo = user;
                        break;
                    }
                }
            }
        }
        // A fresh User is built on every miss, so changes made to it are not kept.
        return userInfo != null ? userInfo : new User();
    }

    /**
     * null 表示退出登录，同时退出即时通讯账号
     */
    public static void setUserInfo(User user) {
        // A non-null user is served by getUserInfo only while its userid matches the id in
        // preferences.
        userInfo = user;
        if (user == null) {
            UserManager.getInstance().logout();
        }
    }

    /**
     * 最近一次定位；尚未定位时为空的定位信息
     */
    public AmapLocation getmAmapLocation() {
        // Creating an empty location lazily lets callers read fields without a null check; it has
        // blank strings and 0,0 coordinates.
        if (mAmapLocation == null) {
            mAmapLocation = new AmapLocation();
        }
        return mAmapLocation;
    }

    public void setmAmapLocation(AmapLocation amapLocation) {
        mAmapLocation = amapLocation;
    }

    /**
     * 把本机推送设备号（兼作设备令牌）和应用版本报给服务器，登录后调用
     */
    public void DoUpdateDeviceToken() {
        // The push device id is sent in both the device-id and the device-token positions.
        String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
        NetworkController.DoUpdateDeviceToken(this, deviceId, deviceId,
                String.valueOf(AppUtils.getAppVersionCode(this)), AppUtils.getAppVersionName(this), new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failures are only logged, with no retry.
                        LogUtil.e(TAG, "updatedevicetoken: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.d(TAG, "updatedevicetoken: " + response);
                    }
                });
    }
}
