/*
 * Runs UserPassengerActivityTest's list, add, pick, delete and return steps on
 * UserAddressActivity. It logs in with its own number, because the inherited test expects an empty
 * list at the start.
 */
package com.velvinex.beidouchonguser.ui;

import android.app.Activity;

/** Job 27 on the frequent addresses screen. */
public class UserAddressActivityTest extends UserPassengerActivityTest {

    @Override
    protected Class<? extends Activity> screen() {
        return UserAddressActivity.class;
    }

    @Override
    protected String mobile() {
        return "13800002703";
    }
}
