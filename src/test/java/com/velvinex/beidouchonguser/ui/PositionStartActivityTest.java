/*
 * Checks the pick-up search. PositionStartActivity lists nearby places, then replaces them with
 * search results. The picked place becomes the pick-up address, the map centre, and an untitled
 * marker at that centre.
 */
package com.velvinex.beidouchonguser.ui;

import com.amap.api.maps.model.LatLng;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PositionStartActivityTest extends TaxiTestSupport {

    @Test
    public void listsNearbyPlacesSearchesAndMovesThePickUpPointToThePick() {
        home();
        tap("fromaddress");
        until("nearby places", () -> currentScreen() == PositionStartActivity.class && shows("title: 天安门"));
        type("chazhaoweizhi", "王府井");
        until("search result", () -> shows("title: 王府井百货大楼") && !shows("title: 天安门"));
        item("listView1", 1);
        until("home again", () -> currentScreen() == MainActivity.class);
        app.waitFor(1500);
        assertScreen("fromaddress: 王府井百货大楼");
        // The camera target must match the picked place's coordinates within 1e-6 degrees after
        // the pause lets the move finish.
        LatLng centre = map().getCameraPosition().target;
        assertEquals(39.91456, centre.latitude, 1e-6);
        assertEquals(116.41128, centre.longitude, 1e-6);
        assertTrue(map().getMapScreenMarkers().stream().anyMatch(m -> m.getTitle().isEmpty() && m.getPosition().equals(centre)));
    }
}
