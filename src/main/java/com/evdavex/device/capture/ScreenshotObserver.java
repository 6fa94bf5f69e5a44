/*
 * Keeps one process-wide content observer on the external images URI. Each change notification
 * queries the newest image by date added and, when its path matches, passes that path to a copy of
 * the callback list.
 */
package com.evdavex.device.capture;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Watches the media store's images while at least one callback is registered, and reports the
 * newest image's path when it is a screenshot.
 */
public class ScreenshotObserver {
    private static ScreenshotObserver instance;
    private final Context context;
    private final List<ScreenshotCallback> callbacks = new ArrayList<ScreenshotCallback>();

    /**
     * The handler on the main looper makes onChange, and so every callback, run on the main
     * thread.
     */
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {

        @Override
        public void onChange(boolean selfChange) {
            String path = queryNewestImage();
            // Screenshots are saved under a "Screenshots" folder or with a "Screenshot" file name.
            if (path != null && path.toLowerCase(Locale.US).contains("screenshot")) {
                // Iterating a copy lets a callback remove itself during the loop without a
                // ConcurrentModificationException.
                for (ScreenshotCallback callback : new ArrayList<ScreenshotCallback>(callbacks)) {
                    callback.onScreenshot(path);
                }
            }
        }
    };

    private ScreenshotObserver(Context context) {
        // The application context is kept, so the singleton holds no activity alive.
        this.context = context.getApplicationContext();
    }

    public static ScreenshotObserver getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenshotObserver(context);
        }
        return instance;
    }

    private String queryNewestImage() {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return null;
        }
        try {
            // The query sorts newest first, so the first row's DATA column is the newest image's
            // path; no rows gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void addCallback(ScreenshotCallback callback) {
        if (callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
        // A size of 1 right after an add means this is the first callback, so the observer is
        // registered once; the true flag also reports changes under descendant URIs.
        if (callbacks.size() == 1) {
            context.getContentResolver().registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        }
    }

    public void removeCallback(ScreenshotCallback callback) {
        // remove gives false for a callback never added, so a stray remove never unregisters the
        // observer.
        if (callbacks.remove(callback) && callbacks.isEmpty()) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }
}
