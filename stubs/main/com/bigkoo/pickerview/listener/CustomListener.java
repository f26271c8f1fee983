/* Part of the Android-PickerView replacement: hands the caller its own inflated picker layout. */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
