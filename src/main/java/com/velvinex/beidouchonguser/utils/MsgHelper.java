/*
 * Stores one single-chat message as a DbImMessage row, copying the routing fields from the ChatMsg
 * and the content fields from its inner Msg.
 */
package com.velvinex.beidouchonguser.utils;

import android.content.Context;

import com.velvinex.beidouchonguser.model.ChatMsg;
import com.velvinex.beidouchonguser.model.DbImMessage;
import com.velvinex.beidouchonguser.model.Msg;

import net.tsz.afinal.FinalDb;

/**
 * 单聊记录本地保存（FinalDb "beidouchonguser"，ImChatActivity 从同一库读取）
 */
public class MsgHelper {

    /**
     * chatMsg.getMsg() must not be null; both toChatMsg and sendMsg in UserManager set it.
     */
    public static void SaveP2PHistory(Context context, ChatMsg chatMsg) {
        Msg msg = chatMsg.getMsg();
        DbImMessage dbImMessage = new DbImMessage();
        dbImMessage.setFromAccount(chatMsg.getFromAccount());
        dbImMessage.setToAccount(chatMsg.getToAccount());
        dbImMessage.setBizType(chatMsg.getBizType());
        dbImMessage.setFromNickname(msg.getFromNickname());
        // 与读取时 getBytes() 相同，用平台默认字符集
        dbImMessage.setPayload(new String(msg.getPayload()));
        dbImMessage.setTimestamp(msg.getTimestamp());
        dbImMessage.setVersion(msg.getVersion());
        // A new FinalDb handle is made for each save, and false turns off its SQL debug logging.
        FinalDb.create(context, "beidouchonguser", false).save(dbImMessage);
    }
}
