// Replacement for SwipeRecyclerView 1.1.x (com.yanzhenjie.recyclerview.swipe, not served by any
// registry here): one menu button (background resource, text, text colour, size in px).
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stores a button's background, text, colour and size (wrap content unless set) and builds from
 * them a centred TextView, skipping a zero background.
 */
public class SwipeMenuItem {

    private final Context context;
    private int backgroundRes;
    private String text;
    private int textColor = 0xFF000000;
    private int width = -2;
    private int height = -2;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public SwipeMenuItem setBackground(int resId) {
        backgroundRes = resId;
        return this;
    }

    public SwipeMenuItem setText(String text) {
        this.text = text;
        return this;
    }

    public SwipeMenuItem setTextColor(int color) {
        textColor = color;
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
    }

    public SwipeMenuItem setHeight(int height) {
        this.height = height;
        return this;
    }

    TextView createView() {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(textColor);
        tv.setGravity(Gravity.CENTER);
        if (backgroundRes != 0) tv.setBackgroundResource(backgroundRes);
        tv.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        return tv;
    }
}
