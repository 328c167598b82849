// Replacement for DialogV3 (com.kongzue.dialog, not served by any registry here): dismiss callback.
package com.kongzue.dialog.interfaces;

public interface OnDismissListener {
    void onDismiss();
}
