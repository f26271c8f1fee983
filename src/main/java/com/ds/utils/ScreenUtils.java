package com.ds.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp to pixels with the context's display density.
 */
public class ScreenUtils {

    public static float dp2Px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** dp2Px rounded to whole pixels. */
    public static int dp2PxInt(Context context, float dp) {
        return Math.round(dp2Px(context, dp));
    }
}
