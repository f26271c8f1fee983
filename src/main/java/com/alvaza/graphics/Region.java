package com.alvaza.graphics;

/**
 * The SDK's region, over android.graphics.Region; {@code Region.Op} is android's.
 */
public class Region extends android.graphics.Region {

    public Region() {
    }

    public Region(int left, int top, int right, int bottom) {
        super(left, top, right, bottom);
    }
}
