/*
 * Reuses the library's preview activity and gives it the same custom layout that GPreviewFragment
 * inflates.
 */
package com.ds.view;

import android.os.Bundle;

import com.ds.voicesprite.R;
import com.previewlibrary.GPreviewActivity;

public class PicPreviewActivity extends GPreviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int setContentLayout() {
        return R.layout.activity_custom_preview;
    }


}
