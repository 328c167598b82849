/*
 * Tests of the stop map. They open it from the nearby-stops screen and count stop markers through
 * the map's private list. They drag the map with synthetic touch events until a stop reaches the
 * centre, then tap its marker to open its detail screen. They also check that a refresh replaces
 * the stops and that a place without stops clears them. openFromNearbyStops sets mapView and map,
 * and every helper after it uses them.
 */
package com.velvinex.beidouchonguser.ui;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.velvinex.beidouchonguser.AppTest;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BusSiteMapActivityTest extends AppTest {

    private View mapView;
    private AMap map;

    /** As from the home screen: the nearby-stops screen locates, then its map button opens the stop map. */
    private void openFromNearbyStops() {
        open(BusIndexActivity.class);
        click("btn_site_map");
        assertEquals(BusSiteMapActivity.class, currentScreen());
        mapView = view("map");
        map = ((MapView) mapView).getMap();
    }

    /** All stop markers on the map, on screen or not. */
    private List<Marker> stops() {
        List<Marker> out = new ArrayList<>();
        for (Marker m : ReflectionHelpers.<List<Marker>>getField(map, "markers")) if ("公交站".equals(m.getTitle())) out.add(m);
        return out;
    }

    private Marker onScreen(String name) {
        // Searches only markers in the visible area, so a stop must be dragged into view before it
        // can be found.
        for (Marker m : map.getMapScreenMarkers()) if (name.equals(m.getSnippet())) return m;
        return null;
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Each event has equal down and event times and is recycled after dispatch, since
        // MotionEvent.obtain takes it from a shared pool.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        mapView.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void loadsTheStopsAroundTheCentreAndATappedStopOpens() {
        openFromNearbyStops();
        assertTrue(stops().size() > 10);

        // drag the map to the east until the stop nearest the device is in the middle
        Point stop = map.getProjection().toScreenLocation(new LatLng(39.9077, 116.402));
        // d is how far the stop lies right of the centre, in pixels.
        float cx = mapView.getWidth() / 2f, cy = mapView.getHeight() / 2f, d = stop.x - cx;
        // Example: with the centre at x 540 and the stop at 740, d is 200. The finger goes down at
        // 640, moves in four 50 px steps to 440 and lifts there, a 200 px drag left that brings
        // the stop to the centre.
        touch(MotionEvent.ACTION_DOWN, cx + d / 2, cy);
        for (int i = 1; i <= 4; i++) touch(MotionEvent.ACTION_MOVE, cx + d / 2 - d * i / 4, cy);
        touch(MotionEvent.ACTION_UP, cx - d / 2, cy);
        // The wait lets the map settle and load stops around the new centre before the marker is
        // looked up.
        app.waitFor(1500);
        Point p = map.getProjection().toScreenLocation(onScreen("天安门东").getPosition());
        touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        // A down and an up at the marker's screen point make a tap.
        touch(MotionEvent.ACTION_UP, p.x, p.y);
        app.waitFor(1500);
        assertEquals(BusSiteInfoActivity.class, currentScreen());
        assertEquals(4, app.current().getIntent().getIntExtra("siteid", 0));
    }

    @Test
    public void refreshReplacesTheStopsAndAPlaceWithoutStopsClearsThem() {
        openFromNearbyStops();
        int loaded = stops().size();
        click("btn_refresh");
        // A refresh must replace the stops, not add to them.
        assertEquals(loaded, stops().size());

        app.setLocation(39.960000, 116.300000);
        click("btn_location");
        // At 39.96, 116.30 no stops load and the old stops are removed, so only the own-position
        // marker is left on screen.
        assertEquals(0, stops().size());
        assertEquals(1, map.getMapScreenMarkers().size());
        assertEquals("我的位置", map.getMapScreenMarkers().get(0).getTitle());
    }
}
