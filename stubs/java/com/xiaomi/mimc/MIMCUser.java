// Stand-in for Xiaomi MIMC's user (an instant-messaging cloud service, not rebuilt): an in-process
// hub. Users logged in within this process talk to each other; every callback is posted on the main
// looper. login() -> ONLINE (again on each call) plus any messages held for the account;
// logout() -> OFFLINE; sendMessage() from a logged-in user -> server ack to the sender and the
// message, as a one-element list, to every logged-in user of the target account (held until that
// account's next login when there is none); from a user not logged in -> send timeout to the sender.
// The appId and the cache path are not used.
package com.xiaomi.mimc;

import android.os.Handler;
import android.os.Looper;

import com.xiaomi.mimc.common.MIMCConstant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class MIMCUser {
    private static final List<MIMCUser> ONLINE = new ArrayList<>();
    private static final List<MIMCMessage> PENDING = new ArrayList<>();
    private static final Object LOCK = new Object();
    private static long nextSequence = 1;

    private final String appAccount;
    private MIMCConstant.OnlineStatus status = MIMCConstant.OnlineStatus.OFFLINE;
    private String token;
    private MIMCOnlineStatusListener statusListener;
    private MIMCMessageHandler messageHandler;

    private MIMCUser(String appAccount) {
        this.appAccount = appAccount;
    }

    public static MIMCUser newInstance(long appId, String appAccount, String cachePath) {
        return new MIMCUser(appAccount);
    }

    public void registerOnlineStatusListener(MIMCOnlineStatusListener listener) {
        statusListener = listener;
    }

    public void registerMessageHandler(MIMCMessageHandler handler) {
        messageHandler = handler;
    }

    public String getAppAccount() {
        return appAccount;
    }

    /** The token the hub gave at the first login; null before it. */
    public String getToken() {
        return token;
    }

    public MIMCConstant.OnlineStatus getOnlineStatus() {
        return status;
    }

    public boolean login() {
        List<MIMCMessage> held = new ArrayList<>();
        synchronized (LOCK) {
            if (token == null) {
                // Made here; the real user gets its token through a registered token fetcher.
                token = UUID.randomUUID().toString();
            }
            if (!ONLINE.contains(this)) {
                ONLINE.add(this);
            }
            status = MIMCConstant.OnlineStatus.ONLINE;
            for (Iterator<MIMCMessage> it = PENDING.iterator(); it.hasNext(); ) {
                MIMCMessage m = it.next();
                if (isFor(m)) {
                    held.add(m);
                    it.remove();
                }
            }
        }
        postStatus(MIMCConstant.OnlineStatus.ONLINE, "login");
        if (!held.isEmpty()) {
            post(() -> {
                if (messageHandler != null) messageHandler.handleMessage(held);
            });
        }
        return true;
    }

    public boolean logout() {
        synchronized (LOCK) {
            if (!ONLINE.remove(this)) {
                return false;
            }
            status = MIMCConstant.OnlineStatus.OFFLINE;
        }
        postStatus(MIMCConstant.OnlineStatus.OFFLINE, "logout");
        return true;
    }

    /** Returns the new message's packet id. */
    public String sendMessage(String toAppAccount, byte[] payload, String bizType) {
        String packetId = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        List<MIMCUser> receivers = new ArrayList<>();
        MIMCMessage message;
        synchronized (LOCK) {
            if (!ONLINE.contains(this)) {
                MIMCMessage lost = new MIMCMessage(packetId, 0, now, appAccount, toAppAccount, payload.clone(), bizType);
                post(() -> {
                    if (messageHandler != null) messageHandler.handleSendMessageTimeout(lost);
                });
                return packetId;
            }
            message = new MIMCMessage(packetId, nextSequence++, now, appAccount, toAppAccount, payload.clone(), bizType);
            for (MIMCUser u : ONLINE) {
                if (u.isFor(message)) receivers.add(u);
            }
            if (receivers.isEmpty()) {
                PENDING.add(message);
            }
        }
        MIMCServerAck ack = new MIMCServerAck(packetId, message.getSequence(), now, 0, "ok");
        post(() -> {
            if (messageHandler != null) messageHandler.handleServerAck(ack);
        });
        for (MIMCUser u : receivers) {
            post(() -> {
                if (u.messageHandler != null) u.messageHandler.handleMessage(Collections.singletonList(message));
            });
        }
        return packetId;
    }

    private boolean isFor(MIMCMessage m) {
        return appAccount.equals(m.getToAccount());
    }

    private void postStatus(MIMCConstant.OnlineStatus s, String desc) {
        post(() -> {
            if (statusListener != null) statusListener.statusChange(s, null, null, desc);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
