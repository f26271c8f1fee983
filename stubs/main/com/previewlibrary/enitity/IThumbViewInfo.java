/* Stand-in for previewlibrary's picture bean interface (not served from Maven Central). */
package com.previewlibrary.enitity;

import android.os.Parcelable;

public interface IThumbViewInfo extends Parcelable {
    /** The picture's address. */
    String getUrl();
}
