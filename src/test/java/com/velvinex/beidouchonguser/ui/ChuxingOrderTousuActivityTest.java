/*
 * Checks the complaint screen: opened from the order screen's menu, the entered text is stored on
 * the server as a one-entry list and the app returns to the order screen. Text that is only spaces
 * is refused with a toast, the screen stays open, and nothing is stored.
 */
package com.velvinex.beidouchonguser.ui;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChuxingOrderTousuActivityTest extends OrderFlowTest {

    @Test
    public void complaintFromTheOrderMenuIsHeldByTheServer() {
        login("13700018001");
        int id = takenOrder();
        open(ChuxingOrderInfoActivity.class, orderIntent(id));
        until("the order info", () -> !text("xingming").isEmpty());
        // The menu item is fired through the app's command channel, and the complaint screen must
        // then be on top at once.
        app.command("menu tousu");
        assertEquals(ChuxingOrderTousuActivity.class, currentScreen());
        type("content", "司机绕路");
        click("submit");
        untilScreen(ChuxingOrderInfoActivity.class);
        assertEquals(Collections.singletonList("司机绕路"), server.order(id).complaints);
    }

    @Test
    public void anEmptyComplaintIsRefused() {
        login("13700018002");
        int id = takenOrder();
        open(ChuxingOrderTousuActivity.class, orderIntent(id));
        // Only spaces are typed, so the check counts text that is blank after trimming as empty.
        type("content", "  ");
        click("submit");
        assertScreen("[toast] 请填写投诉内容");
        assertEquals(ChuxingOrderTousuActivity.class, currentScreen());
        assertTrue(server.order(id).complaints.isEmpty());
    }
}
