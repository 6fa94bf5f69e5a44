/*
 * Pull-to-refresh container that scrolls itself to show a RefreshHeader placed just above its top
 * edge. onInterceptTouchEvent claims a vertical drag past the touch slop when the subclass's
 * canPullDown or canPullUp allows it. onTouchEvent then scrolls with damping while
 * updateRefreshState tracks whether the negative scrollY has crossed refreshThreshold. On release
 * the view either snaps back or holds the header open and calls notifyRefresh. computeScroll runs
 * the Scroller animations, including the one started by startRefresh, and release() closes a held
 * refresh.
 */
package com.uzmap.pkg.uzcore.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.evdavex.common.util.StringUtils;
import com.uzmap.pkg.uzcore.AppController;
import com.uzmap.pkg.uzcore.DeviceMetrics;
import com.uzmap.pkg.uzcore.PathHelper;
import com.uzmap.pkg.uzcore.external.LayoutParamsFactory;
import com.uzmap.pkg.uzcore.ui.DefaultRefreshHeader;
import com.uzmap.pkg.uzcore.uzmodule.RefreshHeader;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public abstract class PullRefreshLayout extends RefreshContainer {
    /**
     * A move must get further than the touch slop from where the finger went down before a pull
     * is intercepted.
     */
    private final int touchSlop;
    private RefreshHeader header;
    private String headerName;

    /**
     * Negative scrollY at or beyond which letting go starts a refresh; a header threshold of 150
     * gives -150.
     */
    private int refreshThreshold;
    private int headerHeight;

    /**
     * 0 while scrollY is above the threshold, 1 once it is at or past it. The header hears each
     * change through onStateChange.
     */
    private int state;
    /**
     * When false, pulls still scroll but finishTouch always scrolls back instead of refreshing.
     */
    private boolean hasHeader;
    /**
     * Raw screen Y of the last recorded event, used for move deltas.
     */
    private int lastY;

    private Scroller scroller;

    /**
     * Direction of the current pull, set when intercept claims a move. computeScroll clears both
     * once an animation reaches currY 0.
     */
    private boolean pullingDown;
    private boolean pullingUp;
    /**
     * True only while the animation started by startRefresh runs.
     */
    private boolean refreshing;
    /**
     * Set when a refresh is held open and cleared by onRefreshRelease. It is also cleared when a
     * pull crosses the threshold. While set, it blocks new pulls and startRefresh.
     */
    private boolean refreshed;

    /**
     * While false, both touch methods defer to the superclass.
     */
    private boolean refreshEnabled;

    public PullRefreshLayout(Context context) {
        super(context);
        scroller = new Scroller(context, new DecelerateInterpolator());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Runs once, since header is non-null afterwards. The lookup by name is tried first, then
     * loadHeaderClass, then DefaultRefreshHeader as the fallback.
     */
    private void initHeader() {
        if (header == null) {
            if (!StringUtils.isEmpty(headerName)) {
                header = DefaultRefreshHeader.forName(headerName);
                loadHeaderClass();
            }
            if (header == null) {
                header = new DefaultRefreshHeader();
            }
            View headerView = header.onCreateView(getContext());
            int height = header.getRefreshingThreshold(getContext());
            // A non-positive header value falls back to DeviceMetrics refreshHeight; the result is
            // negated because pulling down makes scrollY negative.
            refreshThreshold = -(height > 0 ? height : DeviceMetrics.get().refreshHeight);
            height = header.getViewHeight(getContext());
            // Integer division comes first: a screenWidth of 1080 gives 1080/3*2 = 720.
            headerHeight = height > 0 ? height : DeviceMetrics.get().screenWidth / 3 * 2;
            FrameLayout.LayoutParams lp = LayoutParamsFactory.frameParams(LayoutParamsFactory.FULL_SIZE, headerHeight);
            // A negative top margin equal to the height puts the header fully above the top edge,
            // so it only shows as scrollY goes negative.
            lp.topMargin = -headerHeight;
            lp.gravity = Gravity.TOP;
            header.onSetVisibility(GONE);
            addView(headerView, lp);
        }
    }

    /**
     * Second attempt for a named header: the name is turned into a path, loaded as an extension
     * through AppController, and looked up again by that path. The context must be an Activity.
     */
    private void loadHeaderClass() {
        if (header == null) {
            String path = PathHelper.toPath(headerName);
            AppController.from((Activity) getContext()).loadExtension(path);
            header = DefaultRefreshHeader.forName(path);
        }
    }

    /**
     * A finger moving down pulls further at half speed: dy 20 gives offset 10, so scrollY drops by
     * 10. Moving up returns at 0.7 speed and stops at 0. From scrollY -20 with dy -40, offset is
     * -28 and remain is 8, so scrollBy(0, 20) lands exactly at 0. That path returns before
     * updateRefreshState.
     */
    private void scrollDownBy(int deltaY) {
        int offset;
        int scrollY = getScrollY();
        if (deltaY > 0) {
            offset = (int) (deltaY * 0.5f);
        } else {
            offset = (int) (deltaY * 0.7f);
            int remain = scrollY - offset;
            if (remain >= 0) {
                scrollBy(0, -(offset + remain));
                return;
            }
        }
        scrollBy(0, -offset);
        // Receives scrollY as read before this move's scroll.
        updateRefreshState(scrollY);
    }

    /**
     * The mirror of scrollDownBy for the footer side, with positive scrollY. A finger moving back
     * down is clamped at 0: from scrollY 30 with dy 50, offset 35 and remain -5 make offset 30, so
     * scrollY ends at 0.
     */
    private void scrollUpBy(int deltaY) {
        int offset;
        int scrollY = getScrollY();
        if (deltaY < 0) {
            offset = (int) (deltaY * 0.5f);
        } else {
            offset = (int) (deltaY * 0.7f);
            int remain = scrollY - offset;
            if (remain <= 0) {
                offset += remain;
            }
        }
        scrollBy(0, -offset);
    }

    private void updateRefreshState(int scrollY) {
        if (!hasHeader) {
            return;
        }
        header.onScrollY(scrollY);
        // Crossing the threshold is handled once per crossing: -160 against -150 moves state 0 to
        // 1, and coming back above -150 moves it back to 0.
        if (scrollY <= refreshThreshold && isState(0)) {
            header.onStateChange(1);
            setState(1);
            if (refreshed) {
                refreshed = false;
            }
        } else if (scrollY > refreshThreshold && isState(1)) {
            header.onStateChange(0);
            setState(0);
        }
    }

    private void setState(int state) {
        this.state = state;
    }

    private boolean isState(int state) {
        return this.state == state;
    }

    /**
     * A pull-down short of the threshold, or without a visible header, springs back to 0.
     * Otherwise the header is held open at the threshold. A pull-up always springs back.
     */
    private void finishTouch() {
        int scrollY = getScrollY();
        if (pullingDown) {
            if (!hasHeader || scrollY > refreshThreshold) {
                scrollBackToTop();
            } else {
                startRefreshingScroll();
            }
        } else if (pullingUp) {
            scrollBackToBottom();
        }
    }

    /**
     * Animates from the current scrollY to the threshold, e.g. from -220 to -150 with dy 70.
     * pullingDown stays set while the header is held open, so computeScroll applies currY without
     * negation. notifyRefresh runs right away rather than at the end of the animation.
     */
    private void startRefreshingScroll() {
        refreshed = true;
        setState(0);
        int scrollY = getScrollY();
        int dy = refreshThreshold - scrollY;
        if (hasHeader) {
            header.onRefresh();
        }
        scroller.startScroll(0, scrollY, 0, dy);
        invalidate();
        onRefreshDone();
    }

    private void scrollBackToTop() {
        int scrollY = this.getScrollY();
        this.scroller.startScroll(0, scrollY, 0, -scrollY);
        this.postInvalidate();
    }

    /**
     * The Scroller runs from -scrollY to 0 and computeScroll negates currY for pullingUp. For
     * scrollY 40, currY goes -40 to 0 and the view goes 40 to 0.
     */
    private void scrollBackToBottom() {
        int scrollY = getScrollY();
        scroller.startScroll(0, -scrollY, 0, scrollY);
        postInvalidate();
    }

    /**
     * Does nothing unless a refresh is being held; afterwards it scrolls back to 0 and allows new
     * pulls.
     */
    private void onRefreshRelease() {
        if (refreshed && header != null) {
            if (hasHeader) {
                header.onRelease();
            }
            scrollBackToTop();
            clearRefreshFlag();
        }
    }

    private void clearRefreshFlag() {
        refreshed = false;
    }

    /**
     * A remote call always shows the header; otherwise the "visible" option decides, defaulting to
     * true. Refreshing is enabled either way.
     */
    @Override
    public void setRefreshInfo(UZModuleContext context, boolean remote) {
        initHeader();
        if (remote) {
            hasHeader = true;
        } else {
            hasHeader = context.optBoolean("visible", true);
        }
        header.onSetRefreshInfo(context);
        setRefreshEnabled(true);
        header.onSetVisibility(hasHeader ? VISIBLE : GONE);
        setRefreshContext(context);
    }

    /**
     * "pull" is ignored and leaves any earlier name in place.
     */
    public void setHeaderName(String name) {
        if (name != null && "pull".equals(name)) {
            return;
        }
        this.headerName = name;
    }


    @Override
    public void computeScroll() {
        // While an animation runs, each frame scrolls according to the active mode and schedules
        // another frame. When it ends after a startRefresh, the view acts as if a pull-down was
        // released, so finishTouch starts the held refresh.
        if (this.scroller.computeScrollOffset()) {
            int currY = this.scroller.getCurrY();
            if (this.pullingDown) {
                scrollTo(0, currY);
            } else if (this.pullingUp) {
                scrollTo(0, -currY);
            } else if (this.refreshing) {
                scrollTo(0, -currY);
                updateRefreshState(getScrollY());
            }
            postInvalidate();
            if (currY == 0) {
                this.pullingDown = false;
                this.pullingUp = false;
            }
            return;
        }
        if (this.refreshing) {
            this.refreshing = false;
            this.pullingDown = true;
            finishTouch();
        }
    }

    protected abstract void onPullStart();

    @Override
    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    protected abstract boolean canPullDown();

    protected abstract boolean canPullUp();

    /**
     * Takes over the touch stream only for a move past the touch slop while no refresh is shown.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!this.refreshEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        int action = event.getAction();
        int y = (int) event.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int dy = y - lastY;
                boolean largeY = Math.abs(dy) > touchSlop;
                // A downward move starts pullingDown, an upward one starts pullingUp and calls
                // onPullStart. A refresh already held open blocks both.
                if (dy > 0 && largeY) {
                    if (canPullDown() && !this.refreshed) {
                        this.pullingDown = true;
                        return true;
                    }
                } else if (dy < 0 && largeY && canPullUp() && !this.refreshed) {
                    this.pullingUp = true;
                    onPullStart();
                    return true;
                }
                return false;
            }
            default:
                return false;
        }
        // Only a down sets lastY, so a move is measured from where the finger went down.
        lastY = y;
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.refreshEnabled) {
            return super.onTouchEvent(event);
        }
        // Raw screen coordinates are used so that scrolling this view does not shift the measured
        // finger position.
        int y = (int) event.getRawY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                break;
            }
            case MotionEvent.ACTION_UP: {
                finishTouch();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // lastY is updated after every move here, so dy is the step since the previous
                // event. The first step is still measured from the down point.
                int dy = y - this.lastY;
                if (this.pullingDown) {
                    scrollDownBy(dy);
                    break;
                } else if (this.pullingUp) {
                    scrollUpBy(dy);
                    break;
                }
                break;
            }
            // Cancel and outside end the pull like an up; every other action is consumed.
            default: {
                switch (action) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        finishTouch();
                        return true;
                    default:
                        return true;
                }
            }
        }
        lastY = y;
        return true;
    }

    @Override
    public void release() {
        onRefreshRelease();
    }

    @Override
    public void startRefresh() {
        initHeader();
        if (!this.refreshing && !this.refreshed && this.scroller.isFinished()) {
            this.refreshing = true;
            if (!hasHeader) {
                setRefreshEnabled(true);
                header.onForceRefresh();
                hasHeader = true;
            }
            this.scroller.startScroll(0, 0, 0, -refreshThreshold * 2);
            invalidate();
        }
    }

    protected void onRefreshDone() {
        notifyRefresh();
    }
}
