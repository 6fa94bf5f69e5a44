// Stand-in for the web engine's utility kit: only the local image loader that modules call.
package com.uzmap.pkg.uzkit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UZUtility {

    /**
     * Null when the file is missing or not an image.
     */
    public static Bitmap getLocalImage(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
