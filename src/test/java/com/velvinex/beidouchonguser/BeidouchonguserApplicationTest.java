/*
 * Checks the update offer in two ways. A cold start reaches MainActivity, which shows the server's
 * newer version in a dialog whose update button starts a VIEW intent for the download URL. On the
 * settings screen, the check button answers with a toast or with that dialog, depending on the
 * version code the test sets on the package manager's package info.
 */
package com.velvinex.beidouchonguser;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.velvinex.beidouchonguser.ui.ShezhiActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Check for update: the Application answers AppUpdateUtils from the server's getversion. */
public class BeidouchonguserApplicationTest extends AppTest {

    /**
     * The dialog as screen() prints it, one line each for the title, the notes and the two
     * buttons, indented under the dialog marker.
     */
    private static final String OFFER = "[dialog]\n    发现新版本 1.1.0\n    1. 新增公交实时到站 2. 优化叫车体验\n    以后再说\n    立即更新\n";

    /**
     * Sets both the int and the long version code, so the installed version reads the same
     * whichever one the app compares.
     */
    private void installedVersion(int code) {
        Application context = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        info.versionCode = code;
        info.setLongVersionCode(code);
    }

    @Test
    public void theHomeScreenOffersTheNewerVersionAndUpdateOpensItsDownload() {
        app.start(39.908700, 116.397500);
        // 4.5 s of app time and real time lets the getversion answer arrive and its dialog show.
        app.waitFor(4500);
        assertScreen("== MainActivity");
        assertScreen(OFFER);
        app.command("clicktext 立即更新");
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1:" + server.port() + "/download/beidouchonguser-1.1.0.apk", download.getDataString());
    }

    @Test
    public void settingsTellsTheLatestIsInstalledOrOffersTheNewer() {
        // The test expects code 2 to count as up to date and code 1 as older than the server's
        // version.
        installedVersion(2);
        open(ShezhiActivity.class);
        click("jiancegengxin");
        String screen = app.screen();
        assertTrue(screen, screen.contains("[toast] 已经是最新版了") && !screen.contains("[dialog]"));

        installedVersion(1);
        click("jiancegengxin");
        screen = app.screen();
        assertTrue(screen, screen.contains(OFFER) && !screen.contains("[toast]"));
    }
}
