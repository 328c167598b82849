/*
 * Drives the home screen under Robolectric through the TaxiTestSupport helpers. The tests cover
 * the location fix, nearby-driver polling, fare estimates, the reservation picker, passenger
 * choice, completing the profile, placing an order and sending guests to login. Each test starts
 * from home(), acts through taps, typing and map gestures, and waits with until for the
 * asynchronous result. It then asserts against the screen, the stub server's Store or the app's
 * FinalDb tables. Some tests change process-wide state: the default TimeZone, the city stored on
 * the application's location, and granted permissions. The time-zone change is undone in a finally
 * block.
 */
package com.velvinex.beidouchonguser.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.velvinex.beidouchonguser.BeidouchonguserApplication;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.model.AmapLocation;
import com.velvinex.beidouchonguser.model.ChuxingAddressInfo;
import com.velvinex.beidouchonguser.model.User;
import com.velvinex.beidouchonguser.utils.RouteTask;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends TaxiTestSupport {

    /**
     * Counts map markers whose title starts with "D", which these tests treat as driver markers.
     * The pick-up pin is checked elsewhere as the marker with an empty title.
     */
    private long driverMarkers() {
        return map().getMapScreenMarkers().stream().filter(m -> m.getTitle().startsWith("D")).count();
    }

    /** Taps the address field, searches the keyword and picks the first place; back on the home screen. */
    private void choosePlace(String field, String keyword, String name) {
        tap(field);
        // Leaving MainActivity is the sign that the place-search screen has opened, so typing only
        // starts once that screen is current.
        until("place search", () -> !(app.current() instanceof MainActivity));
        type("chazhaoweizhi", keyword);
        until(name + " listed", () -> shows("title: " + name));
        // Picks the result row at adapter position 1 of listView1, as the search screen lists it.
        item("listView1", 1);
        // Waits for both the return to MainActivity and the new field text, so later steps never
        // read the field before the chosen place arrives.
        until(field + " = " + name, () -> app.current() instanceof MainActivity && text(field).equals(name));
    }

    /** A short finger drag on the map, below the pin. */
    private void dragMap() {
        View map = view("map");
        // The gesture starts 80 px below the map centre, so it starts below the pin rather than on
        // it.
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f + 80;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // Sends DOWN at (x, y), then MOVE and UP both at (x+60, y+60), with event times t,
            // t+50 and t+100. The map sees this as a short drag that moves the camera.
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], x + (i > 0 ? 60 : 0), y + (i > 0 ? 60 : 0), 0));
        }
        // Gives the map and the screen's camera-change handling 200 ms to run before the caller
        // checks the result.
        app.waitFor(200);
    }

    /**
     * The first fix is the seeded position, reverse-geocoded into the pick-up field and stored on
     * the application. After setLocation, tapping dingwei must re-centre the camera and update
     * both the field and the stored location to the new fix.
     */
    @Test
    public void locatesTheDeviceAndTakesTheMapCentreAsPickUpPoint() {
        home();
        assertScreen("fromaddress: 东华门街道天安门");
        AmapLocation stored = BeidouchonguserApplication.getInstance().getmAmapLocation();
        assertEquals("北京市", stored.getCity());
        assertEquals("东城区", stored.getDistrict());
        assertEquals(39.9087, map().getCameraPosition().target.latitude, 1e-6);

        app.setLocation(39.914560, 116.411280);
        tap("dingwei");
        until("relocated pick-up", () -> text("fromaddress").endsWith("王府井百货大楼"));
        assertEquals(116.41128, map().getCameraPosition().target.longitude, 1e-6);
        assertEquals(39.91456, BeidouchonguserApplication.getInstance().getmAmapLocation().getLat(), 1e-6);
    }

    @Test
    public void pollsNearbyDriversAndAllowsCallingOnlyWhenSomeAreNear() {
        home();
        // Zooms to level 12 before waiting. The call button is expected to be enabled only once at
        // least one driver marker shows.
        map().moveCamera(CameraUpdateFactory.zoomTo(12));
        until("driver markers", () -> driverMarkers() > 0 && view("jiaoche_btn").isEnabled());

        // Moving the fix to 40.0, 116.3 and relocating must disable the call button, which the
        // test takes as no drivers near that point.
        app.setLocation(40.0000, 116.3000);
        tap("dingwei");
        until("no drivers near", () -> !view("jiaoche_btn").isEnabled());
    }

    @Test
    public void storesTheCityConfigAndOpensTheTopAd() {
        login("13800000104");
        home();
        until("top ad", () -> view("ad_image") != null);
        // Index 4 of the stored cancel-reason list is expected to be "其他原因", which shows the city
        // config was saved after login.
        assertEquals("其他原因", BeidouchonguserApplication.UserChuxingConfig.getOrdercancelreason().get(4));
        tap("ad_image");
        // The ad opens WebviewActivity, which gets its page through the "title" and "url" intent
        // extras.
        until("ad page", () -> currentScreen() == WebviewActivity.class);
        assertEquals("新用户专享", app.current().getIntent().getStringExtra("title"));
        assertTrue(app.current().getIntent().getStringExtra("url").endsWith("/page/newuser"));
    }

    @Test
    public void estimatesTheFareOnceBothEndsAreSet() {
        home();
        // The fare box stays hidden until a destination is chosen. With the seeded start and 天坛公园
        // as the end, the estimate reads 16.84.
        assertEquals(View.GONE, view("routecost_box").getVisibility());
        choosePlace("toaddress", "天坛", "天坛公园");
        until("estimate", () -> view("routecost_box").getVisibility() == View.VISIBLE);
        assertEquals("预估16.84元", text("routecost_text"));
    }

    @Test
    public void meteredCityShowsMeterBillingAndOtherRefusalsDropTheDestination() {
        home();
        choosePlace("toaddress", "故宫", "故宫博物院");
        until("estimate", () -> text("routecost_text").startsWith("预估"));

        // As located in the seed's metered city; a drag of the map estimates again.
        BeidouchonguserApplication.getInstance().getmAmapLocation().setCity("天津市");
        // Moving the camera makes the screen ask for a new estimate, this time with the changed
        // city.
        dragMap();
        until("metered", () -> text("routecost_text").equals("计价器计费"));
        // Tapping the metered label opens a billing-mode dialog, and 确定 closes it before the next
        // step.
        tap("routecost_text_box");
        assertScreen("计费模式");
        assertScreen("出租车为计价器计费方式，请下车时按照车辆计费金额支付！");
        tapText("确定");

        // With 上海市 as the city, the new estimate is refused. The fare box hides and the
        // destination field is emptied.
        BeidouchonguserApplication.getInstance().getmAmapLocation().setCity("上海市");
        dragMap();
        until("refused", () -> view("routecost_box").getVisibility() == View.GONE);
        assertEquals("", text("toaddress"));
    }

    @Test
    public void reservationPickerSetsTheTimeOrNow() {
        home();
        tap("reservationtime_box");
        tapText("明天");
        tapText("08时");
        tapText("30分");
        tapText("确定");
        assertEquals("明天 08:30", text("reservationtime_text"));
        tap("reservationtime_box");
        tapText("现在出发");
        tapText("确定");
        assertEquals("现在出发", text("reservationtime_text"));
    }

    @Test
    public void reservationSlotsStartThirtyMinutesAhead() {
        // Saved so the finally block can restore the JVM-wide default zone that atLocalTime
        // replaces. Without that, later tests would run on the shifted clock.
        TimeZone zone = TimeZone.getDefault();
        try {
            home();
            // At 09:47, thirty minutes ahead is 10:17. The assertions expect hours from 10 to 23
            // and a minute column in tens that starts at 10 and leaves out 00.
            atLocalTime(9, 47);
            tap("reservationtime_box");
            tapText("今天");
            String screen = app.screen();
            assertTrue(screen, screen.contains("10时") && screen.contains("23时") && !screen.contains("09时"));
            assertTrue(screen, screen.contains("10分") && screen.contains("50分") && !screen.contains("00分"));
            // A later hour such as 11 offers the whole minute column from 00.
            tapText("11时");
            assertScreen("00分");
            // Tomorrow is expected to offer hour 00, while the minute column still shows 10 and
            // not 00.
            tapText("明天");
            screen = app.screen();
            assertTrue(screen, screen.contains("00时") && screen.contains("10分") && !screen.contains("00分"));
            tapText("取消");

            // At 09:25, thirty minutes ahead is 09:55. Hour 09 stays and minutes start at 50, so
            // confirming the first slot gives "今天 09:50".
            atLocalTime(9, 25);
            tap("reservationtime_box");
            tapText("今天");
            screen = app.screen();
            assertTrue(screen, screen.contains("09时") && screen.contains("50分") && !screen.contains("40分"));
            tapText("确定");
            assertEquals("今天 09:50", text("reservationtime_text"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Makes the device's wall clock read hh:mm:05 now, through its time zone. */
    private static void atLocalTime(int hh, int mm) {
        long day = 86_400_000L;
        // Both terms lie in [0, day), so their difference lies in (-day, day) and the Java
        // remainder keeps its sign. For example, a target of 09:47:05 is 35,225,000 ms. With UTC
        // at 20:00 (72,000,000 ms), the offset is -36,775,000 ms.
        long offset = ((hh * 60L + mm) * 60_000L + 5_000L - System.currentTimeMillis() % day) % day;
        // These two steps fold the offset into ±12 hours. For example, with UTC at 23:00
        // (82,800,000 ms), the raw offset is -47,575,000 ms, which becomes +38,825,000 ms.
        if (offset > day / 2) offset -= day;
        if (offset < -day / 2) offset += day;
        // The offset always fits in an int here, since its size is at most 43,200,000 ms.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "T1"));
    }

    @Test
    public void passengerComesFromThePassengerScreen() {
        login("13800000110");
        home();
        tap("passenger_box");
        until("passenger screen", () -> currentScreen() == UserPassengerActivity.class);
        type("passenger_mobile", "13900000110");
        type("passenger_name", "王五");
        tap("do_submit");
        until("passenger chosen", () -> currentScreen() == MainActivity.class && text("passenger_name_text").equals("王五"));

        tap("passenger_box");
        until("passenger screen", () -> currentScreen() == UserPassengerActivity.class);
        tap("do_cancel");
        until("no passenger", () -> currentScreen() == MainActivity.class && text("passenger_name_text").equals("选乘车人"));
    }

    @Test
    public void emptyNicknameAsksToCompleteTheProfile() {
        login("13800000111");
        home();
        choosePlace("toaddress", "故宫", "故宫博物院");
        tap("jiaoche_btn");
        assertScreen("请完善个人信息");
        type("user_nickname", "张");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitFor(500);
        assertEquals("请填写姓名。", toast());
        assertEquals("", server.user("13800000111").nickname);

        tap("jiaoche_btn");
        type("user_nickname", "张三");
        ((RadioButton) view("sex_2")).setChecked(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("header name", () -> shows("username: 张三，欢迎回来！"));
        assertEquals(2, server.user("13800000111").sex);
        // The newest User row, ordered by id descending, must hold the new nickname. This shows
        // the profile was also saved locally.
        List<User> saved = FinalDb.create(RuntimeEnvironment.getApplication(), "beidouchonguser", false).findAll(User.class, "id desc");
        assertEquals("张三", saved.get(0).getNickname());
        assertEquals(MainActivity.class, currentScreen());
    }

    @Test
    public void placesTheOrderWithTheChosenTrip() {
        String mobile = "13800000112";
        login(mobile);
        home();
        choosePlace("toaddress", "故宫", "故宫博物院");
        tap("reservationtime_box");
        tapText("明天");
        tapText("08时");
        tapText("30分");
        tapText("确定");
        tap("passenger_box");
        until("passenger screen", () -> currentScreen() == UserPassengerActivity.class);
        type("passenger_mobile", "13900000112");
        type("passenger_name", "赵六");
        tap("do_submit");
        until("passenger chosen", () -> currentScreen() == MainActivity.class && text("passenger_name_text").equals("赵六"));
        tap("jiaoche_btn");
        type("user_nickname", "李四");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("profile saved", () -> shows("username: 李四"));

        // Keeps the home activity because the waiting screen becomes current. The last assertions
        // read the home screen's views directly.
        Activity home = app.current();
        tap("jiaoche_btn");
        until("waiting screen", () -> currentScreen() == ChuxingAddorderResultsActivity.class);
        // The waiting screen gets the order through its "order_id" extra. The default 0 would
        // match no order in the Store.
        Store.Order order = server.order(app.current().getIntent().getIntExtra("order_id", 0));
        assertEquals(server.user(mobile).userid, order.userid);
        assertEquals("故宫博物院", order.eaddress);
        // The start latitude is the seeded fix, since the pick-up point was never changed.
        assertEquals(39.9087, order.slat, 1e-6);
        assertEquals(1, order.isreservation);
        assertEquals("明天 08:30", order.reservationtime);
        assertEquals("赵六", order.passengerName);
        assertEquals("13900000112", order.passengerMobile);
        assertTrue(order.expectprice > 0);

        // The destination is expected first in the saved address history, ordered newest first.
        // The home screen clears its destination and resets the time after ordering.
        List<ChuxingAddressInfo> addresses = FinalDb.create(home, "beidouchonguser", false).findAll(ChuxingAddressInfo.class, "id desc");
        assertEquals("故宫博物院", addresses.get(0).getName());
        assertEquals("", ((TextView) home.findViewById(R.id.toaddress)).getText().toString());
        assertEquals("现在出发", ((TextView) home.findViewById(R.id.reservationtime_text)).getText().toString());
    }

    @Test
    public void guestsAreSentToLoginFromAccountFeatures() {
        home();
        tap("jiaoche_btn");
        assertEquals("请设置目的地", toast());
        assertEquals(MainActivity.class, currentScreen());

        // Every account feature must open MobileLoginActivity. Pressing back returns to home
        // before the next feature runs.
        Runnable[] features = {
                () -> tap("passenger_box"),
                () -> tap("userinfo_box"),
                () -> ((android.support.design.widget.NavigationView) view("nav_view")).getMenu().performIdentifierAction(R.id.nav_1, 0),
                () -> shadowOf(app.current()).clickMenuItem(R.id.action_share),
                () -> tap("ad_image"),
        };
        for (Runnable feature : features) {
            feature.run();
            until("login screen", () -> currentScreen() == MobileLoginActivity.class);
            app.current().onBackPressed();
            until("home again", () -> currentScreen() == MainActivity.class);
        }
        // Once a destination is set, calling a car also sends a guest to login.
        choosePlace("toaddress", "故宫", "故宫博物院");
        tap("jiaoche_btn");
        until("login screen", () -> currentScreen() == MobileLoginActivity.class);
    }

    @Test
    public void aStartPickedBeforeAnyLocationFixGetsThePin() {
        // With location permission denied, the screen has no fix when the start place is chosen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        app.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), -1);
        dragMap();
        choosePlace("fromaddress", "故宫", "故宫博物院");
        app.waitFor(500);
        // The pin is the marker with an empty title, and it must sit at the camera target within
        // 1e-6 degrees.
        assertTrue(map().getMapScreenMarkers().stream().anyMatch(m -> m.getTitle().isEmpty()
                && Math.abs(m.getPosition().latitude - map().getCameraPosition().target.latitude) < 1e-6));
    }

    @Test
    public void theFareListenerGoesWithTheHomeScreen() {
        home();
        choosePlace("toaddress", "天坛", "天坛公园");
        until("estimate", () -> view("routecost_box").isShown());
        // Runs the top activity on the stack through pause, stop and destroy. Destroying the home
        // screen must remove its listener from the RouteTask singleton, whose private list is read
        // by reflection.
        app.stack.get(app.stack.size() - 1).pause().stop().destroy();
        List<?> listeners = ReflectionHelpers.getField(RouteTask.getInstance(RuntimeEnvironment.getApplication()), "mListeners");
        assertTrue(listeners.isEmpty());
    }
}
