/*
 * Tests of the search screen opened from the nearby-stops screen. They type queries and check
 * which of the stop, line, place and empty boxes are shown, what the lists hold, and what a tapped
 * place or line starts. A one-character query waits for the search key, and each new query hides
 * the boxes of kinds it did not find.
 */
package com.velvinex.beidouchonguser.ui;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.velvinex.beidouchonguser.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BusSearchActivityTest extends AppTest {

    /** As from the home screen: the nearby-stops screen locates, then its search box opens the search. */
    private void openFromNearbyStops() {
        open(BusIndexActivity.class);
        click("search");
        assertEquals(BusSearchActivity.class, currentScreen());
    }

    private Intent tap(String list, int position) {
        ListView l = (ListView) view(list);
        // Passes the row view with its position as both position and id, then returns the intent
        // the tap started.
        l.performItemClick(l.getChildAt(position), position, position);
        return started();
    }

    private void assertShown(String... boxes) {
        for (String box : new String[]{"site_lists_box", "line_lists_box", "poi_lists_box", "empty"}) {
            // Every box not named must be GONE, so each call checks all four boxes.
            assertEquals(box, java.util.Arrays.asList(boxes).contains(box) ? View.VISIBLE : View.GONE, view(box).getVisibility());
        }
    }

    @Test
    public void findsStopsAndPlacesAndAPlaceOpensTheTripPlanner() {
        openFromNearbyStops();
        type("search", "天安门");
        app.waitFor(1500);
        assertShown("site_lists_box", "poi_lists_box");
        // The stop list repeats 天安门东 because that name has two platforms.
        assertScreen("站点\n  sitename: 天安门东\n  sitename: 天安门东\n  sitename: 天安门西\n");
        assertScreen("地点\n  name: 天安门广场\n  address: 东城区东长安街\n");

        Intent plan = tap("poi_lists", 0);
        assertEquals(BusPlanSearchActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals("天安门", plan.getStringExtra("saddress"));
        // A place opens the planner with the typed text as start and the place name as end.
        assertEquals("天安门广场", plan.getStringExtra("eaddress"));
    }

    @Test
    public void shortTextWaitsForTheSearchKeyAndEachSearchShowsOnlyItsOwnKinds() {
        openFromNearbyStops();
        assertShown("empty");
        // Typing a single character sends no search. The IME search action below sends it.
        type("search", "门");
        app.waitFor(1500);
        assertShown("empty");
        ((EditText) view("search")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.waitFor(1500);
        assertShown("site_lists_box", "poi_lists_box");

        type("search", "5路");
        app.waitFor(1500);
        // A line query must close the stop and place boxes left open by the previous search.
        assertShown("line_lists_box");
        assertScreen("线路\n  linename: 5路\n");
        Intent line = tap("line_lists", 0);
        assertEquals(BusLineInfoActivity.class.getName(), line.getComponent().getClassName());
        assertEquals(5, line.getIntExtra("lineid", 0));

        type("search", "无此站名");
        app.waitFor(1500);
        // A query with no match shows only the empty view.
        assertShown("empty");
    }
}
