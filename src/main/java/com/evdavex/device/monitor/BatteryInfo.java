/*
 * A charge and plug snapshot that BatteryMonitor builds per broadcast.
 */
package com.evdavex.device.monitor;

public class BatteryInfo {
    /**
     * Charge in percent, 0 to 100.
     */
    public int level;
    public boolean plugged;
}
