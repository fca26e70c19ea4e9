/*
 * Lists the photos stored through DbHelper. A tap offers to delete that photo or all photos, and a
 * long press shows a preview dialog that stays up until the finger lifts. The search button opens
 * SearchImageActivity in "png" mode, where tapped photos are saved straight into the database. On
 * return the list is reloaded from DbHelper. emptyView is made visible whenever the list is left
 * empty.
 */
package com.ixlera.imagekeyboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlera.imagekeyboard.R;
import com.ixlera.imagekeyboard.adapters.GalleryAdapter;
import com.ixlera.imagekeyboard.common.PhotoLoader;
import com.ixlera.imagekeyboard.core.DbHelper;
import com.ixlera.imagekeyboard.models.PhotoModel;

public class SavedImagesActivity extends BaseActivity {


    private RecyclerView lstImages;
    private TextView emptyView;
    private GalleryAdapter adapter;
    /**
     * The preview currently shown, shared by showQuickView and the touch listener that dismisses
     * it.
     */
    private AlertDialog quickView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_saved_images);
        lstImages = findViewById(R.id.lstImages);
        emptyView = findViewById(R.id.emptyView);

        // The adapter wraps the list from DbHelper, and later code edits adapter.getData() in
        // place.
        adapter = new GalleryAdapter(DbHelper.getSavedPhotos(this));
        adapter.setEnablePhotos(true);
        lstImages.setAdapter(adapter);

        adapter.setClickListener(view -> {

            int pos = lstImages.getChildLayoutPosition(view);
            PhotoModel model = adapter.getData().get(pos);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage("میخواهید این تصویر را حذف کنید؟");
            builder.setPositiveButton("حذف تصویر", (dialogInterface, i) -> {
                // The photo is removed from the database first, then the same model object is
                // removed from the adapter's list.
                DbHelper.removeSavedPhoto(this, model);
                adapter.getData().remove(model);
                emptyView.setVisibility(adapter.getData().size() == 0 ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            });
            builder.setNeutralButton("حذف همه تصاویر", (dialogInterface, i) -> {
                DbHelper.clearSavedPhotos(this);
                adapter.getData().clear();
                emptyView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            });
            builder.show();

        });


        adapter.setLongClickListener(view -> {
            // Stopping the RecyclerView from intercepting keeps the gesture on the item while the
            // preview is open. The touch listener dismisses the preview on ACTION_UP or
            // ACTION_CANCEL and consumes that event, and it does nothing when no preview is
            // showing.
            lstImages.requestDisallowInterceptTouchEvent(true);
            int pos = lstImages.getChildLayoutPosition(view);
            showQuickView(adapter.getData().get(pos));
            view.setOnTouchListener((v, event) -> {
                if (quickView != null && quickView.isShowing()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            quickView.dismiss();
                            return true;
                    }
                }
                return false;
            });
            return false;
        });

        findViewById(R.id.search_photo).setOnClickListener(view -> {
            Intent intent = new Intent(this, SearchImageActivity.class);
            intent.putExtra("type", "png");
            startActivityForResult(intent, 1000);
        });
        emptyView.setVisibility(adapter.getData().size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, and the result code is ignored. Photos picked in the
        // search screen are already in the database, so a full reload picks them up.
        if (requestCode == 1000) {
            adapter.getData().clear();
            adapter.getData().addAll(DbHelper.getSavedPhotos(this));
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(adapter.getData().size() == 0 ? View.VISIBLE : View.GONE);

        }
    }

    /**
     * The dialog is kept in quickView so the touch listener can dismiss it.
     */
    public void showQuickView(PhotoModel model) {
        quickView = PhotoLoader.quickPreview(this, model);
        quickView.show();
    }
}
