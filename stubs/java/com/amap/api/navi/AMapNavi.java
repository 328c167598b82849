// Stand-in for Amap's AMapNavi (navigation): one shared instance. Adding the first listener reports init
// success; calculateWalkRoute computes a straight walk (haversine metres at 5 km/h) and reports its id;
// startNavi reports the start and the opening guidance text. GPS guidance would follow the device, so no
// arrival is reported; emulated guidance (type 2) arrives after the walk's time. All events are posted on the
// main looper.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PlaceList;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    public static final int GPS = 1, EMULATOR = 2;
    private static AMapNavi instance;
    private static int routeCount;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private int routeId;
    private double routeMetres;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener l) {
        if (l == null || listeners.contains(l)) {
            return;
        }
        listeners.add(l);
        if (listeners.size() == 1) {
            // No init failure is ever reported here, though onInitNaviFailure exists for the real
            // navigator to report one.
            post(AMapNaviListener::onInitNaviSuccess, 0);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener l) {
        listeners.remove(l);
    }

    /** The stand-in speaks nothing; guidance text goes to onGetNavigationText. */
    public void setUseInnerVoice(boolean use) {
    }

    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        if (from == null || to == null) {
            return false;
        }
        routeMetres = PlaceList.distance(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
        int id = routeId = ++routeCount;
        // Only success is ever posted here. The real navigator can report onCalculateRouteFailure
        // instead.
        post(l -> l.onCalculateRouteSuccess(new int[]{id}), 0);
        return true;
    }

    public boolean startNavi(int naviType) {
        if (routeId == 0) {
            return false;
        }
        long seconds = Math.round(routeMetres / (5 / 3.6));
        String text = "开始导航，全程" + Math.round(routeMetres) + "米，大约需要" + Math.max(1, (seconds + 59) / 60) + "分钟";
        post(l -> {
            l.onStartNavi(naviType);
            l.onGetNavigationText(1, text);
        }, 0);
        if (naviType == EMULATOR) {
            post(l -> {
                l.onArriveDestination();
                l.onEndEmulatorNavi();
            }, seconds * 1000);
        }
        return true;
    }

    public void stopNavi() {
        handler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        stopNavi();
        listeners.clear();
        routeId = 0;
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private void post(java.util.function.Consumer<AMapNaviListener> event, long delayMs) {
        handler.postDelayed(() -> {
            for (AMapNaviListener l : new ArrayList<>(listeners)) {
                event.accept(l);
            }
        }, delayMs);
    }
}
