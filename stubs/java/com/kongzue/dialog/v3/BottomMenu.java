// Replacement for DialogV3 (com.kongzue.dialog, not served by any registry here): a Dialog at the
// bottom listing the menu texts as TextViews (optional title, cancel row); tapping an item reports
// (text, index) and dismisses.
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;

public class BottomMenu extends BaseDialog {

    private TextView titleView;
    private TextView cancelView;

    private static TextView row(AppCompatActivity context, CharSequence text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(24, 36, 24, 36);
        return tv;
    }

    public static BottomMenu show(AppCompatActivity context, String[] menuTexts, OnMenuItemClickListener listener) {
        BottomMenu m = new BottomMenu();
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        m.titleView = row(context, "");
        m.titleView.setVisibility(View.GONE);
        box.addView(m.titleView);
        LinearLayout items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < menuTexts.length; i++) {
            final int index = i;
            TextView item = row(context, menuTexts[i]);
            item.setOnClickListener(v -> {
                if (listener != null) listener.onClick(menuTexts[index], index);
                m.doDismiss();
            });
            items.addView(item);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(items);
        box.addView(scroll);
        m.cancelView = row(context, "取消");
        m.cancelView.setOnClickListener(v -> m.doDismiss());
        box.addView(m.cancelView);
        d.setContentView(box);
        d.getWindow().setGravity(Gravity.BOTTOM);
        m.dialog = d;
        d.show();
        return m;
    }

    public BottomMenu setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public BottomMenu setCancelButtonText(CharSequence text) {
        cancelView.setText(text);
        return this;
    }
}
