/*
 * Exercises RestApi's listing calls against the image API whose base address
 * TestSupport.useImageApi returns before each test. Every request goes through call, which hands
 * RestApi a MyCallable that records the reply, idles until one arrives and returns it. The tests
 * check paging, the shape of the returned URIs, keyword matching, the marking of bookmarked
 * photos, and what reaches the callback when the reply is unsuccessful or the server cannot be
 * reached.
 */
package com.ixlera.imagekeyboard.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ixlera.imagekeyboard.TestSupport;
import com.ixlera.imagekeyboard.models.PhotoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class RestApiTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Base address from TestSupport.useImageApi; the tests expect every returned URI to sit under
     * server + "/files/".
     */
    private String server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.useImageApi();
    }

    /**
     * Turns RestApi's callback style into a blocking call: the lambda passes the recording
     * MyCallable to the request, TestSupport.idleUntil waits until at least one result has come
     * in, and only the first result is returned.
     */
    private static List<PhotoModel> call(Consumer<MyCallable<List<PhotoModel>>> request) throws Exception {
        // A list rather than a local variable, so the anonymous callback can add to it while the
        // reference stays effectively final.
        List<List<PhotoModel>> replies = new ArrayList<>();
        request.accept(new MyCallable<List<PhotoModel>>() {
            @Override
            public void call(List<PhotoModel> result) {
                replies.add(result);
            }
        });
        TestSupport.idleUntil(() -> !replies.isEmpty());
        return replies.get(0);
    }

    @Test
    public void getPngPagesThroughTheCategory() throws Exception {
        List<PhotoModel> first = call(callback -> RestApi.getPng(context, "animals", 1, callback));
        List<PhotoModel> second = call(callback -> RestApi.getPng(context, "animals", 2, callback));
        // Page 1 comes back full at 20 items and page 2 holds the remaining 3, so 23 animal PNGs
        // are expected in all.
        assertEquals(20, first.size());
        assertEquals(3, second.size());
        for (PhotoModel photo : first) {
            assertTrue(photo.getUri().startsWith(server + "/files/png/animals/"));
            // Thumbnail and full-size URLs are expected to be the same file.
            assertEquals(photo.getUri(), photo.getFull());
        }
        // No URI on page 2 may repeat one from page 1, so consecutive pages must not overlap.
        for (PhotoModel photo : second)
            assertFalse(first.stream().anyMatch(p -> p.getUri().equals(photo.getUri())));
    }

    @Test
    public void getGifListsTheAnimatedImages() throws Exception {
        List<PhotoModel> gifs = call(callback -> RestApi.getGif(context, 1, callback));
        assertEquals(4, gifs.size());
        assertTrue(gifs.get(0).getFull().endsWith(".gif"));
    }

    @Test
    public void getDataFindsTheKeyword() throws Exception {
        List<PhotoModel> patterns = call(callback -> RestApi.getData(context, "pattern", 1, callback));
        assertEquals(3, patterns.size());
        assertTrue(patterns.get(0).getUri().contains("/pattern/"));
        // The hyphenated keyword "waves-green" must narrow the listing to a single item.
        assertEquals(1, call(callback -> RestApi.getData(context, "waves-green", 1, callback)).size());
    }

    @Test
    public void searchPngMarksBookmarkedPhotos() throws Exception {
        // Bookmarks one of the expected results first, so searchPng must set isSelected on exactly
        // the result ending in blue-2.png and leave it clear on the others.
        DbHelper.savePhoto(context, new PhotoModel().setUri(server + "/files/png/love/blue-2.png"));
        List<PhotoModel> found = call(callback -> RestApi.searchPng(context, "love+blue", 1, callback));
        assertEquals(3, found.size());
        for (PhotoModel photo : found)
            assertEquals(photo.getUri().endsWith("blue-2.png"), photo.isSelected());
    }

    @Test
    public void unsuccessfulReplyCallsNothingBack() throws Exception {
        // The reply is not routed through call here, because call would wait for a callback that
        // this test expects never to arrive.
        List<Object> replies = new ArrayList<>();
        // No keyword: the server answers success false.
        RestApi.getData(context, null, 1, new MyCallable<List<PhotoModel>>() {
            @Override
            public void call(List<PhotoModel> result) {
                replies.add(result);
            }
        });
        // Gives the request about one second (50 rounds of 20 ms), draining the main looper each
        // round, so that a late callback would reach replies before the check.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(replies.isEmpty());
    }

    @Test
    public void unreachableServerGivesAnEmptyList() throws Exception {
        // Port 1 on the loopback address is expected to refuse the connection; RestApi must still
        // call back, with an empty list rather than not at all.
        RestApi.BaseUrl = "http://127.0.0.1:1/index.php";
        assertTrue(call(callback -> RestApi.getPng(context, "animals", 1, callback)).isEmpty());
    }
}
