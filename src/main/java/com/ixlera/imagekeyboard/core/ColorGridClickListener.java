/*
 * Turns one colour-grid click into a single AxtoryKeyboard call that also carries the adapter and
 * the colour-editing views. Everything is captured once in the constructor, so each click passes
 * the same instances; views inflated later need a new listener. The listener holds no state of its
 * own beyond these references and does no work itself.
 */
package com.ixlera.imagekeyboard.core;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixlera.imagekeyboard.adapters.ColorsAdapter;
import com.ixlera.imagekeyboard.common.TextViewOutline;
import com.ixlera.imagekeyboard.common.VerticalSeekBar;

/**
 * Item-click listener for the colour grid. It holds the keyboard and the seven views the click
 * handler needs, and hands them on with every click.
 */
public final class ColorGridClickListener implements AdapterView.OnItemClickListener {
    /**
     * Receives every click; the listener only forwards to it.
     */
    public final AxtoryKeyboard keyboard;
    /**
     * Passed first to the handler, ahead of the views.
     */
    public final ColorsAdapter colorsAdapter;
    public final GridView colorGrid;
    public final VerticalSeekBar opacity;
    public final AppCompatImageView changeColor;
    public final AppCompatImageView outlineColor;
    public final TextViewOutline preview;
    public final EditText input;

    /**
     * References are stored as given, and none is checked for null here.
     */
    public ColorGridClickListener(AxtoryKeyboard keyboard, ColorsAdapter colorsAdapter, GridView colorGrid, VerticalSeekBar opacity, AppCompatImageView changeColor, AppCompatImageView outlineColor, TextViewOutline preview, EditText input) {
        this.keyboard = keyboard;
        this.colorsAdapter = colorsAdapter;
        this.colorGrid = colorGrid;
        this.opacity = opacity;
        this.changeColor = changeColor;
        this.outlineColor = outlineColor;
        this.preview = preview;
        this.input = input;
    }

    /**
     * Passes the stored views in field order, then the click arguments; the handler's parameter
     * list must keep exactly this order.
     */
    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The grid's own arguments come last, after the captured adapter and views.
        keyboard.onColorGridItemClick(colorsAdapter, colorGrid, opacity, changeColor, outlineColor, preview, input, adapterView, view, position, id);
    }
}
