/*
 * Stand-in for previewlibrary's GPreviewActivity (not served from Maven Central): a screen that
 * shows the layout its subclass names in setContentLayout().
 */
package com.previewlibrary;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class GPreviewActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (setContentLayout() != 0) {
            setContentView(setContentLayout());
        }
    }

    /** The layout to show; 0 shows none. */
    public int setContentLayout() {
        return 0;
    }
}
