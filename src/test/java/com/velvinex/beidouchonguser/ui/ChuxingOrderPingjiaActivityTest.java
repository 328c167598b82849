/*
 * Rates a paid order: the driver and vehicle scores and a comment are submitted, the screen
 * closes, and the server record holds all three. The service score is never set by this test, so
 * the 5 expected for it is what the screen sends when that bar is left untouched.
 */
package com.velvinex.beidouchonguser.ui;

import android.widget.RatingBar;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ChuxingOrderPingjiaActivityTest extends OrderFlowTest {

    @Test
    public void theRatingIsHeldByTheServer() {
        login("13700017001");
        int id = takenOrder();
        advance(id, 5);
        server.markPaid(id);
        open(ChuxingOrderPingjiaActivity.class, orderIntent(id));
        ((RatingBar) view("driverscore")).setRating(4);
        ((RatingBar) view("vehiclescore")).setRating(3);
        type("content", "司机很准时");
        click("submit");
        // A null current activity means the rating screen finished after a successful submit.
        until("the screen closes", () -> app.current() == null);
        assertEquals(5f, server.order(id).servicescore, 0);
        assertEquals(4f, server.order(id).driverscore, 0);
        assertEquals(3f, server.order(id).vehiclescore, 0);
        assertEquals("司机很准时", server.order(id).comment);
    }
}
