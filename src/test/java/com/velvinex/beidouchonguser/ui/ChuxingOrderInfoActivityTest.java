/*
 * Drives the order-info screen against the local test server and checks how it reacts to each
 * order status. It shows the driver and car, follows the status poll into the title, draws the
 * route, calls the driver and opens the police, complaint and service pages. It also covers
 * cancelling, and leaving for the pay, rating or web page. Data reaches the screen asynchronously,
 * so each step waits with until() on a visible result before it asserts. home() and openOrder()
 * are the two shared waits: one for the home screen's location and city config, one for the
 * order's driver fields.
 */
package com.velvinex.beidouchonguser.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velvinex.beidouchonguser.BeidouchonguserApplication;
import com.velvinex.beidouchonguser.utils.PositionEntity;
import com.velvinex.beidouchonguser.utils.RouteTask;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChuxingOrderInfoActivityTest extends OrderFlowTest {

    /** Home screen located, and (as after any return to it) the city config loaded. */
    private void home() {
        open(MainActivity.class);
        // A filled start address shows that the home screen has resolved its location, so the
        // pause and resume below act on a screen that has finished starting.
        until("the start address", () -> !text("fromaddress").isEmpty());
        // Pausing and resuming the newest activity on the stack repeats the return path, and that
        // path loads the city config; without it the next wait could time out.
        app.stack.get(app.stack.size() - 1).pause().resume();
        until("the city config", () -> BeidouchonguserApplication.UserChuxingConfig != null);
    }

    private void openOrder(int id) {
        open(ChuxingOrderInfoActivity.class, orderIntent(id));
        // The driver name field is only filled once the order info has been answered, so reading
        // any field before this would see empty text.
        until("the order info", () -> !text("xingming").isEmpty());
    }

    @Test
    public void showsDriverAndCarFollowsTheStatusAndDrawsTheRoute() {
        login("13700015001");
        int id = takenOrder();
        // The expected driver fields come from the same API call the screen makes, so the checks
        // below follow whatever the server holds rather than fixed values.
        JsonObject driver = api("getCurrentOrderInfo", "order_id", "" + id).getAsJsonObject("data").getAsJsonObject("driver");
        // Because this call uses up the first poll, the screen's own first poll is the one that
        // moves the status from 1 to 2, which the title wait below expects.
        api("getOrderStatus", "order_id", "" + id); // the first of the two polls a state takes
        openOrder(id);
        assertEquals(driver.get("nickname").getAsString(), text("xingming"));
        assertEquals(driver.get("carnumber").getAsString(), text("chepaihao"));
        assertEquals(driver.get("chexing").getAsString(), text("chexing"));
        // The description wraps the count in fixed text, so an ordercount of 12 must read
        // "已完成12单".
        assertEquals("已完成" + driver.get("ordercount").getAsInt() + "单", text("desc"));
        // Status 1-2: the poll moves it to 2, the title follows and the fee box stays hidden.
        until("the status poll", () -> "司机已到达".contentEquals(app.current().getTitle()));
        assertEquals(2, server.order(id).status);
        assertEquals(View.GONE, view("feiyong_box").getVisibility());
        ChuxingOrderInfoActivity screen = (ChuxingOrderInfoActivity) app.current();
        // The route is planned asynchronously, and a polyline on the map appears only after the
        // plan comes back.
        until("the route drawn", () -> !screen.aMap.getPolylines().isEmpty());
    }

    @Test
    public void callsTheDriverAndOpensAlarmComplaintAndServiceCentre() {
        login("13700015002");
        int id = takenOrder();
        // The message field of this reply carries the driver's phone number, which is then checked
        // both in the dialog text and in the dial intent.
        String phone = api("TeltoDriver", "order_id", "" + id).get("message").getAsString();
        openOrder(id);
        view("btn_tel").performClick();
        until("the number", () -> app.screen().contains("确定拨打司机电话：" + phone));
        // Confirming the dialog must start an ACTION_CALL intent whose data is "tel:" followed by
        // that number.
        tap("呼叫");
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + phone, call.getDataString());

        view("btn_police").performClick();
        assertEquals(PoliceActivity.class.getName(), started().getComponent().getClassName());
        shadowOf(app.current()).clickMenuItem(app.id("tousu"));
        Intent complain = started();
        assertEquals(ChuxingOrderTousuActivity.class.getName(), complain.getComponent().getClassName());
        // A default of 0 means a missing order_id extra fails this check instead of passing
        // unnoticed.
        assertEquals(id, complain.getIntExtra("order_id", 0));
        shadowOf(app.current()).clickMenuItem(app.id("kefuanniu"));
        assertEquals("客服中心", started().getStringExtra("title"));
    }

    @Test
    public void cancelWithAReasonEndsTheOrderAndACancelledOrderOpensItsPage() {
        login("13700015003");
        // Loading home first sets UserChuxingConfig before the order screen opens, which this test
        // relies on and the first two tests do not.
        home();
        int id = takenOrder();
        openOrder(id);
        view("btn_cancel").performClick();
        tap("地址填写错误");
        tap("确定");
        until("the screen closes", () -> currentScreen() != ChuxingOrderInfoActivity.class);
        // The confirmed cancel is stored as status -1 with the chosen reason text.
        assertEquals(-1, server.order(id).status);
        assertEquals("地址填写错误", server.order(id).cancelreason);
        // Any other status (here cancelled) leaves for the order's web page.
        open(ChuxingOrderInfoActivity.class, orderIntent(id));
        untilScreen(WebviewActivity.class);
        assertEquals("订单详情", app.current().getIntent().getStringExtra("title"));
        // The web page's url must end in "/order_id/" plus the id, so the page belongs to this
        // order.
        assertTrue(app.current().getIntent().getStringExtra("url").endsWith("/order_id/" + id));
    }

    @Test
    public void underWayShowsDistanceAndTimeAndRefusesCancel() {
        login("13700015004");
        home();
        int id = takenOrder();
        // Status 3 is the under-way state, in which the fee box is shown and cancelling is
        // refused.
        advance(id, 3);
        openOrder(id);
        until("distance and time", () -> text("licheng").startsWith("距离终点"));
        assertEquals(3, server.order(id).status);
        assertEquals(View.VISIBLE, view("feiyong_box").getVisibility());
        // The distance needs exactly two decimals and the time whole minutes, for example
        // "距离终点1.25公里，预计行驶4分钟"; the assertion message is the actual text, so a mismatch prints it.
        assertTrue(text("licheng"), text("licheng").matches("距离终点\\d+\\.\\d\\d公里，预计行驶\\d+分钟"));
        view("btn_cancel").performClick();
        tap("行程有变，暂时不需要用车");
        tap("确定");
        until("the refusal", () -> "行程已开始，无法取消".equals(toast()));
        // The refusal leaves the order at status 3 and keeps this screen open.
        assertEquals(3, server.order(id).status);
        assertEquals(ChuxingOrderInfoActivity.class, currentScreen());
        // Closed, the screen no longer hears the shared route planner.
        TextView licheng = (TextView) view("licheng");
        app.current().finish();
        // The stack may be empty after finish(), so a null current screen also counts as closed.
        until("the screen closes", () -> app.current() == null || currentScreen() != ChuxingOrderInfoActivity.class);
        licheng.setText("");
        PositionEntity from = new PositionEntity(), to = new PositionEntity();
        from.latitue = to.latitue = 39.9087;
        from.longitude = 116.3975;
        to.longitude = 116.4107;
        // The RouteTask is obtained through getInstance, and a search runs between two points on
        // the same latitude; if the closed screen were still listening, the result would write a
        // distance into the kept view.
        RouteTask.getInstance(licheng.getContext()).search(from, to);
        app.waitFor(1000);
        // One second after the search the text is still empty, so the closed screen no longer
        // receives route results.
        assertEquals("", licheng.getText().toString());
    }

    @Test
    public void beforeTheOrderInfoLoadsFollowsTheStatusAndOpensTheComplaint() {
        login("13700015006");
        int id = takenOrder();
        advance(id, 3);
        // With the order-info endpoint failing, the driver fields never fill, yet the status poll
        // must still set the title and the menu must still open the complaint screen.
        offline("getCurrentOrderInfo");
        open(ChuxingOrderInfoActivity.class, orderIntent(id));
        until("the status poll", () -> "行程中".contentEquals(app.current().getTitle()));
        shadowOf(app.current()).clickMenuItem(app.id("tousu"));
        assertEquals(id, started().getIntExtra("order_id", 0));
    }

    @Test
    public void tripEndOpensPayAndPaidOrderOpensRating() {
        login("13700015005");
        int id = takenOrder();
        // At status 5 the order screen hands over to payment; once the order is marked paid, it
        // hands over to rating instead.
        advance(id, 5);
        open(ChuxingOrderInfoActivity.class, orderIntent(id));
        untilScreen(ChuxingOrderPayActivity.class);
        assertEquals(5, server.order(id).status);
        assertEquals(id, app.current().getIntent().getIntExtra("order_id", 0));
        server.markPaid(id);
        open(ChuxingOrderInfoActivity.class, orderIntent(id));
        untilScreen(ChuxingOrderPingjiaActivity.class);
        assertEquals(id, app.current().getIntent().getIntExtra("order_id", 0));
    }
}
