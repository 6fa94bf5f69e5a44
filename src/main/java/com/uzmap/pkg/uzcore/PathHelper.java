package com.uzmap.pkg.uzcore;

import com.evdavex.AppContext;
import com.uzmap.pkg.uzcore.loader.WidgetUpdater;

import java.io.File;

/**
 * Turns a page's path into a file path: "widget://" is the widget folder, "fs://" the app's files
 * folder; anything else is already a path.
 */
public final class PathHelper {
    private static final String WIDGET = "widget://";
    private static final String FS = "fs://";

    public static String toPath(String path) {
        if (path.startsWith(WIDGET)) {
            return WidgetUpdater.getWidgetDir() + path.substring(WIDGET.length());
        }
        if (path.startsWith(FS)) {
            return new File(AppContext.getContext().getFilesDir(), path.substring(FS.length())).getPath();
        }
        return path;
    }
}
