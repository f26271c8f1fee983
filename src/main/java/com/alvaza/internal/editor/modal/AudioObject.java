/*
 * Models an audio media item whose settings live in native data slots. These hold a speed factor
 * times 100 with a keep-pitch bit, three packed 8-bit channel modes, a curve index and type, and
 * serialized speed-curve and curve data. A constant speed and a speed curve exclude each other:
 * setSpeedFactor drops any curve, while setSpeedCurve, setFullDuration and setClipRange
 * re-serialize it. Serializing yields a handle that computeDuration(false) returns as the played
 * length. Timing changes mark the change tracker with codes 1 and 3. AudioCurveBuilder writes the
 * weights, point lists, speed, 31-entry arrays and a name for writeCurve.
 */
package com.alvaza.internal.editor.modal;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.filter.effect.SpeedCurveSerializer;
import com.alvaza.internal.editor.utils.ParcelWriter;
import com.alvaza.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AudioObject extends MediaItem {
    /**
     * Uses the private no-arg constructor and then the inherited parcel reading.
     */
    public static final Parcelable.Creator<AudioObject> CREATOR = new Parcelable.Creator<AudioObject>() {
        public AudioObject createFromParcel(Parcel parcel) {
            AudioObject object = new AudioObject();
            object.readFromParcel(parcel);
            return object;
        }

        public AudioObject[] newArray(int n2) {
            return new AudioObject[n2];
        }
    };
    /**
     * Copy of the last accepted curve; null or empty means constant speed.
     */
    private List<SpeedCurvePoint> speedCurve;
    /**
     * Value that SpeedCurveSerializer places in its out-array. computeDuration uses it as the
     * length while a curve is set, and it is 0 otherwise.
     */
    private long speedCurveHandle;

    private AudioObject() {
    }

    public AudioObject(AudioObject audioObject) {
        super(audioObject);
        // The curve list is copied so the two objects do not share it; the handle is carried over
        // unchanged.
        this.speedCurve = audioObject.speedCurve != null ? new ArrayList<SpeedCurvePoint>(audioObject.speedCurve) : null;
        this.speedCurveHandle = audioObject.speedCurveHandle;
    }

    /**
     * New items start with factor 100, left channel mode 2 and keep pitch on. Middle and right are
     * read back from the current slot 20.
     */
    public AudioObject(String string, int n) {
        this.setFullDuration(n);
        this.addPath(string);
        this.setFactor(100);
        this.setLeftMode(2);
        this.setKeepPitch(true);
    }

    private void updateSpeedCurve() {
        // The old handle is kept so that a change is reported only when serializing gives a
        // different value.
        long l2 = this.speedCurveHandle;
        if (this.speedCurve != null && this.speedCurve.size() > 0) {
            long[] arrl = new long[]{0L};
            // Serializes against the unscaled length from computeDuration(true), so it has to run
            // again after the duration or clip range changes, as setFullDuration and setClipRange
            // do.
            byte[] arrby = SpeedCurveSerializer.serialize(this.speedCurve, this.computeDuration(true), arrl, false);
            this.native_setData(65544, arrby);
            this.speedCurveHandle = arrl[0];
        } else {
            this.speedCurveHandle = 0L;
        }
        if (l2 != this.speedCurveHandle) {
            this.changeTracker.markChanged(1L);
            this.changeTracker.markChanged(3L);
        }
    }

    private void setChannelBits(int n, int n2, int n3) {
        // Packs left into bits 0-7, middle into bits 8-15 and right into bits 16-23. For example,
        // (2, 1, 0) gives 0x102.
        long l2 = n | n2 << 8 | n3 << 16;
        this.native_setData(20, l2);
    }

    static void writeCurve(M mediaItem, AudioCurveBuilder builder) {
        // A null builder still obtains a writer but writes null to slot 65538; the writer is
        // recycled in both cases.
        ParcelWriter parcelWriter = ParcelWriter.obtain();
        if (builder != null) {
            builder.writeTo(parcelWriter);
            mediaItem.native_setData(65538, parcelWriter.marshall());
        } else {
            mediaItem.native_setData(65538, null);
        }
        parcelWriter.recycle();
    }

    static int[] queryFloats(M mediaItem, float f2) {
        // Round-trips through native slot 4096: it writes f2, then reads back a count and that
        // many floats, each multiplied by 1000 and truncated, so 0.5 becomes 500 and 0.0015
        // becomes 1. It returns null when no bytes come back or the count is not positive.
        int n;
        Parcel parcel = Parcel.obtain();
        int[] arrn = null;
        try {
            parcel.writeFloat(f2);
            mediaItem.native_setData(4096, parcel.marshall());
            byte[] arrby = mediaItem.native_getByteArray(4096);
            if (arrby == null) {
                return null;
            }
            n = arrby.length;
            parcel.unmarshall(arrby, 0, n);
            // unmarshall leaves the position at the end, so it is reset before reading.
            parcel.setDataPosition(0);
            n = parcel.readInt();
            if (n > 0) {
                arrn = new int[n];
                for (int i = 0; i < n; ++i) {
                    arrn[i] = (int)(parcel.readFloat() * 1000.0f);
                }
            }
        } finally {
            // Recycled in finally, which also covers the early null return.
            parcel.recycle();
        }
        return arrn;
    }

    @Override
    protected int computeDuration(boolean bl) {
        // For the played length (bl false), the curve handle wins if a curve is set; otherwise the
        // base length is divided by the speed, so 10000 at 2.0 gives 5000. When bl is true or the
        // speed is 0, the base value is returned.
        if (!bl) {
            if (this.speedCurve != null && this.speedCurve.size() > 0) {
                return (int)this.speedCurveHandle;
            }
            if (this.getSpeedFactor() != 0.0f) {
                return (int)((float)super.computeDuration(false) / this.getSpeedFactor());
            }
        }
        return super.computeDuration(bl);
    }

    @Override
    public AudioObject setSize(int n, int n2) {
        super.setSize(n, n2);
        return this;
    }

    public void setCurve(int n, AudioCurveBuilder audioCurveBuilder) {
        AudioObject.writeCurve(this, audioCurveBuilder);
        // Slot 22 holds the curve index from bit 8 up and keeps the current curve type in the low
        // 8 bits.
        this.native_setData(22, (long)n << 8 | (long)this.getCurveType());
    }

    @Override
    protected void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
    }

    @Override
    public void addPath(String string) {
        super.addPath(string);
    }

    public void setCurveData(byte[] arrby) {
        this.native_setData(65545, arrby);
        // Marks only code 1, while speed changes mark both 1 and 3.
        this.changeTracker.markChanged(1L);
    }

    public boolean setCurveType(byte by) {
        // Only types 0 to 4 are stored; any other value leaves slot 22 untouched.
        if (by < 0 || by > 4) {
            return false;
        }
        this.native_setData(22, (long)this.getCurveIndex() << 8 | (long)by);
        return true;
    }

    public boolean setSpeedFactor(float f2, boolean bl) {
        boolean bl2 = false;
        // Accepts 0.1 to 100. The value is stored as f2 times 100, truncated, so 1.255 stores 125
        // and reads back as 1.25.
        if (f2 >= 0.1 && f2 <= 100.0f) {
            float f3 = this.getSpeedFactor();
            // The old keep-pitch bit is read before the slot is overwritten, so a change to pitch
            // alone is still reported.
            if ((this.native_getLong(19) >> 16 & 1L) == 1L) {
                bl2 = true;
            }
            // keep-pitch flag in bit 16, speed factor * 100 in the low 16 bits
            this.native_setData(19, (bl ? 1L : 0L) << 16 | (long)((int)(f2 * 100.0f)) & 65535L);
            boolean bl3 = this.speedCurve != null && this.speedCurve.size() > 0;
            // A constant speed replaces any curve. Dropping a curve counts as a change even when
            // the factor and pitch are unchanged.
            this.speedCurve = null;
            this.speedCurveHandle = 0L;
            if (f3 != f2 || bl2 != bl || bl3) {
                this.changeTracker.markChanged(1L);
                this.changeTracker.markChanged(3L);
            }
            return true;
        }
        return false;
    }

    public boolean setSpeedCurve(List<SpeedCurvePoint> list) {
        // Any point with a timeFactor outside 0 to 1 rejects the whole list and also clears the
        // current curve. A valid list is copied. A null or empty list clears the curve and returns
        // true.
        if (list != null && list.size() > 0) {
            for (SpeedCurvePoint speedCurvePoint : list) {
                if (!(speedCurvePoint.timeFactor < 0.0f) && !(speedCurvePoint.timeFactor > 1.0f)) {
                    continue;
                }
                this.speedCurve = null;
                this.updateSpeedCurve();
                return false;
            }
            list = new ArrayList<SpeedCurvePoint>(list);
        }
        this.speedCurve = list;
        this.updateSpeedCurve();
        return true;
    }

    @Override
    public boolean setClipRange(int n, int n2) {
        // finally re-serializes the curve even when the base call returns false or throws.
        try {
            boolean bl = super.setClipRange(n, n2);
            return bl;
        } finally {
            this.updateSpeedCurve();
        }
    }

    public int[] getWaveform(float f2) {
        return AudioObject.queryFloats(this, f2);
    }

    public void setKeepPitch(boolean bl) {
        // Uses flag bit 8, which is separate from bit 16 of slot 19 that setSpeedFactor writes.
        if (bl) {
            this.addFlags(8L);
        } else {
            this.removeFlags(8L);
        }
    }

    @Override
    public M clone_2() {
        return new AudioObject(this);
    }

    @Override
    protected int getType() {
        return 1;
    }

    @Override
    public void setFullDuration(int n) {
        super.setFullDuration(n);
        // Re-serializes the curve against the new duration.
        this.updateSpeedCurve();
    }

    public AudioObject setMiddleMode(int n) {
        // Middle and right map values below 0 or above 2 to 0. setLeftMode maps them to 2 and
        // returns false.
        int n2 = n;
        if (n < 0) {
            n2 = 0;
        }
        n = n2;
        if (n2 > 2) {
            n = 0;
        }
        this.setChannelBits(this.getLeftMode(), n, this.getRightMode());
        return this;
    }

    public boolean setLeftMode(int n) {
        boolean bl;
        int n2;
        if (n < 0 || n > 2) {
            n2 = 2;
            bl = false;
        } else {
            bl = true;
            n2 = n;
        }
        this.setChannelBits(n2, this.getMiddleMode(), this.getRightMode());
        return bl;
    }

    public AudioObject setRightMode(int n) {
        int n2 = n;
        if (n < 0) {
            n2 = 0;
        }
        n = n2;
        if (n2 > 2) {
            n = 0;
        }
        this.setChannelBits(this.getLeftMode(), this.getMiddleMode(), n);
        return this;
    }

    public void setFactor(int n) {
        this.native_setData(18, n);
    }

    public int getCurveIndex() {
        // Bits 8 and up of slot 22, as packed by setCurve and setCurveType.
        return (int)(this.native_getLong(22) >> 8);
    }

    public String toString() {
        return String.format("%s,factor(%d)", super.toString(), this.getFactor());
    }

    public byte getCurveType() {
        return (byte)(this.native_getLong(22) & 255L);
    }

    public int getLeftMode() {
        return (int)(this.native_getLong(20) & 255L);
    }

    public int getRightMode() {
        return (int)(this.native_getLong(20) >> 16 & 255L);
    }

    @Override
    public void writeToParcel(Parcel parcel, int n) {
        super.writeToParcel(parcel, n);
    }

    public int getMiddleMode() {
        return (int)(this.native_getLong(20) >> 8 & 255L);
    }

    public int getFactor() {
        return this.native_getInteger(18);
    }

    public float getSpeedFactor() {
        // The low 16 bits hold the factor times 100, so 150 reads back as 1.5.
        return (float)(this.native_getLong(19) & 65535L) / 100.0f;
    }

    public static final class AudioCurveBuilder {
        /**
         * Set through setDuration; values outside 0.01 to 100 become 0.
         */
        private float speed;
        private int[] indices;
        private float[] values;
        private String name;
        private CurvePoint[] inPoints;
        private CurvePoint[] outPoints;
        private CurveHandle handle;
        private double weightA = 1.0;
        private double weightB = 1.0;
        private double weightC = 1.0;

        public AudioCurveBuilder() {
            // Both arrays default to 31 zeros. Their setters accept only arrays of at least 31
            // entries and ignore shorter or null ones.
            this.indices = new int[31];
            this.values = new float[31];
        }

        public AudioCurveBuilder setTension(double d2) {
            this.weightB = d2;
            return this;
        }

        public AudioCurveBuilder setDuration(float f2) {
            this.speed = f2 >= 0.01 && f2 <= 100.0f ? f2 : 0.0f;
            return this;
        }

        public AudioCurveBuilder setName(String string) {
            this.name = string;
            return this;
        }

        public AudioCurveBuilder setValues(float[] arrf) {
            if (arrf != null && arrf.length >= 31) {
                this.values = Arrays.copyOf(arrf, arrf.length);
            }
            return this;
        }

        public AudioCurveBuilder setIndices(int[] arrn) {
            if (arrn != null && arrn.length >= 31) {
                this.indices = Arrays.copyOf(arrn, arrn.length);
            }
            return this;
        }

        public AudioCurveBuilder setInPoints(CurvePoint[] arrcurvePoint) {
            this.inPoints = arrcurvePoint;
            return this;
        }

        void writeTo(ParcelWriter parcelWriter) {
            // Fixed layout of the bytes that writeCurve stores in slot 65538: three weights, the
            // in-point count and points, the out-point count and points, a handle marker (1
            // followed by the handle, or -1), then speed, indices, values and name.
            parcelWriter.writeDouble(this.weightA);
            parcelWriter.writeDouble(this.weightB);
            parcelWriter.writeDouble(this.weightC);
            if (this.inPoints != null && this.inPoints.length > 0) {
                parcelWriter.writeInt(this.inPoints.length);
                for (CurvePoint curvePoint : this.inPoints) {
                    curvePoint.writeTo(parcelWriter);
                }
            } else {
                parcelWriter.writeInt(0);
            }
            if (this.outPoints != null && this.outPoints.length > 0) {
                parcelWriter.writeInt(this.outPoints.length);
                for (CurvePoint curvePoint : this.outPoints) {
                    curvePoint.writeTo(parcelWriter);
                }
            } else {
                parcelWriter.writeInt(0);
            }
            if (this.handle != null) {
                parcelWriter.writeInt(1);
                this.handle.writeTo(parcelWriter);
            } else {
                parcelWriter.writeInt(-1);
            }
            parcelWriter.writeFloat(this.speed);
            parcelWriter.writeIntArray(this.indices);
            parcelWriter.writeFloatArray(this.values);
            parcelWriter.writeString(this.name);
        }

        public AudioCurveBuilder setOutPoints(CurvePoint[] arrcurvePoint) {
            this.outPoints = arrcurvePoint;
            return this;
        }

        public static class CurvePoint {
            private float factor;
            private float time;

            /**
             * The first argument is the time and the second the factor; writeTo writes them in
             * that order.
             */
            public CurvePoint(float f2, float f3) {
                this.time = f2;
                this.factor = f3;
            }

            void writeTo(ParcelWriter parcelWriter) {
                parcelWriter.writeFloat(this.time);
                parcelWriter.writeFloat(this.factor);
            }
        }

        public static class CurveHandle {
            void writeTo(ParcelWriter parcelWriter) {
                throw null;
            }
        }

    }

}
