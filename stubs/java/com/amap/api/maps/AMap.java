// Stand-in for Amap's AMap (a renderer): keeps the camera, markers and lines of a MapView without drawing a
// map. Camera moves (moveCamera/animateCamera, or dragging the view) change the held camera and then call the
// camera listener on the main looper; a tap on the view hits the nearest marker (marker-click listener,
// else its info window) or the map (map-click listener). The info window is the adapter's view, added to the
// MapView above its marker.
package com.amap.api.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private static final float MIN_ZOOM = 3, MAX_ZOOM = 20;

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private OnCameraChangeListener cameraListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedListener mapLoadedListener;
    private CustomMapStyleOptions customMapStyle;
    private Marker infoMarker;
    private View infoView;
    private boolean myLocationEnabled, destroyed, dragging;
    private float downX, downY, lastX, lastY;

    AMap(MapView view) {
        this.view = view;
        handler.post(() -> {
            if (!destroyed && mapLoadedListener != null) {
                mapLoadedListener.onMapLoaded();
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Projection ignores tilt and bearing, so screen points match only an untilted, north-up
     * camera.
     */
    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public void moveCamera(CameraUpdate update) {
        moveTo(update, null);
    }

    public void animateCamera(CameraUpdate update) {
        moveTo(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveTo(update, callback);
    }

    /**
     * Applies the move at once with no animation, and durationMs is ignored; the real map animates
     * over the given time.
     */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        moveTo(update, callback);
    }

    private void moveTo(CameraUpdate update, CancelableCallback callback) {
        setCamera(update.apply(camera, view.getWidth(), view.getHeight()));
        CameraPosition now = camera;
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            if (cameraListener != null) {
                cameraListener.onCameraChange(now);
                cameraListener.onCameraChangeFinish(now);
            }
            // onCancel is never called here, because no move can be interrupted; the real map
            // calls it when an animation is cut short.
            if (callback != null) {
                callback.onFinish();
            }
        });
    }

    private void setCamera(CameraPosition p) {
        camera = new CameraPosition(p.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, p.zoom)), p.tilt, p.bearing);
        layoutInfoWindow();
    }

    /** Restores a saved camera without calling listeners (MapView.onCreate). */
    void restoreCamera(CameraPosition p) {
        setCamera(p);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(this, options);
        markers.add(m);
        return m;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(this, options);
        polylines.add(p);
        return p;
    }

    /** The visible markers whose position lies inside the view (all visible ones before layout). */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> out = new ArrayList<>();
        Projection pr = getProjection();
        for (Marker m : markers) {
            Point s = pr.toScreenLocation(m.getPosition());
            if (m.isVisible() && (view.getWidth() == 0 || (s.x >= 0 && s.y >= 0 && s.x <= view.getWidth()
                    && s.y <= view.getHeight()))) {
                out.add(m);
            }
        }
        return out;
    }

    /** The lines on the map (stand-in accessor). */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public void clear() {
        showInfoWindow(null);
        markers.clear();
        polylines.clear();
    }

    public void setOnCameraChangeListener(OnCameraChangeListener l) {
        cameraListener = l;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) {
        markerClickListener = l;
    }

    public void setOnMapClickListener(OnMapClickListener l) {
        mapClickListener = l;
    }

    /** Called once, on the main looper after the map is created, if set by then. */
    public void setOnMapLoadedListener(OnMapLoadedListener l) {
        mapLoadedListener = l;
    }

    /**
     * The flag is only stored: no location dot is drawn and no location is requested.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setCustomMapStyle(CustomMapStyleOptions options) {
        customMapStyle = options;
    }

    // ---- stand-in hooks used by Marker and Polyline ----

    /** Drops a Marker or Polyline from the map. */
    public void removeOverlay(Object overlay) {
        markers.remove(overlay);
        polylines.remove(overlay);
    }

    public Marker getInfoWindowMarker() {
        return infoMarker;
    }

    /** Shows the info window of the marker (null hides the shown one). */
    public void showInfoWindow(Marker marker) {
        if (infoView != null) {
            view.removeView(infoView);
            infoView = null;
        }
        infoMarker = marker;
        if (marker == null) {
            return;
        }
        View v = null;
        if (infoWindowAdapter != null) {
            v = infoWindowAdapter.getInfoWindow(marker);
            if (v == null) {
                v = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (v == null) {
            TextView t = new TextView(view.getContext());
            t.setText(TextUtils.isEmpty(marker.getSnippet()) ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            v = t;
        }
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        infoView = v;
        view.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        layoutInfoWindow();
    }

    /** Places the shown info window centred above its marker. */
    public void layoutInfoWindow() {
        if (infoView == null) {
            return;
        }
        Point p = getProjection().toScreenLocation(infoMarker.getPosition());
        infoView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) infoView.getLayoutParams();
        lp.leftMargin = p.x - infoView.getMeasuredWidth() / 2;
        lp.topMargin = p.y - infoView.getMeasuredHeight() - (int) (32 * view.getResources().getDisplayMetrics().density);
        infoView.setLayoutParams(lp);
    }

    // ---- touch (from MapView) ----

    boolean onTouch(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        // Only one-finger drags and taps are handled, so pinch zoom and other multi-touch gestures
        // of the real map have no effect.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (uiSettings.isScrollGesturesEnabled() && (dragging
                        || Math.hypot(x - downX, y - downY) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop())) {
                    dragging = true;
                    LatLng t = getProjection().fromScreen(view.getWidth() / 2.0 - (x - lastX), view.getHeight() / 2.0 - (y - lastY));
                    setCamera(new CameraPosition(t, camera.zoom, camera.tilt, camera.bearing));
                    CameraPosition now = camera;
                    handler.post(() -> {
                        if (!destroyed && cameraListener != null) {
                            cameraListener.onCameraChange(now);
                        }
                    });
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    CameraPosition now = camera;
                    handler.post(() -> {
                        if (!destroyed && cameraListener != null) {
                            cameraListener.onCameraChangeFinish(now);
                        }
                    });
                } else {
                    tap(x, y);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void tap(float x, float y) {
        Projection pr = getProjection();
        double radius = 24 * view.getResources().getDisplayMetrics().density;
        Marker hit = null;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            Point s = pr.toScreenLocation(m.getPosition());
            // A hit is a 24 dp circle around the marker position, and icon size and anchor are
            // ignored; the real map tests the drawn icon.
            if (m.isVisible() && m.isClickable() && Math.hypot(s.x - x, s.y - y) <= radius
                    && (hit == null || (m.isTop() && !hit.isTop()))) {
                hit = m;
            }
        }
        Marker marker = hit;
        LatLng point = pr.fromScreen(x, y);
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            if (marker != null) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
            } else {
                showInfoWindow(null);
                if (mapClickListener != null) {
                    mapClickListener.onMapClick(point);
                }
            }
        });
    }

    void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        clear();
    }
}
