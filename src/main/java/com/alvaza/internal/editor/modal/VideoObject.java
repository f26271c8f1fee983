/*
 * Represents a video clip whose settings live mostly in native fields addressed by numeric keys.
 * Speed is either a fixed ratio packed with a keep-pitch bit, or a speed curve. The curve's
 * resulting length is recomputed natively whenever the clip range, the full duration or the curve
 * changes, and any change in that length marks change keys 1 and 3. The class also packs curve
 * value and mode, blend mode and flag bits. It holds clip points in two parallel native arrays,
 * which go into a parcel as a count followed by pairs.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.filter.effect.SpeedCurveSerializer;
import com.alvaza.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoObject extends ImageObject {

    /**
     * Builds through the private empty constructor and fills everything from readFromParcel.
     */
    public static final Creator<VideoObject> CREATOR = new Creator<VideoObject>() {
        @Override
        public VideoObject createFromParcel(Parcel source) {
            VideoObject videoObject = new VideoObject();
            videoObject.readFromParcel(source);
            return videoObject;
        }

        @Override
        public VideoObject[] newArray(int size) {
            return new VideoObject[size];
        }
    };
    /**
     * Either null, or a non-empty copy whose points all have timeFactor within 0 to 1.
     */
    private List<SpeedCurvePoint> speedCurve;
    /**
     * Length produced by the last curve serialisation, or 0 when there is no curve.
     */
    private long speedCurveDuration;

    private VideoObject() {
    }

    public VideoObject(int fullDuration, int lowerL, int upperH) {
        setFullDuration(fullDuration);
        setHighWord(lowerL);
        setLowWord(upperH);
        // New clips start with rate factor 100 and blend mode 0.
        setRateFactor(100);
        setBlendMode(0);
    }

    public VideoObject(VideoObject source) {
        super(source);
    }

    public VideoObject(String path, int fullDuration, int lowerL, int upperH,
                       boolean allowSpeed) {
        this(fullDuration, lowerL, upperH);
        addPath(path);
        // An invalid path disables speed, whatever allowSpeed says.
        if (pathInvalid) {
            setSpeedEnabled(false);
        } else {
            setSpeedEnabled(allowSpeed);
        }
    }

    private void updateSpeedCurve() {
        long oldSpeedCurveDuration = speedCurveDuration;
        if (speedCurve != null && speedCurve.size() > 0) {
            long[] realTime = new long[1];
            realTime[0] = 0L;
            // The curve is serialised against the length without the curve. realTime receives the
            // length after applying it, and that becomes speedCurveDuration.
            native_setData(65544, SpeedCurveSerializer.serialize(speedCurve,
                    computeDuration(true), realTime, false));
            speedCurveDuration = realTime[0];
        } else {
            speedCurveDuration = 0;
        }
        // Change keys are marked only when that length actually changes.
        if (oldSpeedCurveDuration != speedCurveDuration) {
            changeTracker.markChanged(1L);
            changeTracker.markChanged(3L);
        }
    }

    @Override
    protected Rect getRect() {
        Rect r = getClipRect();
        // When the clip rect is empty, the first clip point's rect is rounded into it.
        if (r.isEmpty() && getClipPointCount() > 0) {
            toBytes(0).rect.round(r);
        }
        return r;
    }

    public int getCurveValue() {
        // Native key 22 holds the curve value above the low 8 bits and the mode within them. Value
        // 5 with mode 2 is stored as 1282.
        return (int) (native_getLong(22) >> 8);
    }

    public byte getCurveMode() {
        return (byte) (native_getLong(22) & 0xff);
    }

    public int getClipPointCount() {
        return native_getArrayDataSize(0);
    }

    public int getFlagBits() {
        return (int) native_getLong(MediaItem.defaultCapacity);
    }

    public int getRateFactor() {
        return native_getInteger(18);
    }

    public boolean isSpeedEnabled() {
        return hasFlag(32768L);
    }

    @Override
    public int computeDuration(boolean withoutSpeedCurve) {
        // When a curve is present, its derived length is reported unless the caller asks for the
        // length without it.
        if (!withoutSpeedCurve && speedCurve != null && speedCurve.size() > 0) {
            return (int) speedCurveDuration;
        }
        return super.computeDuration(withoutSpeedCurve);
    }

    @Override
    public ImageObject setImageData(byte[] jpeg, int orientation,
                                    int sourceType) {
        // Always throws, because setMediaSourceBytes throws IllegalAccessError.
        return setMediaSourceBytes(jpeg,
                orientation, sourceType);
    }

    public final VideoObject setMediaSourceBytes(byte[] data, int fallbackWidth, int fallbackHeight) {
        throw new IllegalAccessError("Unsupport method `setMediaSourceBytes`");
    }

    public void setCurveValue(int value, AudioObject.AudioCurveBuilder builder) {
        // The builder's curve is written first, then the value is repacked with the current mode.
        AudioObject.writeCurve(this, builder);
        native_setData(22, (((long) value) << 8) | getCurveMode());
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Reads the clip point count, then one pair per point in the order writeToParcel wrote
        // them: the encoded rect for array 0, then the index for array 1.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            native_setArrayData(0, -1, in.readLong());
            native_setArrayData(1, -1, in.readLong());
        }
    }

    public void setCurveBytes(byte[] bytes) {
        native_setData(65545, bytes);
        changeTracker.markChanged(1L);
    }

    public boolean setCurveMode(byte spline) {
        // Modes 0 to 4 are accepted and the value bits are kept, so value 5 with mode 3 becomes
        // 1283.
        if (spline < 0 || spline > 4) {
            return false;
        }
        long curve = (((long) getCurveValue()) << 8) | (spline);
        native_setData(22, curve);
        return true;
    }

    public boolean setSpeedAndPitch(float ratio, boolean keepPitch) {
        // Ratios from 0.1 to 100 are accepted; anything else returns false and changes nothing.
        if (ratio >= 0.1 && ratio <= 100) {
            float oldFactor = getScale2();
            boolean oldPitch = ((native_getLong(19) >> 16) & 1L) == 1;

            // Bit 16 holds keep-pitch and the low 16 bits hold the ratio times 100. For example,
            // 2.0 with pitch kept gives 65536 | 200 = 65736, and a ratio of 100 gives 10000, which
            // still fits.
            long value = (((long) (keepPitch ? 1 : 0) << 16) | ((int) (ratio * 100) & 0xffff));
            native_setData(19, value);

            // A fixed speed replaces any curve. Dropping a curve counts as a change even when
            // ratio and pitch stay the same.
            boolean hadCurve = speedCurve != null && speedCurve.size() > 0;
            speedCurve = null;
            speedCurveDuration = 0;
            if (oldFactor != ratio || oldPitch != keepPitch || hadCurve) {
                changeTracker.markChanged(1L);
                changeTracker.markChanged(3L);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setScale2(float scale) {
        // Scale changes made here never keep pitch.
        return setSpeedAndPitch(scale, false);
    }

    @Override
    public boolean setClipRange(int startTimeTm, int endTimeTm) {
        // The curve length is refreshed in finally, so the refresh runs whatever super returns or
        // throws.
        try {
            return super.setClipRange(startTimeTm, endTimeTm);
        } finally {
            updateSpeedCurve();
        }
    }

    public boolean setSpeedCurve(List<SpeedCurvePoint> curve) {
        List<SpeedCurvePoint> newCurve = null;
        boolean newly = true;
        // Null or empty input clears the curve and returns true. A point outside 0 to 1 also
        // clears the curve, but returns false.
        if (curve != null && curve.size() > 0) {
            for (SpeedCurvePoint point : curve) {
                if (point.timeFactor < 0 || point.timeFactor > 1) {
                    newly = false;
                    break;
                }
            }
            if (newly) {
                // Copied so that later edits to the caller's list do not reach this clip.
                newCurve = new ArrayList<>(curve);
            }
        }

        speedCurve = newCurve;
        this.updateSpeedCurve();
        return newly;
    }

    @Override
    public MediaItem clone_2() {
        return new VideoObject(this);
    }

    @Override
    protected int getType() {
        return 3;
    }

    @Override
    public void setFullDuration(int duration) {
        super.setFullDuration(duration);
        updateSpeedCurve();
    }

    public void setFlag16(boolean enable) {
        if (enable) {
            addFlags(16L);
        } else {
            removeFlags(16L);
        }
    }

    public ClipPoint toBytes(int index) {
        // For the same position, array 0 holds the encoded rect and array 1 holds the index.
        Rect rect = decodeRect(native_getArrayData(0, index));
        return new ClipPoint(new RectF(rect), (int) native_getArrayData(1, index));
    }

    /**
     * Flag 0x2000000: the clip loops when its timeline is longer than its trimmed source.
     */
    public void setRepeat(boolean enabled) {
        if (enabled) {
            addFlags(0x2000000L);
        } else {
            removeFlags(0x2000000L);
        }
    }

    /**
     * Flag 0x4000000: decode this clip in software.
     */
    public void setForceSWDecoder(boolean enabled) {
        if (enabled) {
            addFlags(0x4000000L);
        } else {
            removeFlags(0x4000000L);
        }
    }

    public void setMirrored(boolean mirrored) {
        if (mirrored) {
            addFlags(32L);
        } else {
            removeFlags(32L);
        }
    }

    public void setHidden(boolean hidden) {
        if (hidden) {
            addFlags(4L);
        } else {
            removeFlags(4L);
        }
    }

    public boolean setBlendMode(int mode) {
        if (mode < 0 || mode > 2) {
            return false;
        }
        long blendMask = native_getLong(20);
        // The mode goes into the upper 32 bits and the lower 32 bits are kept. For example, mode 2
        // over low word 0x1234 gives 0x200001234.
        blendMask = (blendMask & 0xffffffffL) | (((long) mode) << 32);
        native_setData(20, blendMask);
        return true;
    }

    public VideoObject setSpeedEnabled(boolean enabled) {
        if (enabled) {
            addFlags(32768L);
        } else {
            removeFlags(32768L);
        }
        // Returns this so that callers can chain the call.
        return this;
    }

    public void setRateFactor(int denominator) {
        native_setData(18, denominator);
    }

    @Override
    public String toString() {
        // Formatted with the default locale, so the decimal separator in the speed follows that
        // locale.
        return String.format(Locale.getDefault(), "%s,speed(%.3f),factor(%d)",
                super.toString(), getScale2(), getRateFactor());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writes the clip point count, then each point's two longs, in the order readFromParcel
        // expects.
        int size = getClipPointCount();
        dest.writeInt(size);
        for (int i = 0; i < size; i++) {
            dest.writeLong(native_getArrayData(0, i));
            dest.writeLong(native_getArrayData(1, i));
        }
    }

    public static class ClipPoint implements Parcelable {

        public static final Creator<ClipPoint> CREATOR = new Creator<ClipPoint>() {
            @Override
            public ClipPoint createFromParcel(Parcel source) {
                return new ClipPoint(source);
            }

            @Override
            public ClipPoint[] newArray(int size) {
                return new ClipPoint[size];
            }
        };
        /**
         * A clip point's rect and index, as toBytes(int) reads them from the two native arrays.
         */
        public final RectF rect;
        public final int index;

        public ClipPoint(RectF rectF, int index) {
            this.rect = rectF;
            this.index = index;
        }

        protected ClipPoint(Parcel in) {
            rect = in.readParcelable(Rect.class.getClassLoader());
            index = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the rect, then the index: the order the Parcel constructor reads them.
            dest.writeParcelable(rect, flags);
            dest.writeInt(index);
        }

    }
}
