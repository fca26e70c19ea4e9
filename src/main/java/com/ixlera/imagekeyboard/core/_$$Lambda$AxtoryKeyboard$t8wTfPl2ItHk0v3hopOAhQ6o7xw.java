package com.ixlera.imagekeyboard.core;

import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixlera.imagekeyboard.common.TextViewOutline;
import com.ixlera.imagekeyboard.common.VerticalSeekBar;

/**
 * Checked-change listener that keeps the keyboard and six views, so the toggle handler can update
 * all of them together.
 */
public final class _$$Lambda$AxtoryKeyboard$t8wTfPl2ItHk0v3hopOAhQ6o7xw implements CompoundButton.OnCheckedChangeListener {
    public final AxtoryKeyboard f$0;
    public final TextViewOutline f$1;
    public final GridView f$2;
    public final AppCompatImageView f$3;
    public final ViewFlipper f$4;
    public final AppCompatImageView f$5;
    public final VerticalSeekBar f$6;

    public _$$Lambda$AxtoryKeyboard$t8wTfPl2ItHk0v3hopOAhQ6o7xw(AxtoryKeyboard axtoryKeyboard, TextViewOutline textViewOutline, GridView gridView, AppCompatImageView appCompatImageView, ViewFlipper viewFlipper, AppCompatImageView appCompatImageView2, VerticalSeekBar verticalSeekBar) {
        this.f$0 = axtoryKeyboard;
        this.f$1 = textViewOutline;
        this.f$2 = gridView;
        this.f$3 = appCompatImageView;
        this.f$4 = viewFlipper;
        this.f$5 = appCompatImageView2;
        this.f$6 = verticalSeekBar;
    }

    /**
     * Forwards fields one to six in order, then the button and its new checked state; the handler
     * signature must match this order.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.f$0._lambda$onCreateNormalView$4$AxtoryKeyboard(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, compoundButton, isChecked);
    }
}
