package com.alvaza.base.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The recorder's on-screen-display container; the SDK only shows and hides it.
 */
public class RotateRelativeLayout extends RelativeLayout {

    public RotateRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
