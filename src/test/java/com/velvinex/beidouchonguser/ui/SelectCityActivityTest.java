/*
 * Checks SelectCityActivity, reached from the destination search. It shows an expandable list with
 * a hot-city group and one group per letter, and a letter side bar that shows a letter and jumps
 * to its group. A tapped city is returned to PositionEndActivity, whose search then runs in that
 * city.
 */
package com.velvinex.beidouchonguser.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SelectCityActivityTest extends TaxiTestSupport {

    @Test
    public void listsHotCitiesAndRegionsByLetterAndReturnsTheTappedCity() {
        home();
        tap("toaddress");
        until("destination search", () -> currentScreen() == PositionEndActivity.class);
        tap("sel_city");
        until("cities", () -> currentScreen() == SelectCityActivity.class && shows("title: 热门城市"));
        assertScreen("title: 热门城市\n  name: 北京市\n  name: 上海市\n  name: 天津市\n  name: 广州市\n  title: B\n  name: 北京市");

        // A finger on "C" of the letter bar shows the letter, and lifting it jumps to that group.
        ExpandableListView list = (ExpandableListView) view("listView");
        View bar = view("slideBar");
        // The touch lands halfway into the fourth of 24 equal slots of the bar, at (3 + 0.5) / 24
        // of its height, which the test expects to be the letter C.
        float y = bar.getHeight() * (3.5f / 24);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertScreen("sel_letter: C");
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, y, 0));
        app.waitFor(300);
        ExpandableListAdapter cities = list.getExpandableListAdapter();
        long first = list.getExpandableListPosition(list.getFirstVisiblePosition());
        // The first visible flat position is turned into a packed position, whose group must be
        // the C group.
        assertEquals("C", cities.getGroup(ExpandableListView.getPackedPositionGroup(first)));

        int hot = 0;
        while (!"".equals(cities.getGroup(hot))) hot++;
        // The hot group is found as the group whose value is the empty string, and child 2 of it
        // is the third hot city, 天津市. performItemClick takes a flat position, so the packed child
        // position is converted first.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(hot, 2));
        list.performItemClick(cities.getChildView(hot, 2, false, null, list), flat, 2);
        until("city returned", () -> currentScreen() == PositionEndActivity.class && shows("sel_city: 天津市"));
        type("chazhaoweizhi", "故宫");
        app.waitFor(500);
        // The same keyword finds nothing once the city is 天津市, which shows the search follows the
        // returned city.
        assertScreen("nodata0: 暂无地址");
    }
}
