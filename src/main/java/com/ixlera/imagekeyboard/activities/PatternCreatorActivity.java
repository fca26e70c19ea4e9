/*
 * Lets the user load a picture, either through the system content chooser or through
 * SearchImageActivity, and shows it on a board as one centered bitmap or as a tiled background.
 * The loaded picture is kept in srcBitmap. Changes from AdjustmentDialog arrive in onChange, which
 * replaces mSettings, may transform srcBitmap, and redraws through bindPattern. Saving first
 * requests the external-storage write permission. Only when it is granted does
 * onRequestPermissionsResult capture the board's drawing cache, scale it to the size in the
 * settings and write it to a .png-named file under the public Pictures folder.
 */
package com.ixlera.imagekeyboard.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixlera.imagekeyboard.R;
import com.ixlera.imagekeyboard.core.BitmapHelper;
import com.ixlera.imagekeyboard.models.SettingsModel;

import java.io.File;
import java.util.Date;

public class PatternCreatorActivity extends BaseActivity implements AdjustmentDialog.AdjustmentChange {


    /**
     * board is what gets captured on save and reshaped on CROP. lightness is an overlay whose
     * background color tints the image. imageView holds the bitmap itself.
     */
    private View board;
    private View lightness;
    private AppCompatImageView imageView;

    /**
     * Null until a load completes, and both onChange and save do nothing while it is null. FLIPX,
     * FLIPY and ROTATE replace it, so their effects build up. SCALE only draws a scaled copy.
     */
    private Bitmap srcBitmap;

