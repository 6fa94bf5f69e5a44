/*
 * Drives AppController, launched through AppStart, to check three app-level events. These are
 * appidle's timer restarting on touch, intent extras reaching an appintent listener registered
 * after launch, and scrolltobottom from an upward drag on the refresh container.
 */
package com.uzmap.pkg.uzcore;

import static com.uzmap.pkg.uzcore.AppStart.launch;
import static com.uzmap.pkg.uzcore.AppStart.listen;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.uzmap.pkg.uzcore.uzmodule.params.ListenerParams;
import com.uzmap.pkg.uzcore.view.PullRefreshLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    private static MotionEvent event(int action, float y) {
        return MotionEvent.obtain(0, 0, action, 10, y, 0);
    }

    private static void idleFor(long ms) {
        // Advances the paused main looper's clock so that delayed tasks falling due in that window
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void idleFiresAfterTimeoutSinceLastInteraction() throws Exception {
        AppController app = launch(null);
        // The test treats timeout as seconds. The touch at 1500 ms restarts the 2000 ms wait, so
        // nothing fires by 3000 ms and the event has fired by 3600 ms.
        ListenerParams idle = listen(app, "{\"name\":\"appidle\",\"timeout\":2}");
        idleFor(1500);
        app.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10));
        app.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 10));
        idleFor(1500);
        assertEquals(0, idle.getResults().size());
        idleFor(600);
        assertEquals(1, idle.getResults().size());
    }

    @Test
    public void intentExtrasReachAppintentListenerAddedLater() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppController.class).putExtra("id", 7);
        AppController app = launch(intent);
        ListenerParams listener = listen(app, "{\"name\":\"appintent\"}");
        // The listener is added after launch yet gets the extras at once, so the launch intent is
        // kept and replayed.
        assertEquals(1, listener.getResults().size());
        assertEquals(7, listener.getResults().get(0).getInt("id"));
    }

    @Test
    public void pullingUpAtBottomFiresScrolltobottom() throws Exception {
        AppController app = launch(null);
        ListenerParams listener = listen(app, "{\"name\":\"scrolltobottom\"}");
        PullRefreshLayout container = app.getRefreshContainer();
        container.setRefreshEnabled(true);
        container.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 400));
        // DOWN at y 400 then MOVE to y 0 is a 400 px upward drag, which the container reports as
        // scrolltobottom once refresh is enabled.
        container.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 0));
        assertEquals(1, listener.getResults().size());
    }
}
