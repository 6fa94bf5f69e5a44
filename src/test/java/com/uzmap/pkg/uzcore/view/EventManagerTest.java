/*
 * Checks how EventManager delivers device and gesture events to page listeners added through
 * AppStart.listen on a launched AppController. Each test feeds one kind of input through
 * Robolectric: touches and keys dispatched to the activity, shadow sensor samples, window insets,
 * battery broadcasts, a media content change, or a long click on the page. Two tests also add a
 * callback that unregisters itself while handling the event, so delivery goes on while the
 * callback list changes. A second listener with the same name is shown to replace the first.
 */
package com.uzmap.pkg.uzcore.view;

import static com.uzmap.pkg.uzcore.AppStart.launch;
import static com.uzmap.pkg.uzcore.AppStart.listen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Insets;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowInsets;

import com.evdavex.device.monitor.KeyboardState;
import com.evdavex.shake.ShakeCallback;
import com.evdavex.shake.ShakeEventCallback;
import com.evdavex.shake.ShakeManager;
import com.evdavex.shake.ShakeSensor;
import com.uzmap.pkg.uzcore.AppController;
import com.uzmap.pkg.uzcore.AppStart;
import com.uzmap.pkg.uzcore.CursorProvider;
import com.uzmap.pkg.uzcore.uzmodule.params.ListenerParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * xhdpi gives density 2, so pixel values the app converts to dp are halved, as the keyboard test's
 * 600 px to 300 dp shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class EventManagerTest {

    /**
     * A finger put down at the first point and lifted at the second.
     */
    private static void touch(AppController app, float x0, float y0, float x1, float y1) {
        // Both events carry time 0 and no meta state, so only the positions differ between
        // gestures.
        app.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        app.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static void back(AppController app) {
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void tapAndSwipeReachTheirListeners() throws Exception {
        AppController app = launch(null);
        ListenerParams tap = listen(app, "{\"name\":\"tap\"}");
        ListenerParams swipe = listen(app, "{\"name\":\"swipeleft\"}");
        // No movement between down and up counts as a tap.
        touch(app, 100, 100, 100, 100);
        assertEquals(1, tap.getResults().size());
        // A 150 px leftward move with only 10 px of drift down is a swipeleft, and the tap count
        // staying at 1 shows a swipe is not also reported as a tap.
        touch(app, 200, 100, 50, 110);
        assertEquals(1, swipe.getResults().size());
        assertEquals(1, tap.getResults().size());
    }

    @Test
    public void accelerometerJumpShakesAndVibrates() throws Exception {
        AppController app = launch(null);
        Context context = app.getApplicationContext();
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Robolectric's SensorManager has no accelerometer until one is added.
        shadowOf(sensors).addSensor(sensor);
        ListenerParams shake = listen(app, "{\"name\":\"shake\"}");
        ShakeSensor.getInstance(app).addCallback(new ShakeCallback() {
            @Override
            public void onShake() {
                ShakeSensor.getInstance(app).removeCallback(this);
            }
        });
        // x jumps from 0 to 1000 between two samples, a change large enough to count as one shake.
        for (float x : new float[]{0, 1000}) {
            // ShakeSensor drops samples less than 70 ms apart on the real clock.
            Thread.sleep(100);
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(sensor, new float[]{x, 0, 0}).build());
        }
        assertEquals(1, shake.getResults().size());
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // One shake also starts a vibration with this timing pattern in ms.
        assertArrayEquals(new long[]{100, 300, 100, 300}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void keyboardShowGivesHeightInDpThenHide() throws Exception {
        AppController app = launch(null);
        ListenerParams show = listen(app, "{\"name\":\"keyboardshow\"}");
        ListenerParams hide = listen(app, "{\"name\":\"keyboardhide\"}");
        ShakeManager.getInstance(app).addCallback(new ShakeEventCallback() {
            @Override
            public void onKeyboardChanged(KeyboardState state) {
                ShakeManager.getInstance(app).removeCallback(this);
            }
        });
        // An ime inset of 600 px at the bottom shows the keyboard, then 0 hides it.
        int[] heights = {600, 0};
        for (int height : heights) {
            app.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                    .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, height)).build());
        }
        assertEquals(1, show.getResults().size());
        // 600 px at density 2 is 300 dp.
        assertEquals(300, show.getResults().get(0).getInt("h"));
        assertEquals(1, hide.getResults().size());
        // keyboardhide carries no payload, so its one result is null.
        assertNull(hide.getResults().get(0));
    }

    /**
     * With scale 200, level becomes a percentage, e.g. 120 gives 60; idling the main looper
     * delivers the broadcast before the helper returns.
     */
    private static void battery(Context context, int level, boolean low) {
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_BATTERY_LOW, low));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both battery events share one monitor, which stays until neither name has a listener.
     */
    @Test
    public void batteryStatusAndLowShareOneMonitor() throws Exception {
        AppController app = launch(null);
        ListenerParams status = listen(app, "{\"name\":\"batterystatus\"}");
        ListenerParams low = listen(app, "{\"name\":\"batterylow\"}");
        battery(app, 120, false);
        assertEquals(60, status.getResults().get(0).getInt("level"));
        assertTrue(status.getResults().get(0).getBoolean("isPlugged"));
        // Once batterystatus loses its listener, later broadcasts reach only batterylow, with 20
        // of 200 reported as 10.
        app.getEventManager().unregisterByName("batterystatus");
        battery(app, 20, true);
        assertEquals(1, status.getResults().size());
        assertEquals(10, low.getResults().get(0).getInt("level"));
        app.getEventManager().unregisterByName("batterylow");
        battery(app, 10, true);
        assertEquals(1, low.getResults().size());
        assertTrue(shadowOf(app.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void newestScreenshotIsReported() throws Exception {
        AppController app = launch(null);
        Robolectric.setupContentProvider(CursorProvider.class, MediaStore.AUTHORITY);
        MatrixCursor images = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        images.addRow(new Object[]{"/sdcard/Pictures/Screenshots/Screenshot_1.png"});
        // The provider answers a query on the external images uri with one screenshot row, which
        // is reported as the newest.
        CursorProvider.CURSORS.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), images);
        ListenerParams shot = listen(app, "{\"name\":\"takescreenshot\"}");
        // The change notice on the images uri prompts the lookup, and idling the looper lets it
        // run.
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/sdcard/Pictures/Screenshots/Screenshot_1.png", shot.getResults().get(0).getString("url"));
    }

    @Test
    public void keybackIsConsumedOnlyWhileListenedAndLongpressDispatched() throws Exception {
        AppController app = launch(null);
        ListenerParams longpress = listen(app, "{\"name\":\"longpress\"}");
        // A long press is triggered through the page WebView's own long-click listener.
        shadowOf(AppStart.page(app)).getOnLongClickListener().onLongClick(AppStart.page(app));
        assertEquals(1, longpress.getResults().size());
        ListenerParams keyback = listen(app, "{\"name\":\"keyback\"}");
        // While keyback has a listener, the back key is consumed and the activity keeps running.
        back(app);
        assertFalse(app.isFinishing());
        assertEquals(1, keyback.getResults().size());
        app.getEventManager().unregisterByName("keyback");
        // With no keyback listener, back falls through and finishes the activity.
        back(app);
        assertTrue(app.isFinishing());
    }

    @Test
    public void secondListenerWithSameNameReplacesFirst() throws Exception {
        AppController app = launch(null);
        ListenerParams first = listen(app, "{\"name\":\"tap\"}");
        // Same name as the first, so it replaces it and only the second gets the tap.
        ListenerParams second = listen(app, "{\"name\":\"tap\"}");
        touch(app, 100, 100, 100, 100);
        assertEquals(0, first.getResults().size());
        assertEquals(1, second.getResults().size());
    }
}
