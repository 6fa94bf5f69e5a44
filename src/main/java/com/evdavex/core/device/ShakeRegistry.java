/*
 * Reports the soft keyboard's height changes through a window insets listener set on an activity's
 * decor view. register replaces any listener already on that view, and unregister clears it
 * whichever listener is passed.
 */
package com.evdavex.core.device;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowInsets;

/**
 * Watches the activity's window insets and reports the soft keyboard's height in px as the level,
 * 0 when hidden, each time it changes.
 */
public final class ShakeRegistry {

    public interface OnShakeListener {
        void onShake(View view, int level);
    }

    public static void register(Context context, final OnShakeListener listener) {
        getDecorView(context).setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            // Starts at 0, so nothing is reported until the height first differs from 0; each
            // registration keeps its own last height.
            private int lastHeight;

            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                // WindowInsets.Type.ime needs API 30 or later.
                int height = insets.getInsets(WindowInsets.Type.ime()).bottom;
                if (height != lastHeight) {
                    lastHeight = height;
                    listener.onShake(view, height);
                }
                // Handing the insets on to the view's default handling keeps the usual inset
                // layout working.
                return view.onApplyWindowInsets(insets);
            }
        });
    }

    /**
     * Only one listener is watched at a time, so the listener given here is not needed.
     */
    public static void unregister(Context context, OnShakeListener listener) {
        getDecorView(context).setOnApplyWindowInsetsListener(null);
    }

    private static View getDecorView(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException.
        return ((Activity) context).getWindow().getDecorView();
    }
}
