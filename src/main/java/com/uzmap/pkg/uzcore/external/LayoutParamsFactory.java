/*
 * Makes FrameLayout parameters, with FULL_SIZE standing for MATCH_PARENT.
 */
package com.uzmap.pkg.uzcore.external;

import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class LayoutParamsFactory {
    public static final int FULL_SIZE = ViewGroup.LayoutParams.MATCH_PARENT;

    public static FrameLayout.LayoutParams frameParams(int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }
}
