package com.velvinex.beidouchonguser;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velvinex.beidouchonguser.host.AppHost;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

import static org.junit.Assert.assertTrue;

/**
 * Base of the tests: the host that starts screens as the app does, follows the ones they open,
 * and the backend stand-in server they talk to.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    protected final AppHost app = new AppHost();
    protected final BackendServer server = AppTestRunner.SERVER;

    @Before
    public void setUpHost() throws Exception {
        app.quiet = true;
        // The app's singletons outlive Robolectric's per-test Application; a device starts fresh.
        for (String name : new String[]{"utils.PreferencesManager", "utils.UserManager", "utils.RouteTask"}) {
            Class<?> c = Class.forName("com.velvinex.beidouchonguser." + name);
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        app.setLocation(39.908700, 116.397500);
    }

    /** Starts a screen with the intent its caller builds. */
    protected void open(Class<?> screen, Intent intent) {
        app.open(intent.setClass(RuntimeEnvironment.getApplication(), screen), -1);
        app.waitFor(1000);
    }

    protected void open(Class<?> screen) {
        open(screen, new Intent());
    }

    protected View view(String id) {
        return app.find(id);
    }

    protected String text(String id) {
        return String.valueOf(((TextView) app.find(id)).getText());
    }

    protected void type(String id, String text) {
        ((TextView) app.find(id)).setText(text);
    }

    protected void click(String id) {
        app.find(id).performClick();
        app.waitFor(1500);
    }

    protected void assertScreen(String expected) {
        String screen = app.screen();
        assertTrue("screen lacks \"" + expected + "\":\n" + screen, screen.contains(expected));
    }

    /** Logs in by SMS code through MobileLoginActivity, with the code the server sent. */
    protected void login(String mobile) {
        open(com.velvinex.beidouchonguser.ui.MobileLoginActivity.class);
        type("mobile", mobile);
        click("getcode");
        type("code", server.lastLoginCode(mobile));
        ((android.widget.CheckBox) view("CheckBox1")).setChecked(true);
        click("submit");
    }

    protected Class<?> currentScreen() {
        return app.current().getClass();
    }
}