    /**
     * Starts as a fresh SettingsModel, is handed to the dialog, and is replaced by whatever
     * settings object the dialog passes back to onChange.
     */
    SettingsModel mSettings;

    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Ties the permission request made on save to the check in onRequestPermissionsResult.
     */
    private int REQUEST_CODE = 1000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_creator);

        mSettings = new SettingsModel();

        board = findViewById(R.id.pattern_board);
        lightness = findViewById(R.id.pattern_lightness);
        imageView = findViewById(R.id.pattern_imageView);

        ((Toolbar) findViewById(R.id.toolbar)).setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.pattern_browse:
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2000);
                    break;
                case R.id.pattern_save:
                    // Save is ignored while no image is loaded. Otherwise the real save waits for
                    // the permission callback.
                    if (srcBitmap == null)
                        return false;
                    ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
                    break;
                // SearchImageActivity in "pattern" mode returns an image URI under the same
                // request code 2000 as browse, so onActivityResult treats both paths alike.
                case R.id.pattern_search:
                    Intent searchIntent = new Intent(this, SearchImageActivity.class);
                    searchIntent.putExtra("keyword", "pattern");
                    searchIntent.putExtra("type", "pattern");
                    startActivityForResult(searchIntent, 2000);
                    break;
            }
            return false;
        });
        findViewById(R.id.pattern_adjust).setOnClickListener(view -> new AdjustmentDialog(mSettings, this).showNow(getSupportFragmentManager(), "adjust"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, matching the single permission requested.
        if (requestCode == REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // With the drawing cache enabled, getDrawingCache returns the board as rendered,
            // including the tint overlay and any tiled background.
            board.setDrawingCacheEnabled(true);
            // The capture is stretched to the settings width and height without filtering,
            // whatever the board's own aspect ratio is.
            Bitmap bitmap = Bitmap.createScaledBitmap(board.getDrawingCache(), mSettings.getSize().getWidth(), mSettings.getSize().getHeight(), false);
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File appFolder = new File(root, "axtory");
            appFolder.mkdir();
            // The current time in milliseconds becomes the file name.
            Long tsLong = new Date().getTime();
            String ts = tsLong.toString();
            File imageFile = new File(appFolder, ts + ".png");
            try {
                File resultFile = BitmapHelper.saveBMP(bitmap, imageFile);
                // Only a returned file that does not exist takes the error branch. Any other
                // result, including null, takes the success branch.
                if (resultFile != null && !resultFile.exists()) {
                    Toast.makeText(this, "اشکال در ذخیره فایل", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "تصویر ذخیره شد", Toast.LENGTH_SHORT).show();
                    // The media scanner broadcast lets the gallery index the new file. The drawing
                    // cache is released only on this path.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(imageFile));
                    sendBroadcast(intent);
                    board.destroyDrawingCache();
                }
            } catch (Exception ex) {
                Toast.makeText(this, "آخ! شرمنده نشد پترن تو ذخیره کنم", Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. Glide decodes the URI as a bitmap with a 5000 ms timeout,
        // and the progress dialog is dismissed on both success and failure.
        if (requestCode == 2000 && resultCode == Activity.RESULT_OK) {
            showProgressDialog();
            Glide.with(this)
                    .asBitmap()
                    .load(data.getData())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .timeout(5000)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
                            // A newly loaded image replaces the source, which drops earlier flips
                            // and rotations.
                            srcBitmap = resource;
                            bindPattern(resource);
                            dismissProgressDialog();
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            dismissProgressDialog();
                        }
                    });
        }

    }

    @Override
    public void onChange(AdjustmentDialog.AdjustmentTypes type, SettingsModel settings) {
        // Before an image exists, the incoming settings are not stored either.
        if (this.srcBitmap == null)
            return;
        mSettings = settings;
        switch (type) {
            case FLIPX:
                Matrix matrixX = new Matrix();
                // Scaling x by -1 around the center mirrors the image left to right. createBitmap
                // returns a new bitmap of the same size.
                matrixX.postScale(-1, 1, srcBitmap.getWidth() / 2f, srcBitmap.getHeight() / 2f);
                srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0,
                        srcBitmap.getWidth(), srcBitmap.getHeight(),
                        matrixX, true);
                bindPattern(srcBitmap);

                break;
            case FLIPY:
                Matrix matrixY = new Matrix();
                matrixY.postScale(1, -1, srcBitmap.getWidth() / 2f, srcBitmap.getHeight() / 2f);
                srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0,
                        srcBitmap.getWidth(), srcBitmap.getHeight(),
                        matrixY, true);
                bindPattern(srcBitmap);
                break;
            case SCALE:
                // Scale is a percentage of the source. For example, a 400x300 source at 50 becomes
                // 200x150. The source itself is kept, so each SCALE event starts from the unscaled
                // image.
                int width = srcBitmap.getWidth() * mSettings.getScale() / 100;
                int height = srcBitmap.getHeight() * mSettings.getScale()/ 100;
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(srcBitmap, width, height, false);
                bindPattern(scaledBitmap);
                break;
            case LIGHTNESS:
                // The sign selects the overlay color. A positive value gives white with that
                // alpha, a negative one gives black with alpha |value| (for example, -80 gives
                // black at alpha 80), and 0 gives transparent.
                int lightness = mSettings.getLightness();
                if (lightness == 0)
                    this.lightness.setBackgroundColor(Color.argb(0, 0, 0, 0));
                if (lightness > 0)
                    this.lightness.setBackgroundColor(Color.argb(lightness, 255, 255, 255));
                else if (lightness < 0)
                    this.lightness.setBackgroundColor(Color.argb(Math.abs(lightness), 0, 0, 0));
                break;
            // Redrawing lets bindPattern pick up the repeat and mirror flags from the new
            // settings.
            case REPEAT:
                bindPattern(this.srcBitmap);
                break;
            case ROTATE:
                Matrix rotateMatrix = new Matrix();
                // Each ROTATE event rotates the current source by the setting's angle, so angles
                // add up across events. createBitmap sizes the result to the rotated bounds.
                rotateMatrix.postRotate(mSettings.getRotate());
                this.srcBitmap = Bitmap.createBitmap(this.srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), rotateMatrix, true);
                bindPattern(this.srcBitmap);
                break;
            case CROP:
                // The cast requires the board to sit in a ConstraintLayout. The ratio string from
                // the settings takes effect after requestLayout.
                ConstraintLayout.LayoutParams newParam = (ConstraintLayout.LayoutParams) this.board.getLayoutParams();
                newParam.dimensionRatio = this.mSettings.getCrop();
                this.board.requestLayout();
                break;
        }

    }

    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {

        // A second back press within 2000 ms exits. The first one only shows a toast and arms the
        // flag, and the posted runnable clears it again.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "برای خروج دوباره بزن", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
        }
    }

    /**
     * The overlay fills the parent in repeat mode and matches the bitmap size otherwise, so the
     * tint covers exactly the drawn image. Repeat mode clears the foreground image and tiles the
     * bitmap as the background, with REPEAT or MIRROR. Otherwise a plain white background replaces
     * any earlier tiles, and the bitmap is centered without scaling.
     */
    private void bindPattern(Bitmap bitmap) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        if (!mSettings.isRepeat()) {
            layoutParams.height = bitmap.getHeight();
            layoutParams.width = bitmap.getWidth();
        }
        lightness.setLayoutParams(layoutParams);
        lightness.requestLayout();
        if (mSettings.isRepeat()) {
            imageView.setImageBitmap(null);
            BitmapDrawable drawable = new BitmapDrawable(this.getResources(), bitmap);
            if (mSettings.isMirror())
                drawable.setTileModeXY(Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
            else
                drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            imageView.setBackgroundDrawable(drawable);
        } else {

            imageView.setBackgroundColor(Color.WHITE);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageBitmap(bitmap);

        }

    }
}
