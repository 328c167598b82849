/*
 * While the text is empty, draws a light-grey rounded bar whose transparency pulses, and schedules
 * a redraw every 50 ms. Once text is set, normal TextView drawing takes over and no further
 * redraws are scheduled.
 */
package com.velvinex.beidouchonguser.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows a pulsing grey placeholder bar until it has text.
 */
public class LoaderTextView extends TextView {

    /**
     * Length in ms of one dim-to-bright-to-dim cycle.
     */
    private static final long PULSE_MILLIS = 1000;

    private final Paint placeholderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LoaderTextView(Context context) {
        super(context);
    }

    public LoaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoaderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!TextUtils.isEmpty(getText())) {
            super.onDraw(canvas);
            return;
        }
        // Alpha goes 60 -> 160 -> 60 over each pulse, computed from the clock so redraws stay in
        // step however often they come.
        long phase = System.currentTimeMillis() % PULSE_MILLIS;
        // t rises from 0 to 1 over the first half and falls back in the second. For example, phase
        // 250 gives t 0.5 and alpha 110, and phase 500 gives t 1 and alpha 160.
        float t = phase < PULSE_MILLIS / 2 ? phase / (PULSE_MILLIS / 2f) : (PULSE_MILLIS - phase) / (PULSE_MILLIS / 2f);
        placeholderPaint.setColor(Color.LTGRAY);
        placeholderPaint.setAlpha((int) (60 + 100 * t));
        // The 4 dp corner radius is converted to pixels.
        float radius = 4 * getResources().getDisplayMetrics().density;
        canvas.drawRoundRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom(), radius, radius, placeholderPaint);
        // Keeps the pulse moving; this is reached only while the text is empty.
        postInvalidateDelayed(50);
    }
}
