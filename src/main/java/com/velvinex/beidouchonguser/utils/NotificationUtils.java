/*
 * Builds and posts Android status-bar notifications for chat messages, push messages and a
 * persistent running notice. Each public static entry point creates a fresh instance. Its
 * constructor fixes the notification id, registers the named channel on Android 8.0+ and creates
 * the builder. A private filler method then sets the title, text, icons, sound and tap intent, and
 * a send method builds the notification and posts it through the system NotificationManager. The
 * tap intent is a PendingIntent that opens a chosen activity with extras taken from the message.
 * Posting under an id already on screen replaces that notification.
 */
package com.velvinex.beidouchonguser.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.velvinex.beidouchonguser.BeidouchonguserApplication;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.model.AliPushMessage;
import com.velvinex.beidouchonguser.model.ChatMsg;
import com.velvinex.beidouchonguser.ui.ChuxingOrderInfoActivity;
import com.velvinex.beidouchonguser.ui.ImChatActivity;
import com.velvinex.beidouchonguser.ui.MainActivity;
import com.velvinex.beidouchonguser.ui.MessageActivity;
import com.velvinex.beidouchonguser.ui.WebviewActivity;

public class NotificationUtils {

    private NotificationManager manager;
    private Context context;
    /**
     * Id given to notify; reposting under the same id updates the shown notification instead of
     * adding another.
     */
    private int notificationId;
    /**
     * Created in the constructor and filled by SettingBuilder or RunningBuilder before build().
     * Each instance posts one notification, so settings never carry over between messages.
     */
    private NotificationCompat.Builder builder;

    /**
     * @param context 上下文
     * @param id  通知ID
     * @param channel  渠道ID  业务字段
     */
    private NotificationUtils(Context context, int id, String channel){
        // The channel string must be non-null, because a switch on a null String throws
        // NullPointerException; every caller here passes a literal.
        this.context = context;
        this.notificationId = id;
        this.manager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // Channels exist only from API 26. Below that, the builder ignores the channel id and
        // takes sound, lights and vibration from its own settings.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            //channel
            Uri defaultSound = null;
            String ChannelName = null;
            int IMPORTANCE = NotificationManager.IMPORTANCE_DEFAULT;
            // Each known channel id gets a display name, an importance and a sound URI built from
            // the package name and a fixed numeric resource id. For example, CHAT gets
            // IMPORTANCE_HIGH and the ...937 resource, while ORDER gets IMPORTANCE_DEFAULT and
            // ...938.
            switch (channel) {
                case "ORDER":
                    defaultSound = Uri.parse("android.resource://" +context.getPackageName() + "/2131623938");
                    ChannelName = "订单通知";
                    IMPORTANCE = NotificationManager.IMPORTANCE_DEFAULT;
                    break;
                case "CHAT":
                    defaultSound = Uri.parse("android.resource://" +context.getPackageName() + "/2131623937");
                    ChannelName = "聊天消息";
                    IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;
                    break;
                case "MESSAGE":
                    defaultSound = Uri.parse("android.resource://" +context.getPackageName() + "/2131623937");
                    ChannelName = "通知消息";
                    IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;
                    break;
                case "URL":
                    defaultSound = Uri.parse("android.resource://" +context.getPackageName() + "/2131623937");
                    ChannelName = "链接消息";
                    IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;
                    break;
                case "ACCOUNT":
                    defaultSound = Uri.parse("android.resource://" +context.getPackageName() + "/2131623937");
                    ChannelName = "账户消息";
                    IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;
                    break;
                // APP sets no sound URI, so the else branch below makes its channel silent, with
                // no badge, lights or vibration.
                case "APP":
                    ChannelName = "系统信息";
                    IMPORTANCE = NotificationManager.IMPORTANCE_DEFAULT;
                    break;
                // Any other id is used as both the channel id and its visible name at high
                // importance; having no sound, it is set up silent like APP.
                default:
                    ChannelName=channel;
                    IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;
                    break;
            }
            NotificationChannel channel_new = new NotificationChannel(channel, ChannelName, IMPORTANCE);
            channel_new.setShowBadge(true); //是否在久按桌面图标时显示此渠道的通知
            channel_new.enableLights(true);
            channel_new.setLightColor(Color.RED);
            channel_new.enableVibration(true);
            // The pattern gives no initial delay, then 200 ms of vibration.
            channel_new.setVibrationPattern(new long[]{0, 200});
            if(null!=defaultSound)
                channel_new.setSound(defaultSound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            else{
                channel_new.setShowBadge(false); //是否在久按桌面图标时显示此渠道的通知
                channel_new.enableLights(false);
                channel_new.enableVibration(false);
                channel_new.setSound(null,null);
            }
            // Re-creating an existing channel id keeps the sound and vibration it was first
            // registered with, so edits above reach only devices where the channel is new.
            manager.createNotificationChannel(channel_new);
            builder = new NotificationCompat.Builder(context, channel);
        }
        else{
            //normal
            builder = new NotificationCompat.Builder(context, channel);
        }
    }

