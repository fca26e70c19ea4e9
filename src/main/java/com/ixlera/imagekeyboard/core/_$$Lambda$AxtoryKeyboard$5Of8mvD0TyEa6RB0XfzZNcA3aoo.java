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
public final class _$$Lambda$AxtoryKeyboard$5Of8mvD0TyEa6RB0XfzZNcA3aoo implements AdapterView.OnItemClickListener {
    public final AxtoryKeyboard f$0;
    public final ColorsAdapter f$1;
    public final GridView f$2;
    public final VerticalSeekBar f$3;
    public final AppCompatImageView f$4;
    public final AppCompatImageView f$5;
    public final TextViewOutline f$6;
    public final EditText f$7;

    public _$$Lambda$AxtoryKeyboard$5Of8mvD0TyEa6RB0XfzZNcA3aoo(AxtoryKeyboard axtoryKeyboard, ColorsAdapter colorsAdapter, GridView gridView, VerticalSeekBar verticalSeekBar, AppCompatImageView appCompatImageView, AppCompatImageView appCompatImageView2, TextViewOutline textViewOutline, EditText editText) {
        this.f$0 = axtoryKeyboard;
        this.f$1 = colorsAdapter;
        this.f$2 = gridView;
        this.f$3 = verticalSeekBar;
        this.f$4 = appCompatImageView;
        this.f$5 = appCompatImageView2;
        this.f$6 = textViewOutline;
        this.f$7 = editText;
    }

    /**
     * Passes the stored views in field order, then the click arguments; the handler's parameter
     * list must keep exactly this order.
     */
    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        this.f$0._lambda$onCreateNormalView$0$AxtoryKeyboard(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, adapterView, view, position, id);
    }
}
