/*
 * Declares what a pull-to-refresh header supplies and what it is told. It builds its view and
 * reports its arming threshold and its height. It then hears of visibility changes, the refresh
 * info call, the scroll offset, crossing the threshold, and refresh start, release and forced
 * refresh.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.view.View;

/**
 * The view shown above a page while it is pulled down to refresh.
 */
public interface RefreshHeader {

    View onCreateView(Context context);

    /**
     * Pull distance in px that arms a refresh; 0 or less takes the default.
     */
    int getRefreshingThreshold(Context context);

    /**
     * Header height in px; 0 or less takes the default.
     */
    int getViewHeight(Context context);

    void onSetVisibility(int visibility);

    void onSetRefreshInfo(UZModuleContext context);

    void onScrollY(int scrollY);

    /**
     * 0 while the pull is short of the threshold, 1 once past it.
     */
    void onStateChange(int state);

    void onRefresh();

    void onRelease();

    void onForceRefresh();
}
