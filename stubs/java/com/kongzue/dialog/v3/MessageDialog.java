// Replacement for DialogV3 (com.kongzue.dialog, not served by any registry here): an AlertDialog
// with title, message, OK and optional cancel button; the OK listener returning false dismisses.
package com.kongzue.dialog.v3;

import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

public class MessageDialog extends BaseDialog {

    private OnDialogButtonClickListener okListener;

    public static MessageDialog show(AppCompatActivity context, CharSequence title, CharSequence message, CharSequence okButton) {
        return show(context, title, message, okButton, null);
    }

    public static MessageDialog show(AppCompatActivity context, CharSequence title, CharSequence message,
                                     CharSequence okButton, CharSequence cancelButton) {
        MessageDialog m = new MessageDialog();
        AlertDialog.Builder b = new AlertDialog.Builder(context)
                .setTitle(title).setMessage(message).setPositiveButton(okButton, null);
        if (cancelButton != null) b.setNegativeButton(cancelButton, null);
        AlertDialog alert = b.create();
        m.dialog = alert;
        alert.show();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (m.okListener == null || !m.okListener.onClick(m, v)) m.doDismiss();
        });
        return m;
    }

    public MessageDialog setOnOkButtonClickListener(OnDialogButtonClickListener listener) {
        okListener = listener;
        return this;
    }
}
