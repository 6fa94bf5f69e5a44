/*
 * Robolectric tests of the pull-to-refresh containers. Each test feeds a container synthetic touch
 * events or calls startRefresh, then lets its scroll animation run by stepping the main looper and
 * calling computeScroll. It then checks the scroll position, the header, and the results list on
 * the UZModuleContext, where one entry stands for one refresh notice sent to the page.
 */
package com.uzmap.pkg.uzcore.view;

import static com.uzmap.pkg.uzcore.AppStart.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.AppController;
import com.uzmap.pkg.uzcore.ui.DefaultRefreshHeader;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

    /**
     * Counts its own constructions in the static made, which is never reset. The last test's
     * counts of 1 and 2 hold only while no other test in the run builds one.
     */
    public static class NamedHeader extends DefaultRefreshHeader {
        static int made;

        public NamedHeader() {
            made++;
        }
    }

    /**
     * Hands the container a touch stream starting at 0: the first move is the one it
     * intercepts, the others are its own.
     */
    private static void drag(PullRefreshLayout container, float... moves) {
        // The arguments are downTime, eventTime, action, x, y and metaState, so every touch is at
        // x 0 and only y varies.
        container.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Only the first move goes through onInterceptTouchEvent. Later moves and the UP go to
        // onTouchEvent, as they would once the container has taken the gesture.
        container.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, moves[0], 0));
        for (int i = 1; i < moves.length; i++) {
            container.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, moves[i], 0));
        }
        // The finger lifts at the last position, so drag(container, 300, 100) releases at y 100,
        // not at the peak of 300.
        container.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, moves[moves.length - 1], 0));
    }

    private static void settle(PullRefreshLayout container) {
        // Twenty 50 ms steps give one second of main-looper time. Each computeScroll advances the
        // container's scroll, as a draw pass would.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            container.computeScroll();
        }
    }

    @Test
    public void pullPastThresholdRefreshesOnceAndReleaseScrollsBack() throws Exception {
        PullRefreshLayout container = launch(null).getRefreshContainer();
        UZModuleContext page = new UZModuleContext("{\"textColor\":\"#FF0000\"}");
        container.setRefreshInfo(page, false);
        drag(container, 300, 400, 500);
        // Three moves past the threshold still produce exactly one result.
        assertEquals(1, page.getResults().size());
        TextView header = (TextView) container.getChildAt(1);
        assertEquals(DefaultRefreshHeader.TEXT_REFRESHING, header.getText());
        assertEquals(0xFFFF0000, header.getCurrentTextColor());
        // After release the header scrolls back to 0, and the count must stay at 1: releasing
        // sends no second notice.
        container.release();
        settle(container);
        assertEquals(0, container.getScrollY());
        assertEquals(1, page.getResults().size());
    }

    @Test
    public void startRefreshWithoutHeaderNotifiesWhenScrollEnds() throws Exception {
        PullRefreshLayout container = launch(null).getRefreshContainer();
        UZModuleContext page = new UZModuleContext("{\"visible\":false}");
        container.setRefreshInfo(page, false);
        container.startRefresh();
        // startRefresh notifies nothing at once; the notice comes only after settle lets the
        // scroll end.
        assertEquals(0, page.getResults().size());
        settle(container);
        assertEquals(1, page.getResults().size());
        assertEquals(View.VISIBLE, container.getChildAt(1).getVisibility());
    }

    @Test
    public void shortPullSpringsBackWithoutRefresh() throws Exception {
        PullRefreshLayout container = launch(null).getRefreshContainer();
        UZModuleContext page = new UZModuleContext("{}");
        container.setRefreshInfo(page, false);
        // The pull reaches 300 but drops back to 100 before release, and the test expects no
        // result and a return to scroll 0.
        drag(container, 300, 100);
        settle(container);
        assertEquals(0, container.getScrollY());
        assertEquals(0, page.getResults().size());
    }

    @Test
    public void swipeContainerRefreshesOnceUntilReleased() throws Exception {
        SwipeRefreshContainer container = new SwipeRefreshContainer(launch(null)) {
        };
        container.addContentView(new View(container.getContext()));
        SwipeRefreshLayout layout = (SwipeRefreshLayout) container.getChildAt(0);
        // The swipe layout stays disabled until setRefreshInfo supplies a page.
        assertFalse(layout.isEnabled());
        UZModuleContext page = new UZModuleContext("{\"bgColor\":\"#FFFFFF\",\"pathColor\":[\"#FF0000\",\"#0000FF\"]}");
        container.setRefreshInfo(page, false);
        assertTrue(layout.isEnabled());
        container.startRefresh();
        // A second startRefresh while one is already running must not add a result.
        container.startRefresh();
        assertEquals(1, page.getResults().size());
        container.release();
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void slowDragIsTakenOnceItPassesTheTouchSlop() throws Exception {
        PullRefreshLayout container = launch(null).getRefreshContainer();
        container.setRefreshInfo(new UZModuleContext("{}"), false);
        container.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        boolean taken = false;
        // Moves in 4 px steps up to at most 40 px, ten moves in all, and stops at the first one
        // the container intercepts.
        for (int y = 4; y <= 40 && !taken; y += 4) {
            taken = container.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
        }
        assertTrue(taken);
    }

    @Test
    public void headerLoadedByLoadExtensionServesItsOwnAndTheNextContainer() throws Exception {
        AppController app = launch(null);
        PullRefreshLayout first = app.getRefreshContainer();
        first.setHeaderName(NamedHeader.class.getName());
        first.setRefreshInfo(new UZModuleContext("{}"), false);
        assertEquals(1, NamedHeader.made);
        // A second container built directly, whose overrides let it pull in both directions
        // whatever its content.
        PullRefreshLayout next = new PullRefreshLayout(app) {
            @Override
            protected void onPullStart() {
            }

            @Override
            protected boolean canPullDown() {
                return true;
            }

            @Override
            protected boolean canPullUp() {
                return true;
            }
        };
        next.setHeaderName(NamedHeader.class.getName());
        next.setRefreshInfo(new UZModuleContext("{}"), false);
        // Two constructions mean each container built its own header instance from the class name.
        assertEquals(2, NamedHeader.made);
    }
}
