/*
 * Checks the helpers behind the keyboard under Robolectric, using the application context:
 * rendering text to a bitmap and saving it as PNG, the gallery adapter's filter, bookmark storage
 * in preferences, the font list and its fallback, crop sizes from SettingsModel and extension
 * picking in UrlUtils. The bookmark and font tests write the preference fields directly, so they
 * can set up exact stored JSON before reading it back.
 */
package com.ixlera.imagekeyboard.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Size;

import com.ixlera.imagekeyboard.TestSupport;
import com.ixlera.imagekeyboard.adapters.GalleryAdapter;
import com.ixlera.imagekeyboard.common.PreferencesHelper;
import com.ixlera.imagekeyboard.common.UrlUtils;
import com.ixlera.imagekeyboard.models.ColorModel;
import com.ixlera.imagekeyboard.models.PhotoModel;
import com.ixlera.imagekeyboard.models.SettingsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textAsBitmapSavesThePngOfTheText() {
        Bitmap bitmap = BitmapHelper.textAsBitmap(context, FontHelper.getFonts(context).get(0), new ColorModel().setColor(Color.RED), "سلام");
        // Rendering the empty string must give the same height as the non-empty text, so the
        // bitmap height does not depend on the text.
        assertEquals(bitmap.getHeight(), BitmapHelper.textAsBitmap(context, FontHelper.getFonts(context).get(0), new ColorModel().setColor(Color.RED), "").getHeight());
        assertTrue(bitmap.getWidth() > 100);
        // Scans the middle row for at least one pixel of exactly the requested red, showing that
        // the ColorModel reached the drawing.
        boolean red = false;
        for (int x = 0; x < bitmap.getWidth(); x++)
            red |= bitmap.getPixel(x, bitmap.getHeight() / 2) == Color.RED;
        assertTrue(red);
        // Round trip: the file that saveBMP returns is decoded again and must keep the bitmap's
        // width and height.
        File file = BitmapHelper.saveBMP(bitmap, new File(context.getCacheDir(), "text.png"));
        Bitmap read = BitmapFactory.decodeFile(file.getPath());
        assertEquals(bitmap.getWidth(), read.getWidth());
        assertEquals(bitmap.getHeight(), read.getHeight());
    }

    @Test
    public void galleryFilterNarrowsThenWidensFromTheWholeList() throws Exception {
        GalleryAdapter adapter = new GalleryAdapter(new ArrayList<>(List.of(new PhotoModel().setFull("/sdcard/DCIM/a.png"), new PhotoModel().setFull("/sdcard/Pictures/b.png"))));
        // The filter runs asynchronously, hence the idleUntil waits. "dcim" matching
        // "/sdcard/DCIM/a.png" means matching ignores case, and the empty filter bringing back
        // both items means each filter starts again from the full list.
        adapter.getFilter().filter("dcim");
        TestSupport.idleUntil(() -> adapter.getItemCount() == 1);
        adapter.getFilter().filter("");
        TestSupport.idleUntil(() -> adapter.getItemCount() == 2);
    }

    @Test
    public void bookmarksToggleAndRemoveTheFirstMatchOnly() {
        // The photo is saved with isSelected true, yet the stored copy reads back unselected, and
        // existPhoto finds it from the URI alone.
        PhotoModel photo = new PhotoModel().setUri("http://host/a.png").setSelected(true);
        assertTrue(DbHelper.savePhoto(context, photo));
        assertFalse(DbHelper.getSavedPhotos(context).get(0).isSelected());
        assertTrue(DbHelper.existPhoto(context, new PhotoModel().setUri("http://host/a.png")));
        // A second savePhoto with the same URI returns false and removes the bookmark, as the
        // following existPhoto check shows.
        assertFalse(DbHelper.savePhoto(context, photo));
        assertFalse(DbHelper.existPhoto(context, photo));

        // The stored list holds a.png twice; removing it drops only the first match, which leaves
        // b.png first and a.png still present.
        PreferencesHelper.putStringValue(context, PreferencesHelper.BOOKMARKS_FIELD,
                "[{\"thumb\":\"http://host/a.png\"},{\"thumb\":\"http://host/b.png\"},{\"thumb\":\"http://host/a.png\"}]");
        assertTrue(DbHelper.removeSavedPhoto(context, photo));
        assertEquals(2, DbHelper.getSavedPhotos(context).size());
        assertEquals("http://host/b.png", DbHelper.getSavedPhotos(context).get(0).getUri());
        assertTrue(DbHelper.existPhoto(context, photo));
        // Removing a URI that is not stored returns false.
        assertFalse(DbHelper.removeSavedPhoto(context, new PhotoModel().setUri("http://host/c.png")));
    }

    @Test
    public void fontsFallBackToTheBuiltInsWhenTheStoredListIsEmpty() {
        // An empty stored list makes getFonts fall back to the 38 built-in fonts; once updateFonts
        // stores the first two, exactly those two come back.
        PreferencesHelper.putStringValue(context, PreferencesHelper.FONTS_FIELD, "[]");
        assertEquals(38, FontHelper.getFonts(context).size());
        FontHelper.updateFonts(context, FontHelper.getFonts(context).subList(0, 2));
        assertEquals(2, FontHelper.getFonts(context).size());
    }

    @Test
    public void cropGivesTheSavedSize() {
        SettingsModel settings = new SettingsModel();
        // The default size is 1080x1920. Crop "H,4:5" keeps the width at 1080 and derives the
        // height as 1080 * 5 / 4 = 1350, and "H,1:1" gives 1080 x 1080.
        assertEquals(new Size(1080, 1920), settings.getSize());
        assertEquals(new Size(1080, 1350), settings.setCrop("H,4:5").getSize());
        assertEquals(new Size(1080, 1080), settings.setCrop("H,1:1").getSize());
    }

    @Test
    public void fileExtensionIsWhatFollowsTheLastDot() {
        // The extension is the text after the last dot, so the dot in the folder "a.b" is not
        // used. Input with no dot comes back unchanged, and null gives "".
        assertEquals("gif", UrlUtils.pickFileExt("http://host/files/a.b/anim.gif"));
        assertEquals("http://host/noext", UrlUtils.pickFileExt("http://host/noext"));
        assertEquals("", UrlUtils.pickFileExt(null));
    }
}
