/*
 * Intent extras are held as one pending event, "noticeclicked" or "appintent", until
 * dispatchPendingEvent is called with that name while a listener exists. An idle timer on the main
 * handler sends "appidle" and restarts on every user interaction. The page loads either straight
 * away or after WidgetUpdater reports a finished extraction, and the refresh container's pull
 * limits follow the page's scroll position.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.evdavex.AppContext;
import com.evdavex.kit.log.Logger;
import com.uzmap.pkg.uzcore.external.JsonBuilder;
import com.uzmap.pkg.uzcore.external.LayoutParamsFactory;
import com.uzmap.pkg.uzcore.loader.ProgressCallback;
import com.uzmap.pkg.uzcore.loader.WidgetUpdater;
import com.uzmap.pkg.uzcore.ui.DefaultRefreshHeader;
import com.uzmap.pkg.uzcore.uzmodule.RefreshHeader;
import com.uzmap.pkg.uzcore.view.EventManager;
import com.uzmap.pkg.uzcore.view.PullRefreshLayout;

import org.json.JSONObject;

/**
 * The launcher activity: extracts the widget, shows its index page inside the pull refresh
 * container and hands the page's touches and keys to the event manager.
 */
public class AppController extends Activity {
    /**
     * The action of the intent that a clicked notice starts; its extras become "noticeclicked".
     */
    public static final String ACTION_NOTICE_CLICKED = "com.uzmap.pkg.uzcore.action.NOTICE_CLICKED";

    /**
     * One main-looper handler runs both the idle task and the post that loads the page after
     * extraction.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UZWebView page;
    private EventManager eventManager;
    private PullRefreshLayout refreshContainer;
    /**
     * The idle wait in ms; 0 means no timer is scheduled.
     */
    private int idleTimeout;
    /**
     * Name and extras of the single waiting event; null extras means none waits, and a newer
     * intent replaces an older one.
     */
    private String pendingName;
    private JSONObject pendingExtras;

    private final Runnable idleTask = new Runnable() {
        @Override
        public void run() {
            eventManager.dispatchEvent("appidle", null, null);
        }
    };

