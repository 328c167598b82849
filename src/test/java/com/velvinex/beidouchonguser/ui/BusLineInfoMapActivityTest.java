package com.velvinex.beidouchonguser.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.utils.overlay.MovingPointOverlay;
import com.velvinex.beidouchonguser.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BusLineInfoMapActivityTest extends AppTest {

    /** The snippets of the map's markers with this title, in the order they were added. */
    private List<String> markers(AMap map, String title) {
        List<String> out = new ArrayList<>();
        // Reads the map's private markers list, so markers off screen count too. The snippet holds
        // a stop name or, for buses, a plate.
        for (Marker m : ReflectionHelpers.<List<Marker>>getField(map, "markers")) {
            if (title.equals(m.getTitle())) out.add(m.getSnippet());
        }
        return out;
    }

    @Test
    public void drawsTheStopsRouteAndVehiclesOfTheLineRefreshesAndRelocates() {
        open(BusIndexActivity.class);
        open(BusLineInfoMapActivity.class, new Intent().putExtra("lineid", 10).putExtra("direction", 1));
        app.waitFor(1000);
        AMap map = ((MapView) view("map")).getMap();
        assertEquals("10路", String.valueOf(app.current().getTitle()));
        List<String> stops = Arrays.asList("宣武门", "和平门", "前门", "崇文门", "东单", "灯市口", "东四", "美术馆");
        // All eight stops of direction 1 must appear once each, in this order.
        assertEquals(stops, markers(map, "公交站"));
        List<Polyline> route = map.getPolylines();
        assertEquals(1, route.size());
        List<LatLng> points = route.get(0).getPoints();
        // The polyline must start and end at these two points and pass 39.901, 116.417 somewhere
        // in between.
        assertEquals(new LatLng(39.8995, 116.3745), points.get(0));
        assertTrue(points.contains(new LatLng(39.901, 116.417)));
        assertEquals(new LatLng(39.925, 116.4085), points.get(points.size() - 1));
        List<String> buses = markers(map, "公交车");
        assertFalse(buses.isEmpty());
        // At least one bus must be shown, and each plate must carry the B10 prefix.
        for (String plate : buses) assertTrue(plate, plate.startsWith("京A·B10"));

        // After a refresh the same stops, one polyline and as many buses must remain. A refresh
        // that added markers instead of replacing them would double the counts.
        click("btn_refresh");
        assertEquals(stops, markers(map, "公交站"));
        assertEquals(1, map.getPolylines().size());
        assertEquals(buses.size(), markers(map, "公交车").size());

        app.setLocation(39.900000, 116.398000);
        click("btn_location");
        assertEquals(1, markers(map, "我的位置").size());
        // The camera target must be the point just set as the device location.
        assertEquals(new LatLng(39.9, 116.398), map.getCameraPosition().target);
    }

    @Test
    public void aBusMissingFromTheFirstVehicleReplyGetsItsMarkerAtTheNextPoll() {
        open(BusIndexActivity.class);
        open(BusLineInfoMapActivity.class, new Intent().putExtra("lineid", 10).putExtra("direction", 1));
        AMap map = ((MapView) view("map")).getMap();
        int buses = markers(map, "公交车").size();
        List<MovingPointOverlay> shown = ReflectionHelpers.getField(app.current(), "movingPointOverlayArrayList");
        shown.remove(shown.size() - 1).removeMarker(); // as if that bus had not yet set out
        // Removing the last overlay and its marker leaves the map one bus short. The refresh must
        // draw that bus again, so the count returns to its first value.
        click("btn_refresh");
        assertEquals(buses, markers(map, "公交车").size());
    }

    @Test
    public void aLineReplyAfterTheScreenPausesLeavesPollingToItsResume() {
        open(BusIndexActivity.class);
        open(BusLineInfoMapActivity.class, new Intent().putExtra("lineid", 10).putExtra("direction", 1));
        // The last controller on the stack drives this screen's lifecycle.
        ActivityController<? extends Activity> screen = app.stack.get(app.stack.size() - 1);
        // The refresh starts and the screen is paused before the reply is awaited, so the reply
        // arrives while the screen is paused.
        view("btn_refresh").performClick();
        screen.pause();
        app.waitFor(1500);
        // The late reply must leave the bus timer unset. Only the resume may create it.
        assertNull(ReflectionHelpers.getField(screen.get(), "timer_bus_location"));
        screen.resume();
        assertNotNull(ReflectionHelpers.getField(screen.get(), "timer_bus_location"));
    }

    @Test
    public void closingTheScreenWhileTheDeviceHasNoFixStopsLocating() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        open(BusIndexActivity.class);
        // Fixes are cleared after the nearby-stops screen has located, so only the map screen runs
        // without one.
        for (String p : lm.getAllProviders()) shadowOf(lm).setLastKnownLocation(p, null);
        open(BusLineInfoMapActivity.class, new Intent().putExtra("lineid", 10).putExtra("direction", 1));
        Activity screen = app.current();
        assertNotNull(ReflectionHelpers.getField(screen, "mlocationClient"));
        screen.finish();
        app.waitFor(500);
        assertNull(ReflectionHelpers.getField(screen, "mlocationClient"));
    }
}
