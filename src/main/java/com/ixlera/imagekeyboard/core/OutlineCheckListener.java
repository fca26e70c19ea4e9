/*
 * Turns the outline toggle's checked change into one AxtoryKeyboard call, together with the
 * preview, colour grid, outline colour icon, config flipper, its icon and the outline-size bar.
 * The views are fixed at construction, so the handler always works on the same instances, and new
 * views need a new listener.
 */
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
public final class OutlineCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * The receiver of every toggle; nothing is handled here.
     */
    public final AxtoryKeyboard keyboard;
    public final TextViewOutline preview;
    public final GridView colorGrid;
    public final AppCompatImageView outlineColor;
    public final ViewFlipper configFlipper;
    public final AppCompatImageView configIcon;
    /**
     * The outline-size bar; its value is read or changed only by the handler.
     */
    public final VerticalSeekBar outline;

    /**
     * Stores each argument as given, with no null checks.
     */
    public OutlineCheckListener(AxtoryKeyboard keyboard, TextViewOutline preview, GridView colorGrid, AppCompatImageView outlineColor, ViewFlipper configFlipper, AppCompatImageView configIcon, VerticalSeekBar outline) {
        this.keyboard = keyboard;
        this.preview = preview;
        this.colorGrid = colorGrid;
        this.outlineColor = outlineColor;
        this.configFlipper = configFlipper;
        this.configIcon = configIcon;
        this.outline = outline;
    }

    /**
     * Forwards fields one to six in order, then the button and its new checked state; the handler
     * signature must match this order.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The button that fired is passed too, so the handler can tell which toggle changed.
        keyboard.onOutlineCheckedChanged(preview, colorGrid, outlineColor, configFlipper, configIcon, outline, compoundButton, isChecked);
    }
}
