// Replacement for DialogV3 (com.kongzue.dialog, not served by any registry here): button listener;
// returning false lets the dialog dismiss itself.
package com.kongzue.dialog.interfaces;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

public interface OnDialogButtonClickListener {
    boolean onClick(BaseDialog baseDialog, View v);
}
