/*
 * Robolectric tests of the nearby-stops screen. They open the screen and poll the rendered screen
 * dump until live line status arrives, then compare it with expected stop and line rows. The first
 * test drives the screen's buttons and line list and checks which screen each one starts and with
 * which extras. The second moves the device location and calls the pull-to-refresh listener
 * directly. The third checks that finishing the screen without a location fix releases its
 * location client. The tests reach the private fields mlocationClient and mListener by reflection,
 * so renaming either breaks them.
 */
package com.velvinex.beidouchonguser.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.velvinex.beidouchonguser.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class BusIndexActivityTest extends AppTest {

    @Test
    public void listsNearbyStopsWithLiveStatusAndOpensStopLineSearchAndMap() {
        open(BusIndexActivity.class);
        // Polls at most 40 times at 250 ms, about ten seconds, and stops once some row shows a
        // status and none shows the "--" placeholder. The loop itself never fails, so the
        // assertFalse below catches a status that never arrived.
        for (int i = 0; i < 40 && (!app.screen().contains("linestatus: ") || app.screen().contains("linestatus: --")); i++) {
            app.waitFor(250);
        }
        // Rows are matched as "id: text" lines nested by two-space indents, so renaming these view
        // ids or changing their nesting changes the expected text.
        assertScreen("sitename: 天安门东\n  distance: 400米\n  same_name_number: 2个站台\n  linename: 1路\n  endsitename: 开往 北京站口东");
        assertScreen("sitename: 天安门西\n  distance: 551米\n  linename: 1路");
        assertFalse("every line has its live status:\n" + app.screen(), app.screen().contains("linestatus: --"));

        view("btn_site_info").performClick();
        Intent stop = started();
        assertEquals(BusSiteInfoActivity.class.getName(), stop.getComponent().getClassName());
        // The first stop's info button opens stop 4, 天安门东.
        assertEquals(4, stop.getIntExtra("siteid", 0));
        ListView lines = (ListView) view("site_line_list");
        lines.performItemClick(lines.getChildAt(1), 1, 1);
        Intent line = started();
        assertEquals(BusLineInfoActivity.class.getName(), line.getComponent().getClassName());
        assertEquals(1, line.getIntExtra("lineid", 0));
        assertEquals(2, line.getIntExtra("direction", 0));
        // The search box and map button are checked only by the class of the screen each one
        // starts.
        view("search").performClick();
        assertEquals(BusSearchActivity.class.getName(), started().getComponent().getClassName());
        view("btn_site_map").performClick();
        assertEquals(BusSiteMapActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void noStopNearbyShowsEmptyUntilAPullFindsStopsWhereTheDeviceNowIs() {
        app.setLocation(39.960000, 116.300000);
        open(BusIndexActivity.class);
        // No stop is listed at 39.96, 116.30, so the empty view shows and the list is hidden.
        assertEquals(View.VISIBLE, view("empty").getVisibility());
        assertEquals(View.GONE, view("site_lists").getVisibility());

        app.setLocation(39.900000, 116.398000);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view("swipeLayout");
        // Makes the same call a pull gesture makes. The location moved first, so only a fresh fix
        // can list 前门 at 0米.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        app.waitFor(2000);
        assertEquals(View.GONE, view("empty").getVisibility());
        assertScreen("sitename: 前门\n  distance: 0米");
        // The spinner must be stopped once the new stops are shown.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void closingTheScreenWhileTheDeviceHasNoFixStopsLocating() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Clearing the last-known location of every provider leaves the screen with no fix, so its
        // location client is still active when the screen is finished.
        for (String p : lm.getAllProviders()) shadowOf(lm).setLastKnownLocation(p, null);
        open(BusIndexActivity.class);
        Activity screen = app.current();
        assertNotNull(ReflectionHelpers.getField(screen, "mlocationClient"));
        screen.finish();
        app.waitFor(500);
        // Half a second after finish, the screen must have set the client field back to null.
        assertNull(ReflectionHelpers.getField(screen, "mlocationClient"));
    }
}
