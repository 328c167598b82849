package com.velvinex.beidouchonguser;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velvinex.beidouchonguser.host.AppHost;
import com.velvinex.beidouchonguser.ui.MobileLoginActivity;
import com.velvinex.beidouchonguser.utils.PreferencesManager;
import com.velvinex.beidouchonguser.utils.RouteTask;
import com.velvinex.beidouchonguser.utils.UserManager;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the host that starts screens as the app does, follows the ones they open,
 * and the backend stand-in server they talk to.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    protected final AppHost app = new AppHost();
    protected final BackendServer server = AppTestRunner.SERVER;

    /** A device as a user has it: a new process, the permissions granted (not contacts), located at 天安门. */
    @Before
    public void setUpHost() {
        // Tests read screen() themselves, so nothing is printed.
        app.quiet = true;
        // Static state from the previous test is cleared before the permissions and location are
        // set, so no stale singleton reads them.
        restartProcess();
        app.grantPermissions();
        app.setLocation(39.908700, 116.397500);
    }

    /** Closes every open screen, so that their timers stop. */
    @After
    public void closeScreens() {
        // Stopping and destroying are tried separately, so an activity that will not stop, for
        // example one already stopped, is still destroyed.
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
    }

    /**
     * What a new process starts from: the app's singletons and the Application's static state gone
     * (they outlive Robolectric's per-test Application); the files and preferences stay.
     */
    protected static void restartProcess() {
        // These fields are named by string, so a rename in the app fails here only when the test
        // runs.
        ReflectionHelpers.setStaticField(PreferencesManager.class, "instance", null);
        ReflectionHelpers.setStaticField(UserManager.class, "instance", null);
        ReflectionHelpers.setStaticField(RouteTask.class, "mRouteTask", null);
        ReflectionHelpers.setStaticField(BeidouchonguserApplication.class, "userInfo", null);
        BeidouchonguserApplication.UserChuxingConfig = null;
        BeidouchonguserApplication.curchuxinglat = 0;
        BeidouchonguserApplication.curchuxinglng = 0;
    }

    /** Starts a screen with the intent its caller builds. */
    protected void open(Class<?> screen, Intent intent) {
        app.open(intent.setClass(RuntimeEnvironment.getApplication(), screen), -1);
        // The wait lets the new screen's first requests answer and any screens it starts be
        // followed.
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

    /** Logs in by SMS code through MobileLoginActivity, with the code the server sent, waiting for each answer. */
    protected void login(String mobile) {
        // app.open is called directly rather than open(), and performClick rather than click(), so
        // the steps wait on the server's answers through until() instead of fixed delays.
        app.open(new Intent(RuntimeEnvironment.getApplication(), MobileLoginActivity.class), -1);
        Activity login = app.current();
        type("mobile", mobile);
        view("getcode").performClick();
        until("a login code for " + mobile, () -> server.lastLoginCode(mobile) != null);
        type("code", server.lastLoginCode(mobile));
        ((CheckBox) view("CheckBox1")).setChecked(true);
        view("submit").performClick();
        // The login counts as done only when its screen has been destroyed.
        until("the login of " + mobile, login::isDestroyed);
    }

    /** Lets time pass until the condition holds, for at most 30 s (the network is slow on a busy machine). */
    protected void until(String what, BooleanSupplier condition) {
        // This is 600 polls, 50 ms apart, and each one also advances the app's clock and follows
        // screens.
        for (int t = 0; t < 30000; t += 50) {
            try {
                // An exception counts as "not yet", not as a failure.
                if (condition.getAsBoolean()) return;
            } catch (RuntimeException e) {
                // the screen is still changing
            }
            app.waitFor(50);
        }
        throw new AssertionError("waited for " + what + ":\n" + app.screen());
    }

    protected String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** The activity the current screen has just started, taken before the host follows it. */
    protected Intent started() {
        // This is null once the host has followed the start, so call it before any waitFor or
        // click.
        ShadowActivity.IntentForResult next = shadowOf(app.current()).getNextStartedActivityForResult();
        return next == null ? null : next.intent;
    }

    protected Class<?> currentScreen() {
        return app.current().getClass();
    }

    /** The app's requests to this endpoint (null: to every one) fail as on a dropped network; returns how many were sent. */
    protected AtomicInteger offline(String endpoint) {
        AtomicInteger sent = new AtomicInteger();
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            // Only a path ending in "/" + endpoint fails: "login" matches ".../login" but not
            // ".../mobilelogin". Other requests pass through.
            if (endpoint != null && !chain.request().url().encodedPath().endsWith("/" + endpoint)) return chain.proceed(chain.request());
            // The count is of attempts, because no failed request reaches the server.
            sent.incrementAndGet();
            throw new IOException("network down");
        }).build());
        return sent;
    }
}
