// Replacement for DialogV3 (com.kongzue.dialog, not served by any registry here): show callback.
package com.kongzue.dialog.interfaces;

import com.kongzue.dialog.util.BaseDialog;

public interface OnShowListener {
    void onShow(BaseDialog dialog);
}
