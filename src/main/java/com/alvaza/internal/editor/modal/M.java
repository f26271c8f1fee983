/*
 * Wraps one native media record and exposes it to Java. Most state sits in numbered native slots:
 * slot 0 is the type, 1 the handle id, 2 two packed 32-bit words, 3 the full duration, 5–6 the
 * clip range, 7–8 the timeline range, 9–10 packed size and levels, and 14–15 the packed rects.
 * There are also two native arrays: array 3 holds times in microseconds and array 4 holds flag
 * words. Path strings are stored under ids of 100 plus an index. Only the MIME type, the sort
 * weight, the tag and the change tracker live in Java fields. The setters write slots and then
 * notify the shared ChangeTracker, and writeToParcel and readFromParcel copy slots 0–21 and both
 * arrays in the same fixed order.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.core.model.state.ChangeTracker;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Locale;

/**
 * 媒体总父类，对接自定义封装及原生代码
 */
public abstract class M implements Parcelable {

    protected static Matrix scratchMatrix = new Matrix();
    protected static int defaultCapacity = 4096;
    protected ChangeTracker changeTracker = new ChangeTracker();
    protected long m_lNativeHandle;
    /**
     * Integer.MIN_VALUE is the "unset" sentinel that isUnset tests and clearSortWeight restores.
     */
    private int sortWeight = 0x80000000;
    private String mimeType = "*/*";
    private Object tag;

    static {
        // The native side is initialised once, at class load. If the editor is not ready, the
        // throw makes class initialisation fail, so no instance can be built.
        if (EnhanceVideoEditor.isInitialized()) {
            native_init();
        } else {
            throw new IllegalStateException("AlvaZa not initialized!");
        }
    }

    protected M() {

        if (EnhanceVideoEditor.isInitialized()) {
            // getType() is called here, before subclass field initialisers run, so an override
            // must return a value that does not depend on instance fields.
            native_setup_t(getType());
        } else {
            throw new IllegalStateException("AlvaZa not initialized!");
        }
        // The handle id comes from hashCode, which M does not override. It is the key that groups
        // use to look up and de-duplicate children.
        setHandleId(hashCode());
        // Sets alpha 100, light 100 and volume 0 as the defaults, without marking a change.
        setLevels(100, 100, 0, false);

    }

    public M(M item) {

        if (EnhanceVideoEditor.isInitialized()) {
            // After the native state is copied from item, the copy gets its own handle id, so it
            // never shares an id with its source.
            native_setup(item);
        } else {
            throw new IllegalStateException("AlvaZa not initialized!");
        }
        setHandleId(hashCode());
        native_setData(0, getType());
    }

    /**
     * 保留一位小数
     */
    protected static float roundToOneDecimal(final float a) {
        // NaN is returned unchanged, since BigDecimal cannot represent it.
        final boolean isNaN = Float.isNaN(a);
        float rounded = a;
        if (!isNaN) {
            // Going through Float.toString avoids binary-fraction noise. ROUND_FLOOR truncates
            // toward negative infinity: 2.37 gives 2.3 and -2.31 gives -2.4.
            rounded = (new BigDecimal(Float.toString(a))).setScale(1, BigDecimal.ROUND_FLOOR).floatValue();
        }

        return rounded;
    }

    /**
     * 不允许留白
     */
    public static void fitRect(float sourceRatio, int width, int height, final Rect destRect) {
        // Covers the whole target with no blank bars, cropping the overflow. For example, 1000x500
        // (ratio 2.0) with sourceRatio 1.0 gives width 1000 and height round(1000/1.0) = 1000, so
        // the rect is (0, -250, 1000, 750).
        float widthHeightRatio = (float) width / (float) height;
        int neededWidth;
        if (widthHeightRatio > sourceRatio) {
            neededWidth = width;
        } else {
            neededWidth = Math.round(sourceRatio * height);
        }

        int neededHeight;
        if (widthHeightRatio < sourceRatio) {
            neededHeight = height;
        } else {
            neededHeight = Math.round(width / sourceRatio);
        }

        destRect.left = (width - neededWidth) / 2;
        destRect.right = destRect.left + neededWidth;
        destRect.top = (height - neededHeight) / 2;
        destRect.bottom = destRect.top + neededHeight;

    }

