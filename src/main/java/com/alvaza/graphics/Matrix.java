package com.alvaza.graphics;

/**
 * The SDK's matrix, over android.graphics.Matrix.
 */
public class Matrix extends android.graphics.Matrix {
}
