package com.alvaza.models;

import android.graphics.RectF;

/**
 * An image laid over the output, from startTime to endTime (seconds; 0..0 for the whole video).
 * It is placed either by gravity with x/y offsets (pixels), or by showRect (fractions of the
 * output) read according to the show mode.
 */
public class Watermark {
    /** showRect right/bottom scale the image's own size, left/top align it in the free space. */
    public static final int MODE_DEFAULT = 0;
    /** showRect is the box, and the image is stretched into it. */
    public static final int MODE_CUSTOM_RECT_NONE = 1;
    /** showRect is the box, and the image fills it keeping its aspect ratio. */
    public static final int MODE_CUSTOM_RECT_EXPANDING = 2;

    private final String path;
    private float startTime, endTime;
    private RectF showRect;
    private int showMode = MODE_DEFAULT;
    private boolean useLayoutRect;
    private boolean gravityMode;
    private int gravity;
    private int xAdj, yAdj;

    public Watermark(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    public RectF getShowRect() {
        return showRect;
    }

    public void setShowRect(RectF showRect) {
        this.showRect = showRect;
        gravityMode = false;
    }

    public int getShowMode() {
        return showMode;
    }

    /**
     * True when showRect is a box on the output (a 0 width or height follows the image's aspect).
     */
    public boolean isUseLayoutRect() {
        return useLayoutRect;
    }

    public boolean isGravityMode() {
        return gravityMode;
    }

    /**
     * An android.view.Gravity value; places the watermark by gravity from then on.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        gravityMode = true;
    }

    public int getGravity() {
        return gravity;
    }

    public int getXAdj() {
        return xAdj;
    }

    public void setXAdj(int xAdj) {
        this.xAdj = xAdj;
    }

    public int getYAdj() {
        return yAdj;
    }

    public void setYAdj(int yAdj) {
        this.yAdj = yAdj;
    }
}
