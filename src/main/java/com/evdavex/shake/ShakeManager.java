/*
 * Shares one shake listener among many callbacks. The first addCallback registers a ShakeAdapter
 * with ShakeRegistry under the held Context. Removing the last callback unregisters it and drops
 * the Context. Each shake the registry reports is turned into a ShakeData and passed to every
 * callback.
 */
package com.evdavex.shake;

import android.content.Context;
import android.view.View;

import com.evdavex.core.device.ShakeRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * simple manage shake sensor listen
 */
public class ShakeManager {
    private Context context;
    private ShakeAdapter detector;

    /**
     * Its own monitor guards it and also serializes the start and stop of listening.
     */
    private List<ShakeEventCallback> callbacks = new ArrayList<ShakeEventCallback>();
    private boolean listening;

    private static ShakeManager instance;

    /**
     * While nothing is listened to, the caller's Context is taken; it is let go when listening
     * stops.
     */
    public static ShakeManager getInstance(final Context context) {
        if (instance == null) {
            instance = new ShakeManager(context);
        } else if (!instance.isListening()) {
            instance.context = context;
        }
        return instance;
    }

    private ShakeManager(final Context context) {
        this.context = context;
    }


    /**
     * Calls a copy of the list, so a callback may add or remove itself while it is called.
     */
    private void notifyListeners(ShakeData data) {
        synchronized (callbacks) {
            for (ShakeEventCallback callback : new ArrayList<ShakeEventCallback>(callbacks)) {
                callback.onShake(data);
            }
        }
    }


    private void startListening() {
        if (this.detector == null) {
            this.detector = new ShakeAdapter();
        }
        ShakeRegistry.register(this.context, this.detector); // 单一监听
        this.setListening(true);
    }

    private void stopListening() {
        // Runs whenever the list becomes empty, even when it already was; afterwards the context
        // is null until getInstance supplies a new one.
        ShakeRegistry.unregister(this.context, this.detector);
        this.setListening(false);
        this.context = null;
    }

    protected void setListening(boolean listening) {
        this.listening = listening;
    }

    public boolean isListening() {
        return this.listening;
    }

    public void addCallback(ShakeEventCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (this.callbacks) {
            if (!this.callbacks.contains(callback)) {
                this.callbacks.add(callback);
            }
            // Listening starts with the first callback and stays on while any callback remains.
            if (!this.isListening()) {
                this.startListening();
            }
        }
    }

    public void removeCallback(ShakeEventCallback callback) {
        synchronized (this.callbacks) {
            this.callbacks.remove(callback);
            if (this.callbacks.isEmpty()) {
                this.stopListening();
            }
        }
    }


    private class ShakeAdapter implements ShakeRegistry.OnShakeListener {
        /**
         * One ShakeData is reused for every event, so callbacks all get the same object, and its
         * fields change on the next shake.
         */
        private ShakeData data;

        private ShakeAdapter() {
            this.data = new ShakeData();
        }

        @Override
        public void onShake(View view, int level) {
            // A level above 1 is flagged as a long shake: level 2 gives true, level 1 gives false.
            final boolean longShake = level > 1;
            this.data.level = level;
            this.data.longShake = longShake;
            ShakeManager.this.notifyListeners(this.data);
        }
    }


}
