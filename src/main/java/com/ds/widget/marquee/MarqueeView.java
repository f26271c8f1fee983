/*
 * A self-scrolling strip driven by one Runnable that reposts itself every 16 ms while scrolling is
 * on. Each tick moves the content by the step or jumps back to 0 once the end is reached.
 * startScroll and stopScroll switch it, and detaching from the window stops it.
 */
package com.ds.widget.marquee;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A strip whose one row of content scrolls by itself, right to left, and starts over from the
 * beginning when its end has passed. It doesn't take touches.
 */
public class MarqueeView extends HorizontalScrollView {
    private static final long FRAME_MS = 16;
    private final int step;
    private boolean scrolling;

    /**
     * Example: content 1000 px wide in a 400 px view gives end 600; at density 2 the step is 2 px,
     * so about 300 ticks (about 4.8 s) pass before the jump back. When the content is no wider
     * than the view, end is 0 or less and the strip stays at 0.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!scrolling) {
                return;
            }
            int end = getChildCount() == 0 ? 0 : getChildAt(0).getWidth() - getWidth();
            if (getScrollX() >= end) {
                scrollTo(0, 0);
            } else {
                scrollBy(step, 0);
            }
            postDelayed(this, FRAME_MS);
        }
    };

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // About one dp per frame, and at least 1 px, so the speed looks alike on all densities.
        step = Math.max(1, Math.round(getResources().getDisplayMetrics().density));
    }

    /** Makes row the strip's content. */
    public void setParentView(LinearLayout row) {
        removeAllViews();
        addView(row);
    }

    public void startScroll() {
        // The guard keeps a second tick from being posted, which would double the speed.
        if (!scrolling) {
            scrolling = true;
            post(tick);
        }
    }

    public void stopScroll() {
        scrolling = false;
        removeCallbacks(tick);
    }

    /**
     * Returning false from both touch methods ignores drags, so only the tick moves the content.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScroll();
        super.onDetachedFromWindow();
    }
}
