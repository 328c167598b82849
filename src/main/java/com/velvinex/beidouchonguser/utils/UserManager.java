/*
 * Owns the single MIMC messaging session for the signed-in account. It creates and replaces the
 * MIMCUser, tracks its online status, and passes incoming messages, acknowledgements and timeouts
 * to one registered listener. newMIMCUser must be called before sendMsg, which returns null while
 * there is no user, and logout or a change of account drops the old user. Outgoing payloads are
 * wrapped in a Msg that carries the sender's nickname and time, serialized as UTF-8 JSON, and
 * echoed to the same listener. Incoming bytes that do not parse as such a Msg are wrapped as raw
 * content.
 */
package com.velvinex.beidouchonguser.utils;

import android.content.Context;

import com.velvinex.beidouchonguser.BeidouchonguserApplication;
import com.velvinex.beidouchonguser.model.ChatMsg;
import com.velvinex.beidouchonguser.model.Msg;
import com.velvinex.beidouchonguser.model.User;
import com.xiaomi.mimc.MIMCMessage;
import com.xiaomi.mimc.MIMCMessageHandler;
import com.xiaomi.mimc.MIMCOnlineMessageAck;
import com.xiaomi.mimc.MIMCServerAck;
import com.xiaomi.mimc.MIMCUser;
import com.xiaomi.mimc.common.MIMCConstant;

import java.nio.charset.Charset;
import java.util.List;

/**
 * MIMC 即时通讯：当前账号的 MIMCUser、在线状态、收发消息。
 * 消息体是 Msg 的 JSON（带昵称与时间），收到的内容不是该 JSON 时按原始文本处理（如指令）。
 */
public class UserManager {
    private static final String TAG = "UserManager";
    // MIMC 应用号（即时通讯替身不校验）
    private static final long APP_ID = 0L;
    /**
     * Outgoing JSON is encoded and incoming packets are decoded with this same charset.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Created on the first getInstance call and never reset; the fields below hold the app's only
     * session.
     */
    private static UserManager instance;

    private MIMCUser mUser;
    private String appAccount;
    private MIMCConstant.OnlineStatus mStatus = MIMCConstant.OnlineStatus.OFFLINE;
    /**
     * Only one listener is held, and setting a new one replaces the old; null stops delivery,
     * because every callback site checks for null.
     */
    private OnHandleMIMCMsgListener onHandleMIMCMsgListener;

    public interface OnHandleMIMCMsgListener {
        void onHandleMessage(ChatMsg chatMsg);

        void onHandleStatusChanged(MIMCConstant.OnlineStatus status);

        void onHandleServerAck(MIMCServerAck serverAck);

        void onHandleSendMessageTimeout(MIMCMessage message);

