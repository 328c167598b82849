/*
 * Payment screen for one order. The bill is requested for the current order, payment method and
 * coupon, and requested again whenever any of these change, so the shown amounts follow the chosen
 * options. Paying hands the bill's sn to the WeChat, Alipay or UnionPay SDK according to
 * payment_id. The result comes back differently for each: a blocking Alipay call on a worker
 * thread, onActivityResult for UnionPay, and for WeChat only a refused request. All of them end in
 * onPayResult, which closes the screen on success.
 */
package com.velvinex.beidouchonguser.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.v3.WaitDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.adapter.CouponListAdapter;
import com.velvinex.beidouchonguser.controller.NetworkController;
import com.velvinex.beidouchonguser.model.BaseResponse;
import com.velvinex.beidouchonguser.model.ChuxingOrderPayInfo;
import com.velvinex.beidouchonguser.model.Coupon;
import com.velvinex.beidouchonguser.ui.view.LoaderTextView;
import com.velvinex.beidouchonguser.utils.JsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Map;

import butterknife.ButterKnife;
import okhttp3.Call;

/**
 * 订单支付：账单、优惠券、支付方式（微信、支付宝、云闪付）
 */
public class ChuxingOrderPayActivity extends BaseNewActivity {

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Method codes that are sent to the server with the bill request and switched on in
     * lijizhifu_click; 0 means no method chosen.
     */
    private static final int PAYMENT_WXPAY = 1;
    private static final int PAYMENT_ALIPAY = 2;
    private static final int PAYMENT_UNIONPAY = 3;
    /** The request code the UnionPay plugin answers with in onActivityResult. */
    private static final int REQUEST_UNIONPAY = 10;

    LoaderTextView sn, title, goods_amount, discount, amount;
    Button lijizhifu;
    TextView wxpay_btn, alipay_btn, yunshanfu;
    LinearLayout coupons;
    TextView coupons_txt;

