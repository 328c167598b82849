// Replacement for DialogV3 (com.kongzue.dialog, not served by any registry here): common base; each
// dialog of this package wraps one android.app.Dialog.
package com.kongzue.dialog.util;

import android.app.Dialog;

public abstract class BaseDialog {

    public enum ALIGN { DEFAULT, TOP, BOTTOM }

    protected Dialog dialog;

    public void doDismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
