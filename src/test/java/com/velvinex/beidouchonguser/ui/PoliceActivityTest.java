/*
 * Checks PoliceActivity. After the location fills the address, the alarm button sends that address
 * as an alarm on the logged-in user's taken order. The confirm dialog then dials 110 with
 * ACTION_CALL. A guest is sent to MobileLoginActivity instead, and a failed alarm request shows
 * the network error toast.
 */
package com.velvinex.beidouchonguser.ui;

import android.content.Intent;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class PoliceActivityTest extends OrderFlowTest {

    @Test
    public void locatesSendsTheAlarmAndDialsTheNumberReturned() {
        login("13700020001");
        int id = takenOrder();
        open(PoliceActivity.class);
        until("the location", () -> !text("address").isEmpty());
        String address = text("address");
        view("baojing").performClick();
        until("the number", () -> app.screen().contains("确定继续拨打 110？"));
        // Exactly one alarm is recorded, and it carries the address shown on screen.
        assertEquals(Collections.singletonList(address), server.order(id).alarms);
        tap("确认");
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:110", call.getDataString());
    }

    @Test
    public void aGuestIsSentToLogIn() {
        open(PoliceActivity.class);
        until("the location", () -> !text("address").isEmpty());
        view("baojing").performClick();
        untilScreen(MobileLoginActivity.class);
    }

    @Test
    public void aFailedAlarmRequestIsShown() {
        open(PoliceActivity.class);
        until("the location", () -> !text("address").isEmpty());
        offline(null);
        view("baojing").performClick();
        until("the error", () -> toast().equals("网络错误，请稍后重试"));
    }
}
