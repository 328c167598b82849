// Stand-in for the Aliyun push SDK's factory (a push cloud service, not rebuilt): the device id is
// a random id made once per install and kept in the SharedPreferences "push_standin".
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.push.CloudPushService;

import java.util.UUID;

public class PushServiceFactory {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static CloudPushService getCloudPushService() {
        return PushServiceFactory::deviceId;
    }

    private static synchronized String deviceId() {
        if (appContext == null) return null;
        SharedPreferences prefs = appContext.getSharedPreferences("push_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
