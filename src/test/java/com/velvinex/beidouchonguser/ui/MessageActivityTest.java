package com.velvinex.beidouchonguser.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velvinex.beidouchonguser.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 31: the paged message list, read, delete with confirm, tap opens the message page. */
public class MessageActivityTest extends AppTest {

    /** Messages the server sends the user (on top of the two every new user gets), newest last. */
    private void serverSends(String mobile, int count) {
        for (int i = 1; i <= count; i++) server.addMessage(mobile, "订单消息", "消息" + i);
    }

    private RecyclerView list() {
        return (RecyclerView) view("rv_list");
    }

    /** Shows every row, as scrolling to the end does. */
    private void scrollToEnd() {
        RecyclerView list = list();
        // A 1080 × 8000 px layout binds every row, so the list reaches its end and asks for the
        // next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        app.waitFor(300);
    }

    private View row(int position, int index) {
        scrollToEnd();
        // Child indices as these tests use them: 0 holds the red dot and opens the message, 1
        // marks it read, 2 deletes it.
        return ((ViewGroup) ((ViewGroup) list().findViewHolderForAdapterPosition(position).itemView).getChildAt(0)).getChildAt(index);
    }

    private void rowsBecome(int count) {
        until(count + " messages listed", () -> list().getAdapter().getItemCount() == count);
        // Lets the newly counted rows be bound before they are read.
        app.waitFor(300);
    }

    @Test
    public void pagesReadsDeletesAndOpensMessages() {
        String mobile = "13800003101";
        login(mobile);
        serverSends(mobile, 10);
        open(MessageActivity.class);
        // Ten sent plus the two every new user gets make 12; the first page holds 10.
        rowsBecome(10);
        assertScreen("type: 订单消息");
        assertScreen("title: 消息10");
        scrollToEnd();
        rowsBecome(12);

        assertEquals(View.VISIBLE, row(0, 0).findViewById(app.id("hongdian")).getVisibility());
        row(0, 1).performClick();
        until("read", () -> row(0, 0).findViewById(app.id("hongdian")).getVisibility() == View.GONE);

        row(0, 2).performClick();
        app.waitFor(300);
        assertScreen("确定删除该消息？");
        app.command("clicktext 确定");
        // The newline keeps "消息9" from matching a longer title.
        until("消息10 deleted", () -> app.screen().contains("title: 消息9\n"));
        assertTrue(!app.screen().contains("消息10"));

        row(0, 0).performClick();
        until("message page", () -> currentScreen() == WebviewActivity.class);
        assertEquals("详情", String.valueOf(app.current().getTitle()));
        String url = shadowOf((WebView) view("webview")).getLastLoadedUrl();
        assertTrue(url, url.matches("https://api.service.example/user/chuxing/messageinfo/id/\\d+"));
    }

    /** A full first page asks for the next; an empty next page ends the list and keeps the rows. */
    @Test
    public void anEmptyNextPageEndsTheList() {
        String mobile = "13800003102";
        login(mobile);
        serverSends(mobile, 8);
        open(MessageActivity.class);
        // 8 sent plus the 2 given make exactly one full page, so page 2 is asked for.
        rowsBecome(10);
        // The screen stops its refresh spinner whenever a page's answer arrives.
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) view("swipeLayout");
        // Set by hand so that its stopping shows an answer arrived.
        spinner.setRefreshing(true);
        scrollToEnd();
        until("page 2 answered", () -> !spinner.isRefreshing());
        // Page 2 was empty, so the rows already listed stay.
        assertEquals(10, list().getAdapter().getItemCount());
        spinner.setRefreshing(true);
        scrollToEnd();
        app.waitFor(1500);
        // Still spinning means no answer came, so no page 3 was asked for.
        assertTrue("no page 3 asked for", spinner.isRefreshing());
        assertScreen("title: 消息8");
        assertEquals(View.GONE, view("nodata").getVisibility());
    }
}
