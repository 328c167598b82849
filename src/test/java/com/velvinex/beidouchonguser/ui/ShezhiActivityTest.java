/*
 * Checks ShezhiActivity for a logged-in user. Each row opens its screen with the expected title,
 * and the update check offers a newer version. Clearing history empties the saved addresses, and
 * clearing the cache shows 0KB and deletes the cached files. A 20 KB cache file and two address
 * records are seeded first, so both clears have something to remove.
 */
package com.velvinex.beidouchonguser.ui;

import com.velvinex.beidouchonguser.AppTest;
import com.velvinex.beidouchonguser.model.ChuxingAddressInfo;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Job 24: the settings rows open their screens, check for updates, clear the address history and the cache. */
public class ShezhiActivityTest extends AppTest {

    @Test
    public void rowsOpenTheirScreensAndClearHistoryAndCache() throws Exception {
        login("13800002401");
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pages/page1");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[20 * 1024]);
        // The records are saved in the database named beidouchonguser, which is where the screen's
        // clear must empty them for the later findAll check.
        FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication(), "beidouchonguser", false);
        for (String name : new String[]{"北京站", "西单"}) {
            ChuxingAddressInfo a = new ChuxingAddressInfo();
            a.setName(name);
            a.setCity("北京市");
            db.save(a);
        }
        open(ShezhiActivity.class);
        // The seeded 20 KB file makes the shown cache size non-zero before the clear.
        assertNotEquals("0KB", text("huancundaxiao"));

        Object[][] rows = {{"xiugaimima", EditPassWordActivity.class, "修改密码"}, {"xiugaitouxiang", EditAvatarActivity.class, "修改头像"},
                {"xiugaiziliao", WebviewActivity.class, "我的资料"}, {"falvtiaokuanyuyinsizhengce", WebviewActivity.class, "服务协议"},
                {"yinsizhence", WebviewActivity.class, "隐私政策"}, {"jinjilianxiren", UserContactsActivity.class, "紧急联系人"},
                {"chengcheren", UserPassengerActivity.class, "乘车人"}, {"changyongdizhi", UserAddressActivity.class, "常用地址"}};
        // Each row holds a view id, the expected activity and its title. Every opened screen is
        // finished, and the loop waits for settings before it clicks the next row.
        for (Object[] row : rows) {
            view((String) row[0]).performClick();
            app.waitFor(100);
            assertEquals(row[1], currentScreen());
            assertEquals(row[2], String.valueOf(app.current().getTitle()));
            app.current().finish();
            until("back in settings", () -> currentScreen() == ShezhiActivity.class);
        }

        click("jiancegengxin");
        until("newer version offered", () -> app.screen().contains("发现新版本 1.1.0"));
        // Dismisses the update dialog so the later clicks reach the settings rows.
        app.command("clicktext 以后再说");

        view("qingkongdizhilishi").performClick();
        assertScreen("确定清空乘车地址历史记录？");
        app.command("clicktext 确认");
        assertEquals("清理成功。", toast());
        assertTrue(db.findAll(ChuxingAddressInfo.class).isEmpty());

        view("qinglihuancun").performClick();
        assertEquals("0KB", text("huancundaxiao"));
        // The clear must remove the file itself, not only reset the shown size.
        assertFalse(cached.exists());
    }
}
