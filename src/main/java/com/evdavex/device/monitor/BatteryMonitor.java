/*
 * Turns each battery changed broadcast into a BatteryInfo for the callbacks of one process-wide
 * monitor. The receiver is registered on the application context with the first callback and
 * unregistered with the last.
 */
package com.evdavex.device.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the battery broadcast while at least one callback is registered.
 */
public class BatteryMonitor {
    private static BatteryMonitor instance;
    private final Context context;
    private final List<BatteryCallback> callbacks = new ArrayList<BatteryCallback>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            BatteryInfo info = new BatteryInfo();
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // A missing scale defaults to 100, so the level is taken as a percent already.
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Multiplying before dividing keeps precision: level 3 with scale 4 gives 300 / 4 =
            // 75, while integer division rounds any remainder down.
            info.level = level * 100 / scale;
            // Any nonzero plug source, such as AC or USB, counts as plugged.
            info.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
            boolean low = intent.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false);
            // All callbacks share this one BatteryInfo, and iterating a copy lets a callback
            // remove itself during the loop.
            for (BatteryCallback callback : new ArrayList<BatteryCallback>(callbacks)) {
                callback.onBatteryChanged(low, info);
            }
        }
    };

    private BatteryMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static BatteryMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new BatteryMonitor(context);
        }
        return instance;
    }

    public void addCallback(BatteryCallback callback) {
        if (callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
        if (callbacks.size() == 1) {
            // ACTION_BATTERY_CHANGED is sticky, so registering delivers the last broadcast right
            // away, before any change.
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    public void removeCallback(BatteryCallback callback) {
        if (callbacks.remove(callback) && callbacks.isEmpty()) {
            // remove gives false for a callback never added, so unregisterReceiver is only reached
            // after a real removal.
            context.unregisterReceiver(receiver);
        }
    }
}
