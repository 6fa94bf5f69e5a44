/*
 * Caches screen size in px and the refresh pull distance, while density stays a shared static for
 * dp conversions.
 */
package com.uzmap.pkg.uzcore;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes in px, from the system display metrics.
 */
public final class DeviceMetrics {
    public static float density = Resources.getSystem().getDisplayMetrics().density;
    private static DeviceMetrics instance;

    public int screenWidth;
    public int screenHeight;
    /**
     * The pull distance that arms a refresh, 60 dp.
     */
    public int refreshHeight;

    private DeviceMetrics() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Adds 0.5 before the cast to round; at density 2.625, 157.5 + 0.5 gives 158 px.
        refreshHeight = (int) (60 * density + 0.5f);
    }

    public static synchronized DeviceMetrics get() {
        if (instance == null) {
            instance = new DeviceMetrics();
        }
        return instance;
    }

    public static int pxToDp(int px) {
        // The same rounding the other way: 100 px at density 3 is 33.33 + 0.5, giving 33 dp.
        return (int) (px / density + 0.5f);
    }
}
