/*
 * Checks a cold launch at a fixed coordinate. The splash shows first. After 4 seconds MainActivity
 * has replaced it as the only activity, showing the pick-up address for that point, the call
 * button and the guest prompt.
 */
package com.velvinex.beidouchonguser.ui;

import com.velvinex.beidouchonguser.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SplashAcitvityTest extends AppTest {

    @Test
    public void launcherCountsDownThenOpensMainWithTheStartAddress() {
        app.start(39.908700, 116.397500);
        assertEquals(SplashAcitvity.class, currentScreen());
        app.waitFor(4000);
        assertEquals(MainActivity.class, currentScreen());
        assertEquals(1, app.stack.size());
        assertScreen("fromaddress: 东华门街道天安门");
        assertScreen("jiaoche_btn: 叫车");
        assertScreen("username: 请登录");
    }
}
