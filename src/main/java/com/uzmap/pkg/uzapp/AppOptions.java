/*
 * Reads one boolean from the manifest's application meta-data through AppContext's context.
 */
package com.uzmap.pkg.uzapp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.evdavex.AppContext;

/**
 * Build options read from the manifest's application meta-data.
 */
public final class AppOptions {

    /**
     * The "code_protected" meta-data; false when it is absent.
     */
    public static boolean isCodeProtected() {
        Context context = AppContext.getContext();
        // Before AppContext has a context there is nothing to read, so the option counts as off.
        if (context == null) {
            return false;
        }
        try {
            // GET_META_DATA is needed here, or metaData comes back null.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getBoolean gives false for a missing key or a value that isn't a boolean.
            return info.metaData != null && info.metaData.getBoolean("code_protected");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