    /**
     * Fills the builder for a one-off alert that is removed when tapped. The sound, priority and
     * defaults set here matter only below Android 8.0, where no channel overrides them. It needs
     * the builder created by the constructor.
     */
    private  void SettingBuilder(String ticker, String title, String content, PendingIntent notifyIntent, String channel)
    {
        this.builder.setTicker(ticker);
        this.builder.setContentTitle(title);
        this.builder.setContentText(content);
        this.builder.setContentIntent(notifyIntent);
        this.builder.setColor(Color.RED);
        this.builder.setNumber(10);
        this.builder.setSmallIcon(R.drawable.ic_launcher);
        this.builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        this.builder.setWhen(System.currentTimeMillis());
        this.builder.setAutoCancel(true);
        this.builder.setPriority(Notification.PRIORITY_HIGH);
        // Vibration and lights use the system defaults; the sound is set separately below.
        this.builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        // This is the fallback sound for types not matched below.
        Uri notifySound = Uri.parse("android.resource://" +context.getPackageName() + "/2131623938");
        // ORDER, URL, ACCOUNT and MESSAGE share the ...938 sound, and only CHAT gets ...937. For
        // example, APP falls to default and keeps ...938.
        switch (channel) {
            case "ORDER":
            case "URL":
            case "ACCOUNT":
            case "MESSAGE":
                notifySound = Uri.parse("android.resource://" +context.getPackageName() + "/2131623938");
                break;
            case "CHAT":
                notifySound = Uri.parse("android.resource://" +context.getPackageName() + "/2131623937");
                break;
            default:
                break;
        }

        this.builder.setSound(notifySound);

        // Before Android 5.0 the category is the channel string itself, e.g. "ORDER"; from 5.0 on,
        // every alert is CATEGORY_MESSAGE.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            this.builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        }
        else {
            this.builder.setCategory(channel);////对于Android 5.0之前版本，没有channel设置，用这个填充
        }
    }

