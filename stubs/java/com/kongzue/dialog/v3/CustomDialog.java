// Replacement for DialogV3 (com.kongzue.dialog, not served by any registry here): a Dialog showing
// an inflated layout, handed to OnBindView before it shows; setters act on the showing dialog.
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnShowListener;
import com.kongzue.dialog.util.BaseDialog;

public class CustomDialog extends BaseDialog {

    public interface OnBindView {
        void onBind(CustomDialog dialog, View v);
    }

    public static CustomDialog show(AppCompatActivity context, int layoutResId, OnBindView onBindView) {
        CustomDialog c = new CustomDialog();
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(context).inflate(layoutResId, null);
        c.dialog = d;
        if (onBindView != null) onBindView.onBind(c, root);
        d.setContentView(root);
        d.show();
        return c;
    }

    public CustomDialog setFullScreen(boolean fullScreen) {
        if (fullScreen) dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return this;
    }

    public CustomDialog setCancelable(boolean enable) {
        dialog.setCancelable(enable);
        dialog.setCanceledOnTouchOutside(enable);
        return this;
    }

    public CustomDialog setAlign(ALIGN align) {
        dialog.getWindow().setGravity(align == ALIGN.TOP ? Gravity.TOP : align == ALIGN.BOTTOM ? Gravity.BOTTOM : Gravity.CENTER);
        return this;
    }

    public CustomDialog setOnDismissListener(OnDismissListener listener) {
        dialog.setOnDismissListener(d -> listener.onDismiss());
        return this;
    }

    public CustomDialog setOnShowListener(OnShowListener listener) {
        if (dialog.isShowing()) listener.onShow(this);
        else dialog.setOnShowListener(d -> listener.onShow(this));
        return this;
    }
}
