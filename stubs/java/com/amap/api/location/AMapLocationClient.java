// Stand-in for Amap's AMapLocationClient (a device): reads the device position from the platform
// LocationManager (last known fix of GPS, then network, fused, passive) and hands it to the listener on the
// main looper, with the address of the nearest place of PlaceList. No position (or no permission) gives error
// code 12. Once only, or every interval ms while started unless the option asks for one fix.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceList;

public class AMapLocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
            LocationManager.FUSED_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable locate = this::locate;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        started = true;
        handler.post(locate);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void locate() {
        if (!started) {
            return;
        }
        AMapLocation loc = read();
        if (option.isOnceLocation()) {
            started = false;
        } else {
            handler.postDelayed(locate, option.getInterval());
        }
        if (listener != null) {
            listener.onLocationChanged(loc);
        }
    }

    private AMapLocation read() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        for (String p : PROVIDERS) {
            try {
                // Takes only the cached last fix of each provider in turn and requests no new one,
                // so a device without a recent fix gets the error result; the real client actively
                // locates.
                fix = lm == null ? null : lm.getLastKnownLocation(p);
            } catch (SecurityException | IllegalArgumentException e) {
                fix = null;
            }
            if (fix != null) {
                break;
            }
        }
        if (fix == null) {
            AMapLocation none = new AMapLocation("lbs");
            none.errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION;
            none.errorInfo = "缺少定位权限或设备没有位置信息";
            return none;
        }
        AMapLocation loc = new AMapLocation(fix);
        // Every provider other than GPS is reported as a Wi-Fi fix; the real client also reports
        // cell and other location types.
        loc.locationType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? AMapLocation.LOCATION_TYPE_GPS : AMapLocation.LOCATION_TYPE_WIFI;
        if (option.isNeedAddress()) {
            PlaceList.Place p = PlaceList.nearest(fix.getLatitude(), fix.getLongitude());
            // Country, province, city and city code are fixed values, and only the district and
            // street parts follow the nearest PlaceList entry; the real client reverse-geocodes
            // the fix.
            loc.country = "中国";
            loc.province = PlaceList.PROVINCE;
            loc.city = PlaceList.CITY;
            loc.cityCode = PlaceList.CITY_CODE;
            loc.district = p.district;
            loc.adCode = p.adCode;
            loc.street = p.street;
            loc.streetNum = p.number;
            loc.poiName = p.name;
            loc.aoiName = p.name;
            loc.address = PlaceList.PROVINCE + p.district + p.address() + "靠近" + p.name;
        }
        return loc;
    }
}
