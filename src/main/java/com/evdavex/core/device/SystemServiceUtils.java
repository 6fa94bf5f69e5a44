/*
 * Fetches the sensor and vibrator system services from a context, cast to their manager types.
 */
package com.evdavex.core.device;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Vibrator;

public final class SystemServiceUtils {

    public static SensorManager getSensorManager(Context context) {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static Vibrator getVibrator(Context context) {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
