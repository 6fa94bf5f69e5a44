/*
 * Contract for refresh containers: configure from a module context, start, enable and release a
 * refresh.
 */
package com.uzmap.pkg.uzcore.view;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public interface RefreshCallback {
    void setRefreshInfo(UZModuleContext context, boolean remote);

    void startRefresh();

    void setRefreshEnabled(boolean enabled);

    void release();

}
