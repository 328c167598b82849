package com.velvinex.beidouchonguser.ui;

import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvinex.beidouchonguser.AppTest;

import org.junit.After;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Shared steps of the taxi-order tests: the signed-in user's orders as the app posts them, taps without waiting. */
public abstract class OrderFlowTest extends AppTest {

    protected String mobile;

    /** Closes the screens (their timers stop) and ends the user's open orders, so drivers are free again. */
    @After
    @Override
    public void closeScreens() {
        // Screens close first so their polls stop before the orders are ended under them.
        super.closeScreens();
        endOrders();
    }

    /** Ends the user's open orders as the app would: cancelled while allowed, else driven to the end. */
    protected void endOrders() {
        // With no known user, or a user without a token, there is nothing to end.
        if (mobile == null || server.user(mobile) == null || server.user(mobile).token == null) return;
        for (JsonElement e : api("getUserOrderLists", "page", "1", "status", "1").getAsJsonArray("data")) {
            int id = e.getAsJsonObject().get("id").getAsInt();
            // Orders up to state 2 are cancelled; later ones are driven on to state 5.
            if (server.order(id).status <= 2) api("ChuxingCancelOrder", "order_id", "" + id, "cancelreason", "其他原因");
            advance(id, 5);
        }
    }

    /** Logs in as AppTest does; the orders that follow are this user's. */
    @Override
    protected void login(String mobile) {
        this.mobile = mobile;
        super.login(mobile);
    }

    /** Posts to a server endpoint as the app does, with the signed-in user's token. */
    protected JsonObject api(String name, String... pairs) {
        try {
            // Without a known user the token is sent empty.
            StringBuilder body = new StringBuilder("token=" + (server.user(mobile) == null ? "" : server.user(mobile).token));
            // pairs alternate name and value; an odd count throws. Only values are URL-encoded.
            for (int i = 0; i < pairs.length; i += 2) {
                body.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/chuxing/" + name).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            // An error status makes getInputStream throw, which surfaces as a RuntimeException.
            try (InputStream in = c.getInputStream()) {
                // InputStream.transferTo needs Java 9 or later.
                in.transferTo(got);
            }
            return JsonParser.parseString(got.toString("UTF-8")).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** An order from 天安门 to 王府井百货大楼 (5 km, 15 min estimated), posted as MainActivity posts it. */
    protected int newOrder() {
        JsonObject r = api("AddOrder", "biz_type", "3", "scity", "北京市", "slat", "39.9087", "slng", "116.3975",
                "saddress", "天安门", "ecity", "北京市", "elat", "39.9143", "elng", "116.4107", "eaddress", "王府井百货大楼",
                "expdistance", "5.0", "exptime", "15");
        assertTrue(r.toString(), r.get("result").getAsBoolean());
        // The new order's id comes back in "message" as a string.
        return Integer.parseInt(r.get("message").getAsString());
    }

    /** A new order that a driver has taken (state 1), by the waiting screen's own polls. */
    protected int takenOrder() {
        int id = newOrder();
        dispatch(id);
        assertEquals("a free driver takes the order", 1, server.order(id).status);
        return id;
    }

    /** Polls for a driver as the waiting screen does, as often as dispatch takes to hand the order on. */
    protected void dispatch(int id) {
        for (int i = 0; i < Store.DISPATCH_POLL; i++) api("getAddOrderResultV2", "order_id", "" + id);
    }

    /** Moves an order on as the order screen's status polls do (STATUS_POLLS a state, four states at most). */
    protected void advance(int id, int status) {
        // Stops once the state reaches the target or is below 1, and after 4 × STATUS_POLLS polls
        // at most.
        for (int i = 0; i < 4 * Store.STATUS_POLLS && server.order(id).status >= 1 && server.order(id).status < status; i++) {
            api("getOrderStatus", "order_id", "" + id);
        }
    }

    protected Intent orderIntent(int id) {
        // With both flags a screen already in the task is brought forward and gets the intent
        // through onNewIntent.
        return new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("order_id", id);
    }

    protected void untilScreen(Class<?> screen) {
        // current() can be null between screens.
        until(screen.getSimpleName(), () -> app.current() != null && app.current().getClass() == screen);
    }

    /** Taps the view showing this text as a finger does, in the newest dialog first. */
    protected void tap(String text) {
        app.clickText(text);
    }

    /** Clicks a view by id and runs what the click posts and the next frame. */
    protected void press(String id) {
        view(id).performClick();
        app.frame();
    }
}
