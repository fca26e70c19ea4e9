/*
 * Image view measured with its height constraint in both directions, so it lays out square at
 * whatever height the parent gives.
 */
package com.ixlera.imagekeyboard.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageViewH extends AppCompatImageView {

    public SquareImageViewH(Context context) {
        super(context);
    }

    public SquareImageViewH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageViewH(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the height spec as the width spec means a 120px-tall row gives a 120x120 view,
        // and the parent's width limit is not passed on.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
