/*
 * Advances the pager on a timer. startAutoScroll posts scrollTask on the view's Handler, and each
 * run moves one page and then reposts itself after interval milliseconds, so the loop runs until
 * its callback is removed. A touch down removes the pending task, and a lift or cancel restarts
 * it; detaching from the window removes it as well. isAutoScroll is set by the first start and is
 * not cleared here.
 */
package com.privelio.twelfthapp.utils;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that moves to the next page every interval; with cycle on it wraps from the last
 * page to the first, and a touch can pause it until the finger is lifted.
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * In milliseconds, and read at each post, so a new value applies from the next scheduled move.
     */
    private long interval = 3000;
    private boolean isCycle = true;
    private boolean stopScrollWhenTouch = true;
    private boolean isAutoScroll = false;
    private final Handler handler = new Handler();

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        // Removing first leaves a single pending task, so repeated starts, such as one per touch
        // release, do not make the pages move faster.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    private void scrollOnce() {
        // With no adapter or only one page nothing moves, but the task keeps reposting itself.
        if (getAdapter() == null || getAdapter().getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= getAdapter().getCount()) {
            if (!isCycle) {
                return;
            }
            next = 0;
        }
        // For example, with 3 pages at item 2, next is 3, which becomes 0 only when cycling; the
        // wrap to the first page jumps without animation.
        setCurrentItem(next, next != 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch && isAutoScroll) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(scrollTask);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                startAutoScroll();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
