/*
 * A manager for the keyboard's fonts. FontHelper supplies the list, a tap toggles a font's enabled
 * flag in memory, a long press deletes a font added by the user, and the floating button opens the
 * system document picker. Picked files are turned into Files by FileHelper.from, registered
 * through FontHelper.addCustomFont, and appended to the adapter. The enabled flags are saved only
 * when the user leaves with back, through FontHelper.updateFonts. The add button slides off screen
 * as the list scrolls down.
 */
package com.ixlera.imagekeyboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.ixlera.imagekeyboard.R;
import com.ixlera.imagekeyboard.adapters.FontManagerAdapter;
import com.ixlera.imagekeyboard.common.FileHelper;
import com.ixlera.imagekeyboard.core.FontHelper;
import com.ixlera.imagekeyboard.models.FontModel;

import java.io.File;

public class FontsActivity extends BaseActivity {
    private FontManagerAdapter adapter;
    /**
     * True while the add button is slid away, so the hide animation starts only on the change from
     * shown to hidden.
     */
    private boolean isHide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fonts);
        ListView list = findViewById(R.id.lstFonts);
        adapter = new FontManagerAdapter(this, R.layout.item_font_list, FontHelper.getFonts(this));
        // Toggling only changes the model held by the adapter. Nothing is saved until
        // onBackPressed.
        list.setOnItemClickListener((parent, view, position, id) -> {
            boolean isEnable = adapter.getList().get(position).isEnabled();
            adapter.getList().get(position).setEnabled(!isEnable);
            adapter.notifyDataSetChanged();
        });
        list.setAdapter(adapter);
        View view = findViewById(R.id.add_font);
        view.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            String[] mimetypes = {"application/octet-stream", "font/ttf"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(intent, 1000);
        });
        // Only local fonts can be deleted. They are removed from storage through FontHelper first
        // and then from the list. Returning true consumes the long press, so the tap toggle does
        // not also run.
        list.setOnItemLongClickListener((parent, view1, position, id) -> {
            FontModel font = adapter.getList().get(position);
            if (font.isLocal()) {
                FontHelper.deleteCustomFont(this, font);
                adapter.getList().remove(position);
                adapter.notifyDataSetChanged();
            }
            return true;
        });

        // Slide the add button out of sight once the list is scrolled down
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The button hides once the first visible row index passes 2, that is, from row 3
                // onward. It moves down by its height plus its bottom margin, enough to leave the
                // screen completely.
                if (firstVisibleItem > 2) {
                    if (!isHide) {
                        new Handler().post(() -> {
                            isHide = true;

                            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
                            int fabBottomMargin = lp.bottomMargin;
                            view.animate().translationY(view.getHeight() + fabBottomMargin).setDuration(100).setInterpolator(new LinearInterpolator()).start();
                        });
                    }
                } else {
                    // Near the top, the button is animated back to 0 on every scroll event,
                    // whether or not it was hidden.
                    isHide = false;
                    view.animate().translationY(0).setDuration(100).setInterpolator(new LinearInterpolator()).start();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Saves the current enabled and disabled states. Leaving the screen by any route other
        // than back does not reach this call.
        FontHelper.updateFonts(this, adapter.getList());
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {

                // The count stays 0 when there is no ClipData, so a single pick, or a clip of one
                // item, takes the getData() branch below.
                int count = 0;
                if (data != null && data.getClipData() != null) {
                    count = data.getClipData().getItemCount();
                }

                if (count > 1) {
                    // Each picked file is handled on its own, and a failure on one file is dropped
                    // silently. The single-file path shows a toast instead.
                    for (int i = 0; i < count; i++) {
                        Uri uri = data.getClipData().getItemAt(i).getUri();
                        try {
                            File file = FileHelper.from(this, uri);
                            if (file.exists()) {
                                // Every imported font gets the same fixed display name and is
                                // marked local, which lets the long-press handler delete it later.
                                FontModel custom = new FontModel().setName("فونت دلخواه").setLocal(true).setPath(file.getPath());
                                FontHelper.addCustomFont(this, custom);
                                adapter.data.add(custom);
                            }
                        } catch (Exception ignore) {
                        }
                    }
                } else {
                    Uri uri = data != null ? data.getData() : null;
                    if (uri != null) {
                        getContentResolver().getType(uri);
                        try {
                            File file = FileHelper.from(this, uri);
                            if (file.exists()) {
                                FontModel custom = new FontModel().setName("فونت دلخواه").setLocal(true).setPath(file.getPath());
                                FontHelper.addCustomFont(this, custom);
                                adapter.data.add(custom);
                            }
                        } catch (Exception e) {
                            Toast.makeText(this, "اشکال در افزودن فونت", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // The list is refreshed once, after all additions, even when no file was added.
                adapter.notifyDataSetChanged();
            }

        }
    }
}
