/*
 * Wraps one color value with a selection flag. getAllColors turns the color_list integer array
 * resource into one unselected model per element, keeping the array's order.
 */
package com.ixlera.imagekeyboard.models;

import android.content.Context;

import com.ixlera.imagekeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class ColorModel {

    /**
     * Holds the value read from the array itself, not a resource id.
     */
    int     color;
    boolean selected;

    public int getColor() {
        return color;
    }

    public ColorModel setColor(int color) {
        this.color = color;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    public ColorModel setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public static List<ColorModel> getAllColors(Context context) {
        List<ColorModel> colors = new ArrayList<>();
        // An empty array yields an empty list.
        for (int color : context.getResources().getIntArray(R.array.color_list)) {
            colors.add(new ColorModel().setColor(color));
        }
        return colors;
    }
}
