/*
 * Checks the home screen's drawer: the header text, each item opening its screen with the right
 * title, the toolbar's service and share items, and logout. The second test logs the same mobile
 * in again over plain HTTP, which ends the app's session, and checks that home then sends the user
 * to login. opens() waits for a screen, checks its title and closes it, so every item starts again
 * from home.
 */
package com.velvinex.beidouchonguser.ui;

import android.support.design.widget.NavigationView;

import com.velvinex.beidouchonguser.AppTest;
import com.velvinex.beidouchonguser.BeidouchonguserApplication;
import com.velvinex.beidouchonguser.utils.UserManager;

import org.junit.Test;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21-22: the drawer header and items; a session the server no longer knows. */
public class MainActivityDrawerTest extends AppTest {

    private void drawerItem(String id) {
        ((NavigationView) view("nav_view")).getMenu().performIdentifierAction(app.id(id), 0);
        app.waitFor(100);
    }

    /** Opens the screen, checks it and its title, and closes it again. */
    private void opens(Class<?> screen, String title) {
        until(screen.getSimpleName() + " opened", () -> currentScreen() == screen);
        assertEquals(title, String.valueOf(app.current().getTitle()));
        app.current().finish();
        // Waiting to be back on home keeps the next item from acting on the screen just closed.
        until("back on the home screen", () -> currentScreen() == MainActivity.class);
    }

    @Test
    public void headerShowsTheUserAndItemsOpenTheirScreensAndLogOut() {
        String mobile = "13800002201";
        login(mobile);
        open(MainActivity.class);
        assertScreen("username: " + mobile + "，欢迎回来！");
        assertScreen("user_dengji: 等级：普通会员");
        // Each row holds a drawer item id, the screen it must open and that screen's title; nav_8
        // is left out because it logs out and is tested below.
        Object[][] items = {{"nav_1", OrdersActivity.class, "行程"}, {"nav_2", MessageActivity.class, "消息"},
                {"nav_3", WebviewActivity.class, "公司资质"}, {"nav_4", ChuxingQianbaoActivity.class, "钱包"},
                {"nav_5", WebviewActivity.class, "投诉建议"}, {"nav_6", ShezhiActivity.class, "设置"},
                {"nav_7", WebviewActivity.class, "关于"}, {"nav_9", WebviewActivity.class, "永久注销"}};
        for (Object[] item : items) {
            drawerItem((String) item[0]);
            opens((Class<?>) item[1], (String) item[2]);
        }
        shadowOf(app.current()).clickMenuItem(app.id("action_kefu"));
        opens(WebviewActivity.class, "客服中心");
        shadowOf(app.current()).clickMenuItem(app.id("action_share"));
        opens(WebviewActivity.class, "邀请好友");

        drawerItem("nav_8");
        assertScreen("确定退出当前登录用户？");
        app.command("clicktext 确定");
        // Logging out clears the user's token on the server.
        until("logged out on the server", () -> server.user(mobile).token == null);
        // Either the splash screen or a stack holding only home counts, since the splash may
        // already have moved on.
        until("splash", () -> currentScreen() == SplashAcitvity.class || app.stack.size() == 1 && currentScreen() == MainActivity.class);
        assertEquals(0, BeidouchonguserApplication.getInstance().getUserid());
        // Logout also clears the local user id and the MIMC user.
        assertNull(UserManager.getInstance().getMIMCUser());
        until("home again", () -> currentScreen() == MainActivity.class);
        assertScreen("username: 请登录");
        drawerItem("nav_2");
        // A guest who taps messages is sent to the login screen instead.
        until("guest sent to login", () -> currentScreen() == MobileLoginActivity.class);
    }

    /** Logging in on another device ends this session: the server answers "未登录". */
    @Test
    public void aSessionTheServerNoLongerKnowsEndsInTheLoginScreen() throws Exception {
        String mobile = "13800002202";
        login(mobile);
        OkHttpClient http = new OkHttpClient();
        String base = "http://127.0.0.1:" + server.port() + "/Api/App/";
        // Requests a login code and then logs in with it, giving the server a new session for this
        // mobile so the token the app holds no longer works.
        http.newCall(new Request.Builder().url(base + "getlogincode").post(new FormBody.Builder().add("mobile", mobile).build()).build()).execute().close();
        http.newCall(new Request.Builder().url(base + "mobilelogin").post(new FormBody.Builder().add("mobile", mobile)
                .add("code", server.lastLoginCode(mobile)).build()).build()).execute().close();

        open(MainActivity.class);
        until("login expired dialog", () -> app.screen().contains("您的登录信息失效或者在设备已登录，请重新登录"));
        app.command("clicktext 确定");
        until("sent to login", () -> currentScreen() == MobileLoginActivity.class);
        // Accepting the dialog clears the local user id and the MIMC user as a normal logout does.
        assertEquals(0, BeidouchonguserApplication.getInstance().getUserid());
        assertNull(UserManager.getInstance().getMIMCUser());
    }
}
