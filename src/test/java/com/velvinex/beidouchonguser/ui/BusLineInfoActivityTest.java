/*
 * Tests of the line detail screen. They check its title, its two end stops, its timetable remark,
 * and its stop list with the nearest-stop label and live status. They then check the direction
 * switch and the stop and map screens it opens, and a switch whose reply fails. The failing case
 * writes the private lineid field by reflection, so it depends on that name.
 */
package com.velvinex.beidouchonguser.ui;

import android.content.Intent;
import android.widget.ListView;

import com.velvinex.beidouchonguser.AppTest;
import com.velvinex.beidouchonguser.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BusLineInfoActivityTest extends AppTest {

    @Test
    public void showsTheLineWithLiveStatusSwitchesDirectionAndOpensAStopAndTheMap() {
        open(BusIndexActivity.class);
        ListView lines = (ListView) view("site_line_list");
        lines.performItemClick(lines.getChildAt(0), 0, 0);
        app.waitFor(1500);
        assertEquals(BusLineInfoActivity.class, currentScreen());
        // Waits up to 20 × 250 ms for the status to leave the no-live-info text. The
        // assertNotEquals below fails if it never does.
        for (int i = 0; i < 20 && text("linestatus").equals("暂无实时信息"); i++) app.waitFor(250);
        assertEquals("1路", String.valueOf(app.current().getTitle()));
        assertScreen("start_site_name: 西单\n   → \n  end_site_name: 北京站口东");
        assertScreen("line_remark: 首 05:00 末 23:00 票价2元");
        assertScreen("sitename: 天安门西\n  sitename: 天安门东\n  isnearest_desc: 距您最近\n  sitename: 南池子");
        assertNotEquals("暂无实时信息", text("linestatus"));

        // Switching direction swaps the two ends. The first stop listed in the new direction has
        // id 8.
        click("qiehuanfangxiang");
        assertScreen("start_site_name: 北京站口东\n   → \n  end_site_name: 西单");
        ListView stops = (ListView) view("site_lists");
        stops.performItemClick(stops.getChildAt(0), 0, 0);
        Intent stop = started();
        assertEquals(BusSiteInfoActivity.class.getName(), stop.getComponent().getClassName());
        assertEquals(8, stop.getIntExtra("siteid", 0));

        shadowOf(app.current()).clickMenuItem(R.id.action_line_map);
        Intent map = started();
        assertEquals(BusLineInfoMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(1, map.getIntExtra("lineid", 0));
        assertEquals(2, map.getIntExtra("direction", 0));
    }

    @Test
    public void aDirectionSwitchWhoseReplyFailsEmptiesTheStopsWithoutACrash() {
        open(BusIndexActivity.class);
        open(BusLineInfoActivity.class, new Intent().putExtra("lineid", 1));
        ListView stops = (ListView) view("site_lists");
        assertTrue(stops.getCount() > 0);
        ReflectionHelpers.setField(app.current(), "lineid", 99); // a line the server no longer has
        click("qiehuanfangxiang");
        // Waits six seconds for the failed reply. Both the adapter count and the drawn rows must
        // drop to zero, not keep the old direction's stops.
        app.waitFor(6000);
        assertEquals(0, stops.getCount());
        assertEquals(0, stops.getChildCount());
    }
}
