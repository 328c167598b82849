// Stand-in for UnionPay's payment plugin (a billing service, not rebuilt): startPay opens nothing;
// when the context is an Activity it posts, on the main looper, that activity's
// onActivityResult(10, RESULT_OK, data) with the string extra "pay_result" = "cancel" (unpaid); the
// real plugin also answers through onActivityResult and "pay_result". Only a test's own
// setPaidForTest(true) makes it answer "success".
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {
    private static boolean paidForTest;

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** Returns 0 (the plugin is there). */
    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Intent data = new Intent().putExtra("pay_result", paidForTest ? "success" : "cancel");
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, 10, Activity.RESULT_OK, data);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            });
        }
        return 0;
    }
}
