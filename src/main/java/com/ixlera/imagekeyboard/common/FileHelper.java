/*
 * Copies a picked document into app-private storage so it can later be opened as a plain file. It
 * creates a uniquely named file, streams the content into it, and removes that file again if any
 * step of the copy fails.
 */
package com.ixlera.imagekeyboard.common;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

    /**
     * Copies the document behind uri into a new file under the app's files/fonts folder and returns
     * that file. Throws when the document cannot be read or written.
     */
    public static File from(Context context, Uri uri) throws IOException {
        File dir = new File(context.getFilesDir(), "fonts");
        // The result is ignored: the call also returns false when the folder already exists, which
        // is fine here.
        dir.mkdirs();
        // createTempFile picks a new unique name each time, so copying several fonts never
        // overwrites an earlier copy.
        File file = File.createTempFile("font", ".ttf", dir);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream can return null, so this turns it into an exception, and the catch
            // below then removes the empty file.
            if (in == null)
                throw new FileNotFoundException(uri.toString());
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((read = in.read(buffer)) > 0)
                out.write(buffer, 0, read);
        } catch (IOException e) {
            // Opening or copying failed, including a failure while opening the resolver stream, so
            // the partial file is removed before the error is rethrown.
            file.delete();
            throw e;
        }
        return file;
    }
}
