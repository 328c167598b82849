/*
 * Checks PopupPushActivity as the tapped-push popup. Opened with a title, a summary and a JSON
 * extraMap, it finishes at once and starts the splash. It also posts a notification whose id and
 * target depend on the extraMap type. push opens the activity the way the push service would and
 * returns the next intent it started.
 */
package com.velvinex.beidouchonguser.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.velvinex.beidouchonguser.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 34: a tapped push opens PopupPushActivity, which posts the notification for its type and opens the splash. */
public class PopupPushActivityTest extends AppTest {

    /** Opens the popup as the push service does, and returns what it started. */
    private Intent push(String extraMap) {
        app.open(new Intent(RuntimeEnvironment.getApplication(), PopupPushActivity.class).putExtra("title", "北斗出行")
                .putExtra("summary", "新消息").putExtra("extraMap", extraMap), -1);
        Activity popup = app.current();
        assertTrue(popup.isFinishing());
        return shadowOf(popup).getNextStartedActivity();
    }

    @Test
    public void pushExtrasBecomeANotificationAndTheSplashOpens() {
        login("13800003401");
        ShadowNotificationManager nm = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));

        // A MESSAGE push with data "7" must post notification id 7. Its title and text come from
        // the JSON rather than the intent's title and summary, and tapping it opens
        // MessageActivity.
        Intent next = push("{\"type\":\"MESSAGE\",\"data\":\"7\",\"title\":\"系统消息\",\"content\":\"您的优惠券即将过期\"}");
        assertEquals(SplashAcitvity.class.getName(), next.getComponent().getClassName());
        Notification n = nm.getNotification(7);
        assertEquals("系统消息", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您的优惠券即将过期", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MessageActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // A URL push is expected under the fixed id 10002. It opens WebviewActivity with the
        // pushed data as its url extra.
        push("{\"type\":\"URL\",\"data\":\"https://api.service.example/page/newuser\",\"title\":\"新用户专享\",\"content\":\"领券\"}");
        Intent page = shadowOf(nm.getNotification(10002).contentIntent).getSavedIntent();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://api.service.example/page/newuser", page.getStringExtra("url"));
        // Two notifications in all: the second push added one and did not replace id 7.
        assertEquals(2, nm.size());
    }
}