        void onHandleOnlineMessageAck(MIMCOnlineMessageAck ack);
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) instance = new UserManager();
        return instance;
    }

    public void setHandleMIMCMsgListener(OnHandleMIMCMsgListener listener) {
        onHandleMIMCMsgListener = listener;
    }

    public MIMCUser getMIMCUser() {
        return mUser;
    }

    /**
     * 当前 IM 账号，未建立时为 null
     */
    public String getAccount() {
        return appAccount;
    }

    public MIMCConstant.OnlineStatus getStatus() {
        return mStatus;
    }

    /**
     * 为账号建立 MIMCUser（同一账号已建立时沿用）；换账号时先登出旧账号。空账号（游客）不建立，返回 null
     */
    public MIMCUser newMIMCUser(String account) {
        // An unchanged account returns the existing user without logging out, so repeated calls
        // keep the session and its callbacks.
        if (mUser != null && mUser.getAppAccount().equals(account)) return mUser;
        // Logging out before the empty-account check means that switching to a guest, with a null
        // or empty account, also drops the previous session.
        logout();
        if (account == null || account.equals("")) return null;
        String cachePath = BeidouchonguserApplication.getInstance().getCacheDir().getAbsolutePath();
        MIMCUser user = MIMCUser.newInstance(APP_ID, account, cachePath);
        user.registerOnlineStatusListener((status, type, reason, desc) -> {
            // Callbacks from a user that has since been replaced or logged out are ignored because
            // mUser no longer refers to it; each handler below uses the same guard.
            if (user != mUser) return;
            LogUtil.d(TAG, "status " + status + " " + desc);
            mStatus = status;
            if (onHandleMIMCMsgListener != null) onHandleMIMCMsgListener.onHandleStatusChanged(status);
        });
        user.registerMessageHandler(new MIMCMessageHandler() {
            @Override
            public void handleMessage(List<MIMCMessage> packets) {
                if (user != mUser) return;
                for (MIMCMessage packet : packets) {
                    // Each packet becomes its own ChatMsg and is delivered in the order the SDK
                    // supplied the list.
                    ChatMsg chatMsg = toChatMsg(packet);
                    if (onHandleMIMCMsgListener != null) onHandleMIMCMsgListener.onHandleMessage(chatMsg);
                }
            }

            @Override
            public void handleServerAck(MIMCServerAck serverAck) {
                if (user == mUser && onHandleMIMCMsgListener != null) onHandleMIMCMsgListener.onHandleServerAck(serverAck);
            }

            @Override
            public void handleSendMessageTimeout(MIMCMessage message) {
                if (user == mUser && onHandleMIMCMsgListener != null) onHandleMIMCMsgListener.onHandleSendMessageTimeout(message);
            }
        });
        // Until this assignment the guards above drop any early callback, because mUser is still
        // null after logout.
        mUser = user;
        appAccount = account;
        // A new user starts OFFLINE, and this method does not log it in.
        mStatus = MIMCConstant.OnlineStatus.OFFLINE;
        return mUser;
    }

    /**
     * 登出并丢弃当前账号（退出登录时）
     */
    public void logout() {
        // The SDK logout is requested before the reference is dropped, so any status callback it
        // triggers afterwards fails the user != mUser guard and is ignored.
        if (mUser != null) mUser.logout();
        mUser = null;
        appAccount = null;
        mStatus = MIMCConstant.OnlineStatus.OFFLINE;
    }

    /**
     * 发送单聊消息；发出的消息同样交给监听器（对方与自己的消息都经 onHandleMessage 显示），返回 packetId
     */
    public String sendMsg(Context context, String toAppAccount, byte[] payload, String bizType) {
        if (mUser == null) return null;
        // getUserInfo must return a user whose nickname is not null, or the equals call below
        // throws.
        User me = BeidouchonguserApplication.getUserInfo();
        Msg msg = new Msg();
        msg.setTimestamp(System.currentTimeMillis());
        msg.setFromNickname(me.getNickname().equals("") ? me.getUsername() : me.getNickname());
        msg.setPayload(payload);
        // The packet body is the JSON of the whole Msg, not the raw payload; the packet id is set
        // afterwards on the local copy only, since the JSON has already been built.
        String packetId = mUser.sendMessage(toAppAccount, JsonUtils.toJson(msg).getBytes(UTF8), bizType);
        msg.setMsgId(packetId);

        ChatMsg chatMsg = new ChatMsg();
        chatMsg.setFromAccount(appAccount);
        chatMsg.setToAccount(toAppAccount);
        chatMsg.setBizType(bizType);
        chatMsg.setSingle(true);
        chatMsg.setMsg(msg);
        // The echo is delivered on the caller's thread right after sending, so the sender's own
        // message goes through the same onHandleMessage path as received ones.
        if (onHandleMIMCMsgListener != null) onHandleMIMCMsgListener.onHandleMessage(chatMsg);
        return packetId;
    }

    private static ChatMsg toChatMsg(MIMCMessage packet) {
        // Invalid JSON, plain text, and JSON without a payload all fall through to the raw-packet
        // branch, because fromJson returns null or a Msg with a null payload.
        Msg msg = JsonUtils.fromJson(new String(packet.getPayload(), UTF8), Msg.class);
        if (msg == null || msg.getPayload() == null) {
            msg = new Msg();
            // In the fallback the sender's account is used as the nickname and the time comes from
            // the packet, so raw content still shows a sender and a time.
            msg.setPayload(packet.getPayload());
            msg.setFromNickname(packet.getFromAccount());
            msg.setTimestamp(packet.getTimestamp());
        }
        // The id and sequence always come from the packet and override any values in the JSON; the
        // sequence is stored as the Msg version.
        msg.setMsgId(packet.getPacketId());
        msg.setVersion(packet.getSequence());

        ChatMsg chatMsg = new ChatMsg();
        chatMsg.setFromAccount(packet.getFromAccount());
        chatMsg.setToAccount(packet.getToAccount());
        chatMsg.setBizType(packet.getBizType());
        chatMsg.setSingle(true);
        chatMsg.setMsg(msg);
        return chatMsg;
    }
}