    public static void fitRectWithin(int width, int height, float sourceRatio, final Rect destRect) {
        fitRectAligned(width, height, sourceRatio, destRect, false);
    }

    /**
     * Does the opposite of fitRect: the source is letterboxed inside the target. Each computed
     * side goes through EditorUtils.alignUp with 2, and the left and top offsets use integer
     * division, so an odd leftover drops the half pixel.
     */
    public static void fitRectAligned(int width, int height, float sourceRatio, final Rect destRect, boolean bBoost) {
        float widthHeightRatio = (float) width / (float) height;
        int neededWidth;
        if (sourceRatio > widthHeightRatio) {
            neededWidth = width;
        } else {
            neededWidth = EditorUtils.alignUp(Math.round(sourceRatio * height), 2);
        }

        int neededHeight;
        if (sourceRatio < widthHeightRatio) {
            neededHeight = height;
        } else {
            neededHeight = EditorUtils.alignUp(Math.round(width / sourceRatio), 2);
        }
        // The boost grows each side by 2. Because the centring divides the difference by 2, the
        // rect ends up one pixel past each edge of the target.
        if (bBoost) {
            neededWidth += 2;
            neededHeight += 2;
        }
        destRect.left = (width - neededWidth) / 2;
        destRect.right = destRect.left + neededWidth;
        destRect.top = (height - neededHeight) / 2;
        destRect.bottom = destRect.top + neededHeight;

    }

    public int getDuration() {
        return computeDuration(false);
    }

    protected int computeDuration(boolean defMax) {
        int clipEnd = getClipEnd();
        // getClipEnd maps a stored end of 0 to the full duration, and a negative span is clamped
        // to 0.
        int duration = clipEnd - getClipStart();
        return Math.max(duration, 0);
    }

    protected long getArrayLong(int $offset) {
        return native_getArrayData(4, $offset);
    }

    protected boolean hasFlag(long flag) {
        // Offset 0 of array 4 is the flag word, and a negative read counts as no flags. All bits
        // of the mask must be set: with flags 0b1010, a mask of 8 gives true and a mask of 12
        // gives false.
        return (Math.max(0, getArrayLong(0)) & flag) == flag;
    }

    /**
     * Packs four signed 16-bit fields, left in bits 0–15 up to bottom in bits 48–63. A negative
     * value is offset by 0xFFFF, so -1 becomes 65534; decodeRect undoes exactly this. A null rect
     * encodes as 0.
     */
    protected long encodeRect(Rect rect) {
        if (rect == null) {
            return 0;
        }
        long buffer = 0;
        long left = rect.left < 0 ? (0xFFFF & 0xFFFFFFFF) + rect.left : rect.left;
        buffer |= left;
        long top = rect.top < 0 ? (0xFFFF & 0xFFFFFFFF) + rect.top : rect.top;
        buffer |= top << 16;
        long right = rect.right < 0 ? (0xFFFF & 0xFFFFFFFF) + rect.right : rect.right;
        buffer |= right << 32;
        long bottom = rect.bottom < 0 ? (0xFFFF & 0xFFFFFFFF) + rect.bottom : rect.bottom;
        buffer |= bottom << 48;

        return buffer;
    }

    protected long encodeRectF(RectF rectF) {
        Rect rect = new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
        return encodeRect(rect);
    }

    public M setSize(int width, int height) {

        // The low 16 bits of slots 9 and 10 hold width and height. Values that are negative or at
        // least 0xFFFF leave the slot untouched, but the change is marked either way.
        if (width >= 0 && width < 0xfFFF) {
            long svalue = native_getLong(9);
            // The shift pair clears only the low 16 bits, which keeps the level bytes that
            // setLevels stores above them.
            native_setData(9, (svalue >> 16 << 16) | width);
        }
        if (height >= 0 && height < 0xfFFF) {
            long longHeight = native_getLong(10);
            native_setData(10, (longHeight >> 16 << 16) | height);
        }
        changeTracker.markChanged(1L);
        return this;
    }

