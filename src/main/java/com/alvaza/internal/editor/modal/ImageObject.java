/*
 * Represents a still-image layer whose pixel bytes live in native slot 0 and whose width and
 * height go in the high and low words. Bytes come from a path, a raw colour buffer, setImageData
 * or setColor2. refreshEnhance fits the image into the canvas according to the mode, sets the zoom
 * rectangles and then defers to the parent. A scale stored in slot 19 divides the computed
 * duration. Parcelling writes the parent's fields and then the slot-0 bytes, and readFromParcel
 * reads them back in that order.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.util.Arrays;

public class ImageObject extends VisualM {

    protected ImageObject() {
    }

    public ImageObject(int displayMS) {
        // A non-positive duration falls back to 4000 ms, so ImageObject(0) shows for 4 seconds.
        setFullDuration(displayMS > 0 ? displayMS : 4 * 1000);
    }

    public ImageObject(String path, int displayMS, int w, int h) {
        this(displayMS);
        setHighWord(w);
        setLowWord(h);
        addPath(path);
        setAnimation(AnimationType.STATIC);
    }

    public ImageObject(int color, int w, int h) {
        this(color, null, w, h);
    }

    public ImageObject(int color, byte[] data, int w, int h) {
        this();
        setHighWord(w);
        setLowWord(h);
        setRawData(color, data);
    }

    public ImageObject(ImageObject o) {
        super(o);
    }

    public static final Parcelable.Creator<ImageObject> CREATOR
            = new Parcelable.Creator<ImageObject>() {
                @Override
                public ImageObject createFromParcel(Parcel in) {
                    ImageObject object = new ImageObject();
                    object.readFromParcel(in);
                    return object;
                }

                @Override
                public ImageObject[] newArray(int size) {
                    return new ImageObject[size];
                }
            };

    private final Rect mScratch = new Rect();

    public ImageObject setColor2(int envColor) {
        return setImageData(toBytes(envColor), 1, 1);
    }

    /**
     * Splits the ARGB int low byte first: 0xFF112233 becomes {0x33, 0x22, 0x11, 0xFF}.
     */
    private byte[] toBytes(int color) {
        byte[] b = new byte[4];
        b[0] = (byte) (color & 0xFF);
        b[1] = (byte) ((color >> 8) & 0xFF);
        b[2] = (byte) ((color >> 16) & 0xFF);
        b[3] = (byte) ((color >> 24) & 0xFF);

        return b;
    }

    /**
     * <ul>
     * <li>0.1f min</li>
     * <li>100.f max</li>
     * </ul>
     */
    public boolean setScale2(float scale) {
        final float min = 0.1f;
        final float max = 100.0f;
        final int bias = 100;
        if (scale >= min && scale <= max) {
            // Stored as hundredths truncated toward zero: 1.5 is kept as 150, and 0.123 as 12,
            // which getScale2 returns as 0.12.
            native_setData(19, (long) (scale * bias));
            return true;
        }
        return false;
    }

    /**
     * Only the low 16 bits are read; the largest accepted scale, 100, is stored as 10000, which
     * fits.
     */
    public float getScale2() {
        // 65535 0X0000ffff
        return ((native_getLong(19) & 0xffff) / 100.0f);
    }

    @Override
    protected int computeDuration(boolean withTrailingBlank) {
        // With a non-zero scale the base duration is divided by it, so 4000 ms at scale 2.0 gives
        // 2000; a reading of 0 skips the division.
        if (withTrailingBlank || getScale2() == 0) {
            return super.computeDuration(withTrailingBlank);
        } else {
            return (int) (super.computeDuration(false)
                    / getScale2());
        }
    }

    public ImageObject setImageData(byte[] sourceData, int w, int h) {
        // Identical bytes change nothing, not even the stored width and height. New bytes clear
        // the path and set change flag 2.
        boolean change = !Arrays.equals(native_getByteArray(0), sourceData);
        if (change) {
            addPath(null);
            setHighWord(w);
            setLowWord(h);
            native_setData(0, sourceData);
            changeTracker.addFlags(2L);
        }
        return this;
    }

    @Override
    protected void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        byte[] pBuf = parcel.createByteArray();
        native_setData(0, pBuf);
    }

    @Override
    protected int getType() {
        return 2;
    }

    @Override
    public void refreshEnhance(int contentW, int contentH, EnhanceVideoEditor ve) {
        // mScratch is reset to the full canvas on every call and also serves as the starting
        // rectangle for the zoom animations below.
        mScratch.set(0, 0, contentW, contentH);
        final float ratio = getAspectRatio();
        final int mode = getMode();
        boolean changed = false;
        // Mode 0 leaves the region untouched. Any other mode sets it, keeping the full canvas when
        // both ratios round to the same tenth.
        if (mode != 0) {
            if (roundToOneDecimal(ratio) != roundToOneDecimal(contentW / (float) contentH)) {
                if (mode == 2) {
                    fitRect(ratio, contentW, contentH, mScratch);
                } else {
                    // 按宽高比居中放置
                    int fitValue = Math.round(contentH * ratio);
                    // With a mode other than 0 and 2: a 1.0 image on 1920x1080 gives fitValue
                    // 1080, left 420 and right 1500. A 16:9 image on 1080x1920 overflows the
                    // width, so fitValue becomes 607, top 656 and bottom 1263.
                    if (contentW >= fitValue) {
                        mScratch.left = (contentW - fitValue) / 2;
                        mScratch.right = mScratch.left + fitValue;
                        mScratch.top = 0;
                        mScratch.bottom = contentH;
                    } else {
                        fitValue = (int) (contentW / ratio);
                        mScratch.left = 0;
                        mScratch.right = contentW;
                        mScratch.top = (contentH - fitValue) / 2;
                        mScratch.bottom = mScratch.top + fitValue;
                    }
                }
            }
            changed = true;
        }
        if (changed) {
            setRects(mScratch, null);
        }

        // Both zooms scale the rectangle by 1.05 about the canvas centre, e.g. 0,0,1920,1080
        // becomes -48,-27,1968,1107. ZOOM_OUT passes the scaled rectangle second and ZOOM_IN
        // passes it first.
        if (getAnimation() == AnimationType.ZOOM_OUT) {
            RectF fromF = new RectF(mScratch);
            RectF toF = new RectF();
            scratchMatrix.reset();
            scratchMatrix.setScale(1.05f, 1.05f, contentW / 2.0f, contentH / 2.0f);
            scratchMatrix.mapRect(toF, fromF);
            setRectsF(fromF, toF);
        } else if (getAnimation() == AnimationType.ZOOM_IN) {
            RectF fromF = new RectF(mScratch);
            RectF toF = new RectF();
            scratchMatrix.reset();
            scratchMatrix.setScale(1.05f, 1.05f, contentW / 2.0f, contentH / 2.0f);
            scratchMatrix.mapRect(toF, fromF);
            setRectsF(toF, fromF);
        }
        super.refreshEnhance(contentW, contentH, ve);
    }

    @Override
    public M clone_2() {
        return new ImageObject(this);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return clone_2();
    }

    /**
     * 设定图片的显示时间
     *
     * @param time 单位为毫秒
     */
    @Override
    public void setFullDuration(int time) {
        super.setFullDuration(time);
    }

    /**
     * Flag 0x800000: the source file is also used by another item of the scene.
     */
    public void setShared(boolean enabled) {
        if (enabled) {
            addFlags(0x800000L);
        } else {
            removeFlags(0x800000L);
        }
    }

    /**
     * Flag 0x1000000: the native side may drop the decoded image data once drawn; off for
     * images built from bytes the caller keeps.
     */
    public void setAutoRecycle(boolean enabled) {
        if (enabled) {
            addFlags(0x1000000L);
        } else {
            removeFlags(0x1000000L);
        }
    }

    public void setZoomEffect(boolean isZoom) {
        if (isZoom) {
            // Flag 8 is toggled on the object itself, not on changeTracker.
            addFlags(8L);
        } else {
            removeFlags(8L);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror readFromParcel: parent fields first, then the slot-0 bytes.
        super.writeToParcel(dest, flags);
        byte[] dataBuf = native_getByteArray(0);
        dest.writeByteArray(dataBuf);
    }
}
