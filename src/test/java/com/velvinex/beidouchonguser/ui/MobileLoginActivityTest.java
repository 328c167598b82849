/*
 * Logs in by SMS code against the stub server and checks the login screen's refusals. It also
 * checks what survives a simulated process restart. The code is read from the server's Store and
 * typed in, and the terms checkbox must be ticked before submit succeeds. After login, the tests
 * check the saved userid in PreferencesManager, the token on the application and the User rows in
 * FinalDb.
 */
package com.velvinex.beidouchonguser.ui;

import android.widget.CheckBox;

import com.velvinex.beidouchonguser.AppTest;
import com.velvinex.beidouchonguser.BeidouchonguserApplication;
import com.velvinex.beidouchonguser.model.User;
import com.velvinex.beidouchonguser.utils.PreferencesManager;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MobileLoginActivityTest extends AppTest {

    @Test
    public void guestLogsInBySmsCodeAndStaysLoggedInAfterRestart() throws Exception {
        String mobile = "13800002101";
        open(MainActivity.class);
        assertScreen("username: 请登录");
        click("userinfo_box");
        assertEquals(MobileLoginActivity.class, currentScreen());
        type("mobile", mobile);
        click("getcode");
        until("code toast", () -> "验证码已发送".equals(toast()));
        assertFalse(view("getcode").isEnabled());
        // While the code is pending, the disabled button shows a countdown such as "59 秒".
        assertTrue(text("getcode"), text("getcode").matches("\\d+ 秒"));
        type("code", server.lastLoginCode(mobile));
        ((CheckBox) view("CheckBox1")).setChecked(true);
        click("submit");
        until("back on the home screen", () -> currentScreen() == MainActivity.class);
        assertScreen("username: " + mobile + "，欢迎回来！");
        assertScreen("user_dengji: 等级：普通会员");
        int userid = server.user(mobile).userid;
        assertEquals(userid, PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getLoginUserid());
        assertNotNull(server.user(mobile).deviceToken);

        // After restartProcess, the application must restore the token from what was saved at
        // login.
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
        // A seven-digit number fails the format check, and the button stays enabled for another
        // try.
        type("mobile", "1380000");
        view("getcode").performClick();
        until("bad number refused", () -> "请输入正确的手机号码".equals(toast()));
        assertTrue(view("getcode").isEnabled());

        String mobile = "13800002102";
        type("mobile", mobile);
        view("submit").performClick();
        assertEquals("请填写验证码", toast());
        view("getcode").performClick();
        until("code sent", () -> server.lastLoginCode(mobile) != null);
        String code = server.lastLoginCode(mobile);
        type("code", code);
        view("submit").performClick();
        assertEquals("须阅读并同意《服务协议》及《隐私政策》", toast());
        ((CheckBox) view("CheckBox1")).setChecked(true);
        // Replaces the first digit with a different one, '2' if it was '1' and '1' otherwise. For
        // example, "123456" becomes "223456", so the code keeps its length but is certainly wrong.
        type("code", (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        view("submit").performClick();
        until("wrong code refused", () -> "验证码错误或已过期".equals(toast()));
        assertEquals(MobileLoginActivity.class, currentScreen());
        // A refused login leaves the application's userid at 0.
        assertEquals(0, BeidouchonguserApplication.getInstance().getUserid());
    }

    @Test
    public void theApplicationRestoresTheNewestRowOfTheSavedUserid() throws Exception {
        login("13800002103");
        login("13800002104");
        login("13800002103");
        List<User> rows = FinalDb.create(RuntimeEnvironment.getApplication(), "beidouchonguser", false).findAll(User.class);
        // Logging in again with the same mobile adds a new row rather than replacing the old one,
        // so three logins leave three rows.
        assertEquals(3, rows.size());
        restartProcess();
        // The restored user is the newest row for the saved userid, so its token is the one from
        // the latest login.
        User user = BeidouchonguserApplication.getUserInfo();
        assertEquals("13800002103", user.getUsername());
        assertEquals(server.user("13800002103").token, user.getToken());
    }
}
