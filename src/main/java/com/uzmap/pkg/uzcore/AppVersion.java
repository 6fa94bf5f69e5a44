/*
 * getInstance builds the singleton on first use under the class lock, so every later call shares
 * the same values.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evdavex.AppContext;

/**
 * The installed package's own version, read once from AppContext's context.
 */
public final class AppVersion {
    private static AppVersion instance;
    /**
     * Starts as "" so getVersionName never returns null, even when the package info has no name or
     * can't be read.
     */
    private String versionName = "";
    private int versionCode;

    private AppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                versionName = info.versionName;
            }
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package can't be found, the name stays empty and the code stays 0.
            e.printStackTrace();
        }
    }

    public static synchronized AppVersion getInstance() {
        if (instance == null) {
            // AppContext must already hold a context before the first call, since a null one
            // throws here.
            instance = new AppVersion(AppContext.getContext());
        }
        return instance;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
