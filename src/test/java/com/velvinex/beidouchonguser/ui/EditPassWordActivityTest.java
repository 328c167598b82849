/*
 * Changes the password with a code sent to the logged-in user's own mobile. The code is read back
 * from the server, and the new password must reach the server without either value appearing in
 * the log. The second test presses submit with one more field filled each time, which fixes the
 * order of the checks.
 */
package com.velvinex.beidouchonguser.ui;

import android.app.Activity;

import com.velvinex.beidouchonguser.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 25: change the password with a code sent to the user's own mobile; empty fields are refused. */
public class EditPassWordActivityTest extends AppTest {

    @Test
    public void codeToTheOwnMobileThenTheNewPassword() {
        String mobile = "13800002501";
        login(mobile);
        open(EditPassWordActivity.class);
        assertScreen("mobile: " + mobile);
        click("getcode");
        until("code sent", () -> server.lastCode(mobile) != null);
        // While the countdown runs the code button is disabled and shows the remaining seconds,
        // for example "59 秒".
        until("countdown", () -> !view("getcode").isEnabled());
        assertTrue(text("getcode"), text("getcode").matches("\\d+ 秒"));
        String code = server.lastCode(mobile);
        type("code", code);
        type("user_pass", "secret88");
        type("confirm_password", "secret88");
        Activity screen = app.current();
        click("submit");
        until("screen closed", screen::isDestroyed);
        assertEquals("密码修改成功", toast());
        assertEquals("secret88", server.user(mobile).password);
        // No log line may contain the new password or the code.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("secret88") || item.msg.contains(code));
        }
    }

    @Test
    public void emptyOrMismatchedFieldsAreRefusedBeforeSending() {
        String mobile = "13800002502";
        login(mobile);
        open(EditPassWordActivity.class);
        // Each step presses submit, expects its toast and then fills one more field; the last step
        // has both passwords filled but different, secret88 against secret89.
        String[][] steps = {{"code", "123456", "请填写验证码"}, {"user_pass", "secret88", "请填写新密码"},
                {"confirm_password", "secret89", "请再次填写新密码"}, {null, null, "两次填写的密码不一致"}};
        for (String[] step : steps) {
            view("submit").performClick();
            assertEquals(step[2], toast());
            if (step[0] != null) type(step[0], step[1]);
        }
        assertEquals(EditPassWordActivity.class, currentScreen());
        // The server password is still empty, showing that none of the refused submits sent a
        // request.
        assertEquals("", server.user(mobile).password);
    }
}
