/*
 * Rating screen for one order. onCreate reads the order id, wires the submit button and loads the
 * order, because the submission needs the driver id from it. submitPingjia sends the three ratings
 * and the comment text. The server's message is shown either way, and the screen closes only when
 * the server reports success.
 */
package com.velvinex.beidouchonguser.ui;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.v3.WaitDialog;
import com.velvinex.beidouchonguser.R;
import com.velvinex.beidouchonguser.controller.NetworkController;
import com.velvinex.beidouchonguser.model.BaseResponse;
import com.velvinex.beidouchonguser.model.ChuxingOrder;
import com.velvinex.beidouchonguser.utils.JsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 订单评价
 */
public class ChuxingOrderPingjiaActivity extends BaseNewActivity {

    /**
     * 0 when the launching intent has no order_id.
     */
    private int order_id;
    /**
     * Set from a successful response, which can still hold null; while it is null, submission is
     * refused.
     */
    private ChuxingOrder mChuxingOrder;
    private RatingBar servicescore, driverscore, vehiclescore;
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chuxing_order_pingjia);
        initTopBar("评价");
        order_id = getIntent().getIntExtra("order_id", 0);
        servicescore = findViewById(R.id.servicescore);
        driverscore = findViewById(R.id.driverscore);
        vehiclescore = findViewById(R.id.vehiclescore);
        content = findViewById(R.id.content);
        Button submit = findViewById(R.id.submit);
        submit.setOnClickListener(v -> submitPingjia());
        loadOrder();
    }

    private void loadOrder() {
        WaitDialog.show(this, getString(R.string.loading)).setCancelable(true);
        NetworkController.getCurrentOrderInfo(this, order_id, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                WaitDialog.dismiss();
                showToast(getString(R.string.network_error));
            }

            @Override
            public void onResponse(String response, int id) {
                WaitDialog.dismiss();
                BaseResponse<ChuxingOrder> result = JsonUtils.fromJson(response, new TypeToken<BaseResponse<ChuxingOrder>>() {}.getType());
                if (result.isResult()) {
                    // On success the data is stored even if it is null, and submitPingjia then
                    // loads it again.
                    mChuxingOrder = result.getData();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    private void submitPingjia() {
        HideKeyboard(content);
        // The driver id comes from the order, so nothing is sent before the order has loaded.
        if (mChuxingOrder == null) {
            showToast("订单信息未加载，请稍后再试");
            // Starts another load so that a later tap can go through.
            loadOrder();
            return;
        }
        WaitDialog.show(this, getString(R.string.submitting)).setCancelable(true);
        // The ratings are floats read from the bars when the button is tapped; the comment is sent
        // as typed, and empty text is allowed.
        NetworkController.ChuxingTijiaoPingjia(this, order_id, mChuxingOrder.getDuser_id(), servicescore.getRating(),
                driverscore.getRating(), vehiclescore.getRating(), content.getText().toString(), new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        WaitDialog.dismiss();
                        showToast(getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        WaitDialog.dismiss();
                        BaseResponse<String> result = JsonUtils.fromJson(response, new TypeToken<BaseResponse<String>>() {}.getType());
                        // The server message is shown on success and on failure alike.
                        showToast(result.getMessage());
                        if (result.isResult()) {
                            // Closes only on a successful result, so a failed submission keeps the
                            // entered ratings.
                            finish();
                        }
                    }
                });
    }
}