    /**
     * index:9, index:10，有效值0-100
     */
    protected void setLevels(int alpha, int light, int vol, boolean changed) {
        // Slot 9 layout: width in bits 0–15, alpha in 16–23 and volume in 24–31, with the upper 32
        // bits kept. An out-of-range alpha or volume keeps the byte already stored.
        long longValue = native_getLong(9);
        long value = (longValue >> 32) << 32;
        if (vol < 0 || vol > 100) {
            vol = (int) (longValue >> 24);
        }
        value |= vol << 24;
        if (alpha < 0 || alpha > 100) {
            alpha = (int) ((longValue >> 16) & 0xff);
        }
        value |= alpha << 16;
        value |= longValue & 0xffff;

        native_setData(9, value);
        // Light goes into bits 16 and up of slot 10, with height kept in the low 16 bits. An
        // out-of-range light leaves slot 10 unchanged.
        if (light >= 0 && light <= 100) {
            longValue = native_getLong(10);
            value = (longValue >> 32) << 32;
            value |= light << 16;
            value |= longValue & 0xffff;
            native_setData(10, value);
        }
        if (changed) {
            changeTracker.markChanged(1L);
        }
    }

    /**
     * index:4
     */
    protected void setArrayLong(int $offset, long value) {
        native_setArrayData(4, $offset, value);
    }

    protected void addFlags(long flag) {
        // These are read-modify-write steps on the flag word, so other bits survive. removeFlags
        // below is the mirror operation.
        setArrayLong(0, flag | Math.max(0, getArrayLong(0)));
    }

    protected void setRects(Rect dest, Rect src) {
        // A null or empty rect is stored as 0. The RectF variant below maps only null to 0.
        native_setData(14, (dest != null && !dest.isEmpty()) ? encodeRect(dest) : 0);
        native_setData(15, (src != null && !src.isEmpty()) ? encodeRect(src) : 0);
    }

    protected void setRectsF(RectF dest, RectF src) {
        native_setData(14, dest != null ? encodeRectF(dest) : 0);
        native_setData(15, src != null ? encodeRectF(src) : 0);
    }

