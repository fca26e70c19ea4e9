/*
 * Makes a standard horizontal SeekBar stand upright by swapping width and height in measuring and
 * sizing, then rotating the canvas when drawing. The base class therefore lays out and draws a
 * horizontal track as long as the view is tall. Touches are mapped to progress directly from the Y
 * coordinate, bypassing the base class's horizontal touch handling.
 */
package com.ixlera.imagekeyboard.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A SeekBar turned upright: drawn rotated by -90 degrees, with the bottom as 0 and the top as max.
 */
public class VerticalSeekBar extends AppCompatSeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapped so the base class sizes its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base class measures as if it were horizontal, and the result is then swapped back so
        // the view comes out tall and narrow.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotate then translate: a point at track position x ends up at height - x, so x = 0 is
        // drawn at the bottom and the track's end at the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Progress outside 0..max is clamped by the base class, so out-of-bounds touches pin to an
        // end.
        super.setProgress(progress);
        // Moves the thumb to the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Skips touches while disabled, and keeps the division below from using a zero height.
        if (!isEnabled() || getHeight() == 0)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A touch at the top gives max and one at the bottom gives 0. For example, with
                // max 100 and height 400, y = 100 gives 100 - 25 = 75.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view, even for actions that
        // are not handled.
        return true;
    }
}