    /**
     * Read from the launching intent; it is 0 when the extra is missing.
     */
    private int order_id;
    /**
     * 0 until a method is picked; it is sent with every bill request.
     */
    private int payment_id = 0;
    /**
     * 0 means no coupon; setCoupon sets it, and a new order resets it.
     */
    private int coupon_id = 0;
    /**
     * The last bill received successfully; null until then, and while it is null paying is
     * refused.
     */
    private ChuxingOrderPayInfo mPayInfo;
    /**
     * Brings the Alipay result from its worker thread back to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chuxing_order_pay);
        ButterKnife.bind(this);
        initTopBar("订单支付");
        order_id = getIntent().getIntExtra("order_id", 0);
        getPayInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the new order for later calls.
        setIntent(intent);
        order_id = intent.getIntExtra("order_id", 0);
        // A coupon chosen for the previous order is dropped before the new bill is requested.
        coupon_id = 0;
        coupons_txt.setText("");
        getPayInfo();
    }

    private void getPayInfo() {
        // The wait dialog is cancelable, so the user can dismiss it while the request keeps
        // running.
        WaitDialog.show(this, getString(R.string.loading)).setCancelable(true);
        NetworkController.getChuxingOrderPayInfo(this, order_id, payment_id, coupon_id, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                WaitDialog.dismiss();
                showToast(getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response, int id) {
                WaitDialog.dismiss();
                BaseResponse<ChuxingOrderPayInfo> result = JsonUtils.fromJson(response, new TypeToken<BaseResponse<ChuxingOrderPayInfo>>() {}.getType());
                // The result flag and non-null data are both needed before the bill replaces
                // mPayInfo.
                if (result.isResult() && result.getData() != null) {
                    mPayInfo = result.getData();
                    sn.setText(mPayInfo.getSn());
                    title.setText(mPayInfo.getTitle());
                    // Amounts are strings, so they are shown as received with a unit added; for
                    // example a discount of 5.00 shows as -5.00 元.
                    goods_amount.setText(String.format("%s 元", mPayInfo.getGoods_amount()));
                    discount.setText(String.format("-%s 元", mPayInfo.getDiscount()));
                    amount.setText(String.format("%s 元", mPayInfo.getAmount()));
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    void wxpay_btn_click() {
        choosePayment(PAYMENT_WXPAY);
    }

    void alipay_btn_click() {
        choosePayment(PAYMENT_ALIPAY);
    }

    void yunshanfu_click() {
        choosePayment(PAYMENT_UNIONPAY);
    }

    private void choosePayment(int id) {
        payment_id = id;
        // Exactly one of the three buttons ends up marked for a known id.
        markPayment(wxpay_btn, id == PAYMENT_WXPAY);
        markPayment(alipay_btn, id == PAYMENT_ALIPAY);
        markPayment(yunshanfu, id == PAYMENT_UNIONPAY);
        // The bill is asked for again because it is computed for the chosen payment.
        getPayInfo();
    }

    private void markPayment(TextView v, boolean chosen) {
        v.setSelected(chosen);
        v.setBackgroundColor(chosen ? Color.parseColor("#DCEBFF") : Color.TRANSPARENT);
    }

    void coupons_click() {
        WaitDialog.show(this, getString(R.string.loading)).setCancelable(true);
        NetworkController.getCouponLists(this, order_id, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                WaitDialog.dismiss();
                showToast(getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response, int id) {
                WaitDialog.dismiss();
                BaseResponse<ArrayList<Coupon>> result = JsonUtils.fromJson(response, new TypeToken<BaseResponse<ArrayList<Coupon>>>() {}.getType());
                // A failed request, an empty or missing list, and a real list each get their own
                // outcome; only a non-empty list opens the chooser.
                if (!result.isResult()) {
                    showToast(result.getMessage());
                } else if (result.getData() == null || result.getData().isEmpty()) {
                    showToast("暂无可用优惠券");
                } else {
                    showCoupons(result.getData());
                }
            }
        });
    }

    private void showCoupons(ArrayList<Coupon> list) {
        // The list view is built in code and used as the whole content of the dialog.
        RecyclerView rv = new RecyclerView(this);
        rv.setLayoutManager(new LinearLayoutManager(this));
        CouponListAdapter adapter = new CouponListAdapter();
        rv.setAdapter(adapter);
        adapter.setNewData(list);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("选择优惠券")
                .setView(rv)
                .setNegativeButton("不使用优惠券", (d, which) -> setCoupon(null))
                .create();
        // The dialog is created before this listener so the click handler can dismiss it.
        rv.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                dialog.dismiss();
                // The adapter here is the list's own adapter, so position indexes the coupons
                // shown.
                setCoupon((Coupon) adapter.getData().get(position));
            }
        });
        dialog.show();
    }

    private void setCoupon(Coupon coupon) {
        // Null clears the coupon to id 0 with an empty label; for example, a coupon with id 12
        // sets coupon_id to 12 before the bill is requested again.
        coupon_id = coupon == null ? 0 : coupon.getId();
        coupons_txt.setText(coupon == null ? "" : coupon.getName());
        getPayInfo();
    }

    void lijizhifu_click() {
        // Without a loaded bill there is no sn to pay with, so the bill is requested again
        // instead.
        if (mPayInfo == null) {
            showToast("账单尚未加载");
            getPayInfo();
            return;
        }
        switch (payment_id) {
            case PAYMENT_WXPAY:
                wxPay();
                break;
            case PAYMENT_ALIPAY:
                aliPay();
                break;
            case PAYMENT_UNIONPAY:
                // Passes the bill's sn as the transaction number; the result returns through
                // onActivityResult.
                UPPayAssistEx.startPay(this, null, null, mPayInfo.getSn(), "00");
                break;
            default:
                showToast("请选择支付方式");
        }
    }

    private void wxPay() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        // Reports failure at once when WeChat is not installed.
        if (!api.isWXAppInstalled()) {
            showToast("未安装微信");
            onPayResult(false);
            return;
        }
        PayReq req = new PayReq();
        req.appId = WX_APP_ID;
        // The bill's sn is used as the prepay id.
        req.prepayId = mPayInfo.getSn();
        req.packageValue = "Sign=WXPay";
        // Seconds, not milliseconds; for example 3500 ms becomes 3.
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // WeChat answers through its own entry screen; only a refused request is known here.
        if (!api.sendReq(req)) {
            onPayResult(false);
        }
    }

    private void aliPay() {
        // Every field comes from the last loaded bill.
        String orderInfo = String.format("out_trade_no=%s&total_amount=%s&subject=%s",
                mPayInfo.getSn(), mPayInfo.getAmount(), mPayInfo.getTitle());
        // PayTask blocks until the payment ends, so it runs off the main thread.
        new Thread(() -> {
            Map<String, String> result = new PayTask(ChuxingOrderPayActivity.this).payV2(orderInfo, true);
            // Only a resultStatus of 9000 counts as paid; any other status, or none, is a failure.
            boolean paid = "9000".equals(result.get("resultStatus"));
            // Posted to the main thread because onPayResult shows a toast and may close the
            // screen.
            handler.post(() -> onPayResult(paid));
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without a data intent no result is reported; otherwise only a pay_result of success, in
        // any letter case, counts as paid.
        if (requestCode == REQUEST_UNIONPAY && data != null) {
            onPayResult("success".equalsIgnoreCase(data.getStringExtra("pay_result")));
        }
    }

    private void onPayResult(boolean paid) {
        // Success closes the screen; any other outcome leaves it open so the user can try again.
        if (paid) {
            showToast("支付成功");
            finish();
        } else {
            showToast("支付未完成");
        }
    }
}
