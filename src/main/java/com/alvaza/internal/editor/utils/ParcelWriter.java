package com.alvaza.internal.editor.utils;

import android.os.Parcel;

import java.util.Map;

/**
 * The byte records the SDK exchanges with its native engine, over android.os.Parcel. Get one with
 * {@link #obtain()} and hand it back with {@link #recycle()}.
 */
public final class ParcelWriter {

    private final Parcel parcel;

    private ParcelWriter(Parcel parcel) {
        this.parcel = parcel;
    }

    public static ParcelWriter obtain() {
        return new ParcelWriter(Parcel.obtain());
    }

    public void recycle() {
        parcel.recycle();
    }

    public byte[] marshall() {
        return parcel.marshall();
    }

    /**
     * Loads the bytes and leaves the position after them, so what is written next is appended.
     */
    public void unmarshall(byte[] data, int offset, int length) {
        parcel.unmarshall(data, offset, length);
    }

    /**
     * Loads the bytes and moves back to their start, ready to be read.
     */
    public void unmarshallAndRewind(byte[] data, int offset, int length) {
        parcel.unmarshall(data, offset, length);
        parcel.setDataPosition(0);
    }

    /**
     * The same as {@link #unmarshallAndRewind}: the bytes are read from their start.
     */
    public void setData(byte[] data, int offset, int length) {
        unmarshallAndRewind(data, offset, length);
    }

    /**
     * Drops the content, so the writer can be filled again.
     */
    public void reset() {
        parcel.setDataSize(0);
        parcel.setDataPosition(0);
    }

    public ParcelWriter writeInt(int value) {
        parcel.writeInt(value);
        return this;
    }

    public ParcelWriter writeLong(long value) {
        parcel.writeLong(value);
        return this;
    }

    public ParcelWriter writeFloat(float value) {
        parcel.writeFloat(value);
        return this;
    }

    public ParcelWriter writeDouble(double value) {
        parcel.writeDouble(value);
        return this;
    }

    public ParcelWriter writeBoolean(boolean value) {
        parcel.writeBoolean(value);
        return this;
    }

    public ParcelWriter writeByte(byte value) {
        parcel.writeByte(value);
        return this;
    }

    public ParcelWriter writeString(String value) {
        parcel.writeString(value);
        return this;
    }

    public ParcelWriter writeByteArray(byte[] value) {
        parcel.writeByteArray(value);
        return this;
    }

    public ParcelWriter writeIntArray(int[] value) {
        parcel.writeIntArray(value);
        return this;
    }

    /**
     * Writes a float[] as it is and a number as a one-element array; anything else, null
     * included, is written as a null array (count -1).
     */
    public ParcelWriter writeFloatArray(Object value) {
        if (value instanceof Number) {
            value = new float[]{((Number) value).floatValue()};
        }
        parcel.writeFloatArray(value instanceof float[] ? (float[]) value : null);
        return this;
    }

    public ParcelWriter writeMap(Map<String, Object> value) {
        parcel.writeMap(value);
        return this;
    }

    public ParcelWriter writeValue(Object value) {
        parcel.writeValue(value);
        return this;
    }

    public int readInt() {
        return parcel.readInt();
    }

    public float readFloat() {
        return parcel.readFloat();
    }

    public double readDouble() {
        return parcel.readDouble();
    }

    public String readString() {
        return parcel.readString();
    }
}
