/*
 * Records the down point and judges the gesture only on up, from the offset between the two
 * points; moves in between are ignored.
 */
package com.uzmap.pkg.uzcore;

import android.view.MotionEvent;

/**
 * Turns one touch stream into a tap, when the finger moves no more than tapSlop, or a swipe named
 * by its main direction, when it moves further than touchSlop.
 */
public abstract class GestureTracker {
    private final int touchSlop;
    private final float tapSlop;
    private float downX;
    private float downY;

    public GestureTracker(int touchSlop, float tapSlop) {
        this.touchSlop = touchSlop;
        this.tapSlop = tapSlop;
    }

    public abstract void onTap();

    /**
     * name is "swipeup", "swipedown", "swipeleft" or "swiperight".
     */
    public abstract void onSwipe(String name);

    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // The tap test runs first, so a tapSlop above touchSlop turns small swipes into
                // taps.
                if (Math.abs(dx) <= tapSlop && Math.abs(dy) <= tapSlop) {
                    onTap();
                } else if (Math.abs(dx) > Math.abs(dy)) {
                    // An offset past tapSlop but within touchSlop on the main axis fires nothing.
                    if (Math.abs(dx) > touchSlop) {
                        onSwipe(dx > 0 ? "swiperight" : "swipeleft");
                    }
                } else if (Math.abs(dy) > touchSlop) {
                    // Screen y grows downward, so a positive dy is a swipe down.
                    onSwipe(dy > 0 ? "swipedown" : "swipeup");
                }
                break;
        }
    }
}
