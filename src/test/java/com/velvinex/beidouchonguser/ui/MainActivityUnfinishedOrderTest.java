/*
 * With a driver already on an open order, opening the home screen offers to handle it. Confirming
 * opens ChuxingOrderInfoActivity with that order's id.
 */
package com.velvinex.beidouchonguser.ui;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MainActivityUnfinishedOrderTest extends OrderFlowTest {

    @Test
    public void onResumeAnOpenOrderIsOfferedAndOpens() {
        login("13700014001");
        int id = takenOrder();
        open(MainActivity.class);
        until("the prompt", () -> app.screen().contains("有未完成的订单待处理，是否立即处理？"));
        tap("确定");
        untilScreen(ChuxingOrderInfoActivity.class);
        assertEquals(id, app.current().getIntent().getIntExtra("order_id", 0));
    }
}
