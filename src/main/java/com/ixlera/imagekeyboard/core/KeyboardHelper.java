/*
 * Wraps the running input method service to send results into the focused editor.
 * isCommitContentSupported checks that an editor, a connection and a verified client package exist
 * and that the editor accepts a MIME type; doCommitContent exposes a file through a FileProvider
 * URI, grants read access and commits it; commitText inserts plain text. Each call reads the
 * service's current editor info and connection, so results follow whichever field is focused at
 * that moment.
 */
package com.ixlera.imagekeyboard.core;

import android.app.AppOpsManager;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import java.io.File;
import java.util.HashMap;

public class KeyboardHelper {
    private final InputMethodService mInputMethodService;

    public String getMime(String ext) {
        HashMap<String, String> map = new HashMap<String, String>() {
            {
                put("png", "image/*");
                put("webp", "image/gif");
                put("gif", "image/gif");
            }
        };

        if (map.containsKey(ext)) return map.get(ext);

        return map.get("png");
    }

    public KeyboardHelper(InputMethodService inputMethodService) {
        mInputMethodService = inputMethodService;
    }

    public boolean isCommitContentSupported(@Nullable String mimeType) {
        final EditorInfo editorInfo = mInputMethodService.getCurrentInputEditorInfo();
        if (editorInfo == null) {
            return false;
        }

        final InputConnection ic = mInputMethodService.getCurrentInputConnection();
        if (ic == null) {
            return false;
        }

        if (!validatePackageName(editorInfo)) {
            return false;
        }

        final String[] supportedMimeTypes = EditorInfoCompat.getContentMimeTypes(editorInfo);

        System.out.println(editorInfo);

        for (String supportedMimeType : supportedMimeTypes) {
            if (ClipDescription.compareMimeTypes(mimeType, supportedMimeType)) {
                return true;
            }
        }
        return false;
    }

    public void doCommitContent(String description, String ext, File file) {
        // This must equal the authority of a FileProvider declared for this package, and the file
        // must sit in one of its configured paths, or getUriForFile throws.
        final String AUTHORITY = mInputMethodService.getPackageName() + ".provider";

        EditorInfo editorInfo = mInputMethodService.getCurrentInputEditorInfo();

        Uri contentUri = FileProvider.getUriForFile(
                mInputMethodService, AUTHORITY, file);

        int flag = 0;
        // From API 25 the commit flag hands the editor read access with the content; older
        // versions need an explicit grant to the editor's package, and a failed grant is ignored.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            flag = InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
        } else {
            try {
                mInputMethodService.grantUriPermission(
                        editorInfo.packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
            }
        }

        InputContentInfoCompat inputContentInfoCompat = new InputContentInfoCompat(
                contentUri,
                new ClipDescription(description, new String[]{getMime(ext)}),
                null);

        boolean supported = InputConnectionCompat.commitContent(
                mInputMethodService.getCurrentInputConnection(),
                editorInfo,
                inputContentInfoCompat,
                flag,
                null);

        // The result says whether the editor accepted the content; cleanup runs only when it did.
        if (supported) {
            // Remove temporary files from the cache shortly after the content is committed
            new Handler().postDelayed(() -> {
                // Only cache files whose names contain the marker are deleted, one second after
                // the commit; the Handler binds to the calling thread's looper, so this must run
                // on a thread that has one.
                File[] files = mInputMethodService.getCacheDir().listFiles(f -> f.getName().contains("_axtory*temp_"));
                for (File tmp : files) {
                    tmp.delete();
                }
            }, 1000);
        }
    }

    public boolean validatePackageName(@Nullable EditorInfo editorInfo) {
        if (editorInfo == null) {
            return false;
        }
        final String packageName = editorInfo.packageName;
        if (packageName == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // No need to verify package name.
            return true;
        }

        // Below API 23 the check needs the current client binding, and it fails when there is
        // none.
        final InputBinding inputBinding = mInputMethodService.getCurrentInputBinding();
        if (inputBinding == null) {
            return false;
        }

        final int uid = inputBinding.getUid();
        final AppOpsManager appOpsManager = (AppOpsManager)
                mInputMethodService.getSystemService(Context.APP_OPS_SERVICE);
        try {
            // Verifies that the editor's claimed package belongs to the uid of the bound client.
            appOpsManager.checkPackage(uid, packageName);
            return true;
        } catch (Exception e) {
            // Thrown when the package does not belong to the uid.
            return false;
        }
    }

    public void commitText(String str) {
        InputConnection connection = mInputMethodService.getCurrentInputConnection();
        // A newCursorPosition of 1 leaves the cursor just after the inserted text.
        connection.commitText(str, 1);
    }

    public void unSupportedToast(Context context) {
        // Shows a fixed short message using the context passed in rather than the service.
        Toast toast = Toast.makeText(context, "این برنامه از این قابلیت پشتیبانی نمی کند. لطفا در برنامه دیگری استفاده کنید.", Toast.LENGTH_SHORT);
        toast.show();
    }
}
