/*
 * Tests of the stop detail screen. They check the stop's name, side and distance, its lines with
 * live status, and the single walking polyline from the device to the stop. They also check the
 * switch to a stop of the same name. Stop 4 switches at a tap, stop 7 offers two stops in a popup,
 * and stop 3 hides the switch.
 */
package com.velvinex.beidouchonguser.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.velvinex.beidouchonguser.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class BusSiteInfoActivityTest extends AppTest {

    /** The walking route on the map: from the device to the stop. */
    private void assertWalkTo(LatLng stop) {
        List<Polyline> lines = ((MapView) view("map")).getMap().getPolylines();
        assertEquals(1, lines.size());
        List<LatLng> points = lines.get(0).getPoints();
        // Every walk must start at the device position located by the nearby-stops screen and end
        // at the stop passed in.
        assertEquals(new LatLng(39.9087, 116.3975), points.get(0));
        assertEquals(stop, points.get(points.size() - 1));
    }

    @Test
    public void showsTheStopWithLiveLinesAndTheWalkThereAndSwitchesToItsNamesake() {
        open(BusIndexActivity.class);
        click("btn_site_info");
        // Polls up to 40 × 250 ms until a status shows and none reads "--". The assertFalse below
        // fails if that never happens.
        for (int i = 0; i < 40 && (!app.screen().contains("linestatus: ") || app.screen().contains("linestatus: --")); i++) {
            app.waitFor(250);
        }
        assertEquals(BusSiteInfoActivity.class, currentScreen());
        assertScreen("sitename: 天安门东\n  sitedesc: 东长安街 北侧 距离399米\n  qiehuanzhandian: 切换站点\n"
                + "  linename: 1路\n  endsitename: 开往 北京站口东\n");
        assertFalse("live status shown:\n" + app.screen(), app.screen().contains("linestatus: --"));
        assertWalkTo(new LatLng(39.9077, 116.402));

        click("qiehuanzhandian");
        assertScreen("sitename: 天安门东\n  sitedesc: 东长安街 南侧 距离521米\n  qiehuanzhandian: 切换站点\n"
                + "  linename: 5路\n  endsitename: 开往 天桥\n");
        assertWalkTo(new LatLng(39.906, 116.4025));
        ListView lines = (ListView) view("line_lists");
        lines.performItemClick(lines.getChildAt(1), 1, 1);
        Intent line = started();
        assertEquals(BusLineInfoActivity.class.getName(), line.getComponent().getClassName());
        assertEquals(5, line.getIntExtra("lineid", 0));
        assertEquals(2, line.getIntExtra("direction", 0));
    }

    @Test
    public void aStopWithSeveralNamesakesOffersThemInAPopupAndOneWithoutHasNoSwitch() {
        open(BusIndexActivity.class);
        open(BusSiteInfoActivity.class, new Intent().putExtra("siteid", 3));
        assertScreen("sitename: 天安门西");
        // Stop 3 has no namesake, so its switch is hidden.
        assertEquals(View.GONE, view("qiehuanzhandian").getVisibility());

        open(BusSiteInfoActivity.class, new Intent().putExtra("siteid", 7));
        assertScreen("sitename: 东单\n  sitedesc: 东长安街 距离");
        click("qiehuanzhandian");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup is the application's latest popup window, and its list is found by resource
        // id.
        ListView sites = popup.getContentView().findViewById(com.velvinex.beidouchonguser.R.id.samesite_lists);
        assertEquals(2, sites.getCount());
        // Picking the second entry must close the popup and reload the screen for the stop on
        // 崇文门内大街, with the walk redrawn to it.
        sites.performItemClick(sites.getChildAt(1), 1, 1);
        app.waitFor(1500);
        assertFalse(popup.isShowing());
        assertScreen("sitename: 东单\n  sitedesc: 崇文门内大街 距离");
        assertWalkTo(new LatLng(39.9055, 116.4178));
    }
}
