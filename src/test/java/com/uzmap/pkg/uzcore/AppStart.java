/*
 * Holds launch helpers shared by the app tests. launch builds AppController through Robolectric's
 * full activity lifecycle, then waits for background widget work on the real clock before draining
 * the main looper. listen and page give tests the event manager and the WebView.
 */
package com.uzmap.pkg.uzcore;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.uzmap.pkg.uzcore.loader.WidgetUpdater;
import com.uzmap.pkg.uzcore.uzmodule.params.ListenerParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way Android would, from its launcher intent, and prints what it loaded.
 * The tests start it through the same launch.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Launches AppController and waits for the widget's extraction and the page's load.
     */
    public static AppController launch(Intent intent) throws InterruptedException {
        AppController app = Robolectric.buildActivity(AppController.class, intent).setup().get();
        // Extraction runs off the main thread, so this polls every 20 ms until it ends, with no
        // time limit.
        while (WidgetUpdater.isUpdating()) {
            Thread.sleep(20);
        }
        // Only after extraction ends can the tasks it posted, such as loading the page, run when
        // the main looper is drained.
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    public static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.uzmap.pkg.uzcore");
    }

    /**
     * Adds a listener as a page does, from the call's JSON.
     */
    public static ListenerParams listen(AppController app, String json) throws Exception {
        ListenerParams listener = new ListenerParams(json);
        app.getEventManager().addListener(listener);
        return listener;
    }

    public static WebView page(AppController app) {
        // Assumes the WebView is the container's first child; anything else fails the cast.
        return (WebView) app.getRefreshContainer().getChildAt(0);
    }

    @Test
    public void start() throws Exception {
        AppController app = launch(launcherIntent());
        System.out.println("page loaded: " + shadowOf(page(app)).getLastLoadedUrl());
        System.out.println("widget folder: " + WidgetUpdater.getWidgetDir());
    }
}
