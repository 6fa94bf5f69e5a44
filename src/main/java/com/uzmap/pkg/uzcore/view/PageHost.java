/*
 * Extends ViewHost with callbacks that take a WebPageView (page start, finish, history update,
 * progress), plus accessors for the module bridge, frame config and header and footer heights, and
 * a request handler.
 */
package com.uzmap.pkg.uzcore.view;

import android.graphics.Bitmap;

import com.uzmap.pkg.uzcore.WebPageView;
import com.uzmap.pkg.uzcore.config.FrameConfig;
import com.uzmap.pkg.uzcore.uzmodule.ModuleBridge;

public interface PageHost extends ViewHost {
    void onPageFinished(WebPageView info, String message);

    ModuleBridge getModuleBridge();

    void onPageStarted(WebPageView info, String message, Bitmap bitmap, boolean autoAdjust);

    void onHistoryUpdated(WebPageView info, String message, boolean durationEnum);

    FrameConfig getFrameConfig();

    void onProgressChanged(WebPageView info, int what);

    int getFooterHeight();

    int getHeaderHeight();

    void handleRequest(String url, int x, int y, String duration, String options);
}
