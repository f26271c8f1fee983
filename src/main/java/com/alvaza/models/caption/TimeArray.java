package com.alvaza.models.caption;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A time entry of an animated caption, kept and parcelled by CaptionExtObject with its frames.
 * It holds no values of its own.
 */
public class TimeArray implements Parcelable {
    public static final Creator<TimeArray> CREATOR = new Creator<TimeArray>() {
        @Override
        public TimeArray createFromParcel(Parcel in) {
            return new TimeArray();
        }

        @Override
        public TimeArray[] newArray(int size) {
            return new TimeArray[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
