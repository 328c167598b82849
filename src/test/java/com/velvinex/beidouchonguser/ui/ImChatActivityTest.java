/*
 * Runs two MIMC clients in one process: the app's own user through UserManager, and peer accounts
 * made here that play the driver. The first test seeds chat history for another driver and another
 * passenger, waits until home is online and sends from the peer. It then checks the notification
 * and opens the chat from that notification's intent. The chat must show only this conversation,
 * tell the server who is being chatted with, send and receive both ways, and clear only rows with
 * this driver. The second test makes the profile load fail and checks that send keeps the typed
 * text.
 */
package com.velvinex.beidouchonguser.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.velvinex.beidouchonguser.AppTest;
import com.velvinex.beidouchonguser.model.DbImMessage;
import com.velvinex.beidouchonguser.model.Msg;
import com.velvinex.beidouchonguser.utils.JsonUtils;
import com.velvinex.beidouchonguser.utils.UserManager;
import com.xiaomi.mimc.MIMCMessage;
import com.xiaomi.mimc.MIMCMessageHandler;
import com.xiaomi.mimc.MIMCServerAck;
import com.xiaomi.mimc.MIMCUser;
import com.xiaomi.mimc.common.MIMCConstant;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 32-33: a second MIMC account in this process plays the driver. Its message reaches the home
 * screen, which notifies and saves it; the notification opens the chat.
 */
public class ImChatActivityTest extends AppTest {

    /** The driver's side: an account logged in to the same MIMC hub, keeping what it receives. */
    private final List<MIMCUser> peers = new ArrayList<>();
    /**
     * Collects every packet that any peer receives; tests watch its size to know a message was
     * delivered.
     */
    private final List<MIMCMessage> received = new ArrayList<>();

    private MIMCUser peer(String account) {
        MIMCUser user = MIMCUser.newInstance(0, account, null);
        user.registerMessageHandler(new MIMCMessageHandler() {
            public void handleMessage(List<MIMCMessage> packets) { received.addAll(packets); }

            public void handleServerAck(MIMCServerAck ack) { }

            public void handleSendMessageTimeout(MIMCMessage message) { }
        });
        // Each peer is logged in and recorded so that the @After method logs it out even when the
        // test fails.
        user.login();
        peers.add(user);
        return user;
    }

    /** Sends as the apps do: a Msg as JSON, with the sender's nickname and time. */
    private static void send(MIMCUser from, String to, String nickname, String text) {
        Msg msg = new Msg();
        msg.setFromNickname(nickname);
        msg.setTimestamp(System.currentTimeMillis());
        msg.setPayload(text.getBytes(StandardCharsets.UTF_8));
        // The text is packed twice: its UTF-8 bytes go into the Msg payload, and the Msg's JSON is
        // sent as UTF-8 with type "TEXT".
        from.sendMessage(to, JsonUtils.toJson(msg).getBytes(StandardCharsets.UTF_8), "TEXT");
    }

    @After
    public void peersLogOut() {
        // Runs after every test so no peer stays logged in to the hub for the next one.
        for (MIMCUser p : peers) p.logout();
    }

    private static DbImMessage history(String from, String to, String text) {
        DbImMessage m = new DbImMessage();
        m.setFromAccount(from);
        m.setToAccount(to);
        // The account is reused as the nickname, since history rows only need some sender name.
        m.setFromNickname(from);
        m.setBizType("TEXT");
        m.setPayload(text);
        m.setTimestamp(System.currentTimeMillis());
        return m;
    }

    @Test
    public void driverMessageIsNotifiedAndTheChatOpensFromTheNotification() {
        String mobile = "13800003201";
        login(mobile);
        FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication(), "beidouchonguser", false);
        // One row is between another driver and this user, and one is between this driver and
        // another passenger; the chat with driver_3 must show neither.
        db.save(history("driver_5", mobile, "另一位司机的消息"));
        db.save(history("driver_3", "13800009999", "别的乘客的消息"));
        open(MainActivity.class);
        // The peer only sends once the app's own MIMC user is online.
        until("home screen online", () -> UserManager.getInstance().getStatus() == MIMCConstant.OnlineStatus.ONLINE);
        MIMCUser driver = peer("driver_3");
        send(driver, mobile, "王师傅", "我到了，在路口等您");

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The chat notification is expected under id 0.
        until("chat notification", () -> shadowOf(nm).getNotification(0) != null);
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("王师傅", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("我到了，在路口等您", n.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull("chat channel has a sound", nm.getNotificationChannel(n.getChannelId()).getSound());
        // The intent saved in the notification's PendingIntent is opened directly, as a tap on the
        // notification would do.
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        app.open(opened, -1);
        Activity chat = app.current();
        assertEquals(ImChatActivity.class, chat.getClass());
        until("chat with history", () -> "王师傅".equals(String.valueOf(chat.getTitle())) && app.screen().contains("我到了，在路口等您"));
        assertFalse(app.screen().contains("另一位司机的消息"));
        assertFalse(app.screen().contains("别的乘客的消息"));
        // The server's chatWith field must name the driver once the chat screen has logged in.
        until("chat login told to the server", () -> "driver_3".equals(server.user(mobile).chatWith));

        type("messagetext", "好的，马上来");
        click("send_btn");
        until("driver received", () -> received.size() == 1);
        // The driver's packet is unpacked in the reverse order of send(): bytes to JSON, JSON to
        // Msg, Msg payload to text.
        Msg got = JsonUtils.fromJson(new String(received.get(0).getPayload(), StandardCharsets.UTF_8), Msg.class);
        assertEquals("好的，马上来", new String(got.getPayload(), StandardCharsets.UTF_8));
        assertScreen("content_text: 好的，马上来");
        send(driver, mobile, "王师傅", "收到");
        until("reply shown", () -> app.screen().contains("content_text: 收到"));

        // Clearing asks for confirmation first; the short wait lets the dialog appear before it is
        // read.
        shadowOf(chat).clickMenuItem(app.id("action_clear"));
        app.waitFor(300);
        assertScreen("确定清空记录？");
        app.command("clicktext 确定");
        assertFalse(app.screen().contains("content_text"));
        // Every row with driver_3 on either side is gone, including the seeded one addressed to
        // another passenger.
        assertTrue(db.findAllByWhere(DbImMessage.class, "fromAccount = 'driver_3' OR toAccount = 'driver_3'").isEmpty());
        // The other driver's row survives, so clearing is limited to this conversation.
        assertEquals(1, db.findAllByWhere(DbImMessage.class, "fromAccount = 'driver_5'").size());

        shadowOf(chat).clickMenuItem(app.id("action_close"));
        until("chat closed", () -> currentScreen() == MainActivity.class);
    }

    /** Send tapped while the driver's profile has not come (the network failed): nothing goes out, the text stays. */
    @Test
    public void sendBeforeTheProfileHasLoadedKeepsTheText() {
        login("13800003202");
        // Passing null here takes the network away before the chat opens, so the driver profile
        // request fails and the error toast shows.
        offline(null);
        open(ImChatActivity.class, new Intent().putExtra("UserAccount", "driver_3"));
        assertEquals("网络错误，请稍后重试", toast());
        type("messagetext", "你好");
        view("send_btn").performClick();
        // The typed text is still in the field, showing that the send did not go ahead.
        assertEquals("你好", text("messagetext"));
    }
}
