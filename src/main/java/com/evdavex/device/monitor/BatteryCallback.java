/*
 * A listener that BatteryMonitor calls on each battery broadcast.
 */
package com.evdavex.device.monitor;

public interface BatteryCallback {

    /**
     * low is the battery broadcast's own low flag.
     */
    void onBatteryChanged(boolean low, BatteryInfo info);
}
