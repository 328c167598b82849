// Replacement for SwipeRecyclerView 1.1.x (com.yanzhenjie.recyclerview.swipe, not served by any
// registry here): the row container: left menu buttons, the adapter's row view, right menu buttons
// side by side (the buttons stay visible; no swipe gesture is needed to reach them).
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SwipeMenuLayout extends FrameLayout {

    final LinearLayout row;

    public SwipeMenuLayout(Context context) {
        super(context);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    void addContent(View content) {
        if (content.getParent() instanceof ViewGroup) ((ViewGroup) content.getParent()).removeView(content);
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        int h = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
        row.addView(content, new LinearLayout.LayoutParams(0, h, 1f));
    }
}
