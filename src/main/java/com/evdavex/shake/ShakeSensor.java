/*
 * Detects shakes from the accelerometer and passes them to registered callbacks. A single instance
 * holds the application context. The first addCallback registers it as a sensor listener, and
 * removing the last callback unregisters it. Each sensor event is compared with the previous
 * reading; a fast enough change vibrates the device and calls every callback.
 */
package com.evdavex.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.evdavex.core.device.SystemServiceUtils;

import java.util.ArrayList;
import java.util.List;

public class ShakeSensor implements SensorEventListener {
    private static ShakeSensor instance;
    private Context context;
    private Vibrator vibrator;
    private SensorManager sensorManager;

    private List<ShakeCallback> callbacks = new ArrayList<ShakeCallback>();
    private boolean active;

    private float lastX, lastY, lastZ;
    private long lastUpdateTime;


    private ShakeSensor(Context context) {
        // Only the application context is kept, so the context passed in is not retained.
        this.context = context.getApplicationContext();
    }

    public static final ShakeSensor getInstance(Context context) {
        if (instance == null) {
            instance = new ShakeSensor(context);
        }
        return instance;
    }


    private void startListening() {

        Sensor sensor = null;
        if (this.sensorManager == null) {
            try {
                this.sensorManager = SystemServiceUtils.getSensorManager(this.context);
            } catch (Exception e) {

            }
        }

        if (this.sensorManager != null) {
            sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        if (sensor != null) {
            this.sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }

        // active is set even when no sensor manager or accelerometer was found, so later
        // addCallback calls don't retry until all callbacks have been removed.
        this.setActive(true);
    }

    private void stopListening() {
        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(this);
        }
        this.setActive(false);
    }

    private void triggerShake() {
        if (this.callbacks.isEmpty()) {
            return;
        }

        if (this.vibrator == null) {
            try {
                this.vibrator = SystemServiceUtils.getVibrator(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (this.vibrator != null) {
            // With a repeat index of -1 the pattern plays once: wait 100 ms, vibrate 300, pause
            // 100, vibrate 300.
            long[] pattern = {100, 300, 100, 300};
            this.vibrator.vibrate(pattern, -1);
        }

        synchronized (this.callbacks) {
            for (ShakeCallback callback : new ArrayList<ShakeCallback>(this.callbacks)) {
                callback.onShake();
            }
        }

    }

    // accelerometer shake
    @Override
    public void onSensorChanged(SensorEvent event) {
        long curTime = System.currentTimeMillis();
        long diffTime = curTime - lastUpdateTime;
        // Events closer than 70 ms to the last handled one are dropped, so diffTime is at least
        // 70.
        if (diffTime < 70) {
            return;
        }
        this.lastUpdateTime = curTime;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        lastX = x;
        lastY = y;
        lastZ = z;

        // Speed is the change in acceleration per millisecond times 10000. At diffTime 100, a
        // change vector of (18, 0, 24) has length 30, giving exactly 3000 and a shake. The first
        // event is compared against zeroes and a time of 0.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / diffTime * 10000;
        if (speed >= 3000) {
            this.triggerShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    public final void addCallback(ShakeCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (this.callbacks) {
            if (!this.callbacks.contains(callback)) {
                this.callbacks.add(callback);
            }
            if (!this.isActive()) {
                this.startListening();
            }
        }
    }

    public boolean isActive() {
        return this.active;
    }

    protected void setActive(boolean active) {
        this.active = active;
    }

    public final void removeCallback(ShakeCallback callback) {
        synchronized (this.callbacks) {
            this.callbacks.remove(callback);
            if (this.callbacks.isEmpty()) {
                this.stopListening();
            }
        }
    }


}
