/*
 * Opens walking navigation between two points and checks that exactly one text was spoken: the
 * start announcement with the total distance of 851米 and about 11 minutes.
 */
package com.velvinex.beidouchonguser.ui;

import android.content.Intent;

import com.velvinex.beidouchonguser.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class BusRouteWalkNavActivityTest extends AppTest {

    @Test
    public void walksFromTheDeviceToTheEndWithGuidanceStarted() {
        open(BusIndexActivity.class);
        open(BusRouteWalkNavActivity.class, new Intent().putExtra("slat", 39.9087).putExtra("slng", 116.3975)
                .putExtra("elat", 39.916345).putExtra("elng", 116.397155));
        app.waitFor(500);
        List<String> spoken = new ArrayList<>();
        // Spoken guidance is read back from the log under the BaseNavActivity tag. Half a second
        // in, that list must hold the single start line.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BaseNavActivity")) spoken.add(item.msg);
        assertEquals("[开始导航，全程851米，大约需要11分钟]", spoken.toString());
    }
}
