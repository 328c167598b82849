package com.velvinex.beidouchonguser.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text with a white outline, readable on any map background (stop labels on the map).
 */
public class StrokeTextView extends TextView {

    private static final int STROKE_COLOR = Color.WHITE;

    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // Before the first layout there is no layout, and the text is drawn without an outline.
        if (layout != null) {
            // The outline is the same layout drawn first with a stroking paint; the normal fill
            // is drawn over it by TextView, which resets the paint colour itself.
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            // 3dp stroke. A stroke is centred on the glyph edge, so about 1.5dp shows outside the
            // fill.
            paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
            paint.setColor(STROKE_COLOR);
            canvas.save();
            // Moves to the text's content origin so the outline lines up with the fill drawn by
            // super.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            layout.draw(canvas);
            canvas.restore();
            // Back to fill with zero width so the normal text is not drawn stroked.
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
        }
        super.onDraw(canvas);
    }
}
