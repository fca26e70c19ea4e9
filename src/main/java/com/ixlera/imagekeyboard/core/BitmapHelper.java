/*
 * Renders a line of text into a bitmap sized tightly around it, using a chosen font and color, and
 * writes bitmaps to a file as PNG.
 */
package com.ixlera.imagekeyboard.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixlera.imagekeyboard.models.ColorModel;
import com.ixlera.imagekeyboard.models.FontModel;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapHelper {
    public static Bitmap textAsBitmap(Context context, FontModel font, ColorModel colorModel, String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(font.getTypeface(context));
        // The size is fixed at 200px, so the bitmap's scale does not depend on screen density.
        paint.setTextSize(200f);
        paint.setColor(colorModel.getColor());
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent(); // ascent() is negative
        // Empty text measures 0 wide, and createBitmap rejects a zero width, so it gets one
        // transparent pixel.
        int width = Math.max(1, (int) paint.measureText(text));
        // Height spans the ascent above the baseline plus the descent below it, so glyph tails fit
        // inside the bitmap.
        int height = (int) (baseline + paint.descent());
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        // Drawing at x 0 with left alignment starts the text at the bitmap's left edge.
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

    public static File saveBMP(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no visible effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            // Any open, write or flush failure yields null instead of the file, so callers must
            // check the result.
            return null;
        }
        return file;
    }
}
