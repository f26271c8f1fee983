package com.dalrivio.publik.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A horizontal timeline: scrolling lineWidth pixels covers duration ms.
 */
public class TimeHorizontalScrollView extends HorizontalScrollView {
    private int mDuration;
    private int mLineWidth;
    private boolean mAppScroll;
    private boolean mTouching;
    private ScrollViewListener mListener;

    public interface ScrollViewListener {
        /**
         * @param fromUser false when the app scrolled it ({@link #appScrollTo})
         * @param seek     true while the user's finger is on it
         */
        void onScrollChanged(int scrollX, boolean fromUser, boolean seek);
    }

    public TimeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setLineWidth(int lineWidth) {
        mLineWidth = lineWidth;
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        mListener = listener;
    }

    /** Scroll position of time ms. */
    public int getScrollX(int ms) {
        return mDuration > 0 ? (int) ((long) ms * mLineWidth / mDuration) : 0;
    }

    /** Time (ms) at the current scroll position. */
    public int getProgress() {
        return mLineWidth > 0 ? (int) ((long) getScrollX() * mDuration / mLineWidth) : 0;
    }

    /** Scrolls to x; the listener hears it with fromUser as given. */
    public void appScrollTo(int x, boolean fromUser) {
        mAppScroll = !fromUser;
        scrollTo(x, 0);
        mAppScroll = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        mTouching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScrollChanged(l, !mAppScroll, mTouching);
        }
    }
}
