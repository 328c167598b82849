package com.velvinex.beidouchonguser.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvinex.beidouchonguser.AppTest;
import com.velvinex.beidouchonguser.BeidouchonguserApplication;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the taxi-order tests: sign in, orders as the app posts them, taps without waiting. */
public abstract class OrderFlowTest extends AppTest {

    protected String mobile;

    @Before
    public void grantAsTheUserWould() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The first Application of a run reads the server setting before the sandbox's AppTestRunner
        // (and its SERVER) exists; point the app at this test's server as the Application does.
        Method client = BeidouchonguserApplication.class.getDeclaredMethod("buildHttpClient");
        client.setAccessible(true);
        OkHttpUtils.initClient((OkHttpClient) client.invoke(null));
    }

    /** Closes the screens (their timers stop) and ends the user's open orders, so drivers are free again. */
    @After
    public void closeScreensAndFreeDrivers() {
        for (ActivityController<? extends Activity> c : app.stack) {
            try {
                c.pause().stop();
            } catch (RuntimeException ignored) {
            }
            try {
                c.destroy();
            } catch (RuntimeException ignored) {
            }
        }
        endOrders();
    }

    /** Ends the user's open orders as the app would: cancelled while allowed, else driven to the end. */
    protected void endOrders() {
        if (mobile == null || server.user(mobile) == null || server.user(mobile).token == null) return;
        for (JsonElement e : api("getUserOrderLists", "page", "1", "status", "1").getAsJsonArray("data")) {
            int id = e.getAsJsonObject().get("id").getAsInt();
            if (server.order(id).status <= 2) api("ChuxingCancelOrder", "order_id", "" + id, "cancelreason", "其他原因");
            advance(id, 5);
        }
    }

    /** Logs in through MobileLoginActivity with the code the server sent, waiting for each answer. */
    protected void signIn(String mobile) {
        this.mobile = mobile;
        open(MobileLoginActivity.class);
        type("mobile", mobile);
        view("getcode").performClick();
        until("a login code", () -> server.lastLoginCode(mobile) != null);
        type("code", server.lastLoginCode(mobile));
        ((CheckBox) view("CheckBox1")).setChecked(true);
        view("submit").performClick();
        until("the login screen closes", () -> !(app.current() instanceof MobileLoginActivity));
    }

    /** Home screen located, and (as after any return to it) the city config loaded. */
    protected void home() {
        open(MainActivity.class);
        until("the start address", () -> !text("fromaddress").isEmpty());
        app.stack.get(app.stack.size() - 1).pause().resume();
        until("the city config", () -> BeidouchonguserApplication.UserChuxingConfig != null);
    }

    /** Calls a taxi at home to 王府井百货大楼 as a user does; returns the order id once its waiting screen is up. */
    protected int placeOrderAtHome() {
        open(MainActivity.class);
        until("the start address", () -> !text("fromaddress").isEmpty());
        press("toaddress");
        untilScreen(PositionEndActivity.class);
        type("chazhaoweizhi", "王府井");
        until("a place found", () -> app.screen().contains("王府井百货大楼"));
        AdapterView<?> places = (AdapterView<?>) view("listView1");
        places.performItemClick(null, 1, 0);
        untilScreen(MainActivity.class);
        until("the fare estimate", () -> view("jiaoche_btn").isEnabled());
        press("jiaoche_btn");
        type("user_nickname", "王先生");
        tap("确定");
        until("the profile saved", () -> !BeidouchonguserApplication.getUserInfo().getNickname().isEmpty());
        view("jiaoche_btn").performClick();
        untilScreen(ChuxingAddorderResultsActivity.class);
        return app.current().getIntent().getIntExtra("order_id", 0);
    }

    /** Posts to a server endpoint as the app does, with the signed-in user's token. */
    protected JsonObject api(String name, String... pairs) {
        try {
            StringBuilder body = new StringBuilder("token=" + (server.user(mobile) == null ? "" : server.user(mobile).token));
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
            try (InputStream in = c.getInputStream()) {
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
        return Integer.parseInt(r.get("message").getAsString());
    }

    /** A new order that a driver has taken (state 1), by the waiting screen's own poll. */
    protected int takenOrder() {
        int id = newOrder();
        api("getAddOrderResultV2", "order_id", "" + id);
        assertEquals("a free driver takes the order", 1, server.order(id).status);
        return id;
    }

    /** Moves an order on as the order screen's status polls do. */
    protected void advance(int id, int status) {
        for (int i = 0; i < 6 && server.order(id).status >= 1 && server.order(id).status < status; i++) {
            api("getOrderStatus", "order_id", "" + id);
        }
    }

    protected Intent orderIntent(int id) {
        return new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("order_id", id);
    }

    /** Waits (bounded) until the condition holds. */
    protected void until(String what, BooleanSupplier condition) {
        for (int t = 0; t < 20000 && !condition.getAsBoolean(); t += 50) app.waitFor(50);
        assertTrue("waited for " + what + ":\n" + app.screen(), condition.getAsBoolean());
    }

    protected void untilScreen(Class<?> screen) {
        until(screen.getSimpleName(), () -> app.current() != null && app.current().getClass() == screen);
    }

    /** The current screen's showing dialogs, newest first, then the screen. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog d : new LinkedHashSet<>(ShadowDialog.getShownDialogs())) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (d.isShowing() && c == app.current()) roots.add(0, d.getWindow().getDecorView());
        }
        roots.add(app.current().getWindow().getDecorView());
        return roots;
    }

    private static View find(View v, Predicate<View> wanted) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (wanted.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), wanted);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The first view that fits, in the newest dialog first. */
    protected View find(Predicate<View> wanted) {
        for (View root : roots()) {
            View v = find(root, wanted);
            if (v != null) return v;
        }
        throw new AssertionError("not on screen:\n" + app.screen());
    }

    /** Taps the view showing this text, in the newest dialog first; runs what the tap posts, no time passes. */
    protected void tap(String text) {
        View v = find(x -> x instanceof TextView && text.contentEquals(((TextView) x).getText()));
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view by id and runs what the click posts, no time passes. */
    protected void press(String id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out (all rows bound) and touches a row: down and up on it. */
    protected void touchRow(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        View row = rv.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the current screen has just started (not yet followed by the host). */
    protected Intent started() {
        return shadowOf(app.current()).getNextStartedActivity();
    }
}
