// Replacement for DialogV3 (com.kongzue.dialog, not served by any registry here): the loading
// dialog; showing again on the same activity while it is up reuses it (new text).
package com.kongzue.dialog.v3;

import android.support.v7.app.AppCompatActivity;

public class WaitDialog extends TipDialog {

    private WaitDialog(AppCompatActivity activity, CharSequence message) {
        super(activity, message, null);
    }

    public static WaitDialog show(AppCompatActivity context, String message) {
        if (current instanceof WaitDialog) {
            WaitDialog wait = (WaitDialog) current;
            if (wait.activity == context && wait.dialog.isShowing()) {
                wait.messageView.setText(message);
                return wait;
            }
        }
        dismiss();
        WaitDialog wait = new WaitDialog(context, message);
        current = wait;
        return wait;
    }
}
