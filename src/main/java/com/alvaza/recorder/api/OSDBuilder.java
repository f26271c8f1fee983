/*
 * Deprecated base for an on-screen display overlay. It holds two normalized rectangles, one for
 * portrait and one for landscape, and clamps both into the unit square whenever they are set.
 * Subclasses supply the view, refresh and cleanup hooks.
 */
package com.alvaza.recorder.api;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alvaza.base.lib.ui.RotateRelativeLayout;

@Deprecated
public abstract class OSDBuilder {

    /**
     * Edges are fractions of the display from 0 to 1. osdRectAlt holds the landscape counterpart.
     */
    private RectF osdRect = new RectF(0.25f, 0.4f, 0.75f, 0.6f);

    private RectF osdRectAlt = new RectF(0.4f, 0.25f, 0.6f, 0.75f);


    public OSDBuilder(Context context) {
    }

    private RotateRelativeLayout osdLayout;

    protected abstract void cleanUp();

    protected abstract View getOSDView(Context context);

    protected abstract void onRefreshOSDView(View view);

    public void onOriChange(View view) {
        if (view != null) {
            // INVISIBLE hides the view but keeps its layout space.
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Deprecated
    public void setOSDGravity(int gravity) {
    }

    public void setOSDVisible(int visible) {
    }

    private Runnable mReleaseRunnable = new Runnable() {
        @Override
        public void run() {
            if (osdLayout != null)
                osdLayout.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public void setOSDRect(RectF portrait, RectF landscape) {
        // The caller's RectF objects are stored and then clamped in place, so their values change
        // too. A null rect is stored and skipped by clampOSDRect.
        osdRect = portrait;
        osdRectAlt = landscape;
        clampOSDRect(true);
        clampOSDRect(false);
    }

    private void clampOSDRect(boolean portrait) {
        RectF rect = (portrait ? osdRect : osdRectAlt);
        if (rect != null) {
            // Each edge is clamped on its own: left -0.2 becomes 0, and bottom 1.3 becomes 1.
            float left = Math.max(0, Math.min(1, rect.left));
            float top = Math.max(0, Math.min(1, rect.top));
            float right = Math.max(0, Math.min(1, rect.right));
            float bottom = Math.max(0, Math.min(1, rect.bottom));
            rect.set(left, top, right, bottom);
        }
    }
}
