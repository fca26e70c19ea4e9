/*
 * Runs the image keyboard service under Robolectric against a local image API, with an editor
 * session from TestSupport that records commits. open stores a layout choice, starts input with
 * the given MIME types, builds and lays out the input view, and waits for its loading indicator to
 * clear. selectTab, clickItem and key then drive the gallery tabs and the typing keyboard. A test
 * content provider answers the local-photos query from a static path list. The tests check what
 * each tab lists, how taps commit content through the app's file provider, the typing field, the
 * preview's style controls, sending text as PNG, layout switching and MIME support checks.
 */
package com.ixlera.imagekeyboard.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixlera.imagekeyboard.R;
import com.ixlera.imagekeyboard.TestSupport;
import com.ixlera.imagekeyboard.adapters.GalleryAdapter;
import com.ixlera.imagekeyboard.common.PreferencesHelper;
import com.ixlera.imagekeyboard.common.TextViewOutline;
import com.ixlera.imagekeyboard.models.ColorModel;
import com.ixlera.imagekeyboard.models.FontModel;
import com.ixlera.imagekeyboard.models.PhotoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AxtoryKeyboardTest {
    /**
     * The toast text the keyboard shows when the editor accepts no images; it is compared
     * verbatim, so it must match the keyboard's string exactly.
     */
    private static final String UNSUPPORTED = "این برنامه از این قابلیت پشتیبانی نمی کند. لطفا در برنامه دیگری استفاده کنید.";
    private AxtoryKeyboard keyboard;
    private TestSupport.Editor editor;
    private String server;

    /** The host's MediaStore: lists the files in paths under the DATA column. */
    public static class MediaProvider extends ContentProvider {
        /**
         * The list is static and shared across tests; localPicture sets it before registering the
         * provider, and each query reads it at call time.
         */
        static String[] paths = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI, projection, selection and order are ignored, so every query returns one
            // DATA row per path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            for (String path : paths)
                cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations return null or 0 and change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets its own image API address and keyboard from TestSupport; server is used
        // to build the expected file URLs.
        server = TestSupport.useImageApi();
        keyboard = TestSupport.keyboard();
    }

    private View open(String layout, String... mimeTypes) throws Exception {
        // Null leaves the stored layout as it is. Otherwise the value is saved before
        // onCreateInputView, which then builds that layout.
        if (layout != null)
            PreferencesHelper.putStringValue(keyboard, PreferencesHelper.LAST_KEYBOARD_FIELD, layout);
        // editor is replaced on every call, so assertions made after a second open see only the
        // second session.
        editor = TestSupport.startInput(keyboard, mimeTypes);
        View view = TestSupport.layout(keyboard.onCreateInputView());
        View loading = view.findViewById(R.id.loading);
        // Layouts without a loading view are returned without waiting.
        if (loading != null)
            TestSupport.idleUntil(() -> loading.getVisibility() == View.GONE);
        return view;
    }

    private static GalleryAdapter selectTab(View view, int tab, int items) throws Exception {
        ((TabLayout) view.findViewById(R.id.tab)).getTabAt(tab).select();
        GalleryAdapter adapter = (GalleryAdapter) ((RecyclerView) view.findViewById(R.id.lstImages)).getAdapter();
        // Polls until the adapter holds exactly items entries and the loader is hidden. It then
        // lays the view out, so the RecyclerView has the child rows that clickItem taps.
        TestSupport.idleUntil(() -> adapter.getItemCount() == items && view.findViewById(R.id.loading).getVisibility() == View.GONE);
        TestSupport.layout(view);
        return adapter;
    }

    /**
     * Taps the row at that child index among the laid-out rows, relying on selectTab's layout pass
     * to have created them.
     */
    private static void clickItem(View view, int child) {
        ((RecyclerView) view.findViewById(R.id.lstImages)).getChildAt(child).performClick();
    }

    private static void key(View view, int code) {
        KeyboardView keyboardView = view.findViewById(R.id.keyboard_view);
        // Reads the view's private action listener and calls onKey directly, with no key-code
        // array, which skips touch handling altogether.
        KeyboardView.OnKeyboardActionListener listener = ReflectionHelpers.getField(keyboardView, "mKeyboardActionListener");
        listener.onKey(code, null);
    }

    private static File localPicture() throws Exception {
        // The file holds only three bytes and is not a decodable image; the tests compare paths
        // and byte counts, never pixels.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        MediaProvider.paths = new String[]{picture.getPath()};
        // MediaProvider is registered under "media", the MediaStore authority, so the keyboard's
        // photo query is answered from paths.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        return picture;
    }

    /**
     * The first list shown holds the local picture. Tab 2 shows the photo saved through DbHelper,
     * and tab 3 has four entries ending in animated-4.gif. Tab 4 loads 20, and scrolling to its
     * end fetches 3 more, 23 in all.
     */
    @Test
    public void imageTabsFillFromTheirSources() throws Exception {
        File picture = localPicture();
        DbHelper.savePhoto(keyboard, new PhotoModel().setUri(server + "/files/pattern/dots-pink.png"));
        View view = open(null, "image/*");
        GalleryAdapter adapter = (GalleryAdapter) ((RecyclerView) view.findViewById(R.id.lstImages)).getAdapter();
        assertEquals(picture.getPath(), adapter.getData().get(0).getUri());

        assertTrue(selectTab(view, 2, 1).getData().get(0).getUri().endsWith("dots-pink.png"));
        assertTrue(selectTab(view, 3, 4).getData().get(3).getUri().endsWith("animated-4.gif"));
        selectTab(view, 4, 20);
        ((RecyclerView) view.findViewById(R.id.lstImages)).scrollBy(0, 100000);
        // adapter is the one taken at open, yet it reaches 23, so every tab refills that same
        // adapter.
        TestSupport.idleUntil(() -> adapter.getItemCount() == 23);
        assertTrue(adapter.getData().get(22).getUri().contains("/png/animals/"));
    }

    @Test
    public void tapCommitsRemoteImageDownloadedOnceAndLocalFileFromDisk() throws Exception {
        File picture = localPicture();
        View view = open(null, "image/*");
        selectTab(view, 4, 20);
        clickItem(view, 0);
        // The first commit comes only after the download finishes, so the test polls the editor's
        // content list.
        TestSupport.idleUntil(() -> editor.contents.size() == 1);
        Uri committed = editor.contents.get(0).getContentUri();
        assertEquals("com.ixlera.imagekeyboard.provider", committed.getAuthority());
        assertTrue(committed.getPath().contains("/downloaded/"));
        // One remote tap leaves exactly one file in the cache's downloaded folder.
        assertEquals(1, new File(keyboard.getCacheDir(), "downloaded").list().length);

        clickItem(view, 0); // the cached file is committed at once, with no download
        // This is asserted without polling, so the second commit is already done when performClick
        // returns.
        assertEquals(2, editor.contents.size());
        assertEquals(committed, editor.contents.get(1).getContentUri());

        selectTab(view, 1, 1);
        clickItem(view, 0);
        assertEquals(3, editor.contents.size());
        // The local file is served through the app's provider by its path. Reading it returns the
        // 3 bytes written, and the original file stays in place.
        assertTrue(editor.contents.get(2).getContentUri().getPath().endsWith("DCIM/photo.png"));
        try (InputStream in = keyboard.getContentResolver().openInputStream(editor.contents.get(2).getContentUri())) {
            assertEquals(3, in.readAllBytes().length);
        }
        assertTrue(picture.exists());
    }

    @Test
    public void editorWithoutImagesGetsToastAndNoCommit() throws Exception {
        // With no MIME types, the keyboard toasts on open. A tap made after the toast is cleared
        // toasts again and commits nothing.
        View view = open(null);
        assertEquals(UNSUPPORTED, ShadowToast.getTextOfLatestToast());
        selectTab(view, 4, 20);
        ShadowToast.reset();
        clickItem(view, 0);
        assertEquals(UNSUPPORTED, ShadowToast.getTextOfLatestToast());
        assertTrue(editor.contents.isEmpty());
    }

    @Test
    public void persianKeysEditTheKeyboardField() throws Exception {
        View view = open("normal", "image/*");
        EditText input = view.findViewById(R.id.keyboard_input);
        // Keys type into the keyboard's own field, not the editor. -5 deletes the character before
        // the cursor, turning "سلام" into "سلا". With 1..3 selected, 'ب' replaces the selection to
        // give "سب". -5 on a full selection empties the field, and -5 on an empty field leaves it
        // empty.
        key(view, 'س');
        key(view, 'ل');
        key(view, 'ا');
        key(view, 'م');
        assertEquals("سلام", input.getText().toString());
        key(view, -5);
        assertEquals("سلا", input.getText().toString());
        input.setSelection(1, 3);
        key(view, 'ب');
        assertEquals("سب", input.getText().toString());
        input.setSelection(0, 2);
        key(view, -5);
        assertEquals("", input.getText().toString());
        key(view, -5);
        assertEquals("", input.getText().toString());
        assertEquals("", editor.text.toString());
    }

    @Test
    public void previewFollowsTextSizeOpacityAndFont() throws Exception {
        // After the first font is disabled and the list saved, the spinner shows 37 entries,
        // starting with the second font.
        List<FontModel> fonts = FontHelper.getFonts(keyboard);
        fonts.get(0).setEnabled(false);
        FontHelper.updateFonts(keyboard, fonts);
        View view = open("normal", "image/*");
        TextViewOutline preview = view.findViewById(R.id.keyboard_preview);
        ((EditText) view.findViewById(R.id.keyboard_input)).setText("سلام");
        // The preview pads the text with two spaces on each side and starts in black.
        assertEquals("  سلام  ", preview.getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.keyboard_send).getVisibility());
        assertEquals(Color.BLACK, preview.getCurrentTextColor());

        ((SeekBar) view.findViewById(R.id.keyboard_prgSize)).setProgress(50);
        // Size progress is in sp, so 50 becomes 50 × scaledDensity pixels.
        assertEquals(50 * keyboard.getResources().getDisplayMetrics().scaledDensity, preview.getTextSize(), 0.01);
        ((SeekBar) view.findViewById(R.id.keyboard_prgOpacity)).setProgress(50);
        // Opacity progress 50 gives alpha 0x80 (128) on the black text, so the colour reads
        // 0x80000000.
        assertEquals(0x80000000, preview.getCurrentTextColor());

        Spinner fontSpinner = view.findViewById(R.id.fontSpinner);
        assertEquals(37, fontSpinner.getCount());
        assertEquals(fonts.get(1).getName(), ((FontModel) fontSpinner.getItemAtPosition(0)).getName());
        fontSpinner.setSelection(2);
        // The font selection is marked later, so the test waits for item 2 to be marked and then
        // checks that item 0 was unmarked.
        TestSupport.idleUntil(() -> ((FontModel) fontSpinner.getItemAtPosition(2)).isSelected());
        assertFalse(((FontModel) fontSpinner.getItemAtPosition(0)).isSelected());
    }

    @Test
    public void colorGridMarksOneColourAndPaintsFillOrOutline() throws Exception {
        View view = open("normal", "image/*");
        TextViewOutline preview = view.findViewById(R.id.keyboard_preview);
        GridView grid = view.findViewById(R.id.colorGrid);
        view.findViewById(R.id.btnChangeColor).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Clicking position 2 marks exactly one ColorModel and sets the text colour to 0xFFF44336.
        // After btnOutlineColor, position 3 sets outlineColor to 0xFFE91E63 and leaves the text
        // colour alone, so the grid writes to whichever colour its last button chose.
        grid.performItemClick(null, 2, 2);
        int selected = 0;
        for (int i = 0; i < grid.getCount(); i++)
            selected += ((ColorModel) grid.getItemAtPosition(i)).isSelected() ? 1 : 0;
        assertEquals(1, selected);
        assertTrue(((ColorModel) grid.getItemAtPosition(2)).isSelected());
        assertEquals(0xFFF44336, preview.getCurrentTextColor());

        ((AppCompatCheckBox) view.findViewById(R.id.chkOutline)).setChecked(true);
        view.findViewById(R.id.btnOutlineColor).performClick();
        grid.performItemClick(null, 3, 3);
        assertEquals(0xFFE91E63, ((ColorModel) ReflectionHelpers.getField(keyboard, "outlineColor")).getColor());
        assertEquals(0xFFF44336, preview.getCurrentTextColor());
    }

    @Test
    public void outlineCheckTurnsTheOutlineWidthOnAndOff() throws Exception {
        View view = open("normal", "image/*");
        AppCompatCheckBox check = view.findViewById(R.id.chkOutline);
        SeekBar outline = view.findViewById(R.id.keyboard_prgOutline);
        float density = keyboard.getResources().getDisplayMetrics().density;
        // outlineSize starts at 0. Checking the box sets the width bar to 10, sets outlineSize to
        // (int)(10 × density) pixels (20 at density 2.0) and shows the outline colour button.
        // Unchecking sets bar and size back to 0 and hides the button.
        assertEquals(0, (int) ReflectionHelpers.getField(keyboard, "outlineSize"));
        check.setChecked(true);
        assertEquals(10, outline.getProgress());
        assertEquals((int) (10 * density), (int) ReflectionHelpers.getField(keyboard, "outlineSize"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.btnOutlineColor).getVisibility());
        check.setChecked(false);
        assertEquals(0, outline.getProgress());
        assertEquals(0, (int) ReflectionHelpers.getField(keyboard, "outlineSize"));
        assertEquals(View.GONE, view.findViewById(R.id.btnOutlineColor).getVisibility());
    }

    @Test
    public void sendCommitsThePreviewAsPngOrThePlainText() throws Exception {
        // On Android java.io.tmpdir is the cache folder: the host makes the two one folder.
        File cache = keyboard.getCacheDir();
        // The folder is deleted first because Files.createSymbolicLink fails when the path already
        // exists.
        cache.delete();
        Files.createSymbolicLink(cache.toPath(), Path.of(System.getProperty("java.io.tmpdir")).toAbsolutePath());
        View view = open("normal", "image/*");
        ((EditText) view.findViewById(R.id.keyboard_input)).setText("سلام");
        // The view is laid out after the text change, so the preview has a measured size before
        // send renders it.
        TestSupport.layout(view);
        view.findViewById(R.id.keyboard_send).performClick();
        assertEquals(1, editor.contents.size());
        Uri png = editor.contents.get(0).getContentUri();
        assertEquals("com.ixlera.imagekeyboard.provider", png.getAuthority());
        try (InputStream in = keyboard.getContentResolver().openInputStream(png)) {
            byte[] bytes = in.readAllBytes();
            // A PNG file begins with byte 0x89 followed by the ASCII letters PNG, so bytes 1 to 3
            // identify the format.
            assertEquals("PNG", new String(bytes, 1, 3));
        }

        // Without image MIME types, send toasts and commits the text itself to the editor.
        view = open("normal");
        ((EditText) view.findViewById(R.id.keyboard_input)).setText("سلام");
        view.findViewById(R.id.keyboard_send).performClick();
        assertEquals(UNSUPPORTED, ShadowToast.getTextOfLatestToast());
        assertEquals("سلام", editor.text.toString());
    }

    @Test
    public void layoutKeysSwitchAndTheLastLayoutIsRemembered() throws Exception {
        // With the stored default, open shows the gallery tabs, and tab 0 switches to the typing
        // layout. Both the live mInputView and a freshly created view show the typing layout, so
        // the choice is remembered.
        View view = open(null, "image/*");
        assertNotNull(view.findViewById(R.id.tab));
        ((TabLayout) view.findViewById(R.id.tab)).getTabAt(0).select();
        View shown = ReflectionHelpers.getField(keyboard, "mInputView");
        assertNotNull(shown.findViewById(R.id.keyboard_view));
        assertNotNull(keyboard.onCreateInputView().findViewById(R.id.keyboard_view));

        // Key -9999 switches back to the gallery, and that choice is remembered in the same way.
        key(shown, -9999);
        shown = ReflectionHelpers.getField(keyboard, "mInputView");
        assertNotNull(shown.findViewById(R.id.tab));
        assertNotNull(keyboard.onCreateInputView().findViewById(R.id.tab));

        View normal = open("normal", "image/*");
        // The host's input method manager records the picker request.
        List<String> calls = new ArrayList<>();
        // The cached IInputMethodManager service in the global invoker is swapped for a proxy that
        // records method names and returns null. The original is put back before the assertions
        // run.
        Class<?> manager = Class.forName("com.android.internal.view.IInputMethodManager");
        Class<?> invoker = Class.forName("android.view.inputmethod.IInputMethodManagerGlobalInvoker");
        Object service = ReflectionHelpers.getStaticField(invoker, "sServiceCache");
        ReflectionHelpers.setStaticField(invoker, "sServiceCache", Proxy.newProxyInstance(manager.getClassLoader(),
                new Class<?>[]{manager}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        // -8888 only asks the manager to show the input-method picker and types nothing, so the
        // field stays empty.
        key(normal, -8888);
        ReflectionHelpers.setStaticField(invoker, "sServiceCache", service);
        assertEquals(List.of("showInputMethodPickerFromClient"), calls);
        assertEquals("", ((EditText) normal.findViewById(R.id.keyboard_input)).getText().toString());
    }

    @Test
    public void commitContentSupportFollowsTheEditor() {
        KeyboardHelper helper = new KeyboardHelper(keyboard);
        assertFalse(helper.isCommitContentSupported("image/gif"));
        TestSupport.startInput(keyboard, "image/*");
        assertTrue(helper.isCommitContentSupported("image/gif"));
        assertFalse(helper.isCommitContentSupported("video/mp4"));
        TestSupport.startInput(keyboard, "image/gif");
        assertFalse(helper.isCommitContentSupported(helper.getMime("png")));
        assertTrue(helper.isCommitContentSupported(helper.getMime("gif")));
    }
}
