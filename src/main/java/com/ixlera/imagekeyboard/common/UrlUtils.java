/*
 * Small URL helpers: an integer id derived from an MD5 digest of a URL with its title and
 * description, plus best-effort guesses of a file name and an extension from a URL string.
 */
package com.ixlera.imagekeyboard.common;

import android.webkit.URLUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helper to deal with urls and hash them
 */
public final class UrlUtils {

    public static int getUniqueId(String url, String title, String description) {
        String property = File.separator;
        // Concatenation turns a null part into the text "null" rather than failing.
        String toProcess = url + property + title + property + description;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException exc) {
            throw new RuntimeException("NoSuchAlgorithmException", exc);
        }
        byte[] hash;
        try {
            hash = digest.digest(toProcess.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException exc) {
            throw new RuntimeException("UnsupportedEncodingException", exc);
        }
        StringBuilder hexString = new StringBuilder(hash.length * 2);
        for (byte aHash : hash) {
            int b = aHash & 0xFF;
            if (b < 0x10) {
                hexString.append('0');
            }
            hexString.append(Integer.toHexString(b));
        }
        // Each byte becomes two hex digits, with 0x0a written as "0a" by the padding above, and
        // the 32-character string is folded by String.hashCode into an int, so different inputs
        // can share an id.
        return hexString.toString().hashCode();
    }

    public static String pickFileName(String url) {
        try {
            return URLUtil.guessFileName(url, null, null);
        } catch (Exception e) {
            // The fallback keeps everything after the last slash, so "x/y/cat.png" gives
            // "cat.png".
            return url.substring(url.lastIndexOf('/') + 1);
        }
    }

    public static String pickFileExt(String url) {
        try {
            // With no dot, lastIndexOf gives -1 and the whole URL comes back, so "a/b.png" gives
            // "png" but "a/b" gives "a/b"; only a null url reaches the catch.
            return url.substring(url.lastIndexOf('.') + 1);
        } catch (Exception e) {
            return "";
        }
    }

}
