/*
 * Checks WebviewActivity. The title extra becomes the activity title and the url extra is loaded
 * into the webview. A new intent to the same activity changes both.
 */
package com.velvinex.beidouchonguser.ui;

import android.content.Intent;
import android.webkit.WebView;

import com.velvinex.beidouchonguser.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 29: the page named by the title/url extras; a new intent shows the next page. */
public class WebviewActivityTest extends AppTest {

    @Test
    public void showsThePageOfTheExtras() {
        open(WebviewActivity.class, new Intent().putExtra("title", "服务协议").putExtra("url", "https://api.service.example/portal/page/index/id/2"));
        assertEquals("服务协议", String.valueOf(app.current().getTitle()));
        WebView page = (WebView) view("webview");
        assertEquals("https://api.service.example/portal/page/index/id/2", shadowOf(page).getLastLoadedUrl());
        // The new intent goes to the top of app.stack, the activity just opened. The earlier page
        // reference is kept, so the same WebView must load the second url.
        app.stack.get(app.stack.size() - 1).newIntent(new Intent().putExtra("title", "隐私政策").putExtra("url", "https://api.service.example/portal/page/index/id/18"));
        assertEquals("隐私政策", String.valueOf(app.current().getTitle()));
        assertEquals("https://api.service.example/portal/page/index/id/18", shadowOf(page).getLastLoadedUrl());
    }
}
