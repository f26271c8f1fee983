package com.alvaza.graphics;

/**
 * The SDK's draw filter, over android.graphics.DrawFilter.
 */
public class DrawFilter extends android.graphics.DrawFilter {
}
