/*
 * Carries one caption frame across a Parcel: writeToParcel writes path and then time, and CREATOR
 * reads them back in that same order into a new instance, so the two must change together.
 */
package com.alvaza.models.caption;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One frame of an animated caption: the image at {@link #path}, shown from {@link #time} (ms).
 */
public class FrameInfo implements Parcelable {
    public static final Creator<FrameInfo> CREATOR = new Creator<FrameInfo>() {
        @Override
        public FrameInfo createFromParcel(Parcel in) {
            FrameInfo info = new FrameInfo();
            info.path = in.readString();
            info.time = in.readInt();
            return info;
        }

        @Override
        public FrameInfo[] newArray(int size) {
            return new FrameInfo[size];
        }
    };

    /**
     * Public and mutable with no checks; a null path is written and read back as null by Parcel's
     * string methods.
     */
    public String path;
    public int time;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(time);
    }
}
