/*
 * Holds app-wide state: one lazily created instance that carries an AppConfig, plus a static weak
 * reference to a Context and a static debug flag. initialize must run before getInstance.
 */
package com.evdavex;

import android.content.Context;

import com.evdavex.core.data.AppConfig;

import java.lang.ref.WeakReference;

public final class AppContext {
    private static AppContext instance = null;
    private static WeakReference<Context> contextRef;

    private AppConfig config;
    private static boolean debug;

    private AppContext() {

    }

    public static AppContext getInstance() {
        if (instance == null) {
            throw new RuntimeException("You must call AppContext.initialize at first!");
        }
        return instance;
    }

    /**
     * Only the first call creates the instance and stores the context; later calls return that
     * instance and ignore their argument.
     */
    public static AppContext initialize(final Context context) {
        if (instance == null) {
            instance = new AppContext();
            instance.setContext(context);
        }
        return instance;
    }

    public static void setDebug(boolean debug) {
        AppContext.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * Returns null before any context is set, or once the referenced context has been collected.
     */
    public static Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    public void setConfig(AppConfig config) {
        this.config = config;
    }

    public void setContext(final Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    public AppConfig getConfig() {
        return config;
    }
}
