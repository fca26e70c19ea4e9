/*
 * Lets a SeekBar show a signed range by shifting the base bar's zero-based position by a stored
 * offset. The shift is applied in two places: setMax stores the span (max - min) and the listener
 * wrapper adds min back on every change. Because setMax reads min when it is called, setMin must
 * come first. With setMin(-200) then setMax(200) the bar spans 400; the other order gives a span
 * of only 200.
 */
package com.ixlera.imagekeyboard.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A SeekBar whose value may run below zero. The bar itself runs from 0 to max - min, so
 * setProgress takes that raw position, and the change listener is told raw + min: with min -200
 * and max 200, position 200 is reported as 0.
 */
public class NegativeSeekBar extends AppCompatSeekBar {
    /**
     * Stays 0 until setMin is called, so without it the bar behaves like a plain SeekBar.
     */
    private int min;

    public NegativeSeekBar(Context context) {
        super(context);
    }

    public NegativeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NegativeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public synchronized void setMin(int min) {
        // Only the offset is recorded; the base bar's own minimum is never changed, so its raw
        // positions still start at 0.
        this.min = min;
    }

    @Override
    public synchronized void setMax(int max) {
        // The base bar's max becomes the span. For example, with min -50, setMax(50) gives a raw
        // range of 0..100.
        super.setMax(max - min);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reads min at callback time, so a later setMin also changes the values that this
                // listener reports.
                listener.onProgressChanged(seekBar, progress + min, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(seekBar);
            }
        });
    }
}
