/*
 * Draws a centred horizontal row of round dots. initPageIndex builds one dot per page, and
 * changePageIndex recolours them so the dot at the given position is green and the others are
 * grey. changePageIndex acts only on dots already built, so it does nothing before initPageIndex
 * has run.
 */
package com.velvinex.beidouchonguser.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Page indicator: one dot per page, the current page's dot highlighted.
 */
public class NavigaterPageIndex extends LinearLayout {

    private static final int COLOR_SELECTED = Color.parseColor("#00a827");
    private static final int COLOR_NORMAL = Color.parseColor("#cccccc");

    public NavigaterPageIndex(Context context) {
        super(context);
        init();
    }

    public NavigaterPageIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NavigaterPageIndex(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Rebuilds the dots for count pages, with the first page current.
     */
    public void initPageIndex(int count) {
        // Clears the old dots, so calling this again for a new page count does not add to them.
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        // Sizes in dp converted to pixels; at density 2 each dot is 16 px wide, with 8 px on each
        // side.
        int size = (int) (8 * density);
        int margin = (int) (4 * density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            // Each dot gets its own drawable, so recolouring one does not change the others.
            dot.setBackground(drawable);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            addView(dot, params);
        }
        changePageIndex(0);
    }

    public void changePageIndex(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds because initPageIndex gives every dot a GradientDrawable. A position
            // outside 0 to count - 1 leaves all dots grey.
            GradientDrawable drawable = (GradientDrawable) getChildAt(i).getBackground();
            drawable.setColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
            getChildAt(i).setSelected(i == position);
        }
    }
}
