/*
 * Gives Robolectric tests what the device would otherwise provide. It runs one local image API
 * server process per JVM and points RestApi at it, pumps the main looper until async results land,
 * and sizes views that are never attached. It also creates the keyboard service with an editor
 * connection that records commits. Call order matters: useImageApi before any request, keyboard()
 * before startInput, and startInput before onCreateInputView.
 */
package com.ixlera.imagekeyboard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputContentInfo;
import android.view.inputmethod.InputMethod;

import androidx.core.content.FileProvider;
import androidx.core.view.inputmethod.EditorInfoCompat;

import com.ixlera.imagekeyboard.core.AxtoryKeyboard;
import com.ixlera.imagekeyboard.core.RestApi;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part in tests: the image API stand-in of stubs/ (one process per JVM), the main
 * looper, and an editor that the keyboard types into.
 */
public final class TestSupport {

    /** Starts stubs/ImageApiServer once and points RestApi.BaseUrl at it. */
    public static String useImageApi() throws Exception {
        // The port is kept in a system property, so later calls in the same JVM reuse the running
        // server rather than start another.
        String port = System.getProperty("imageapi.port");
        if (port == null) {
            // Binding port 0 lets the OS pick a free port. The socket is closed at once so the
            // server process can bind that port.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = String.valueOf(socket.getLocalPort());
            }
            // The server's source file is run with the same JDK's launcher, with the image folder
            // and port as arguments; its output goes to target/imageapi.log.
            Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/ImageApiServer.java", "stubs/images", port)
                    .redirectErrorStream(true).redirectOutput(new File("target/imageapi.log")).start();
            // Stops the server process when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Polls every 100 ms until a connection succeeds. The assertion fails on the 301st
            // refused attempt, roughly 30 s after start.
            for (int i = 0; ; i++) {
                try (Socket ignored = new Socket("127.0.0.1", Integer.parseInt(port))) {
                    break;
                } catch (Exception e) {
                    assertTrue("image API stand-in did not start", i < 300);
                    Thread.sleep(100);
                }
            }
            // Recorded only once the server accepts connections, so a failed start is not reused.
            System.setProperty("imageapi.port", port);
        }
        // Set on every call, even when the server is reused. The returned root has no /index.php,
        // so callers can build /files/... URLs from it.
        RestApi.BaseUrl = "http://127.0.0.1:" + port + "/index.php";
        return "http://127.0.0.1:" + port;
    }

    /** Runs the main looper until done holds (Ion, Glide and AsyncTask results arrive there). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each round runs queued main-looper work, then sleeps 20 ms so background threads can
        // post their results. At most 500 rounds run, about 10 s plus the work itself.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a condition that turns true in the last round still
        // passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Measures and lays out a view that no window holds, as a 1080 px wide screen would. */
    public static View layout(View view) {
        // Exactly 1080 px wide, while the height may grow up to 1920 px as the content needs.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        // Placed at the origin at its measured size.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    /** An editor's connection that records what the keyboard commits. */
    public static class Editor extends BaseInputConnection {
        /**
         * Kept in commit order.
         */
        public final List<InputContentInfo> contents = new ArrayList<>();
        /**
         * Every committed text is appended, so the result is the concatenation of all commits.
         */
        public final StringBuilder text = new StringBuilder();

        Editor(View view) {
            // Not a full editor, so the base class keeps no editable text of its own.
            super(view, false);
        }

        @Override
        public boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
            contents.add(info);
            // Reports every commit as accepted.
            return true;
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            this.text.append(text);
            return true;
        }
    }

    /**
     * Creates the keyboard service and starts input for an editor that accepts the given MIME
     * types (none: an editor that takes no images).
     */
    public static Editor startInput(InputMethodService service, String... mimeTypes) {
        EditorInfo info = new EditorInfo();
        // A made-up editor package, since no real app is focused.
        info.packageName = "com.example.editor";
        // With no arguments this is an empty array, meaning an editor that takes no images.
        EditorInfoCompat.setContentMimeTypes(info, mimeTypes);
        Editor editor = new Editor(new View(service));
        ((InputMethod) service.onCreateInputMethodInterface()).startInput(editor, info);
        return editor;
    }

    /**
     * Creates the keyboard service; Android lists it as running, which Ion checks. Each test has
     * its own app folders, so FileProvider's static cache of their paths is emptied.
     */
    public static AxtoryKeyboard keyboard() {
        // Must happen before the service is created, or paths cached by an earlier test would
        // point into old folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Creates the service and calls onCreate.
        AxtoryKeyboard keyboard = Robolectric.setupService(AxtoryKeyboard.class);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(keyboard, AxtoryKeyboard.class);
        // Replaces the running-services list with a single entry naming this keyboard.
        shadowOf((ActivityManager) keyboard.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        return keyboard;
    }
}
