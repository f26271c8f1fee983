package com.alvaza.doodle;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.DoodleObject;

/**
 * One recorded doodle point: x and y normalised to the preview (0..1), the touch pressure and the
 * event time, kept so a stroke can be rebuilt at any preview size.
 */
public class PointInfo implements Parcelable {

    private final float x;
    private final float y;
    private final float pressure;
    private final long time;

    public PointInfo(float x, float y, float pressure, long time) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.time = time;
    }

    protected PointInfo(Parcel in) {
        x = in.readFloat();
        y = in.readFloat();
        pressure = in.readFloat();
        time = in.readLong();
    }

    /**
     * The point scaled to a width x height image, so x = 0.5 on a width of 1080 gives 540.
     */
    public DoodleObject.StrokePoint getEventInfo(float width, float height) {
        return new DoodleObject.StrokePoint(x * width, y * height, pressure, time);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(pressure);
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PointInfo> CREATOR = new Creator<PointInfo>() {
        @Override
        public PointInfo createFromParcel(Parcel source) {
            return new PointInfo(source);
        }

        @Override
        public PointInfo[] newArray(int size) {
            return new PointInfo[size];
        }
    };
}
