/*
 * Opens the app from a tapped push notification. onCreate starts SplashAcitvity with SINGLE_TOP
 * and CLEAR_TOP and finishes at once. onSysNoticeOpened, an override from the push SDK's
 * AndroidPopupActivity, copies the notification extras into an AliPushMessage for
 * NotificationUtils.
 */
package com.velvinex.beidouchonguser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.velvinex.beidouchonguser.model.AliPushMessage;
import com.velvinex.beidouchonguser.utils.NotificationUtils;

import java.util.Map;

public class PopupPushActivity extends AndroidPopupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, SplashAcitvity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP  | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        Log.e("PopupPushActivity", "Receive notification, " + "title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);

        AliPushMessage message = new AliPushMessage();
        // Only the keys bizType, type, data, title and content are copied; any other extra is
        // ignored.
        for (Map.Entry<String, String> entry : extraMap.entrySet()) {
            if (entry.getKey().equals("bizType")) {
                message.setBizTpye(entry.getValue());
            }

            if (entry.getKey().equals("type")) {
                message.setType(entry.getValue());
            }

            if (entry.getKey().equals("data")) {
                message.setData(entry.getValue());
            }

            if (entry.getKey().equals("title")) {
                message.setTitle(entry.getValue());
            }

            if (entry.getKey().equals("content")) {
                message.setContent(entry.getValue());
            }
        }

        // The message is handed on only when its type is non-empty.
        if (!message.getType().equals("")) {
            NotificationUtils.notification(this, message);
        }

    }
}
