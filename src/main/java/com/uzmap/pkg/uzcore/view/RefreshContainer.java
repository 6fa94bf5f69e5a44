/*
 * Keeps the UZModuleContext of the last page that set refresh info, and answers notifyRefresh by
 * sending an empty JSON object through that context's success.
 */
package com.uzmap.pkg.uzcore.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

/**
 * A refreshable page area that tells the page which set its refresh info when to refresh.
 */
public abstract class RefreshContainer extends FrameLayout implements RefreshCallback {
    /**
     * Null until setRefreshContext is called; each call replaces the previous page, so only the
     * latest one hears refreshes.
     */
    private UZModuleContext refreshContext;

    public RefreshContainer(Context context) {
        super(context);
    }

    public void setRefreshContext(UZModuleContext context) {
        this.refreshContext = context;
    }

    /**
     * Does nothing until a page has set its refresh info.
     */
    public void notifyRefresh() {
        if (refreshContext != null) {
            refreshContext.success(new JSONObject(), false);
        }
    }
}
