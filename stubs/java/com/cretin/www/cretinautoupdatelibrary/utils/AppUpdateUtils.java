// Replacement for the cretin auto-update library (not served by any registry here): checkUpdate()
// asks the configured UpdateSource for the newest version, compares its versionCode with the
// installed one, tells the listeners, and when newer offers it in an AlertDialog ("立即更新" opens
// the APK url in the browser).
package com.cretin.www.cretinautoupdatelibrary.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cretin.www.cretinautoupdatelibrary.interfaces.AppUpdateInfoListener;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateUtils {

    /** Where the newest version is learned from (set by the app). */
    public interface UpdateSource {
        void fetch(Context context, UpdateReceiver receiver);
    }

    public interface UpdateReceiver {
        void onResult(int versionCode, String versionName, String apkUrl, String description);

        void onError(String message);
    }

    private static AppUpdateUtils instance;
    private static Context appContext;
    private static UpdateSource source;
    private static Activity resumed;

    private final List<AppUpdateInfoListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static void init(Context context, UpdateSource updateSource) {
        appContext = context.getApplicationContext();
        source = updateSource;
        instance = null;
        resumed = null;
        ((Application) appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) { resumed = a; }
            public void onActivityPaused(Activity a) { if (resumed == a) resumed = null; }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    public static synchronized AppUpdateUtils getInstance() {
        if (instance == null) instance = new AppUpdateUtils();
        return instance;
    }

    public AppUpdateUtils addAppUpdateInfoListener(AppUpdateInfoListener listener) {
        listeners.add(listener);
        return this;
    }

    public void checkUpdate() {
        if (source == null) return;
        source.fetch(appContext, new UpdateReceiver() {
            @Override
            public void onResult(int versionCode, String versionName, String apkUrl, String description) {
                main.post(() -> handle(versionCode, versionName, apkUrl, description));
            }

            @Override
            public void onError(String message) {
                Log.w("AppUpdateUtils", "update check failed: " + message);
            }
        });
    }

    private void handle(int versionCode, String versionName, String apkUrl, String description) {
        long installed;
        try {
            installed = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            installed = 0;
        }
        boolean latest = versionCode <= installed;
        for (AppUpdateInfoListener l : new ArrayList<>(listeners)) l.isLatestVersion(latest);
        Activity activity = resumed;
        if (latest || activity == null) return;
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + versionName)
                .setMessage(description)
                .setPositiveButton("立即更新", (d, w) -> {
                    // The real library downloads and installs the APK itself, while this stub only
                    // fires an ACTION_VIEW intent for apkUrl and leaves the rest to whichever app
                    // handles that URL.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
