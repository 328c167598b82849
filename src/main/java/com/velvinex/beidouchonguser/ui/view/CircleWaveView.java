package com.velvinex.beidouchonguser.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ripple of concentric circles spreading out from a centre and fading as they grow ("waiting for
 * a driver").
 */
public class CircleWaveView extends View {

    /**
     * About 33 frames a second.
     */
    private static final long FRAME_MILLIS = 30;
    /**
     * How far the rings move out each frame, in px.
     */
    private static final int STEP = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int waveColor = Color.BLUE;
    private boolean centerAlign = true;
    private int waveInterval = 100;
    /**
     * Radius of the innermost ring, 0 up to waveInterval; the other rings follow at multiples of
     * waveInterval.
     */
    private int offset = 0;

    public CircleWaveView(Context context) {
        super(context);
    }

    public CircleWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setWaveColor(int color) {
        waveColor = color;
        invalidate();
    }

    /**
     * true: the waves spread from the middle of the view; false: from the middle of its bottom
     * edge.
     */
    public void setCenterAlign(boolean centerAlign) {
        this.centerAlign = centerAlign;
        invalidate();
    }

    /**
     * Distance in px between neighbouring rings.
     */
    public void setWaveInterval(int interval) {
        // Kept at least STEP, so the modulo below never divides by zero. The offset is refitted to
        // the new spacing.
        waveInterval = Math.max(interval, STEP);
        offset %= waveInterval;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        // Bottom-aligned, the centre sits on the bottom edge and only the upper half of each ring
        // shows. The radius is then limited by half the width and the full height.
        float cy = centerAlign ? getHeight() / 2f : getHeight();
        float maxRadius = centerAlign ? Math.min(cx, cy) : Math.min(cx, getHeight());
        // Before layout or at zero size nothing is drawn and no next frame is scheduled. The
        // animation resumes only on a later invalidate.
        if (maxRadius <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        // Example: interval 100, offset 40, maxRadius 250 draws rings at 40, 140 and 240.
        for (int radius = offset; radius <= maxRadius; radius += waveInterval) {
            paint.setColor(waveColor);
            // Alpha falls linearly from 153 at the centre to 0 at maxRadius. Radius 140 of 250
            // gives 255 × 0.44 × 0.6 ≈ 67.
            paint.setAlpha((int) (255 * (1 - radius / maxRadius) * 0.6f));
            canvas.drawCircle(cx, cy, radius, paint);
        }
        // Every ring moves out by STEP. When the offset wraps, a new ring appears at the centre
        // and the outermost one has passed the edge.
        offset = (offset + STEP) % waveInterval;
        // Self-scheduling: each drawn frame asks for the next.
        postInvalidateDelayed(FRAME_MILLIS);
    }
}
