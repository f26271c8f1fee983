/*
 * Holds the four corner points of an arbitrary quadrilateral and parcels them in the order
 * top-left, top-right, bottom-left, bottom-right. Through the encode methods, subclasses can pack
 * any corner into a single long of fixed-point coordinates. Points are stored by reference, except
 * in the copy constructor, which makes new PointF instances.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * 任意四边形
 *
 */

public class Quad2 implements Parcelable {

    public static final Parcelable.Creator<Quad2> CREATOR = new Parcelable.Creator<Quad2>() {
        @Override
        public Quad2 createFromParcel(Parcel in) {
            return new Quad2(in);
        }

        @Override
        public Quad2[] newArray(int size) {
            return new Quad2[size];
        }
    };
    private PointF topLeft;
    private PointF topRight;
    private PointF bottomLeft;
    private PointF bottomRight;

    /**
     * Keeps the given PointF references, so later changes to them show through this quad.
     */
    public Quad2(PointF topLeft, PointF topRight, PointF bottomLeft, PointF bottomRight) {
        super();
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
    }

    protected Quad2(Parcel in) {
        // Reads the corners in the same order writeToParcel writes them.
        topLeft = in.readParcelable(PointF.class.getClassLoader());
        topRight = in.readParcelable(PointF.class.getClassLoader());
        bottomLeft = in.readParcelable(PointF.class.getClassLoader());
        bottomRight = in.readParcelable(PointF.class.getClassLoader());
    }

    //拷贝构造
    public Quad2(Quad2 other) {
        // Deep copies each corner; a null corner in other throws NullPointerException.
        this(new PointF(other.getTopLeft().x, other.getTopLeft().y),new PointF(other.getTopRight().x, other.getTopRight().y),new PointF(other.getBottomLeft().x, other.getBottomLeft().y),new PointF(other.getBottomRight().x, other.getBottomRight().y));
    }

    /**
     * Scales each coordinate by 100000 and truncates it to int. The magnitude is kept in 30 bits
     * with bit 30 as a sign flag, x goes in the low 32 bits and y in the high 32. For example, x =
     * -0.5 gives -50000, stored as 0xC350 | 0x40000000 = 0x4000C350. Magnitudes above about
     * 10737.4 before scaling lose their high bits. A null point returns 0.
     */
    private long encodePoint(PointF point) {
        long data = 0;
        try {
            int x = (int) (point.x * 100000);
            if (x < 0) {
                x = (Math.abs(x) & 0x3FFFFFFF) | 0x40000000;
            } else {
                x &= 0x3FFFFFFF;
            }
            // The masks keep bit 31 clear, so widening x to long never spills sign bits into the y
            // half.
            data |= x;

            int y = (int) (point.y * 100000);
            if (y < 0) {
                y = (Math.abs(y) & 0x3FFFFFFF) | 0x40000000;
            } else {
                y &= 0x3FFFFFFF;
            }
            data |= (long) y << 32;
        } catch (Exception e) {
        }
        return data;
    }

    public PointF getBottomLeft() {
        return bottomLeft;
    }

    public PointF getBottomRight() {
        return bottomRight;
    }

    protected long encodeBottomLeft() {
        return encodePoint(bottomLeft);
    }

    protected long encodeBottomRight() {
        return encodePoint(bottomRight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PointF getTopLeft() {
        return topLeft;
    }

    protected long encodeTopLeft() {
        return encodePoint(topLeft);
    }

    public PointF getTopRight() {
        return topRight;
    }

    protected long encodeTopRight() {
        return encodePoint(topRight);
    }

    @Override
    public String toString() {
        // Uses the default locale, so the decimal separator can differ between devices.
        return "Quad2: " + String.format(Locale.getDefault(), "tl:(%f,%f),tr:(%f,%f),bl:(%f,%f),br:(%f,%f)", topLeft.x, topLeft.y, topRight.x, topRight.y, bottomLeft.x, bottomLeft.y, bottomRight.x, bottomRight.y);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(topLeft, flags);
        dest.writeParcelable(topRight, flags);
        dest.writeParcelable(bottomLeft, flags);
        dest.writeParcelable(bottomRight, flags);
    }
}
