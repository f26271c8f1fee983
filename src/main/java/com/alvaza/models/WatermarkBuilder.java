/*
 * Holds the settings for a watermark taken from a view: the view, an image path, a time range and
 * one of two placements, chosen by the constructor used. The rect constructor leaves gravityMode
 * false, with gravity and both offsets at zero, and the gravity constructor sets it true, leaving
 * showRect null.
 */
package com.alvaza.models;

import android.graphics.RectF;
import android.view.View;

/**
 * A watermark drawn from a view: the view is saved as an image at path when the export starts,
 * then placed like a Watermark, by gravity or by showRect.
 */
public class WatermarkBuilder {
    private final View view;
    private final String path;
    /**
     * Readers should check this before reading gravity and offsets or showRect, since the
     * placement not chosen keeps its default of zero or null.
     */
    private final boolean gravityMode;
    private int gravity, xAdj, yAdj;
    private RectF showRect;
    private final float startTime, endTime;

    public WatermarkBuilder(View view, String path, RectF showRect, float startTime, float endTime) {
        this.view = view;
        this.path = path;
        this.showRect = showRect;
        this.gravityMode = false;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public WatermarkBuilder(View view, String path, int gravity, int xAdj, int yAdj,
                            float startTime, float endTime) {
        this.view = view;
        this.path = path;
        this.gravity = gravity;
        this.xAdj = xAdj;
        this.yAdj = yAdj;
        this.gravityMode = true;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public View getView() {
        return view;
    }

    public String getPath() {
        return path;
    }

    public boolean isGravityMode() {
        return gravityMode;
    }

    public int getGravity() {
        return gravity;
    }

    public int getXAdj() {
        return xAdj;
    }

    public int getYAdj() {
        return yAdj;
    }

    public RectF getShowRect() {
        return showRect;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }
}
