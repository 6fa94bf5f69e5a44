/*
 * Carries an event's level and long shake flag to ShakeEventCallback.
 */
package com.evdavex.shake;

public class ShakeData {
    public int level;
    public boolean longShake;
}
