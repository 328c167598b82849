/*
 * Tests of the screen that waits for a driver after a taxi order, checked against the server
 * object the tests read orders from. Orders are placed either through the home and destination
 * screens or through newOrder. dispatch hands an order to a driver. The tests check the countdown,
 * the queue count, cancelling from the menu with a reason, cancelling on timeout, a failing
 * timeout cancel being sent once, and a network error on the first request closing the screen. The
 * queue test reassigns mobile for each other passenger and resets it in finally.
 */
package com.velvinex.beidouchonguser.ui;

import android.view.View;
import android.widget.AdapterView;

import com.velvinex.beidouchonguser.BeidouchonguserApplication;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChuxingAddorderResultsActivityTest extends OrderFlowTest {

    /** Calls a taxi at home to 王府井百货大楼 as a user does; returns the order id once its waiting screen is up. */
    private int placeOrderAtHome() {
        open(MainActivity.class);
        // Each until waits for the condition named in its first argument.
        until("the start address", () -> !text("fromaddress").isEmpty());
        press("toaddress");
        untilScreen(PositionEndActivity.class);
        type("chazhaoweizhi", "王府井");
        until("a place found", () -> app.screen().contains("王府井百货大楼"));
        AdapterView<?> places = (AdapterView<?>) view("listView1");
        // Clicks the second place row with a null view, position 1 and id 0.
        places.performItemClick(null, 1, 0);
        untilScreen(MainActivity.class);
        until("the fare estimate", () -> view("jiaoche_btn").isEnabled());
        // The first press asks for a nickname. The order is sent only on the second click, after
        // the profile is saved.
        press("jiaoche_btn");
        type("user_nickname", "王先生");
        tap("确定");
        until("the profile saved", () -> !BeidouchonguserApplication.getUserInfo().getNickname().isEmpty());
        view("jiaoche_btn").performClick();
        untilScreen(ChuxingAddorderResultsActivity.class);
        return app.current().getIntent().getIntExtra("order_id", 0);
    }

    @Test
    public void countsDownUntilADriverTakesTheOrderThenOpensIt() {
        login("13700013001");
        int id = placeOrderAtHome();
        // The countdown starts at 600 seconds, so soon after placing it must read 600 or 5xx.
        until("the countdown", () -> text("shengyushijian").matches("(600|5\\d\\d) 秒后自动取消"));
        assertEquals("王府井百货大楼", server.order(id).eaddress);
        // Once a driver takes it, the screen must open the order info for the same id, and the
        // server status becomes 1.
        dispatch(id);
        untilScreen(ChuxingOrderInfoActivity.class);
        assertEquals(id, app.current().getIntent().getIntExtra("order_id", 0));
        assertEquals(1, server.order(id).status);
    }

    @Test
    public void cancelWithAReasonFromTheCityConfigEndsTheOrder() {
        login("13700013002");
        int id = placeOrderAtHome();
        // At once, before the 15th result poll (30 s on) hands the order to a driver.
        shadowOf(app.current()).clickMenuItem(app.id("quxiao"));
        // The chosen reason must reach the server as cancelreason, with status -1.
        tap("等待时间太长");
        tap("确定");
        until("the screen closes", () -> currentScreen() != ChuxingAddorderResultsActivity.class);
        assertEquals(-1, server.order(id).status);
        assertEquals("等待时间太长", server.order(id).cancelreason);
    }

    @Test
    public void whileNoDriverIsFreeShowsHowManyWaitAhead() {
        login("13700013004");
        List<String> others = new ArrayList<>();
        try {
            // Other passengers take every free driver; the last of them is left waiting.
            for (int waiting = -1, n = 0; waiting != 0 && n < 12; n++) {
                mobile = "137000131" + (10 + n);
                others.add(mobile);
                api("getlogincode", "mobile", mobile);
                api("mobilelogin", "mobile", mobile, "code", server.lastLoginCode(mobile));
                int id = newOrder();
                dispatch(id);
                waiting = server.order(id).status;
            }
            mobile = "13700013004";
            // This user's order now has others ahead, so the queue text must show a count of at
            // least one.
            open(ChuxingAddorderResultsActivity.class, orderIntent(newOrder()));
            until("the queue", () -> text("paiduirenshu").matches("前面还有[1-9]\\d*人等待"));
            assertEquals(View.VISIBLE, view("paiduirenshu").getVisibility());
        } finally {
            // Each other passenger's orders are ended even when an assertion failed, so their
            // drivers do not stay taken.
            for (String other : others) {
                mobile = other;
                endOrders();
            }
            mobile = "13700013004";
        }
    }

    @Test
    public void whenTheTimeRunsOutTheOrderIsCancelledByTheSystem() {
        login("13700013003");
        int id = newOrder();
        server.order(id).created -= 599_000; // the server's clock: 599 of the 600 s have passed
        open(ChuxingAddorderResultsActivity.class, orderIntent(id));
        // With one second left, the screen cancels the order itself and closes, leaving no current
        // screen.
        until("the screen closes", () -> app.current() == null);
        assertEquals(-1, server.order(id).status);
        assertEquals("叫车超时系统自动取消", server.order(id).cancelreason);
        // A timed-out order must have no driver attached.
        assertEquals(0, server.order(id).driverId);
    }

    @Test
    public void whenTheTimeRunsOutAndTheCancelFailsItIsSentOnce() {
        login("13700013005");
        int id = newOrder();
        server.order(id).created -= 599_000;
        // offline makes ChuxingCancelOrder fail and returns a counter of its calls. Six seconds
        // after the timeout, exactly one cancel must have been sent.
        AtomicInteger cancels = offline("ChuxingCancelOrder");
        open(ChuxingAddorderResultsActivity.class, orderIntent(id));
        app.waitFor(6000);
        assertEquals(1, cancels.get());
    }

    @Test
    public void aNetworkErrorOnTheFirstRequestClosesTheScreen() {
        login("13700013006");
        int id = newOrder();
        // If getAddLocation, the screen's first request, fails, the screen must close.
        offline("getAddLocation");
        open(ChuxingAddorderResultsActivity.class, orderIntent(id));
        until("the screen closes", () -> app.current() == null);
    }
}
