/*
 * Opens the more-services screen from the home screen's btn_more. Each service row must open
 * WebviewActivity with its title and URL, and the screen is finished between rows so the next
 * click lands on MoreServiceActivity.
 */
package com.velvinex.beidouchonguser.ui;

import android.webkit.WebView;

import com.velvinex.beidouchonguser.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 30: more services, from the home screen's 更多 button, open the booking and coupon pages. */
public class MoreServiceActivityTest extends AppTest {

    @Test
    public void moreServicesOpenBookingAndCouponPages() {
        open(MainActivity.class);
        click("btn_more");
        assertEquals(MoreServiceActivity.class, currentScreen());
        String[][] rows = {{"cheliangyuding", "车辆预定", "https://api.service.example/user/chuxing/yudingcheliang"},
                {"youhuiquan", "优惠券", "https://api.service.example/user/chuxing/coupons"}};
        for (String[] row : rows) {
            click(row[0]);
            assertEquals(WebviewActivity.class, currentScreen());
            assertEquals(row[1], String.valueOf(app.current().getTitle()));
            assertEquals(row[2], shadowOf((WebView) view("webview")).getLastLoadedUrl());
            app.current().finish();
            app.waitFor(200);
        }
    }
}
