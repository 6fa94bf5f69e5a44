/*
 * Holds small text helpers: a null-or-empty test and a colour parser.
 */
package com.evdavex.common.util;

import android.graphics.Color;

public final class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Takes the forms android.graphics.Color reads, such as "#RRGGBB", "#AARRGGBB" or "red".
     */
    public static int parseColor(String color) {
        // Color.parseColor throws IllegalArgumentException on a form it can't read.
        return Color.parseColor(color);
    }
}
