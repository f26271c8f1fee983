package com.alvaza.graphics;

import android.graphics.MaskFilter;

/**
 * Renderer stand-in: the blurs (gaussian, motion, mosaic, radial) the SDK's native renderer
 * applies to a layer paint. android.graphics has no such filters, so a paint that holds one draws
 * unblurred here.
 */
public class BlurMaskFilter extends MaskFilter {

    public enum Blur {
        NORMAL
    }

    /** A gaussian blur of the given radius. */
    public BlurMaskFilter(float radius, Blur style) {
    }

    /** A motion blur of the given strength along the given direction. */
    public BlurMaskFilter(float blur, int direction) {
    }

    /** A mosaic of cells width by height. */
    public BlurMaskFilter(boolean invert, float width, float height) {
    }

    /** A radial blur about a centre given in fractions of the canvas. */
    public BlurMaskFilter(float radius, boolean invert, float centerX, float centerY) {
    }
}
