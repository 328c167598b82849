/*
 * Wraps one private SharedPreferences file as a process-wide singleton for app settings: city,
 * guide-view flag, is_show_xieyi flag, version name, logged-in user id, last user name, and
 * latitude and longitude strings. Setters use apply(), which updates memory at once and writes to
 * disk in the background.
 */
package com.velvinex.beidouchonguser.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置工具类
 */
public class PreferencesManager {
    private static final String PREFER_NAME = "beidouchonguser";
    private static final String KEY_IS_SHOW_GUIDE_VIEW = "key_is_show_guide_view";
    private static  final String LNG="lng";
    private static  final String LAT="lat";

    private SharedPreferences mPrefer;
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static PreferencesManager instance;

    private PreferencesManager(Context context) {
        mPrefer = context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads racing on the first call cannot build two instances. Only the
     * first context passed in is used.
     */
    public synchronized static PreferencesManager getInstance(Context context) {
        if (instance == null)
            instance = new PreferencesManager(context);

        return instance;
    }


    public String getCity(){
        // Returns 中国 when no city has been saved.
        return mPrefer.getString("city","中国");
    }
    public void setCity(String city){
        SharedPreferences.Editor editor = mPrefer.edit();
        editor.putString("city",city);
        editor.apply();
    }

    public void setIsShowGuideView(boolean isShow) {
        SharedPreferences.Editor editor = mPrefer.edit();
        editor.putBoolean(KEY_IS_SHOW_GUIDE_VIEW, isShow);
        editor.apply();
    }

    // 保存版本名
    public void setVersionName(String versionName) {
        SharedPreferences.Editor editor = mPrefer.edit();
        editor.putString("VersionName", versionName);
        editor.apply();
    }

    public String getVersionName() {
        return mPrefer.getString("VersionName", "");
    }


    public void setLoginUserid(int userid) {
        SharedPreferences.Editor editor = mPrefer.edit();
        editor.putInt("userid", userid);
        editor.apply();
    }

    public int getLoginUserid() {
        // Returns 0 when no user id has been saved.
        return mPrefer.getInt("userid", 0);
    }

    public String getLat(){
        // Coordinates are stored as strings, and an empty string means none is saved, so callers
        // must check for it before parsing.
        return mPrefer.getString(LAT, "");
    }

    public String getLng(){
        return mPrefer.getString(LNG, "");
    }

    public void setShowXieyi(boolean showType){
        SharedPreferences.Editor editor = mPrefer.edit();
        editor.putBoolean("is_show_xieyi", showType);
        editor.apply();
    }

    public boolean getShowXieyi(){
        // Returns false until setShowXieyi stores a value.
        return mPrefer.getBoolean("is_show_xieyi",false);
    }

    /**
     * 设置最近一次登录的用户名
     * @param strName
     */
    public void setLastLoginUserName(String strName){
        SharedPreferences.Editor editor = mPrefer.edit();
        editor.putString("user_name",strName);
        editor.apply();
    }

    public String getLastLoginUserName(){
        return mPrefer.getString("user_name", "");
    }
}
