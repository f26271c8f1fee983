package com.alvaza.graphics;

import android.graphics.ColorMatrix;

/**
 * The SDK's colour-matrix filter, over android.graphics.ColorMatrixColorFilter.
 */
public class ColorMatrixColorFilter extends android.graphics.ColorMatrixColorFilter {

    public ColorMatrixColorFilter(ColorMatrix matrix) {
        super(matrix);
    }
}
