// Stand-in for the Aliyun push SDK's popup activity (a push cloud service, not rebuilt): on create
// (and on a new intent) it reads the opened notification from the intent - string extras "title",
// "summary" and "extraMap" (a JSON object of key/values) - and calls onSysNoticeOpened. An intent
// with none of them, or an extraMap that is not a JSON object, is not a notification: no call.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openNotice(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openNotice(intent);
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);

    private void openNotice(Intent intent) {
        if (intent == null) return;
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String extras = intent.getStringExtra("extraMap");
        if (title == null && summary == null && extras == null) return;
        Map<String, String> map = new HashMap<>();
        if (extras != null) {
            try {
                JSONObject json = new JSONObject(extras);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, json.optString(key));
                }
            } catch (JSONException e) {
                Log.e("AndroidPopupActivity", "extraMap is not a JSON object", e);
                return;
            }
        }
        onSysNoticeOpened(title, summary, map);
    }
}
