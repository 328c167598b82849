package com.velvinex.beidouchonguser.ui;

import android.content.Intent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.velvinex.beidouchonguser.AppTest;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BusLineInfoMapActivityTest extends AppTest {

    /** The snippets of the map's markers with this title, in the order they were added. */
    private List<String> markers(AMap map, String title) {
        List<String> out = new ArrayList<>();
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
        assertEquals(stops, markers(map, "公交站"));
        List<Polyline> route = map.getPolylines();
        assertEquals(1, route.size());
        List<LatLng> points = route.get(0).getPoints();
        assertEquals(new LatLng(39.8995, 116.3745), points.get(0));
        assertTrue(points.contains(new LatLng(39.901, 116.417)));
        assertEquals(new LatLng(39.925, 116.4085), points.get(points.size() - 1));
        List<String> buses = markers(map, "公交车");
        assertFalse(buses.isEmpty());
        for (String plate : buses) assertTrue(plate, plate.startsWith("京A·B10"));

        click("btn_refresh");
        assertEquals(stops, markers(map, "公交站"));
        assertEquals(1, map.getPolylines().size());
        assertEquals(buses.size(), markers(map, "公交车").size());

        app.setLocation(39.900000, 116.398000);
        click("btn_location");
        assertEquals(1, markers(map, "我的位置").size());
        assertEquals(new LatLng(39.9, 116.398), map.getCameraPosition().target);
    }
}
