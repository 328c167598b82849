/*
 * Checks the pay screen for a finished order: the bill figures, a chosen coupon lowering the
 * total, and each payment method's reply. openBill logs in, advances a taken order to status 5 and
 * waits until the amount is shown. payAndSee clears earlier toasts before pressing pay, so its
 * wait can only match the toast from that press. The two find methods search every window root
 * depth-first and skip anything not visible, which lets a test reach the list inside the coupon
 * dialog.
 */
package com.velvinex.beidouchonguser.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;

public class ChuxingOrderPayActivityTest extends OrderFlowTest {

    private int openBill(String mobile) {
        login(mobile);
        int id = takenOrder();
        advance(id, 5);
        open(ChuxingOrderPayActivity.class, orderIntent(id));
        until("the bill", () -> !text("amount").isEmpty());
        return id;
    }

    private void payAndSee(String toast) {
        // Without the reset, an identical toast from an earlier press would end the wait at once.
        ShadowToast.reset();
        press("lijizhifu");
        until(toast, () -> toast.equals(toast()));
    }

    private static View find(View v, Predicate<View> wanted) {
        // A view that is not visible is skipped together with its whole subtree, so hidden lists
        // or buttons are never matched.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (wanted.test(v)) return v;
        // The instanceof check runs on every turn, so a plain view leaves the loop at once and
        // only view groups are walked.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), wanted);
            if (f != null) return f;
        }
        return null;
    }

    /** The first view that fits, in the newest dialog first. */
    private View find(Predicate<View> wanted) {
        for (View root : app.roots()) {
            View v = find(root, wanted);
            if (v != null) return v;
        }
        // The failure message carries the current screen dump, so a failed lookup shows what was
        // actually displayed.
        throw new AssertionError("not on screen:\n" + app.screen());
    }

    @Test
    public void showsTheBillAndAChosenCouponLowersIt() {
        int id = openBill("13700016001");
        assertEquals(server.order(id).sn, text("sn"));
        assertEquals("出租车：天安门 - 王府井百货大楼", text("title"));
        assertEquals("25.10 元", text("goods_amount")); // 13 + 2.3 × (5 − 3) km + 0.5 × 15 min
        assertEquals("-0.00 元", text("discount"));
        assertEquals("25.10 元", text("amount"));
        press("coupons");
        until("the coupons", () -> app.screen().contains("新人立减券"));
        assertEquals(2, ((RecyclerView) find(v -> v instanceof RecyclerView)).getAdapter().getItemCount()); // 满30元 left out
        app.clickItem(find(v -> v instanceof RecyclerView), 0);
        // The first coupon takes 5.00 off, so the amount of 25.10 becomes 20.10.
        until("the new bill", () -> text("amount").equals("20.10 元"));
        assertEquals("新人立减券", text("coupons_txt"));
        assertEquals("-5.00 元", text("discount"));
        assertEquals(5.0, server.order(id).discount, 0);
    }

    @Test
    public void everyPayMethodAnswersUnpaidUntilThePaymentGoesThrough() {
        openBill("13700016002");
        // With no method selected, pressing pay only asks for one to be chosen.
        payAndSee("请选择支付方式");
        press("wxpay_btn");
        payAndSee("支付未完成");
        press("alipay_btn");
        payAndSee("支付未完成");
        press("yunshanfu");
        payAndSee("支付未完成");
        assertEquals(ChuxingOrderPayActivity.class, currentScreen());
        // The payment SDK is switched to report success; the finally block switches it back so
        // other tests see unpaid again.
        PayTask.setPaidForTest(true);
        try {
            press("alipay_btn");
            payAndSee("支付成功");
            // A successful payment finishes the screen, leaving no current activity.
            until("the screen closes", () -> app.current() == null);
        } finally {
            PayTask.setPaidForTest(false);
        }
    }
}
