// Replacement for RxPermissions 2 (com.tbruyelle.rxpermissions2, not served by any registry here):
// answers each request from the platform's permission state at subscribe time (no system dialog),
// as RxJava 2 Observables.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class RxPermissions {

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    private List<Permission> states(String... permissions) {
        List<Permission> result = new ArrayList<>();
        for (String p : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
            result.add(new Permission(p, granted, !granted && ActivityCompat.shouldShowRequestPermissionRationale(activity, p)));
        }
        return result;
    }

    private Permission combined(String... permissions) {
        boolean granted = true;
        boolean rationale = false;
        for (Permission p : states(permissions)) {
            granted &= p.granted;
            rationale |= p.shouldShowRequestPermissionRationale;
        }
        return new Permission(TextUtils.join(", ", permissions), granted, rationale);
    }

    /** One Boolean: whether all are granted. */
    public Observable<Boolean> request(String... permissions) {
        // No prompt, unlike the library: any permission not yet granted gives false.
        return Observable.fromCallable(() -> combined(permissions).granted);
    }

    /** One Permission per requested permission, in order. */
    public Observable<Permission> requestEach(String... permissions) {
        return Observable.defer(() -> Observable.fromIterable(states(permissions)));
    }

    /** One Permission for all: granted when all are, rationale when any needs it. */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return Observable.fromCallable(() -> combined(permissions));
    }
}
