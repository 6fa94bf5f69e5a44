/*
 * Pull-to-refresh container built on the support SwipeRefreshLayout, which wraps the content view
 * added through addContentView. The layout stays disabled until a local setRefreshInfo call
 * enables it and applies colors from the context. A user swipe reaches onRefresh and startRefresh
 * triggers the same path from code, while release hides the spinner.
 */
package com.uzmap.pkg.uzcore.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evdavex.common.util.StringUtils;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;

public abstract class SwipeRefreshContainer extends RefreshContainer implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private boolean refreshEnabled;

    public SwipeRefreshContainer(Context context) {
        super(context);
        initRefreshLayout();
    }

    private void initRefreshLayout() {
        refreshLayout = new SwipeRefreshLayout(getContext());
        refreshLayout.setColorSchemeColors(0xFF0F9D58, 0xFFDB4437, 0xFF4285F4, 0xFFF4B400);
        refreshLayout.setOnRefreshListener(this);
        // Swiping stays off until setRefreshInfo enables it.
        refreshLayout.setEnabled(false);
        addView(refreshLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The child fills the swipe layout, which fills this container.
     */
    protected void addContentView(View v) {
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.addView(v);
    }

    /**
     * A remote call changes nothing. A local call enables swiping even when context is null, and
     * then the default colors stay.
     */
    @Override
    public void setRefreshInfo(UZModuleContext context, boolean remote) {
        if (remote) {
            return;
        }
        setRefreshContext(context);
        refreshLayout.setEnabled(true);
        if (context != null) {
            if (!context.isNull("bgColor")) {
                setProgressBackground(StringUtils.parseColor(context.optString("bgColor")));
            }
            if (!context.isNull("pathColor")) {
                // "pathColor" may be one color string or an array of them. Each array entry is
                // parsed from its toString, and any other type is ignored.
                Object colorObj = context.opt("pathColor");
                if (colorObj instanceof String) {
                    setColorSchemes(new int[]{StringUtils.parseColor(colorObj.toString())});
                } else if (colorObj instanceof JSONArray) {
                    JSONArray jsonArr = (JSONArray) colorObj;
                    int[] colors = new int[jsonArr.length()];
                    for (int i = 0; i < jsonArr.length(); i++) {
                        colors[i] = StringUtils.parseColor(jsonArr.opt(i).toString());
                    }
                    setColorSchemes(colors);
                }
            }
        }
    }

    protected void setColorSchemes(int[] colors) {
        refreshLayout.setColorSchemeColors(colors);
    }

    protected void setProgressBackground(int color) {
        refreshLayout.setProgressBackgroundColorSchemeColor(color);
    }


    @Override
    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    protected void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void onRefresh() {
        notifyRefresh();
    }

    @Override
    public void release() {
        setRefreshing(false);
    }

    /**
     * Always shows the spinner, but notifies only when it was not already spinning, so repeated
     * calls give one notification.
     */
    @Override
    public void startRefresh() {
        boolean refreshing = refreshLayout.isRefreshing();
        setRefreshing(true);
        if (!refreshing) {
            notifyRefresh();
        }
    }

}
