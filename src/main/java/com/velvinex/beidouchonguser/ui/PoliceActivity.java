/*
 * Runs a one-tap alarm screen: it takes one location fix, shows its address, and sends that fix to
 * the server through NetworkController.Police when the alarm image is tapped. A successful reply
 * carries a phone number in its message, which the user may call after confirming in a dialog.
 * onCreate asks for four permissions, and each granted one calls activate, which starts at most
 * one AMap location client. onLocationChanged stores the fix in mAmapLocation, which the click
 * handler reads, and releases the client through deactivate. onDestroy also calls deactivate, so
 * the client is stopped whichever comes first.
 */
package com.velvinex.beidouchonguser.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.v3.WaitDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.controller.NetworkController;
import com.velvinex.beidouchonguser.model.AmapLocation;
import com.velvinex.beidouchonguser.model.BaseResponse;
import com.velvinex.beidouchonguser.utils.JsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;

import okhttp3.Call;

public class PoliceActivity extends BaseNewActivity implements AMapLocationListener{

    /**
     * Shows the address of the accepted fix; unchanged until one arrives.
     */
    private TextView address;
    /**
     * Null until onLocationChanged accepts a fix; the alarm click checks it before sending.
     */
    private AmapLocation mAmapLocation;
    /**
     * Non-null only between activate and deactivate; activate uses it to start at most one client.
     */
    private AMapLocationClient mlocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar("一键报警");
        setContentView(R.layout.activity_police);
        address = findViewById(R.id.address);

        ImageView mImageView = findViewById(R.id.baojing);
        mImageView.setOnClickListener((view) -> {
            if (mAmapLocation != null) {
                NetworkController.Police(PoliceActivity.this, mAmapLocation.getLat(), mAmapLocation.getLng(), mAmapLocation.getProvince(),
                        mAmapLocation.getCity(), mAmapLocation.getDistrict(), mAmapLocation.getAddress(),
                        new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                showToast(getString(R.string.network_error));
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Type type = new TypeToken<BaseResponse<String>>() {
                                }.getType();
                                BaseResponse<String> result = JsonUtils.fromJson(response, type);
                                // On success the reply message is used as the number to call.
                                // ACTION_CALL dials without the system dialer and needs
                                // CALL_PHONE, so the dialog is offered only when that permission
                                // is held.
                                if (result.isResult()) {
                                    if (ActivityCompat.checkSelfPermission(PoliceActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        showToast("需要授权才能使用，请重新授权。");
                                        return;
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(PoliceActivity.this);
                                    builder.setMessage(String.format("确定继续拨打 %s？", result.getMessage()));
                                    builder.setTitle("提示");
                                    builder.setNegativeButton("取消", null);
                                    builder.setPositiveButton("确认", (dialog, which) -> {
                                        // Confirming builds a tel: URI from the message and places
                                        // the call; cancelling does nothing.
                                        Intent phone_intent = new Intent("android.intent.action.CALL", Uri.parse(String.format("tel:%s", result.getMessage())));
                                        startActivity(phone_intent);
                                    });
                                    builder.show();
                                } else {
                                    // A failure whose message equals the fixed not-logged-in text
                                    // opens MobileLoginActivity; any other failure message is
                                    // shown as a toast.
                                    if (result.getMessage().equals("尚未登录")) {
                                        Intent intent = new Intent(PoliceActivity.this, MobileLoginActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP  | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    } else {
                                        showToast(result.getMessage());
                                    }
                                }
                            }
                        });
            } else {
                showToast("尚未定位，无法提交报警信息。");
            }
        });
        RequestPermission();
    }

    /**
     * requestEach emits one result per permission, in order. A toast appears for each denied
     * permission, and activate is called for each granted one. The null check in activate turns
     * every call after the first into a no-op, so location starts as soon as any of the four is
     * granted.
     */
    private void RequestPermission() {
        RxPermissions rxPermissions = new RxPermissions(PoliceActivity.this);
        rxPermissions.requestEach(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
                .subscribe(permission -> {
                    if(permission.granted) {
                        activate();
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        showToast("需要授权才能使用，请重新授权。");

                    } else {
                        showToast("需要授权才能使用，请重新授权。");
                    }
                });
    }


    /**
     * Shows a wait dialog and starts a location request with address lookup in high-accuracy mode;
     * does nothing if a client already exists.
     */
    public void activate()
    {
        if (mlocationClient == null)
        {

            WaitDialog.show(PoliceActivity.this, getString(R.string.location));
            //初始化定位
            mlocationClient = new AMapLocationClient(this);
            //初始化定位参数
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            //设置定位回调监听
            mlocationClient.setLocationListener(this);
            //只是需要一次定位
            //设置定位参数

            mLocationOption.setNeedAddress(true);
            // A single fix is asked for, and mock locations are refused.
            mLocationOption.setOnceLocation(true);
            mLocationOption.setWifiActiveScan(true);
            mLocationOption.setMockEnable(false);
            //设置定位间隔10秒
            mLocationOption.setInterval(10000);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            mlocationClient.setLocationOption(mLocationOption);
            //启动定位
            mlocationClient.startLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // The wait dialog is dismissed on every callback, so a failed fix also clears it.
        WaitDialog.dismiss();
        // A fix counts only when it succeeded with a positive latitude; a failed or zero fix
        // leaves mAmapLocation null and the alarm button refuses to send.
        if (aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS && aMapLocation.getLatitude() > 0) {
            mAmapLocation = new AmapLocation();
            mAmapLocation.setProvince(aMapLocation.getProvince());
            mAmapLocation.setSpeed(aMapLocation.getSpeed());
            mAmapLocation.setBearing(aMapLocation.getBearing());
            mAmapLocation.setAccuracy(aMapLocation.getAccuracy());
            mAmapLocation.setLat(aMapLocation.getLatitude());
            mAmapLocation.setLng(aMapLocation.getLongitude());
            mAmapLocation.setAddress(aMapLocation.getAddress());
            mAmapLocation.setAltitude(aMapLocation.getAltitude());
            mAmapLocation.setCity(aMapLocation.getCity());
            mAmapLocation.setCitycode(aMapLocation.getCityCode());
            mAmapLocation.setDistrict(aMapLocation.getDistrict());
            mAmapLocation.setStreetnumber(aMapLocation.getStreetNum());
            mAmapLocation.setStreet(aMapLocation.getStreet());
            mAmapLocation.setIstrace(0);
            // Stopping the client once a fix is stored ends further callbacks, so the stored fix
            // is not replaced; the address shown comes from the stored copy.
            deactivate();
            address.setText(mAmapLocation.getAddress());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the client if the screen closes before a fix arrives.
        deactivate();
    }

    /**
     * Can run more than once: after the first call the client is null and only the assignment
     * runs.
     */
    public void deactivate() {
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }
}
