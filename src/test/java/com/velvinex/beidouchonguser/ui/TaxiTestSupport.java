package com.velvinex.beidouchonguser.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.velvinex.beidouchonguser.AppTest;
import com.velvinex.beidouchonguser.BeidouchonguserApplication;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the taxi tests: the home screen as the splash opens it, login, picks, waits. */
abstract class TaxiTestSupport extends AppTest {

    @Before
    public void freshDevice() {
        // Statics of the Application class outlive Robolectric's per-test Application.
        BeidouchonguserApplication.UserChuxingConfig = null;
        BeidouchonguserApplication.curchuxinglat = 0;
        BeidouchonguserApplication.curchuxinglng = 0;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
    }

    /** Opens MainActivity as the splash does, waits for the pick-up address and puts off the update. */
    protected void home() {
        app.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), -1);
        await("pick-up address and update offer", () -> !text("fromaddress").isEmpty() && shows("以后再说"));
        tapText("以后再说");
    }

    /** Logs in by SMS code, waiting for the server rather than for a fixed time. */
    protected void signIn(String mobile) {
        app.open(new Intent(RuntimeEnvironment.getApplication(), MobileLoginActivity.class), -1);
        type("mobile", mobile);
        view("getcode").performClick();
        await("login code", () -> server.lastLoginCode(mobile) != null);
        type("code", server.lastLoginCode(mobile));
        ((CheckBox) view("CheckBox1")).setChecked(true);
        view("submit").performClick();
        await("login done", () -> app.current() == null);
    }

    /** Taps the address field, searches the keyword and picks the first place; back on the home screen. */
    protected void choosePlace(String field, String keyword, String name) {
        tap(field);
        await("place search", () -> !(app.current() instanceof MainActivity));
        type("chazhaoweizhi", keyword);
        await(name + " listed", () -> shows("title: " + name));
        item("listView1", 1);
        await(field + " = " + name, () -> app.current() instanceof MainActivity && text(field).equals(name));
    }

    protected void tap(String id) {
        view(id).performClick();
        app.waitFor(200);
    }

    protected void item(String id, int position) {
        AdapterView<?> av = (AdapterView<?>) view(id);
        av.performItemClick(av.getAdapter().getView(position, null, av), position, av.getAdapter().getItemId(position));
        app.waitFor(200);
    }

    /** Taps the text in a showing dialog. */
    protected void tapText(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
            if (v != null) {
                while (!v.isClickable()) v = (View) v.getParent();
                v.performClick();
                app.waitFor(200);
                return;
            }
        }
        throw new AssertionError("no dialog text " + text + "\n" + app.screen());
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    protected boolean shows(String text) {
        return app.screen().contains(text);
    }

    protected AMap map() {
        return ((MapView) view("map")).getMap();
    }

    /** A short finger drag on the map, below the pin. */
    protected void dragMap() {
        View map = view("map");
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f + 80;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], x + (i > 0 ? 60 : 0), y + (i > 0 ? 60 : 0), 0));
        }
        app.waitFor(200);
    }

    protected void await(String what, BooleanSupplier condition) {
        await(what, 10000, condition);
    }

    /** Polls the condition while the app runs, for at most ms. */
    protected void await(String what, long ms, BooleanSupplier condition) {
        for (long t = 0; t <= ms; t += 100) {
            try {
                if (condition.getAsBoolean()) return;
            } catch (RuntimeException e) {
                // the screen is still changing
            }
            app.waitFor(100);
        }
        assertTrue("timed out waiting for " + what + "\n" + app.screen(), false);
    }
}
