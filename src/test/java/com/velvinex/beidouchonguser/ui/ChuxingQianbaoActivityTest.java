/*
 * Sets the user's balance, frozen amount and score on the server and checks how the wallet formats
 * them. The balance 35.5 must show as "35.50" and the frozen 5 as "5.00 元". The coupon count of 3
 * is not set here, so it comes from the server's own data for this user. Tapping the coupon box
 * opens the web view at the server's coupon page.
 */
package com.velvinex.beidouchonguser.ui;

import android.webkit.WebView;

import com.velvinex.beidouchonguser.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: the wallet shows the account the server holds and opens its detail pages. */
public class ChuxingQianbaoActivityTest extends AppTest {

    @Test
    public void walletShowsTheAccountAndOpensItsPages() {
        String mobile = "13800002301";
        login(mobile);
        server.user(mobile).amount = 35.5;
        server.user(mobile).frozen_amount = 5;
        server.user(mobile).score = 120;
        open(ChuxingQianbaoActivity.class);
        until("amount shown", () -> text("amount").equals("35.50"));
        assertScreen("frozen_amount: 冻结金额：5.00 元");
        assertScreen("score: 120");
        assertScreen("coupon_count: 3 张");
        click("coupon_box");
        until("coupon page", () -> currentScreen() == WebviewActivity.class);
        assertEquals("优惠券", String.valueOf(app.current().getTitle()));
        // The expected url is built from the local server's port, so the web view must load its
        // page from the same server the app talks to.
        assertEquals("http://127.0.0.1:" + server.port() + "/page/coupon",
                shadowOf((WebView) view("webview")).getLastLoadedUrl());
    }
}
