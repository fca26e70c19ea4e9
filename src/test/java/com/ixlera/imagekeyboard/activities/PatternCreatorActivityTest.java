/*
 * Exercises the screen that builds a tiled pattern from a picture, using native graphics so that
 * bitmap sizes and pixels can be read back. Pictures arrive through activity results from a file,
 * the system chooser or the image search, and are loaded off the main thread. The tests poll with
 * TestSupport.idleUntil until the board's background bitmap changes. The adjust sheet, a fragment
 * tagged "adjust", then scales, lightens, repeats, mirrors, rotates and crops that bitmap, and
 * each change is checked on the board views. Saving waits for the storage permission result and
 * writes a PNG into the public pictures folder.
 */
package com.ixlera.imagekeyboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixlera.imagekeyboard.R;
import com.ixlera.imagekeyboard.TestSupport;
import com.ixlera.imagekeyboard.core.BitmapHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatternCreatorActivityTest {

    /**
     * Fires a menu item on a Toolbar and drains the main looper, so any work the item queued has
     * run before the caller asserts.
     */
    private static void menu(View toolbar, int item) {
        ((Toolbar) toolbar).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The board shows the pattern as its background BitmapDrawable, and the cast fails on any
     * other background; this is why loads are awaited with an instanceof check first.
     */
    private static Bitmap tile(ImageView board) {
        return ((BitmapDrawable) board.getBackground()).getBitmap();
    }

    @Test
    public void loadsAdjustsAndSavesAPattern() throws Exception {
        PatternCreatorActivity activity = Robolectric.buildActivity(PatternCreatorActivity.class).setup().get();
        View toolbar = activity.findViewById(R.id.toolbar);
        // With no picture loaded yet, save asks for no storage permission.
        menu(toolbar, R.id.pattern_save);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // A picture that cannot be loaded closes the progress dialog.
        activity.onActivityResult(2000, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "missing.png"))));
        // _progressDialog is read directly, and the wait ends only once the failed load has
        // dismissed it.
        TestSupport.idleUntil(() -> !activity._progressDialog.isShowing());

        // A pattern from the search: the image API's getImage.
        String server = TestSupport.useImageApi();
        menu(toolbar, R.id.pattern_search);
        // The search screen is started for a result with type "pattern". The test answers it with
        // a getImage URL whose url parameter is encoded, so the inner address survives as one
        // query value.
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("pattern", search.getStringExtra("type"));
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().setData(
                Uri.parse(server + "/index.php?method=getImage&url=" + Uri.encode(server + "/files/pattern/dots-pink.png"))));
        ImageView board = activity.findViewById(R.id.pattern_imageView);
        TestSupport.idleUntil(() -> board.getBackground() instanceof BitmapDrawable);
        // The tile keeps the served image's own width of 24 px, so no scaling is applied on load.
        assertEquals(24, tile(board).getWidth());

        // The picked picture: 40x20, red at the top left, blue elsewhere.
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        picture.setPixel(0, 0, Color.RED);
        File file = BitmapHelper.saveBMP(picture, new File(activity.getCacheDir(), "picked.png"));
        menu(toolbar, R.id.pattern_browse);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Waiting for width 40 tells the new picture apart from the earlier 24-px search tile.
        TestSupport.idleUntil(() -> tile(board).getWidth() == 40);
        assertEquals(Shader.TileMode.REPEAT, ((BitmapDrawable) board.getBackground()).getTileModeX());

        activity.findViewById(R.id.pattern_adjust).performClick();
        View sheet = activity.getSupportFragmentManager().findFragmentByTag("adjust").requireView();
        ((SeekBar) sheet.findViewById(R.id.setting_scale)).setProgress(50);
        // Scale progress 50 halves the tile, so 40 px becomes 20; reset brings back the full 40.
        assertEquals(20, tile(board).getWidth());
        sheet.findViewById(R.id.setting_scale_reset).performClick();
        assertEquals(40, tile(board).getWidth());

        View lightness = activity.findViewById(R.id.pattern_lightness);
        SeekBar lightnessBar = sheet.findViewById(R.id.setting_lightness);
        lightnessBar.setProgress(300);
        // On the lightness overlay, progress 300 gives white at alpha 100 and progress 100 gives
        // black at alpha 100; reset leaves colour 0, fully transparent.
        assertEquals(Color.argb(100, 255, 255, 255), ((ColorDrawable) lightness.getBackground()).getColor());
        lightnessBar.setProgress(100);
        assertEquals(Color.argb(100, 0, 0, 0), ((ColorDrawable) lightness.getBackground()).getColor());
        sheet.findViewById(R.id.setting_lightness_reset).performClick();
        assertEquals(0, ((ColorDrawable) lightness.getBackground()).getColor());

        CheckBox repeat = sheet.findViewById(R.id.setting_repeat);
        CheckBox mirror = sheet.findViewById(R.id.setting_repeat_mirror);
        // Unchecking repeat moves the bitmap from the background into the ImageView's drawable at
        // its natural 40 px. It also narrows the lightness overlay to the same width and disables
        // the mirror box.
        repeat.setChecked(false);
        assertEquals(40, ((BitmapDrawable) board.getDrawable()).getBitmap().getWidth());
        assertEquals(40, lightness.getLayoutParams().width);
        assertFalse(mirror.isEnabled());
        repeat.setChecked(true);
        mirror.setChecked(true);
        assertEquals(Shader.TileMode.MIRROR, ((BitmapDrawable) board.getBackground()).getTileModeX());

        View rotate = sheet.findViewById(R.id.setting_rotate);
        // Tracing the red pixel from (0,0) on the 40x20 tile: a horizontal flip moves it to (39,0)
        // and a vertical flip to (39,19). Rotating right gives a 20x40 tile with the pixel at
        // (0,39), and rotating left restores 40x20 with it at (39,19).
        menu(rotate, R.id.rotate_flip_hor);
        assertEquals(Color.RED, tile(board).getPixel(39, 0));
        menu(rotate, R.id.rotate_flip_ver);
        assertEquals(Color.RED, tile(board).getPixel(39, 19));
        menu(rotate, R.id.rotate_right);
        assertEquals(20, tile(board).getWidth());
        assertEquals(Color.RED, tile(board).getPixel(0, 39));
        menu(rotate, R.id.rotate_left);
        assertEquals(Color.RED, tile(board).getPixel(39, 19));

        View board2 = activity.findViewById(R.id.pattern_board);
        String[] ratios = {"H,1:1", "W,9:16", "H,4:5"};
        int[] crops = {R.id.crop_11, R.id.crop_916, R.id.crop_45};
        // Each crop sets a ConstraintLayout dimension ratio on the board; the last one, 4:5, stays
        // in force for the save below.
        for (int i = 0; i < crops.length; i++) {
            menu(sheet.findViewById(R.id.setting_crop), crops[i]);
            assertEquals(ratios[i], ((ConstraintLayout.LayoutParams) board2.getLayoutParams()).dimensionRatio);
        }

        // Save, once the host grants the storage permission.
        menu(toolbar, R.id.pattern_save);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A grant result of 0 is PERMISSION_GRANTED. The public pictures folder is created
        // beforehand, and the save lands in its axtory subfolder.
        activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        File[] saved = new File(pictures, "axtory").listFiles();
        assertEquals(1, saved.length);
        // The saved name is made of digits only, followed by .png.
        assertTrue(saved[0].getName().matches("\\d+\\.png"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), size);
        // The 4:5 crop set above yields a 1080x1350 image, whose size is read from the file header
        // alone through inJustDecodeBounds.
        assertEquals(1080, size.outWidth);
        assertEquals(1350, size.outHeight);

        // The first back press leaves the activity running; only the second one finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adjustmentSheetComesBackAfterRecreationAndAdjustsTheNewScreen() throws Exception {
        // The sheet is opened and then the activity is recreated. The fragment manager restores
        // the "adjust" fragment, and its scale bar must act on the new activity's board, halving
        // the freshly loaded 40-px tile to 20.
        ActivityController<PatternCreatorActivity> controller = Robolectric.buildActivity(PatternCreatorActivity.class).setup();
        controller.get().findViewById(R.id.pattern_adjust).performClick();
        PatternCreatorActivity activity = controller.recreate().get();
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        File file = BitmapHelper.saveBMP(picture, new File(activity.getCacheDir(), "picked.png"));
        activity.onActivityResult(2000, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ImageView board = activity.findViewById(R.id.pattern_imageView);
        TestSupport.idleUntil(() -> board.getBackground() instanceof BitmapDrawable);
        View sheet = activity.getSupportFragmentManager().findFragmentByTag("adjust").requireView();
        ((SeekBar) sheet.findViewById(R.id.setting_scale)).setProgress(50);
        assertEquals(20, tile(board).getWidth());
    }
}
