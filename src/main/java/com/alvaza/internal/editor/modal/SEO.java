/*
 * Configures an image media object. The constructors apply a fixed set of defaults (mode, opacity,
 * batch and lock state, auto-fit flag) on top of ImageObject, and the path constructor also adds a
 * file. setContentArea stores a border rect and content size that setEffects later turns into a
 * leading effect of type 3, so it must run first for that effect to appear. Key frames and crop
 * rects are encoded into native slots, each with a change mark, and parceling appends the key
 * frame list after the base state.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.Logger2;
import com.alvaza.internal.editor.utils.ParcelWriter;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片
 *
 */
public class SEO extends ImageObject {

    public static final Parcelable.Creator<SEO> CREATOR = new Parcelable.Creator<SEO>() {
        @Override
        public SEO createFromParcel(Parcel in) {
            return new SEO(in);
        }

        @Override
        public SEO[] newArray(int size) {
            return new SEO[size];
        }
    };
    /**
     * Java-side copy of the last key frames; it is also the list written to and read from parcels.
     */
    private List<KeyFrame> keyFrames;

    /**
     * Null unless setContentArea received a non-empty rect. When set, setEffects puts a type-3
     * effect built from it first.
     */
    private RectF borderArea;
    private int contentWidth;
    private int contentHeight;

    protected SEO() {
        super();
    }

    /**
     * 创建VE图片
     */
    public SEO(int highWord, int lowWord) {
        super();
        setHighWord(highWord);
        setLowWord(lowWord);
        setMode(0);
        setOpacity(-1);
        // Together with setOpacity(-1), this fills array slots 3 and 4 with -1.
        toBytes(-1);
        setBatchMode(true, false);
        setLocked(true, false);
        setZoomEffect(true);
        native_removeArrayData(3);

        setAutoFit(true);
    }

    public SEO(String path, int highWord, int lowWord) {
        this(highWord, lowWord);
        // The path is checked only after the defaults are applied; a null or empty path throws
        // InvalidParameterException.
        if (TextUtils.isEmpty(path)) {
            throw new InvalidParameterException("Invalid path");
        }
        addPath(path);
        // A path ending in lowercase gif (the check is case-sensitive) is unlocked again.
        if (path.endsWith("gif")) {
            setLocked(false, false);
        }
    }

    public SEO(byte[] data, int width, int height) {
        this(1004, data, width, height);
    }

    public SEO(int type, byte[] data, int width, int height) {
        super(type, data, width, height);
        setMode(0);
        setBatchMode(true, false);
        setLocked(true, false);
        setAutoFit(true);
    }

    public SEO(Parcel in) {
        super();
        readFromParcel(in);
    }

    public void clearImage() {
        // Clears the path, then removes array slot 3, the same slot the constructor clears.
        addPath((String) null);
        native_removeArrayData(3);
    }

    public void setContentArea(RectF borderArea, int width, int height) {
        // An empty rect is treated like null, so it also turns off the border effect.
        if (borderArea != null && borderArea.isEmpty()) {
            borderArea = null;
        }
        this.borderArea = borderArea != null ? new RectF(borderArea) : null;
        this.contentWidth = width;
        this.contentHeight = height;

        // With no data under key 0x10001, the effect type is reset to 0.
        Object array = native_getByteArray(0x10001);
        if (array == null) {
            setEffectType(0);
        }
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        keyFrames = in.createTypedArrayList(KeyFrame.CREATOR);
    }

    /**
     * Builds the final list and applies it in order, passing restore as true only for the first
     * effect, then flushes once.
     */
    @Override
    public void setEffects(List<EffectParams> list) {
        EffectParams anchor = null;
        if (borderArea != null) {
            anchor = new EffectParams()
                    .setPointF("contentSize",
                            new PointF(contentWidth, contentHeight))
                    .setPointF(
                            "inputSize",
                            new PointF(getRawHeight(),
                                    getRawWidth()))
                    .setRectF("borderArea",
                            borderArea);
            anchor.effectType = 3;
        }
        // With no effects, only the anchor is applied, or the effect type is reset to 0 when there
        // is no anchor.
        if (list == null || list.size() == 0) {
            if (anchor != null) {
                setEffectType(anchor.effectType, anchor);
            } else {
                setEffectType(0);
            }
        } else {
            // The caller's list is copied before editing only when an anchor will be inserted;
            // otherwise it is used as is.
            List<EffectParams> containers = anchor != null ? new ArrayList(
                    list) : list;
            if (anchor != null) {
                // Drops every type-3 effect and any type-0 effect at the front. Because i-- keeps
                // i at 0 after a front removal, every leading type-0 entry is removed: [0, 0, 5,
                // 3] becomes [5], and the anchor then makes it [anchor, 5].
                for (int i = 0; i < containers.size(); i++) {
                    if ((containers.get(i).effectType == 0 && i == 0)
                            || (containers.get(i).effectType == 3)) {
                        containers.remove(i--);
                    }
                }
                containers.add(0, anchor);
            }
            for (int i = 0; i < containers.size(); i++) {
                setEffect(containers.get(i).effectType, containers.get(i),
                        i == 0);
            }
            flushEffects(true);
        }
    }