    /**
     * Casts without a check, so the activity must be this class or a ClassCastException follows.
     */
    public static AppController from(Activity activity) {
        return (AppController) activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppContext is set first, since PathHelper and AppVersion read their context from it.
        AppContext.initialize(getApplicationContext());
        WidgetUpdater.init(this);
        eventManager = new EventManager(this);
        page = new UZWebView(this);
        page.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press goes to the event manager as key code 1000, and its answer decides
                // whether the press is consumed.
                return eventManager.handleKeyCode(1000);
            }
        });
        refreshContainer = new PageRefreshLayout();
        // The page fills the refresh container, which then becomes the whole content view.
        refreshContainer.addView(page, LayoutParamsFactory.frameParams(
                LayoutParamsFactory.FULL_SIZE, LayoutParamsFactory.FULL_SIZE));
        setContentView(refreshContainer);
        // Runs after the event manager exists, since dispatching looks up listeners on it.
        setPendingEvent(getIntent());
        // On the first launch and after an upgrade the widget is extracted in the background
        // first, and the page is loaded once that completes.
        boolean ready = WidgetUpdater.checkUpdate(new ProgressCallback() {
            @Override
            public void onComplete(boolean success, String msg) {
                // Loading is posted to the main handler so the web view is touched only on the
                // main thread; on failure no page loads.
                if (success) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadIndex();
                        }
                    });
                }
            }
        });
        // true means the files are ready now, so the page loads here instead of in the callback.
        if (ready) {
            loadIndex();
        }
    }

    private void loadIndex() {
        page.loadUrl("file://" + PathHelper.toPath("widget://index.html"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent give this newest intent from now on.
        setIntent(intent);
        setPendingEvent(intent);
    }

    /**
     * The intent's extras wait as one pending event until a listener of its name exists; an
     * intent without extras leaves none.
     */
    private void setPendingEvent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Clearing first drops any older waiting event, even when this intent has no extras.
        pendingExtras = null;
        if (extras == null) {
            return;
        }
        JsonBuilder dict = new JsonBuilder();
        for (String key : extras.keySet()) {
            // JSONObject.wrap turns bundle values such as arrays and collections into JSON types,
            // and gives null for a value it can't wrap.
            dict.put(key, JSONObject.wrap(extras.get(key)));
        }
        // A notice click is told apart by its action; any other intent with extras becomes
        // "appintent".
        pendingName = ACTION_NOTICE_CLICKED.equals(intent.getAction()) ? "noticeclicked" : "appintent";
        pendingExtras = dict.toJson();
        // Tries at once, so an event whose listener already exists fires now; otherwise it waits
        // for a later call with the same name.
        dispatchPendingEvent(pendingName);
    }

    public void dispatchPendingEvent(String name) {
        // All three must hold: an event waits, the name matches it, and the page listens for that
        // name.
        if (pendingExtras != null && name.equals(pendingName) && eventManager.hasListener(name)) {
            JSONObject extras = pendingExtras;
            // Cleared before dispatching, so each event fires at most once even if a listener asks
            // again during the dispatch.
            pendingExtras = null;
            eventManager.dispatchEvent(name, extras, null);
        }
    }

    /**
     * After ms without user interaction "appidle" is dispatched; false stops the wait.
     */
    public void setIdleTimeout(boolean enabled, int ms) {
        // Disabling stores 0, which restartIdleTimer reads as off; (true, 5000) sends appidle
        // after 5 s without interaction, and (true, 0) is off too.
        idleTimeout = enabled ? ms : 0;
        restartIdleTimer();
    }

    private void restartIdleTimer() {
        // Removing first keeps at most one idle task queued, so each interaction pushes the
        // deadline back instead of adding another.
        handler.removeCallbacks(idleTask);
        if (idleTimeout > 0) {
            handler.postDelayed(idleTask, idleTimeout);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        restartIdleTimer();
    }

    /**
     * Loads the header class named by path, so that pages naming it get it from
     * DefaultRefreshHeader.forName.
     */
    public void loadExtension(String path) {
        try {
            // The class is registered under its own path as the name; asSubclass throws
            // ClassCastException for a class that isn't a RefreshHeader, which the catch logs like
            // a missing class.
            DefaultRefreshHeader.register(path, Class.forName(path).asSubclass(RefreshHeader.class));
        } catch (Exception e) {
            Logger.e("AppController.loadExtension: " + path + " " + e);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event manager sees every touch, but the result is still the normal dispatch's, so it
        // never consumes a touch.
        eventManager.onTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The event manager gets the key first; only when it returns false does the activity's
        // default handling, such as back, run.
        return eventManager.handleKeyCode(keyCode) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Removing the idle task stops a queued appidle from reaching the event manager after it
        // is reset.
        handler.removeCallbacks(idleTask);
        eventManager.resetAll();
        super.onDestroy();
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public PullRefreshLayout getRefreshContainer() {
        return refreshContainer;
    }

    /**
     * The page can be pulled down at its top and up at its bottom.
     */
    private class PageRefreshLayout extends PullRefreshLayout {

        PageRefreshLayout() {
            super(AppController.this);
        }

        @Override
        protected void onPullStart() {
            // A pull that starts while the event manager reports the page at its bottom also sends
            // "scrolltobottom".
            if (eventManager.isScrollToBottom()) {
                eventManager.dispatchEvent("scrolltobottom", null, null);
            }
        }

        @Override
        protected boolean canPullDown() {
            // -1 asks about scrolling up and 1 about scrolling down, so each test is true exactly
            // when the page has no more room that way.
            return !page.canScrollVertically(-1);
        }

        @Override
        protected boolean canPullUp() {
            return !page.canScrollVertically(1);
        }
    }
}
