/*
 * Checks PreferencesManager on a fresh install: no user id, empty token, city 中国, empty version
 * and last user name, and the agreement flag false. It then checks that a login's user id and
 * token survive restartProcess, read back through the application.
 */
package com.velvinex.beidouchonguser.utils;

import android.content.Context;

import com.velvinex.beidouchonguser.AppTest;
import com.velvinex.beidouchonguser.BeidouchonguserApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PreferencesManagerTest extends AppTest {

    @Test
    public void aFreshInstallIsAGuestAndALoginIsReadBackAfterARestart() {
        Context context = RuntimeEnvironment.getApplication();
        PreferencesManager prefs = PreferencesManager.getInstance(context);
        assertEquals(0, prefs.getLoginUserid());
        assertEquals("", BeidouchonguserApplication.getUserInfo().getToken());
        assertEquals("中国", prefs.getCity());
        assertEquals("", prefs.getVersionName());
        assertEquals("", prefs.getLastLoginUserName());
        assertFalse(prefs.getShowXieyi());

        login("13800004601");
        Store.User user = server.user("13800004601");
        assertEquals(user.userid, prefs.getLoginUserid());
        // the process ends: the singleton and the cached user are gone, the preference file stays
        restartProcess();
        // Read through the application, not the old prefs instance, which belonged to the ended
        // process.
        assertEquals(user.userid, BeidouchonguserApplication.getInstance().getUserid());
        assertEquals(user.token, BeidouchonguserApplication.getUserInfo().getToken());
    }
}
