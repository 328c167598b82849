/*
 * Checks that order commands sent over MIMC move the home screen's order view. The test places an
 * order over HTTP, assigns a driver and status 1 directly on the server's store, then logs in a
 * second MIMC account that sends commands. An open command must bring up the order screen for that
 * id, and a refresh command must reload it after the driver is changed on the server.
 */
package com.velvinex.beidouchonguser.ui;

import com.velvinex.beidouchonguser.AppTest;
import com.velvinex.beidouchonguser.utils.UserManager;
import com.xiaomi.mimc.MIMCUser;
import com.xiaomi.mimc.common.MIMCConstant;

import org.junit.After;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.Store;

import static org.junit.Assert.assertEquals;

/** Job 33: order commands that arrive over MIMC on the home screen. */
public class MainActivityMimcTest extends AppTest {

    private MIMCUser dispatch;

    @After
    public void dispatchLogsOut() {
        // The account is null if the test failed before it was made, so logout is only called on
        // one that exists.
        if (dispatch != null) dispatch.logout();
    }

    private void command(String mobile, String cmd) {
        // Commands go as raw UTF-8 text with type "COMMAND", with no JSON around them.
        dispatch.sendMessage(mobile, cmd.getBytes(StandardCharsets.UTF_8), "COMMAND");
    }

    @Test
    public void openOrderAndRefreshCommandsDriveTheOrderScreen() throws Exception {
        String mobile = "13800003301";
        login(mobile);
        FormBody order = new FormBody.Builder().add("token", server.user(mobile).token).add("scity", "北京市")
                .add("slat", "39.9087").add("slng", "116.3975").add("elat", "39.9150").add("elng", "116.4040").build();
        int id;
        try (Response r = new OkHttpClient().newCall(new Request.Builder()
                .url("http://127.0.0.1:" + server.port() + "/api/chuxing/AddOrder").post(order).build()).execute()) {
            // The order id is cut from the reply's message field, so a reply containing
            // "message":"42" gives 42; without a match the whole body is left and parseInt throws.
            id = Integer.parseInt(r.body().string().replaceAll(".*\"message\":\"(\\d+)\".*", "$1"));
        }
        // The dispatcher stand-in hands the order to driver 101 (张师傅).
        Store.Order o = server.order(id);
        o.driverId = 101;
        // Status 1 and a driver are set directly on the store, so the order screen has a driver to
        // show.
        o.status = 1;

        open(MainActivity.class);
        until("home screen online", () -> UserManager.getInstance().getStatus() == MIMCConstant.OnlineStatus.ONLINE);
        dispatch = MIMCUser.newInstance(0, "dispatch_3301", null);
        // This account logs in only after the app's user is online, so its commands have someone
        // to reach.
        dispatch.login();
        // The open command is the command name, "&&&&", then the order id.
        command(mobile, "OPEN_USER_ORDER_INFO&&&&" + id);
        until("order screen opened", () -> currentScreen() == ChuxingOrderInfoActivity.class);
        assertEquals(id, app.current().getIntent().getIntExtra("order_id", 0));
        until("driver shown", () -> text("xingming").equals("张师傅"));

        o.driverId = 102;
        command(mobile, "REFRESH_CUR_ORDER_INFO");
        // The refresh must fetch the order again, because only the server's driver changed and the
        // screen shows the new driver's name.
        until("order screen refreshed", () -> text("xingming").equals("李师傅"));
    }
}
