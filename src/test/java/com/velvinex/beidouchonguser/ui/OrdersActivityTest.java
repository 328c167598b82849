/*
 * Checks the order list against orders the tests create through the stub server as the app would.
 * The orders are finished and paid, cancelled, or taken by a driver. The list loads ten rows a
 * page, and a tall layout scrolls it to the end so the next page loads. Menu items filter by
 * status. A failed next page is retried by scrolling again after the OkHttp client is restored.
 * Tapping a row opens a screen chosen by the order's state, checked through the started intent's
 * component and extras.
 */
package com.velvinex.beidouchonguser.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrdersActivityTest extends OrderFlowTest {

    /**
     * Taken by a driver, driven to status 5 by status polls, then marked paid on the server.
     */
    private int finished() {
        int id = takenOrder();
        advance(id, 5);
        server.markPaid(id);
        return id;
    }

    private int cancelled() {
        int id = newOrder();
        api("ChuxingCancelOrder", "order_id", "" + id, "cancelreason", "其他原因");
        return id;
    }

    /**
     * Waits until the adapter holds exactly count rows, then returns the list for further layout
     * or clicks.
     */
    private RecyclerView rowsAfter(int count) {
        RecyclerView rv = (RecyclerView) view("recyclerView");
        until(count + " rows", () -> rv.getAdapter().getItemCount() == count);
        return rv;
    }

    @Test
    public void listsPageByPageAndFiltersByStatus() {
        login("13700019001");
        finished();
        for (int i = 0; i < 10; i++) cancelled();
        takenOrder();
        open(OrdersActivity.class);
        // The test creates 12 orders, one finished, ten cancelled and one taken. The first page
        // holds 10 of them.
        RecyclerView rv = rowsAfter(10);
        assertScreen("zhuangtai: 司机正在赶来");
        assertScreen("kaishidizhi: 天安门");
        assertScreen("jieshudizhi: 王府井百货大楼");
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000); // scrolled to the end: the next page loads
        rowsAfter(12);
        // The first filter leaves one order, while the second shows the ten cancelled ones.
        shadowOf(app.current()).clickMenuItem(app.id("action_order_1"));
        rowsAfter(1);
        shadowOf(app.current()).clickMenuItem(app.id("action_order_2"));
        rowsAfter(10);
        assertScreen("zhuangtai: 已取消");
    }

    /** A next page lost to a network error is asked for again, the same page, once the list is scrolled again. */
    @Test
    public void aFailedNextPageLoadsAgain() {
        login("13700019003");
        for (int i = 0; i < 12; i++) cancelled();
        open(OrdersActivity.class);
        RecyclerView rv = rowsAfter(10);
        // The current client is kept so the network can be restored after offline(null) makes page
        // 2 fail.
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        offline(null);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        until("page 2 failed", () -> "网络错误，请稍后重试".equals(toast()));
        OkHttpUtils.initClient(client);
        // Rebinding and laying out again counts as a new scroll, which must ask for page 2 again
        // and reach 12 rows.
        rv.getAdapter().notifyDataSetChanged();
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        rowsAfter(12);
    }

    @Test
    public void tappingAnOrderOpensTheScreenForItsState() {
        login("13700019002");
        int paid = finished();
        int gone = cancelled();
        int unpaid = takenOrder();
        advance(unpaid, 5);
        int taken = takenOrder();
        open(OrdersActivity.class);
        RecyclerView rv = rowsAfter(4);
        Class<?>[] screens = {ChuxingOrderInfoActivity.class, ChuxingOrderPayActivity.class, WebviewActivity.class, ChuxingOrderPingjiaActivity.class};
        // The list is newest first, so rows 0 to 3 are taken, unpaid, cancelled and paid, the
        // reverse of the order they were created in.
        int[] ids = {taken, unpaid, gone, paid};
        for (int i = 0; i < 4; i++) {
            app.clickItem(rv, i);
            Intent next = started();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // A cancelled order opens a web page whose url ends in /order_id/ followed by the
            // order's id. The other states pass the id as the "order_id" extra.
            if (i == 2) assertTrue(next.getStringExtra("url").endsWith("/order_id/" + gone));
            else assertEquals(ids[i], next.getIntExtra("order_id", 0));
        }
    }
}
