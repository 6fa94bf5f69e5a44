/*
 * Plain data that ShakeEventCallback fills from a ShakeData.
 */
package com.evdavex.device.monitor;

/**
 * The soft keyboard as last reported: shown or not, and its height in px.
 */
public class KeyboardState {
    public boolean visible;
    public int height;
}
