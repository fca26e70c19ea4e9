/*
 * Drives the font list screen and the font viewer through Robolectric. picked() fakes the document
 * picker's result by registering content URIs whose streams carry a bundled font's bytes. The
 * tests cover how toggles, added fonts and long-press deletion end up in FontHelper's stored list,
 * how a font file that cannot load is removed, and how the viewer shows a font's characters or
 * closes without one.
 */
package com.ixlera.imagekeyboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;

import com.ixlera.imagekeyboard.R;
import com.ixlera.imagekeyboard.adapters.CharAdapter;
import com.ixlera.imagekeyboard.core.FontHelper;
import com.ixlera.imagekeyboard.models.FontModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FontsActivityTest {

    /** The document picker's answer: font files served under content Uris. */
    private static Intent picked(Activity activity, String... names) throws Exception {
        // Every picked name gets the bytes of a bundled font, so the copies load as a real
        // typeface.
        byte[] font;
        try (InputStream in = activity.getAssets().open("fonts/Vazir.ttf")) {
            font = in.readAllBytes();
        }
        Intent data = new Intent();
        for (String name : names) {
            Uri uri = Uri.parse("content://com.example.documents/" + name);
            // Robolectric's content resolver returns this stream when the activity opens the URI.
            // A ByteArrayInputStream can be read through only once.
            shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(font));
            // The first name creates the clip data, and later names are added to it as items.
            if (data.getClipData() == null)
                data.setClipData(ClipData.newRawUri(name, uri));
            else
                data.getClipData().addItem(new ClipData.Item(uri));
        }
        // Only a single pick also sets getData, so the activity must read clip data to receive
        // several files.
        if (names.length == 1)
            data.setData(data.getClipData().getItemAt(0).getUri());
        return data;
    }

    @Test
    public void togglesAreSavedOnBackAndPickedFontsAreAdded() throws Exception {
        ActivityController<FontsActivity> controller = Robolectric.buildActivity(FontsActivity.class).setup();
        FontsActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.lstFonts);
        // 38 bundled fonts are listed before anything is added.
        assertEquals(38, list.getAdapter().getCount());
        // Clicking row 1 toggles that font; the change is checked only after back is pressed.
        list.performItemClick(null, 1, 1);

        activity.findViewById(R.id.add_font).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        // Picking must allow several files at once.
        assertTrue(request.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // One result with one file and one with two: 38 + 3 = 41 rows.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, picked(activity, "one.ttf"));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, picked(activity, "two.ttf", "three.ttf"));
        assertEquals(41, list.getAdapter().getCount());

        // Back is what saves the toggles; FontHelper is read only afterwards.
        activity.onBackPressed();
        List<FontModel> fonts = FontHelper.getFonts(activity);
        assertEquals(41, fonts.size());
        // Only the clicked font is switched off, and row 0 is still enabled.
        assertFalse(fonts.get(1).isEnabled());
        assertTrue(fonts.get(0).isEnabled());
        // Added fonts are appended after the bundled ones, at indices 38 to 40. Each must be a
        // local copy that is not empty on disk.
        for (FontModel custom : fonts.subList(38, 41)) {
            assertTrue(custom.isLocal());
            assertTrue(new File(custom.getPath()).length() > 0);
        }
    }

    @Test
    public void longPressDeletesACustomFontOnly() throws Exception {
        FontsActivity activity = Robolectric.buildActivity(FontsActivity.class).setup().get();
        activity.findViewById(R.id.add_font).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked(activity, "one.ttf"));
        ListView list = activity.findViewById(R.id.lstFonts);
        assertEquals(39, FontHelper.getFonts(activity).size());

        // A long press on a bundled font (index 0) removes nothing. The one on the added font
        // (index 38) deletes it, which brings both counts back to 38.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 38, 38);
        assertEquals(38, list.getAdapter().getCount());
        assertEquals(38, FontHelper.getFonts(activity).size());
        // The last remaining font is a bundled one, so the added font was the one removed.
        assertFalse(FontHelper.getFonts(activity).get(37).isLocal());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFontThatFailsToLoadIsTakenOut() {
        FontsActivity activity = Robolectric.buildActivity(FontsActivity.class).setup().get();
        // The path points to a file that does not exist, so loading it must fail.
        FontModel broken = new FontModel().setName("broken").setLocal(true).setPath("/missing/font.ttf");
        FontHelper.addCustomFont(activity, broken);
        // A separate model with the same fields is used, so the fallback and the removal from
        // storage do not depend on the stored instance.
        assertEquals(Typeface.DEFAULT, new FontModel().setName("broken").setLocal(true).setPath("/missing/font.ttf").getTypeface(activity));
        // Back to 38: the font that failed to load has been removed from storage.
        assertEquals(38, FontHelper.getFonts(activity).size());
    }

    @Test
    public void viewerShowsTheCharactersInTheFontAndClosesWithoutOne() {
        FontsActivity fonts = Robolectric.buildActivity(FontsActivity.class).setup().get();
        ListView list = fonts.findViewById(R.id.lstFonts);
        // Tapping the preview in the first row opens the viewer for that font.
        list.getChildAt(0).findViewById(R.id.font_preview).performClick();
        Intent intent = shadowOf(fonts).getNextStartedActivity();
        assertEquals(FontViewerActivity.class.getName(), intent.getComponent().getClassName());

        FontViewerActivity viewer = Robolectric.buildActivity(FontViewerActivity.class, intent).setup().get();
        GridView grid = viewer.findViewById(R.id.dgvFontViewer);
        // The grid starts with the character shown, lists more than 100 in all, and draws them in
        // the font's own typeface.
        assertEquals("۱", grid.getAdapter().getItem(0));
        assertTrue(grid.getAdapter().getCount() > 100);
        assertNotSame(Typeface.DEFAULT, ((CharAdapter) grid.getAdapter()).getTf());
        assertFalse(viewer.isFinishing());

        // Started without the font extras, the viewer finishes right away.
        assertTrue(Robolectric.buildActivity(FontViewerActivity.class).setup().get().isFinishing());
    }
}
