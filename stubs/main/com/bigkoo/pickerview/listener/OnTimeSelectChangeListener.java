/* Part of the Android-PickerView replacement: told the date each time the user moves a wheel. */
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