    public boolean setSourcePath(long index, String binPath) {
        boolean result = true;
        // Once the placeholder has been used, later calls return true without adding anything.
        if (pathInvalid)
            return result;
        // Falls back to the placeholder only when the given file is missing and the placeholder
        // exists; if both are missing, binPath is still added.
        if (!EnhanceVideoEditor.fileExists(binPath)
                && EnhanceVideoEditor.fileExists(EnhanceVideoEditor.getMediaPlaceHolderPath())) {
            pathInvalid = true;
            MediaInfo info = new MediaInfo();
            EnhanceVideoEditor.getMediaInfo(EnhanceVideoEditor.getMediaPlaceHolderPath(), info,
                    null);
            // The high and low words take the placeholder's width and height.
            setHighWord(info.getWidth());
            setLowWord(info.getHeight());
            Logger2.debug("AlvaZa(MediaObject)", "Media path " + binPath
                    + " not exists.");
            return super.addTimedPath(-1, index,
                    EnhanceVideoEditor.getMediaPlaceHolderPath());
        }
        return addTimedPath(-1, index, binPath);
    }

    /**
     * Replaces the stored frames with the contents of list (null clears them). It then writes a
     * count followed by each frame under key 65542, or null when empty, and marks a change either
     * way.
     */
    public SEO setKeyFrames(List<KeyFrame> list) {
        if (keyFrames == null) {
            keyFrames = new ArrayList();
        } else {
            keyFrames.clear();
        }

        if (list != null) {
            keyFrames.addAll(list);
        }

        if (keyFrames.size() > 0) {
            ParcelWriter parcel = ParcelWriter.obtain();
            parcel.writeInt(keyFrames.size());

            for (int i = 0; i < keyFrames.size(); ++i) {
                keyFrames.get(i).writeTo(parcel);
            }
            native_setData(65542, parcel.marshall());
            parcel.recycle();
        } else {
            native_setData(65542, null);
        }

        changeTracker.mark(1);
        return this;
    }

    @Override
    public void setCropRect(Rect rect, Rect targetRect) {
        native_setData(16, rect != null ? encodeRect(rect) : 0L);
        // For any animation beyond STATIC, a non-empty crop with no usable target reuses a copy of
        // the crop as the target. Null rects are written as 0L.
        if (getAnimation().ordinal() > AnimationType.STATIC.ordinal() && rect != null && !rect.isEmpty() && (targetRect == null || targetRect.isEmpty())) {
            targetRect = new Rect(rect);
        }

        native_setData(17, targetRect != null ? encodeRect(targetRect) : 0L);
        changeTracker.mark(1L);
    }

    @Override
    public boolean setClipRange(int start, int end) {
        Logger2.debug("AlvaZa(MediaObject)", "SEO not support setTimeRange");
        return false;
    }

    @Override
    public boolean setTimelineRange(int start, int end) {
        return super.setTimelineRange(start, end);
    }

    @Override
    protected int getType() {
        // Side effect: each call sets the handle id to this object's hashCode.
        setHandleId(this.hashCode());
        return 5;
    }

    @Override
    public void setFitToBounds(boolean flag) {
        Logger2.debug("AlvaZa(MediaObject)", "enableMainMedia not support. ");
    }

    /**
     * Flag 0x40000000, set by SEOUtils on the caption SEOs it builds.
     */
    public void setTouched(boolean enabled) {
        if (enabled) {
            addFlags(0x40000000L);
        } else {
            removeFlags(0x40000000L);
        }
    }

    public void setAutoFit(boolean flag) {
        if (flag) {
            // Flag 0x40000 is also set by every public constructor except SEO(Parcel).
            addFlags(0x40000);
        } else {
            removeFlags(0x40000);
        }
    }

    public SEO toBytes(int color) {
        setArrayLong(4, color);
        return this;
    }

    public SEO setOpacity(int opacity) {
        setArrayLong(3, opacity);
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Key frames follow the base state, in the same order that readFromParcel reads them.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(keyFrames);
    }
}
