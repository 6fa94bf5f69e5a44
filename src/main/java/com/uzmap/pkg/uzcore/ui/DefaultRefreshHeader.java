/*
 * Supplies a text view header for the pull refresh layout and a static registry from names to
 * header classes. The layout drives it through RefreshHeader callbacks: onStateChange, onRefresh
 * and onRelease set the text, and onSetRefreshInfo applies colours from module parameters.
 * onCreateView must run before the other view callbacks, since they use the text view it makes.
 */
package com.uzmap.pkg.uzcore.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evdavex.common.util.StringUtils;
import com.uzmap.pkg.uzcore.DeviceMetrics;
import com.uzmap.pkg.uzcore.uzmodule.RefreshHeader;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.Hashtable;

/**
 * A plain header whose text tells the pull state; other headers are registered by name.
 */
public class DefaultRefreshHeader implements RefreshHeader {
    public static final String TEXT_PULL = "Pull down to refresh";
    public static final String TEXT_RELEASE = "Release to refresh";
    public static final String TEXT_REFRESHING = "Refreshing...";

    /**
     * Hashtable is synchronized, so registrations and lookups from different threads don't
     * interleave; a null name or class throws NullPointerException.
     */
    private static final Hashtable<String, Class<? extends RefreshHeader>> headers =
            new Hashtable<String, Class<? extends RefreshHeader>>();

    private TextView textView;

    public static void register(String name, Class<? extends RefreshHeader> headerClass) {
        // A later register under the same name replaces the earlier class.
        headers.put(name, headerClass);
    }

    /**
     * A new header of the class registered under name, or null when none is registered or it
     * can't be made.
     */
    public static RefreshHeader forName(String name) {
        Class<? extends RefreshHeader> headerClass = headers.get(name);
        if (headerClass == null) {
            return null;
        }
        try {
            // newInstance needs an accessible no-argument constructor; without one, or when it
            // throws, the catch prints the trace and gives null.
            return headerClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public View onCreateView(Context context) {
        textView = new TextView(context);
        // The text sits at the header's bottom edge, the part that a pull shows first.
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // 20 dp in px, truncated; at density 3 that is 60 px of bottom padding.
        int padding = (int) (20 * DeviceMetrics.density);
        textView.setPadding(0, 0, 0, padding);
        textView.setBackgroundColor(0xFFF0F0F0);
        textView.setTextColor(0xFF333333);
        textView.setText(TEXT_PULL);
        return textView;
    }

    @Override
    public int getRefreshingThreshold(Context context) {
        return 0;
    }

    @Override
    public int getViewHeight(Context context) {
        return 0;
    }

    @Override
    public void onSetVisibility(int visibility) {
        textView.setVisibility(visibility);
    }

    @Override
    public void onSetRefreshInfo(UZModuleContext context) {
        // An empty or null value keeps the current colour; any other value goes to
        // Color.parseColor, which throws on a form it can't read.
        String bgColor = context.optString("bgColor");
        if (!StringUtils.isEmpty(bgColor)) {
            textView.setBackgroundColor(StringUtils.parseColor(bgColor));
        }
        String textColor = context.optString("textColor");
        if (!StringUtils.isEmpty(textColor)) {
            textView.setTextColor(StringUtils.parseColor(textColor));
        }
    }

    @Override
    public void onScrollY(int scrollY) {
    }

    @Override
    public void onStateChange(int state) {
        // Only state 1 shows the release text; every other state value shows the pull text.
        textView.setText(state == 1 ? TEXT_RELEASE : TEXT_PULL);
    }

    @Override
    public void onRefresh() {
        textView.setText(TEXT_REFRESHING);
    }

    @Override
    public void onRelease() {
        // Release resets the text, so the next pull starts from the pull prompt.
        textView.setText(TEXT_PULL);
    }

    @Override
    public void onForceRefresh() {
        // A forced refresh shows the header even when onSetVisibility had hidden it.
        textView.setVisibility(View.VISIBLE);
    }
}
