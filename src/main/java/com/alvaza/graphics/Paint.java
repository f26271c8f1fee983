package com.alvaza.graphics;

/**
 * The SDK's paint, over android.graphics.Paint. It takes the SDK's mask and colour filters.
 */
public class Paint extends android.graphics.Paint {

    public Paint() {
    }

    public Paint(int flags) {
        super(flags);
    }
}
