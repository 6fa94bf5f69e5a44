/*
 * Maps each ShakeData onto a KeyboardState and passes it to onKeyboardChanged, which subclasses
 * override.
 */
package com.evdavex.shake;

import com.evdavex.device.monitor.KeyboardState;

/**
 * ShakeManager's events are the soft keyboard's changes: the level is its height in px and a long
 * shake means it is shown.
 */
public abstract class ShakeEventCallback {

    public void onShake(ShakeData data) {
        // A fresh state is made per event, so a subclass may keep it.
        KeyboardState state = new KeyboardState();
        state.visible = data.longShake;
        state.height = data.level;
        onKeyboardChanged(state);
    }

    public void onKeyboardChanged(KeyboardState state) {
        // NON-OPERATIONAL TEMPLATE METHOD
    }
}