    /**
     * Fills the builder for the persistent notice. The title equals the ticker, it is ongoing so
     * it cannot be swiped away, and it is not removed on tap, so it stays until cancelled.
     */
    private void RunningBuilder(String ticker, String content,PendingIntent pendingIntent)
    {

        this.builder.setTicker(ticker);
        this.builder.setContentTitle(ticker);
        this.builder.setContentText(content);
        this.builder.setContentIntent(pendingIntent);
        this.builder.setColor(Color.RED);
        this.builder.setNumber(1);
        this.builder.setSmallIcon(R.drawable.ic_launcher);
        this.builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        this.builder.setWhen(System.currentTimeMillis());
        this.builder.setAutoCancel(false);
        this.builder.setOngoing(true);
        this.builder.setPriority(Notification.PRIORITY_HIGH);
        // A third fixed resource id is used only here; on Android 8.0+ the silent APP channel
        // takes precedence.
        Uri notifySound = Uri.parse("android.resource://" +context.getPackageName() + "/2131623936");
        this.builder.setSound(notifySound);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            this.builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        }
        else {
            this.builder.setCategory(ticker);////对于Android 5.0之前版本，没有channel设置，用这个填充
        }
    }

    /**
     * Fills, builds and posts in one step. The id comes from the constructor, so the channel
     * argument only picks the sound and the pre-5.0 category.
     */
    private void sendSingleLineNotification(String ticker, String title, String content, PendingIntent notifyIntent, String channel) {
        SettingBuilder(ticker, title, content, notifyIntent, channel);
        Notification notification = this.builder.build();
        manager.notify(notificationId, notification);
    }

    private void showRunningNotification(PendingIntent pendingIntent) {
        RunningBuilder("北斗出行","正在运行中，请勿关闭", pendingIntent);
        Notification notification = this.builder.build();
        manager.notify(this.notificationId, notification);
    }

    /**
     * Cancels id 1, the id showRunning posts under, whatever id this instance holds; the 0 passed
     * by cancelRunning does not change what is removed.
     */
    private void CancelRunningNotification(){
        manager.cancel(1);
    }

    /**
     * 显示常驻运行通知
     * @param context
     */
    public static void showRunning(Context context) {
        // Tapping opens MainActivity. SINGLE_TOP with CLEAR_TOP reuses an existing instance and
        // drops the activities above it instead of stacking a new copy.
        final Intent notifyIntent = new Intent(context, MainActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is uptime in milliseconds cast to int, so each PendingIntent differs
        // and FLAG_UPDATE_CURRENT does not overwrite the extras of another pending notification.
        // Past 2^31 ms, about 24.8 days of uptime, the cast wraps negative, which is still a valid
        // code.
        int requestID = (int) SystemClock.uptimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        new NotificationUtils(context, 1, "APP").showRunningNotification(pendingIntent);
    }

    public static void cancelRunning(Context context) {
        new NotificationUtils(context, 0, "APP").CancelRunningNotification();
    }

    /**
     * 显示信息通知
     */
    public static void show_notification(Context context, ChatMsg chatmsg) {
        // Nothing is shown while the user id is 0 or below.
        if(BeidouchonguserApplication.getInstance().getUserid()<=0)
            return;
        // Messages from the current user's own account are skipped.
        if(!chatmsg.getFromAccount().equals(BeidouchonguserApplication.getUserInfo().getUsername())){
            final String content;
            // The biz type must be non-null. PIC_FILE shows a fixed placeholder, TEXT shows the
            // payload, and any other type shows fixed no-content text.
            switch (chatmsg.getBizType()) {
                case "PIC_FILE":
                    content = "[图片消息]";
                    break;
                case "TEXT":
                    content = new String(chatmsg.getMsg().getPayload());
                    break;
                default:
                    content = "无消息内容";
                    break;
            }
            //跳转
            Intent notifyIntent = new Intent(context, ImChatActivity.class);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The sender's account tells ImChatActivity which conversation to open.
            notifyIntent.putExtra("UserAccount", chatmsg.getFromAccount());
            int requestID = (int) SystemClock.uptimeMillis();
            PendingIntent pendingIntent = PendingIntent.getActivity(context, requestID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Every chat message uses notification id 0, so each new one replaces the previous
            // chat notification. Whatever its biz type, it goes to the CHAT channel with its sound.
            NotificationUtils notificationUtil = new NotificationUtils(context, 0, "CHAT");
            // The ticker is nickname:content, so sender A with text hi gives "A:hi"; the nickname
            // alone is the title.
            notificationUtil.sendSingleLineNotification(String.format("%s:%s", chatmsg.getMsg().getFromNickname(), content),
                    chatmsg.getMsg().getFromNickname(),
                    content,
                    pendingIntent, "CHAT");
        }
    }

    /**
     * Routes a push by its type to a target activity, a channel and a notification id, and the
     * title doubles as the ticker. An unknown type posts nothing, and every type except URL is
     * dropped while the user id is 0 or below.
     */
    public static void notification(Context context, AliPushMessage aliPushMessage){
        Intent notifyIntent;
        PendingIntent pendingIntent;
        int requestID;
        switch (aliPushMessage.getType()) {
            // For URL, data is the web address, opened in WebviewActivity with sharing off. The
            // fixed id 10002 lets each newer link push replace the last one.
            case "URL":
                //Data是URL
                notifyIntent = new Intent(context, WebviewActivity.class);
                notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notifyIntent.putExtra("title", "详情");
                notifyIntent.putExtra("url", aliPushMessage.getData());
                notifyIntent.putExtra("canshare", false);
                requestID = (int) SystemClock.uptimeMillis();
                pendingIntent = PendingIntent.getActivity(context, requestID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                new NotificationUtils(context, 10002, "URL")
                        .sendSingleLineNotification(aliPushMessage.getTitle(),
                                aliPushMessage.getTitle(), aliPushMessage.getContent(),
                                pendingIntent, "URL");
                break;
            case "CHAT":
                if(BeidouchonguserApplication.getInstance().getUserid()<=0)
                    break;
                notifyIntent = new Intent(context, ImChatActivity.class);
                notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notifyIntent.putExtra("UserAccount", aliPushMessage.getChat_to_username());
                requestID = (int) SystemClock.uptimeMillis();
                pendingIntent = PendingIntent.getActivity(context, requestID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // The peer's user id is the notification id, so each conversation keeps one
                // notification that its next push replaces.
                new NotificationUtils(context, aliPushMessage.getChat_to_userid(), "CHAT")
                        .sendSingleLineNotification(aliPushMessage.getTitle(),
                                aliPushMessage.getTitle(), aliPushMessage.getContent(),
                                pendingIntent, "CHAT");
                break;
            case "ORDER":
                if(BeidouchonguserApplication.getInstance().getUserid()<=0)
                    break;
                notifyIntent = new Intent(context, ChuxingOrderInfoActivity.class);
                notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Data must be a decimal integer, or parsing throws NumberFormatException. Data
                // "57" opens order 57 and posts under id 57, so later pushes for the same order
                // replace it.
                notifyIntent.putExtra("order_id", Integer.valueOf(aliPushMessage.getData()));
                requestID = (int) SystemClock.uptimeMillis();
                pendingIntent = PendingIntent.getActivity(context, requestID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                new NotificationUtils(context, Integer.parseInt(aliPushMessage.getData()), "ORDER")
                        .sendSingleLineNotification(aliPushMessage.getTitle(),
                                aliPushMessage.getTitle(), aliPushMessage.getContent(),
                                pendingIntent, "ORDER");
                break;
            case "ACCOUNT":
                if(BeidouchonguserApplication.getInstance().getUserid()<=0)
                    break;
                //跳转主页面
                notifyIntent = new Intent(context, MainActivity.class);
                notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                requestID = (int) SystemClock.uptimeMillis();
                pendingIntent = PendingIntent.getActivity(context, requestID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // ACCOUNT and MESSAGE also use the parsed data as the id, so a value equal to an
                // order id, or to 1, replaces that notification.
                new NotificationUtils(context, Integer.parseInt(aliPushMessage.getData()), "ACCOUNT")
                        .sendSingleLineNotification(aliPushMessage.getTitle(),
                                aliPushMessage.getTitle(), aliPushMessage.getContent(),
                                pendingIntent, "ACCOUNT");
                break;
            case "MESSAGE":
                //显示
                if(BeidouchonguserApplication.getInstance().getUserid()<=0)
                    break;
                // MessageActivity gets no extras; the parsed data serves only as the notification
                // id.
                notifyIntent = new Intent(context, MessageActivity.class);
                notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                requestID = (int) SystemClock.uptimeMillis();
                pendingIntent = PendingIntent.getActivity(context, requestID, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                new NotificationUtils(context, Integer.parseInt(aliPushMessage.getData()), "MESSAGE")
                        .sendSingleLineNotification(aliPushMessage.getTitle(),
                                aliPushMessage.getTitle(), aliPushMessage.getContent(),
                                pendingIntent, "MESSAGE");
                break;
            default:
                break;
        }
    }

}
