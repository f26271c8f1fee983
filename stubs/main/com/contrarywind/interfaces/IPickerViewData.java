/*
 * Part of the Android-PickerView replacement (the library is not served from Maven Central): a row
 * object that tells a picker wheel the text to show for it.
 */
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
