/*
 * A no-argument listener for a shake event.
 */
package com.evdavex.shake;

public interface ShakeCallback {

    void onShake();
}
