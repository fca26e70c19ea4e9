/*
 * Draws outlined text by running the base text drawing twice per frame with a changed paint and
 * text colour. Changing the text colour normally schedules a redraw, so the drawingOutline flag
 * blocks invalidate for the span of the outline pass. Without that block, each frame would request
 * the next one.
 */
package com.ixlera.imagekeyboard.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that draws its text twice: first stroked in the outline colour, then filled in the
 * text colour. An outline size of 0 draws the plain text.
 */
public class TextViewOutline extends AppCompatTextView {
    /**
     * An ARGB colour int, passed to setTextColor during the stroke pass.
     */
    private int outlineColor;
    /**
     * Zero or negative turns the outline pass off.
     */
    private int outlineSize;
    /**
     * True only during the outline pass in onDraw, where invalidate requests are ignored.
     */
    private boolean drawingOutline;

    public TextViewOutline(Context context) {
        super(context);
    }

    public TextViewOutline(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewOutline(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
        invalidate();
    }

    /**
     * Stroke width in pixels.
     */
    public void setOutlineSize(int outlineSize) {
        this.outlineSize = outlineSize;
        invalidate();
    }

    @Override
    public void invalidate() {
        // Swapping the text colour while drawing must not schedule another draw.
        if (!drawingOutline)
            super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (outlineSize > 0) {
            // The fill colours are saved before setTextColor replaces them, so the full state list
            // can be put back afterwards.
            ColorStateList fill = getTextColors();
            Paint paint = getPaint();
            drawingOutline = true;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(outlineSize);
            // This triggers invalidate, which is ignored because drawingOutline is true.
            setTextColor(outlineColor);
            super.onDraw(canvas);
            // The style must go back to FILL before the second pass; otherwise the text itself
            // would also be drawn as a stroke.
            paint.setStyle(Paint.Style.FILL);
            setTextColor(fill);
            drawingOutline = false;
        }
        // Runs on every frame, drawing the fill on top of any outline so the stroke shows only
        // around the glyph edges.
        super.onDraw(canvas);
    }
}
