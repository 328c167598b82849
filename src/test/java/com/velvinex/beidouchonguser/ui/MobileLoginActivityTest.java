package com.velvinex.beidouchonguser.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velvinex.beidouchonguser.AppTest;
import com.velvinex.beidouchonguser.BeidouchonguserApplication;
import com.velvinex.beidouchonguser.host.AppHost;
import com.velvinex.beidouchonguser.model.User;
import com.velvinex.beidouchonguser.utils.PreferencesManager;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MobileLoginActivityTest extends AppTest {

    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Lets time pass until the condition holds (at most 30 s: the network is slow on a busy machine). */
    static void until(AppHost app, BooleanSupplier condition, String what) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) app.waitFor(100);
        assertTrue(what, condition.getAsBoolean());
    }

    /** Logs in through MobileLoginActivity as AppTest.login does, waiting for the code and the login. */
    static void signIn(AppHost app, BackendServer server, String mobile) {
        app.open(new Intent(RuntimeEnvironment.getApplication(), MobileLoginActivity.class), -1);
        Activity login = app.current();
        ((TextView) app.find("mobile")).setText(mobile);
        app.find("getcode").performClick();
        until(app, () -> server.lastLoginCode(mobile) != null, "no code sent to " + mobile);
        ((TextView) app.find("code")).setText(server.lastLoginCode(mobile));
        ((CheckBox) app.find("CheckBox1")).setChecked(true);
        app.find("submit").performClick();
        until(app, login::isDestroyed, "login of " + mobile);
    }

    /** What a new process starts from: the Application's cached user and the preferences instance gone. */
    static void restartProcess() throws Exception {
        java.lang.reflect.Field f = BeidouchonguserApplication.class.getDeclaredField("userInfo");
        f.setAccessible(true);
        f.set(null, null);
        f = PreferencesManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void guestLogsInBySmsCodeAndStaysLoggedInAfterRestart() throws Exception {
        String mobile = "13800002101";
        open(MainActivity.class);
        assertScreen("username: 请登录");
        click("userinfo_box");
        assertEquals(MobileLoginActivity.class, currentScreen());
        type("mobile", mobile);
        click("getcode");
        until(app, () -> "验证码已发送".equals(toast()), "code toast");
        assertFalse(view("getcode").isEnabled());
        assertTrue(text("getcode"), text("getcode").matches("\\d+ 秒"));
        type("code", server.lastLoginCode(mobile));
        ((CheckBox) view("CheckBox1")).setChecked(true);
        click("submit");
        until(app, () -> currentScreen() == MainActivity.class, "back on the home screen");
        assertScreen("username: " + mobile + "，欢迎回来！");
        assertScreen("user_dengji: 等级：普通会员");
        int userid = server.user(mobile).userid;
        assertEquals(userid, PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getLoginUserid());
        assertNotNull(server.user(mobile).deviceToken);

        restartProcess();
        assertEquals(server.user(mobile).token, BeidouchonguserApplication.getInstance().getToken());
        open(MainActivity.class);
        assertScreen("username: " + mobile + "，欢迎回来！");
    }

    @Test
    public void loginRefusesEmptyFieldsUnagreedTermsAndWrongCodes() {
        open(MobileLoginActivity.class);
        view("getcode").performClick();
        assertEquals("请填写手机号码", toast());
        view("submit").performClick();
        assertEquals("请填写手机号码", toast());
        type("mobile", "1380000");
        view("getcode").performClick();
        until(app, () -> "请输入正确的手机号码".equals(toast()), "bad number refused");
        assertTrue(view("getcode").isEnabled());

        String mobile = "13800002102";
        type("mobile", mobile);
        view("submit").performClick();
        assertEquals("请填写验证码", toast());
        view("getcode").performClick();
        until(app, () -> server.lastLoginCode(mobile) != null, "code sent");
        String code = server.lastLoginCode(mobile);
        type("code", code);
        view("submit").performClick();
        assertEquals("须阅读并同意《服务协议》及《隐私政策》", toast());
        ((CheckBox) view("CheckBox1")).setChecked(true);
        type("code", (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        view("submit").performClick();
        until(app, () -> "验证码错误或已过期".equals(toast()), "wrong code refused");
        assertEquals(MobileLoginActivity.class, currentScreen());
        assertEquals(0, BeidouchonguserApplication.getInstance().getUserid());
    }

    @Test
    public void theApplicationRestoresTheNewestRowOfTheSavedUserid() throws Exception {
        signIn(app, server, "13800002103");
        signIn(app, server, "13800002104");
        signIn(app, server, "13800002103");
        List<User> rows = FinalDb.create(RuntimeEnvironment.getApplication(), "beidouchonguser", false).findAll(User.class);
        assertEquals(3, rows.size());
        restartProcess();
        User user = BeidouchonguserApplication.getUserInfo();
        assertEquals("13800002103", user.getUsername());
        assertEquals(server.user("13800002103").token, user.getToken());
    }
}
