/*
 * Checks the destination search. The toaddress field opens PositionEndActivity in the current
 * city, and a keyword lists results. The picked result becomes the home screen's destination and
 * makes the route estimate box show.
 */
package com.velvinex.beidouchonguser.ui;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PositionEndActivityTest extends TaxiTestSupport {

    @Test
    public void searchesInTheCurrentCityAndReturnsTheDestination() {
        home();
        tap("toaddress");
        until("destination search", () -> currentScreen() == PositionEndActivity.class);
        assertScreen("sel_city: 北京市");
        tap("chazhaoweizhi");
        type("chazhaoweizhi", "故宫");
        until("search result", () -> shows("title: 故宫博物院"));
        assertScreen("address: 北京市北京市东城区景山前街4号");
        // loading more does not repeat the first page
        app.waitFor(1500);
        // Splitting on the title gives two parts only when it appears exactly once. So loading the
        // next page must not repeat the first result.
        assertEquals(2, app.screen().split("title: 故宫博物院").length);
        item("listView1", 1);
        until("home again", () -> currentScreen() == MainActivity.class);
        assertScreen("toaddress: 故宫博物院");
        until("estimate asked", () -> view("routecost_box").isShown());
    }
}
