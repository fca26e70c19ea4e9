/*
 * Covers the saved-images and search screens against the local image API server, with bookmarks
 * written straight into DbHelper. list() idles the main looper before every read, so posted
 * adapter updates are visible. The tests trace deletes, preview by long press, reloading after a
 * return from search, search paging and marking in PNG mode, and the getImage result URL in
 * pattern mode.
 */
package com.ixlera.imagekeyboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlera.imagekeyboard.R;
import com.ixlera.imagekeyboard.TestSupport;
import com.ixlera.imagekeyboard.adapters.GalleryAdapter;
import com.ixlera.imagekeyboard.core.DbHelper;
import com.ixlera.imagekeyboard.models.PhotoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ImageScreensTest {
    /**
     * The server root from useImageApi, used to build file URLs under /files/.
     */
    private String server;

    @Before
    public void setUp() throws Exception {
        // Runs before each test; after the first call it only repoints RestApi at the running
        // server.
        server = TestSupport.useImageApi();
    }

    private static RecyclerView list(Activity activity) {
        // Pending main-thread work runs first, so the list reflects the latest adapter changes.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.lstImages);
    }

    private static GalleryAdapter adapter(Activity activity) {
        return (GalleryAdapter) list(activity).getAdapter();
    }

    private SearchImageActivity search(String type) {
        // The "type" extra selects what the screen searches for, for example "png" or "pattern".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchImageActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(SearchImageActivity.class, intent).setup().get();
    }

    private void bookmark(String path) {
        // Both the thumbnail and full URIs point to the same server file.
        DbHelper.savePhoto(RuntimeEnvironment.getApplication(), new PhotoModel().setUri(server + "/files/" + path).setFull(server + "/files/" + path));
    }

    @Test
    public void savedImagesDeleteOneOrAllAndReloadAfterSearch() throws Exception {
        bookmark("png/food/violet-1.png");
        bookmark("png/food/violet-2.png");
        SavedImagesActivity activity = Robolectric.buildActivity(SavedImagesActivity.class).setup().get();
        View empty = activity.findViewById(R.id.emptyView);
        // Two bookmarks give two rows, and the empty view is hidden.
        assertEquals(2, adapter(activity).getItemCount());
        assertEquals(View.GONE, empty.getVisibility());

        // The positive button deletes only the tapped photo, leaving violet-2 in the database.
        list(activity).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals(1, adapter(activity).getItemCount());
        assertEquals(1, DbHelper.getSavedPhotos(activity).size());
        assertTrue(DbHelper.getSavedPhotos(activity).get(0).getUri().endsWith("violet-2.png"));

        // A long press previews the photo until the finger lifts.
        View item = list(activity).getChildAt(0);
        item.performLongClick();
        AlertDialog preview = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        long now = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(preview.isShowing());

        // The neutral button deletes every saved photo, which clears the list and shows the empty
        // view.
        list(activity).getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(0, adapter(activity).getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(DbHelper.getSavedPhotos(activity).isEmpty());

        // Searching from here asks for PNG results.
        activity.findViewById(R.id.search_photo).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("png", request.getStringExtra("type"));
        // Added while the search screen is open. It still appears after a cancelled result, so the
        // list reloads on any return.
        bookmark("png/food/violet-3.png");
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(1, adapter(activity).getItemCount());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void pngSearchMarksTogglesAndPages() throws Exception {
        bookmark("png/love/blue-2.png");
        SearchImageActivity activity = search("png");
        SearchView searchView = activity.findViewById(R.id.search_bar);
        GalleryAdapter adapter = adapter(activity);

        // A two-letter query leaves the list empty, yet the empty view stays hidden.
        searchView.setQuery("bl", true);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(0, adapter.getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());

        searchView.setQuery("love blue", true);
        // "love blue" gives three results. Only blue-2, bookmarked before the screen opened, comes
        // marked.
        TestSupport.idleUntil(() -> adapter.getItemCount() == 3);
        for (PhotoModel photo : adapter.getData())
            assertEquals(photo.getUri().endsWith("blue-2.png"), photo.isSelected());
        // Tapping toggles the mark and the bookmark together: 1 saved, then 2, then back to 1.
        list(activity).getChildAt(0).performClick();
        assertTrue(adapter.getData().get(0).isSelected());
        assertEquals(2, DbHelper.getSavedPhotos(activity).size());
        list(activity).getChildAt(0).performClick();
        assertFalse(adapter.getData().get(0).isSelected());
        assertEquals(1, DbHelper.getSavedPhotos(activity).size());

        // Fewer than 20 shown: the end of the list loads nothing more.
        list(activity).scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(3, adapter.getItemCount());

        searchView.setQuery("animals", true);
        // A full first page of 20 lets scrolling fetch more: 20 + 3 = 23, and after that a further
        // scroll is given time to load nothing.
        TestSupport.idleUntil(() -> adapter.getItemCount() == 20);
        list(activity).scrollBy(0, 100000);
        TestSupport.idleUntil(() -> adapter.getItemCount() == 23);
        list(activity).scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        // A new search counts its pages from 1 again.
        searchView.setQuery("red", true);
        TestSupport.idleUntil(() -> adapter.getItemCount() == 20);
        list(activity).scrollBy(0, 100000);
        TestSupport.idleUntil(() -> adapter.getItemCount() == 23);
    }

    @Test
    public void patternSearchLoadsAtOnceAndReturnsTheImageUrl() throws Exception {
        SearchImageActivity activity = search("pattern");
        GalleryAdapter adapter = adapter(activity);
        // Pattern mode loads its three results without any query.
        TestSupport.idleUntil(() -> adapter.getItemCount() == 3);
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());

        ((SearchView) activity.findViewById(R.id.search_bar)).setQuery("waves green", true);
        TestSupport.idleUntil(() -> adapter.getItemCount() == 1);
        // Tapping a result finishes the screen with RESULT_OK and a getImage URL that carries the
        // full image URL, URL-encoded, in its url parameter.
        list(activity).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(server + "/index.php?method=getImage&url=" + Uri.encode(server + "/files/pattern/waves-green.png"),
                shadowOf(activity).getResultIntent().getDataString());

        // An image URL with a query of its own reaches getImage whole.
        SearchImageActivity again = search("pattern");
        TestSupport.idleUntil(() -> adapter(again).getItemCount() == 3);
        // The full URL is changed on the adapter's model before the tap, so the result is built
        // from it.
        adapter(again).getData().get(0).setFull("http://host/image.php?id=7&size=full");
        list(again).getChildAt(0).performClick();
        // getQueryParameter decodes the value. An unencoded & would cut it short at "id=7".
        assertEquals("http://host/image.php?id=7&size=full", shadowOf(again).getResultIntent().getData().getQueryParameter("url"));
    }
}
