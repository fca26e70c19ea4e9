/*
 * Turns an opacity percent into the two-digit hex alpha string used for a colour's alpha byte.
 */
package com.ixlera.imagekeyboard.common;

import java.util.Locale;

public final class ColorTransparentUtils {

    /**
     * Turns an opacity percent (0..100) into the two hex digits of an alpha byte: 100 gives "ff",
     * 50 gives "80" and 0 gives "00".
     */
    public static String convert(int percent) {
        // The int product is divided by a float, so rounding rather than truncation decides: 50
        // gives 127.5, which rounds to 128.
        return String.format(Locale.US, "%02x", Math.round(percent * 255 / 100f));
    }
}
