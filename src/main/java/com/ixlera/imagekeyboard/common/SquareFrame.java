/*
 * FrameLayout measured as a square whose side follows the width constraint it is offered.
 */
package com.ixlera.imagekeyboard.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrame extends FrameLayout {

    public SquareFrame(Context context) {
        super(context);
    }

    public SquareFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reusing the width spec for height means a 300px-wide slot yields a 300x300 frame,
        // whatever height the parent allows.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
