/*
 * Describes an animation by an id and a duration, both fixed at construction, plus a cycle
 * duration and two flags. It is Parcelable with a version header: writeToParcel writes a tag and
 * version 3, then isKok, cycleDuration, isScreen, the id and the duration. The reader reads only
 * the fields its version covers, and when the tag is missing it rewinds and reads just the id and
 * duration.
 */
package com.alvaza.models.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleAnimation implements Parcelable {
    private final int animId;

    private final float duration;

    private boolean isScreen = false;

    private float cycleDuration = 0;

    private boolean isKok;

    /**
     * Leaves cycleDuration at 0 and isKok false.
     */
    public SimpleAnimation(final int type, final float duration,
                           final boolean screen) {
        this.animId = type;
        this.duration = duration;
        this.isScreen = screen;
    }

    /**
     * Builds from the four-argument constructor, which does not take isScreen, and then sets it
     * separately.
     */
    public SimpleAnimation copy() {
        SimpleAnimation result = new SimpleAnimation(animId, duration,
                cycleDuration, isKok);
        result.isScreen = isScreen;
        return result;
    }

    public SimpleAnimation(int animId, float duration, float keyCycleDuration,
                           boolean iskok) {
        this.animId = animId;
        this.duration = duration;

        this.cycleDuration = keyCycleDuration;
        this.isKok = iskok;
    }

    public boolean isKok() {
        return isKok;
    }

    private static final String VER_TAG = "201221simpleobj";
    private static final int VER = 3;
    public static final Creator<SimpleAnimation> CREATOR = new Creator<SimpleAnimation>() {
        @Override
        public SimpleAnimation createFromParcel(Parcel source) {
            return new SimpleAnimation(source);
        }

        @Override
        public SimpleAnimation[] newArray(int size) {
            return new SimpleAnimation[size];
        }
    };

    protected SimpleAnimation(Parcel in) {
        // Remembered so the stream can be rewound if the first string is not the version tag.
        final int pos = in.dataPosition();
        int ver = -1;
        // The checks run from highest version down, matching the write order isKok, cycleDuration,
        // isScreen; a version 2 stream starts at cycleDuration.
        if (VER_TAG.equals(in.readString())) {
            ver = in.readInt();
            if (ver >= 3) {
                this.isKok = in.readByte() != 0;
            }
            if (ver >= 2) {
                this.cycleDuration = in.readFloat();
            }
            //基本ver1
            if (ver >= 1) {
                this.isScreen = in.readByte() == 1;
            }

        } else {
            // data written without a version header
            in.setDataPosition(pos);
        }
        this.animId = in.readInt();

        this.duration = in.readFloat();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeByte((byte) (isKok ? 1 : 0));

        dest.writeFloat(cycleDuration);

        dest.writeByte((byte) (isScreen ? 1 : 0));
        dest.writeInt(this.animId);
        dest.writeFloat(this.duration);
    }

    @Override
    public String toString() {
        return "SimpleAnimation{" +
                "animId=" + animId +
                ", duration=" + duration +
                '}';
    }

    public int getAnimId() {
        return animId;
    }

    public float getDuration() {
        return duration;
    }

    public boolean isScreen() {
        return isScreen;
    }

    public float getCycleDuration() {
        return cycleDuration;
    }

    public void setCycleDuration(float cycleDuration) {
        this.cycleDuration = cycleDuration;
    }

    /**
     * Sets isScreen and cycleDuration together; isKok stays false.
     */
    public SimpleAnimation(int animId, float duration, boolean isScreen,
                           float cycleDuration) {
        this.animId = animId;
        this.duration = duration;
        this.isScreen = isScreen;
        this.cycleDuration = cycleDuration;
    }
}
