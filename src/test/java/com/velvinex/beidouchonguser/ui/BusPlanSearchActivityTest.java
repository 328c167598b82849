/*
 * Tests of the bus route planner, opened with a start address 天安门 and an end place. They check the
 * route list for each strategy tab, which tab is bold, the start/end swap, and the coordinates a
 * route passes to walking navigation. They also check that no search runs while the end is empty
 * or 当前位置.
 */
package com.velvinex.beidouchonguser.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.TextView;

import com.velvinex.beidouchonguser.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BusPlanSearchActivityTest extends AppTest {

    /** As from the bus search: located first, then a place is tapped. */
    private void openFor(String place) {
        open(BusIndexActivity.class);
        open(BusPlanSearchActivity.class, new Intent().putExtra("saddress", "天安门").putExtra("eaddress", place));
    }

    private int results() {
        ListView list = (ListView) view("bus_search_result_lists");
        // With no adapter set, no search has produced rows. The adapter count also includes rows
        // not drawn.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private boolean bold(String strategy) {
        // A selected strategy tab is drawn bold. The check compares typeface identity with the
        // shared bold default.
        return ((TextView) view(strategy)).getTypeface() == Typeface.defaultFromStyle(Typeface.BOLD);
    }

    @Test
    public void listsBusRoutesPerStrategySwapsStartAndEndAndARouteOpensWalkingNavigation() {
        openFor("故宫博物院");
        assertScreen("start_address: 天安门\n  end_address: 故宫博物院\n");
        assertScreen("bus_path_title: 5路\n  bus_path_des: 6分钟 | 1.8公里 | 步行0米\n");
        assertTrue(bold("strategy_0"));
        click("strategy_3");
        assertTrue(bold("strategy_3"));
        assertFalse(bold("strategy_0"));
        // Strategy 3 gives a single route for this trip.
        assertEquals(1, results());

        click("btn_qiehuan");
        assertScreen("start_address: 故宫博物院\n  end_address: 天安门\n");
        ((ListView) view("bus_search_result_lists")).getChildAt(0).performClick();
        Intent nav = started();
        assertEquals(BusRouteWalkNavActivity.class.getName(), nav.getComponent().getClassName());
        // The coordinate extras are compared within 1e-6 degrees.
        assertEquals(39.916345, nav.getDoubleExtra("slat", 0), 1e-6);
        assertEquals(116.397155, nav.getDoubleExtra("slng", 0), 1e-6);
        assertEquals(39.9087, nav.getDoubleExtra("elat", 0), 1e-6);
        assertEquals(116.3975, nav.getDoubleExtra("elng", 0), 1e-6);
    }

    @Test
    public void noSearchRunsUntilStartAndEndDiffer() {
        openFor("");
        assertEquals(0, results());
        // Neither an empty end nor 当前位置 may produce results. Only a real place gives one route
        // after the 1.5 s wait.
        type("end_address", "当前位置");
        app.waitFor(1500);
        assertEquals(0, results());
        type("end_address", "故宫博物院");
        app.waitFor(1500);
        assertEquals(1, results());
    }
}