    /**
     * The read order must match writeToParcel exactly: MIME type, sort weight, slots 0–21,
     * time/path pairs, flag words, then the tag byte.
     */
    protected void readFromParcel(final Parcel parcel) {
        mimeType = parcel.readString();
        sortWeight = parcel.readInt();
        for (int i = 0; i <= 21; ++i) {
            long lValue = parcel.readLong();
            native_setData(i, lValue);
        }

        int timeCount = parcel.readInt();
        if (timeCount > 0) {
            for (int i = 0; i < timeCount; ++i) {
                long lTime = parcel.readLong();
                String strPath = parcel.readString();
                // Times arrive in milliseconds from getArrayTimeMs and are scaled back up to
                // microseconds here, so 1500 becomes 1500000.
                addTimedPath(i, lTime, strPath);
            }
        }
        int flagCount = parcel.readInt();
        if (flagCount > 0) {
            for (int i = 0; i < flagCount; ++i) {
                long lValue = parcel.readLong();
                // An offset of -1 is not a valid index, so each flag word is appended in read
                // order.
                setArrayLong(-1, lValue);
            }
        }
        byte tagType = parcel.readByte();
        Serializable serial = null;
        Parcelable parcelable = null;
        if (tagType == 1) {
            serial = parcel.readSerializable();
        } else if (tagType == 2) {
            parcelable = parcel.readParcelable(this.getClass().getClassLoader());
        } else {
            // Tag type 0 means no tag was written, and the current tag is left as it is.
            return;
        }

        tag = (serial != null) ? serial : parcelable;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    protected void addPath(String strPath) {
        addTimedPath(0, 0, strPath);
    }

    /**
     * index:3
     */
    protected boolean addTimedPath(int iIndex, long lTime, String strPath) {
        // 索引无效时追加到末尾
        boolean append = !(iIndex >= 0 && iIndex < native_getArrayDataSize(3));

        native_setArrayData(3, iIndex, lTime * 1000);

        if (append) {
            iIndex = native_getArrayDataSize(3) - 1;
        }
        boolean result = false;
        // Path ids are iIndex + 100, so the bound caps the id at 0xFFFF. For example, index 65435
        // maps to id 65535. An empty path is stored as null bytes.
        if (iIndex < (0xffff - 99)) {
            String strRealPath = EditorUtils.appendDisplayName(
                    EnhanceVideoEditor.getAppContext(), strPath);
            byte[] byRawData = TextUtils.isEmpty(strRealPath) ? null : strRealPath.getBytes();
            int iRet = native_setData(iIndex + 100, byRawData);
            // Success depends only on the native setter returning a non-negative value. The time
            // entry is already written even when this fails.
            result = iRet >= 0;
        }
        return result;
    }

    protected int getLowWord() {
        long lWord = native_getLong(2);
        // The mask leaves the value unchanged, and the int cast keeps the low 32 bits of slot 2.
        return (int) (lWord & 0xFFFFFFFFFFFFFFFFL);
    }

    public M setMimeType(String strMimeType) {
        mimeType = strMimeType;
        return this;
    }

    public M setEnabledFlag(boolean enabled) {
        long value = changeTracker.toEnabledFlags(enabled);
        native_setData(131072, value);
        return this;
    }

    protected String getArrayString(int $offset) {

        byte[] byData = native_getByteArray($offset + 100);
        if (byData != null) {
            return new String(byData);
        }
        return null;
    }

    public boolean setClipRange(int ms, int ms1) {
        // A range is accepted when start is before end, or when both are 0, which resets it. Both
        // ends are clamped to the full duration: with a full duration of 5000, (1000, 8000)
        // becomes (1000, 5000).
        if (ms < ms1 || (ms == ms1 && ms == 0)) {
            ms1 = Math.min(ms1, getFullDuration());
            ms = Math.min(ms, getFullDuration());
            // The raw slot 6 is compared here, not getClipEnd, so a stored 0 is not mistaken for
            // the full duration.
            int end = native_getInteger(6);
            if (getClipStart() != ms || end != ms1) {
                native_setData(5, ms);
                native_setData(6, ms1);
                changeTracker.markChanged(3L);
            }
            return true;
        }
        return false;
    }

    public int getHandleId() {
        return native_getInteger(1);
    }

    /*
    index:3
     */
    protected long getArrayTimeMs(int $offset) {
        long startTimeMs = native_getArrayData(3, $offset);
        if (startTimeMs >= 0) {
            startTimeMs = startTimeMs / 1000;
        } else {
            startTimeMs = 0;
        }
        return startTimeMs;
    }

    /**
     * Reverses encodeRect. A field above 0x7FFF is taken as negative by subtracting 0xFFFF, so
     * 65530 becomes -5.
     */
    protected Rect decodeRect(long val) {
        Rect rect = new Rect();
        int left = (int) (val & 0XFFFFL);
        rect.left = left;
        if (rect.left > 0x7fff) rect.left = left - 0xffff;
        int top = (int) ((val >> 16) & 0xFFFFL);
        rect.top = top;
        if (rect.top > 0x7fff) rect.top = top - 0xffff;
        int right = (int) ((val >> 32) & 0xFFFFL);
        rect.right = right;
        if (rect.right > 0x7fff) rect.right = right - 0xffff;
        int bottom = (int) ((val >> 48) & 0xFFFFL);
        rect.bottom = bottom;
        if (rect.bottom > 0x7fff) rect.bottom = bottom - 0xffff;
        return rect;
    }

    public boolean setTimelineRange(int ms, int ms1) {
        // Nothing is validated; only an actual change marks the tracker, and the result is always
        // true.
        if (getTimelineStart() != ms || getTimelineEnd() != ms1) {

            native_setData(7, ms);
            native_setData(8, ms1);
            changeTracker.markChanged(3L);
        }
        return true;
    }

    public abstract M clone_2();

    @Override
    public Object clone() throws CloneNotSupportedException {
        return clone_2();
    }

    public int getFullDuration() {
        return native_getInteger(3);
    }

    protected void removeFlags(long flag) {
        setArrayLong(0, ~flag & Math.max(0, getArrayLong(0)));
    }

    protected boolean resetNative(int type) {
        return native_reset(type) > 0;
    }

    public String getPath() {
        return getArrayString(0);
    }

    /**
     * index 2
     */
    protected void setLowWord(int iLowWord) {
        // Negative values are ignored.
        if (iLowWord >= 0) {
            long lWord = native_getLong(2);
            // The high word is kept. iLowWord is known to be non-negative here, so OR-ing it in
            // cannot sign-extend into the high word.
            native_setData(2, (lWord >> 32 << 32) | iLowWord);
        }
    }

    protected abstract int getType();

    protected void setHandleId(int iHandle) {
        native_setData(1, iHandle);
    }

    @Override
    protected void finalize() throws Throwable {
        try {

            // release runs in a try block so that super.finalize still runs if the native release
            // throws.
            release();
        } finally {
            super.finalize();
        }
    }

    public String getMimeType() {
        return mimeType;
    }

    protected void setFullDuration(int ms) {
        native_setData(3, ms);
    }

    public int getSortWeight() {
        return sortWeight;
    }

    public void setSortWeight(int sortWeight) {
        this.sortWeight = sortWeight;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * index 2
     */
    protected void setHighWord(int iHighWord) {
        if (iHighWord >= 0) {
            // The low word is kept from the slot itself: subclasses override getLowWord (VisualM
            // swaps the words by rotation).
            long lWord = native_getLong(2);
            lWord = ((long) iHighWord << 32) | (lWord & 0xFFFFFFFFL);
            native_setData(2, lWord);
        }

    }

    public int getClipEnd() {
        int end = native_getInteger(6);
        // A stored end of 0 means the clip runs to the full duration.
        if (end == 0) {
            end = getFullDuration();
        }
        return end;
    }

    public int getClipStart() {
        return native_getInteger(5);
    }

    public int getTimelineStart() {
        int result;
        result = native_getInteger(7);
        return result;
    }

    public int getTimelineEnd() {
        return native_getInteger(8);
    }

    protected int getHighWord() {
        long lWord = native_getLong(2);
        // The arithmetic shift returns the upper 32 bits of slot 2 with their sign.
        return (int) (lWord >> 32);
    }

    private native void native_setup(M obj);

    private static native void native_init();

    private native int native_reset(int type);

    private native void native_setup_t(int type);

    private native void native_finalize();

    protected final native void native_setData(int iInfoId, long value);

    protected final native void native_setData(int iInfoId, int value);

    protected final native int native_setData(int iInfoId, byte[] rawData);

    protected final native long native_getLong(int iInfoId);

    protected final native int native_getInteger(int iInfoId);

    protected final native byte[] native_getByteArray(int iInfoId);

    protected final native long native_getArrayData(int iInfoId, int iOffset);

    protected final native void native_setArrayData(int iInfoId, int iOffset, long value);

    protected final native int native_removeArrayData(int iInfoId);

    protected final native int native_getArrayDataSize(int iInfoId);

    /**
     * 无效对象
     */
    public boolean isUnset() {
        return sortWeight == 0x80000000;
    }

    public void onInit() {

    }

    public void release() {
        // Native teardown is called only when the native handle field is non-zero.
        if (m_lNativeHandle != 0) {
            native_finalize();
        }

    }

    public void markDirty() {
        changeTracker.markAllChanged();
    }

    public void clearSortWeight() {
        sortWeight = 0x80000000;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "Media path:%s,sort weight:%d,clip time(%d,%d),timeline(%d,%d),duration(%d,#%d),%s", getPath(), getSortWeight(),
                getClipStart(), getClipEnd(), getTimelineStart(), getTimelineEnd(), getDuration(), getFullDuration(), super.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mimeType);
        dest.writeInt(sortWeight);
        // Only slots 0–21 are copied. Path strings are copied through the time array, so a path is
        // written only for an index that has a time entry.
        for (int i = 0; i <= 21; ++i) {
            long lVale = native_getLong(i);
            dest.writeLong(lVale);
        }
        int iTimeCount = native_getArrayDataSize(3);
        dest.writeInt(iTimeCount);
        if (iTimeCount > 0) {
            for (int i = 0; i < iTimeCount; ++i) {
                long lTime = getArrayTimeMs(i);
                String strPath = getArrayString(i);
                dest.writeLong(lTime);
                dest.writeString(strPath);
            }

        }
        int iFlagCount = native_getArrayDataSize(4);
        dest.writeInt(iFlagCount);
        for (int i = 0; i < iFlagCount; ++i) {
            long value = getArrayLong(i);
            dest.writeLong(value);
        }
        // Serializable is checked first, so a tag that is both Serializable and Parcelable is
        // written as Serializable (type 1).
        if (tag instanceof Serializable) {
            dest.writeByte((byte) 1);
            Serializable s = (Serializable) tag;
            dest.writeSerializable(s);
        } else if (tag instanceof Parcelable) {
            dest.writeByte((byte) 2);
            dest.writeParcelable((Parcelable) tag, flags);
        } else {
            dest.writeByte((byte) 0);
        }
    }
}
