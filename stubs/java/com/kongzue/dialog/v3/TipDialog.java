// Replacement for DialogV3 (com.kongzue.dialog, not served by any registry here): a small Dialog
// with a text (and a spinner for WaitDialog); one current wait/tip dialog at a time, closed by the
// static dismiss(). Tips close themselves after 1.5 s.
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kongzue.dialog.util.BaseDialog;

public class TipDialog extends BaseDialog {

    public enum TYPE { WARNING, SUCCESS, ERROR, OTHER }

    protected static TipDialog current;

    protected final AppCompatActivity activity;
    protected final TextView messageView;

    TipDialog(AppCompatActivity activity, CharSequence message, TYPE type) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(48, 48, 48, 48);
        if (type == null) box.addView(new ProgressBar(activity));
        messageView = new TextView(activity);
        messageView.setText(message);
        if (type != null) {
            messageView.setCompoundDrawablesWithIntrinsicBounds(0, type == TYPE.SUCCESS || type == TYPE.OTHER
                    ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert, 0, 0);
        }
        box.addView(messageView);
        dialog.setContentView(box);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static TipDialog show(AppCompatActivity context, CharSequence message, TYPE type) {
        dismiss();
        TipDialog tip = new TipDialog(context, message, type);
        current = tip;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (current == tip) current = null;
            tip.doDismiss();
        }, 1500);
        return tip;
    }

    /** Closes the current wait/tip dialog; nothing happens when none is showing. */
    public static void dismiss() {
        TipDialog last = current;
        current = null;
        if (last == null) return;
        try {
            last.doDismiss();
        } catch (RuntimeException windowGone) {
            // Shown under an application instance that no longer exists (e.g. an earlier
            // Robolectric test): its window is gone, nothing is left to close.
        }
    }

    public TipDialog setCancelable(boolean enable) {
        dialog.setCancelable(enable);
        dialog.setCanceledOnTouchOutside(enable);
        return this;
    }
}
