/*
 * Reads device identifiers, the device model and this app's installed version. Most getters return
 * an empty string or zero instead of throwing when a permission, the hardware or the package data
 * is unavailable, and log the cause through LogUtil.
 */
package com.velvinex.beidouchonguser.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备与应用信息
 */
public class AppUtils {
    private static final String TAG = "AppUtils";

    /**
     * 设备 IMEI；未授予 READ_PHONE_STATE 或系统不再开放时为 ""
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        // The permission is checked first so the call below is not made without it; the
        // SuppressLint annotation above only silences the lint warning.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSystemService and getDeviceId may each return null, for example when no device ID
            // is available, and both cases become an empty string.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            LogUtil.e(TAG, e.getMessage());
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getMobileModel(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * wlan0 网卡的 MAC 地址，例如 "02:00:00:00:00:00"；没有该网卡时为 ""
     */
    public static String getMacAddress(Context context) {
        try {
            // Any exception while listing interfaces, such as SocketException, is caught below and
            // yields an empty string.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] mac = nif.getHardwareAddress();
                // The search ends at the first interface named wlan0, so one without a readable
                // hardware address returns an empty string rather than letting the loop look
                // further.
                if (mac == null) return "";
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    // %02X prints each byte as two uppercase hex digits and formats a negative
                    // byte as its unsigned value, so (byte) -2 gives FE.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return "";
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns 0 when the package info could not be read.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Looks up this app's own package with no extra flags; a NameNotFoundException is logged and
     * mapped to null, and both callers check for that.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, e.getMessage());
            return null;
        }
    }
}
