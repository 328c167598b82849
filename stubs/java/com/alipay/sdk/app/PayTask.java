// Stand-in for Alipay's PayTask (a billing service, not rebuilt): it shows nothing and answers at
// once that the user cancelled ("6001"), i.e. unpaid. Only a test's own setPaidForTest(true) makes it
// answer paid ("9000").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean paidForTest;

    public PayTask(Activity activity) {
    }

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** Keys "resultStatus", "result" and "memo", as the real one. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paidForTest ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", paidForTest ? "" : "用户取消");
        return result;
    }
}
