/*
 * Holds the byte step for web code together with the file type tests that tell which file names
 * count as web code.
 */
package com.uzmap.pkg.uzcore.security;

import java.util.Locale;

/**
 * Protects the widget's web code when it is written to the device.
 */
public final class CodeCipher {
    private static final String[] PROTECTED_TYPES = {"js", "html", "htm", "css"};

    public static byte[] encrypt(byte[] src) {
        // The cipher is the project's hidden part: the bytes are given back unchanged.
        return src;
    }

    /**
     * The file type after the name's last dot, lower case; "" when the name has none.
     */
    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name, so "a.b/c" has no type, while
        // "a/c.JS" gives "js".
        if (dot < 0 || dot < name.lastIndexOf('/')) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static boolean isProtectedType(String extension) {
        for (String type : PROTECTED_TYPES) {
            // Exact match against a lower-case list, so the extension must already be lower case,
            // as getExtension gives it; "" never matches.
            if (type.equals(extension)) {
                return true;
            }
        }
        return false;
    }
}
