// Stand-in for Amap's AMapNaviView (navigation): a plain FrameLayout that draws no map; it tells its
// listener when it is loaded (posted after onCreate) and keeps the chosen map mode.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AMapNaviView extends FrameLayout {
    public static final int CAR_UP_MODE = 0, NORTH_UP_MODE = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapNaviViewListener listener;
    private int naviMode = CAR_UP_MODE;

    public AMapNaviView(Context context) {
        super(context);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        handler.post(() -> {
            if (listener != null) {
                listener.onNaviViewLoaded();
            }
        });
    }

    /** Nothing to resume: no rendering runs. */
    public void onResume() {
    }

    /** Nothing to pause: no rendering runs. */
    public void onPause() {
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }

    public void setNaviMode(int mode) {
        // Only stored here. The real view also turns its map to the chosen mode.
        naviMode = mode;
    }

    public int getNaviMode() {
        return naviMode;
    }
}
