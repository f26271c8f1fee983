package com.alvaza.base.lib.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

/**
 * Stores a Parcelable as a string (Base64 of its parcel bytes) and reads it back.
 */
public final class ParcelableUtils {

    private ParcelableUtils() {
    }

    public static String toParcelStr(Parcelable object) {
        Parcel parcel = Parcel.obtain();
        try {
            object.writeToParcel(parcel, 0);
            return Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The object read by creator from a string made by {@link #toParcelStr}, or null when the
     * string cannot be decoded.
     */
    public static <T> T toParcelObj(String str, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = Base64.decode(str, Base64.NO_WRAP);
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } catch (RuntimeException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }
}
