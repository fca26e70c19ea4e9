/*
 * Searches remote images through RestApi in the mode named by the "type" extra, which must be
 * present because it is switched on as a string. In "pattern" mode a tap returns the chosen
 * image's URL to the caller as the result. In "png" mode a tap saves the photo with DbHelper and
 * the screen stays open. Results are appended to the list the adapter wraps. page advances when
 * the list is scrolled to its bottom and is reset to 1 on each new query. getData shows progress
 * and status text and dispatches by type; both callbacks then append results and dismiss the
 * progress dialog.
 */
package com.ixlera.imagekeyboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlera.imagekeyboard.R;
import com.ixlera.imagekeyboard.adapters.GalleryAdapter;
import com.ixlera.imagekeyboard.common.PhotoLoader;
import com.ixlera.imagekeyboard.core.DbHelper;
import com.ixlera.imagekeyboard.core.MyCallable;
import com.ixlera.imagekeyboard.core.RestApi;
import com.ixlera.imagekeyboard.models.PhotoModel;

import java.util.ArrayList;
import java.util.List;

public class SearchImageActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    private RecyclerView lstImages;
    private GalleryAdapter adapter;
    private SearchView searchView;
    private TextView emptyView;
    /**
     * The list the adapter shows. New results are appended to it, and a new query clears it.
     */
    private List<PhotoModel> data = new ArrayList<>();
    /**
     * The encoded query sent to RestApi. In "pattern" mode it starts as "pattern".
     */
    private String keyword;
    private AlertDialog quickView;
    private String type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_image);
        type = getIntent().getStringExtra("type");
        searchView = findViewById(R.id.search_bar);
        searchView.setOnQueryTextListener(this);
        emptyView = findViewById(R.id.emptyView);
        lstImages = findViewById(R.id.lstImages);
        adapter = new GalleryAdapter(data);
        adapter.setEnablePhotos(true);
        lstImages.setAdapter(adapter);
        lstImages.addOnScrollListener(loadMoreListener());
        adapter.setClickListener(view -> {
            switch (type) {
                case "pattern":
                    int pos = lstImages.getChildLayoutPosition(view);
                    PhotoModel model = adapter.getData().get(pos);
                    Intent intent = new Intent();
                    // The image is fetched through the server's getImage method with the full-size
                    // url, encoded, as a parameter. The caller loads this URI with Glide.
                    intent.setData(Uri.parse(String.format("%s?method=getImage&url=%s", RestApi.BaseUrl, Uri.encode(model.getFull()))));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                case "png":
                    int position = lstImages.getChildLayoutPosition(view);
                    PhotoModel selected = adapter.getData().get(position);
                    // The boolean returned by savePhoto becomes the item's selected flag, then the
                    // list is redrawn.
                    selected.setSelected(DbHelper.savePhoto(this, selected));
                    adapter.notifyDataSetChanged();
                    break;
            }

        });


        adapter.setLongClickListener(view -> {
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
        // "pattern" mode loads page 1 for "pattern" at once. "png" mode only expands the search
        // field and waits for a query.
        switch (type) {
            case "pattern":
                keyword = "pattern";
                getData(page);
                break;
            case "png":
                searchView.setIconified(false);
                break;
        }
    }

    private RecyclerView.OnScrollListener loadMoreListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false once the bottom is reached. In "png" mode no
                // further page is requested while the list holds fewer than 20 items, for example
                // after a first page of 12.
                if (!recyclerView.canScrollVertically(1)) {
                    if (type.equals("png") && adapter.getData().size() < 20)
                        return;
                    page++;
                    getData(page);
                }
            }
        };

    }

    /**
     * The page last requested. It starts at 1, which is the page loaded at creation in "pattern"
     * mode.
     */
    int page = 1;

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Only queries longer than two characters after trimming start a search. Spaces become "-"
        // for patterns and "+" for png, so "red car" becomes "red-car" or "red+car".
        query = query.trim();
        if (query.length() > 2) {
            switch (type) {
                case "pattern":
                    keyword = query.replaceAll(" ", "-");
                    break;
                case "png":
                    keyword = query.replaceAll(" ", "+");
                    break;
                default:
                    keyword = query;
                    break;
            }
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            searchView.clearFocus();
            // The assignment resets the shared counter to 1 and also passes that value.
            getData(page = 1);
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }


    void getData(int page) {
        showProgressDialog();
        // The empty view is made visible only when nothing is loaded yet. Its text is set every
        // time, even while it stays hidden during a load-more.
        if (adapter.getData().size() == 0)
            emptyView.setVisibility(View.VISIBLE);

        emptyView.setText("در حال جستجو منتظر بمانید...");


        switch (type) {
            case "pattern":
                getSearchedPatterns(page);
                break;

            case "png":
                getSearchedPng(page);
                break;
        }
    }

    private void getSearchedPng(int page) {

        // A non-empty page hides the empty view. An empty one leaves it showing with the not-found
        // text. Either way the results are appended, never replacing earlier pages.
        RestApi.searchPng(this, keyword, page, new MyCallable<List<PhotoModel>>() {
            @Override
            public void call(List<PhotoModel> returnValue) {
                if (returnValue.size() > 0) {
                    emptyView.setVisibility(View.GONE);

                } else {
                    emptyView.setText("موردی یافت نشد. مجددا تلاش کنید");
                }
                adapter.getData().addAll(returnValue);
                adapter.notifyDataSetChanged();
                dismissProgressDialog();
            }
        });
    }

    private void getSearchedPatterns(int page) {

        // Pattern results are handled the same way as png results, through RestApi.getData.
        RestApi.getData(this, keyword, page, new MyCallable<List<PhotoModel>>() {
            @Override
            public void call(List<PhotoModel> returnValue) {
                if (returnValue.size() > 0) {
                    emptyView.setVisibility(View.GONE);

                } else {
                    emptyView.setText("موردی یافت نشد. مجددا تلاش کنید");
                }
                adapter.getData().addAll(returnValue);
                adapter.notifyDataSetChanged();
                dismissProgressDialog();
            }
        });
    }

    /**
     * The dialog is kept in quickView so the long-press touch listener can dismiss it.
     */
    public void showQuickView(PhotoModel model) {
        quickView = PhotoLoader.quickPreview(this, model);
        quickView.show();
    }
}
