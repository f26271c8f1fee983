/*
 * Models one visual layer of the video editor and mirrors its Java-side settings (load mode,
 * placement, group, effects, blend, clip region, motion path, crop, rotation, flags) into native
 * data slots keyed by integers, marking most changes with changeTracker.addFlags(1L). Effects are
 * kept as a blob in slot 65537: setEffect and setEffects load or reset it, applyEffects appends
 * typed entries while frameIndices records their types, and flushEffects publishes the first
 * recorded type. Placement is re-derived by refreshPlacement from the stored offsets and center,
 * the current rects and any motion path, so setRects, setAnimation and refreshEnhance all rerun
 * it. EffectParams and the RangeValue classes serialize keyed start/end values. KeyFrame is a
 * Parcelable point in time holding position, area, anchor and corners.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.internal.editor.utils.Logger2;
import com.alvaza.internal.editor.utils.ParcelWriter;
import com.alvaza.models.BlendParameters;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 视频编辑 - 视觉
 */
public abstract class VisualM extends MediaItem implements Sized, Editable2 {

    /**
     * Tag that FlaggedIntRangeValue sets, written by RangeValue.writeTo as the last int of each
     * entry.
     */
    private static final int TAG_ADJUSTMENT = 1;
    /**
     * Array slot shared by setGroup, which writes the group handle at index 0, and by the
     * constructor and setOpacity, which write through setArrayLong.
     */
    private static final int ARRAY_MEDIA_REF = 2;
    /**
     * Array slots for the four encoded corners and for the packed transform index; setCorners
     * writes them and clearQuad removes both.
     */
    private static final int ARRAY_REGION = 5;
    private static final int ARRAY_TRANSFORM_REF = 6;
    private static final int DATA_EFFECT_PACKED = 4;
    private static final int DATA_ANIMATION = 13;
    private static final int DATA_EFFECT_ID = 11;
    private static final int DATA_ENCODED_CLIP_REGION = 65546;
    private static final int DATA_ENCODED_CORNER_AREA = 65541;
    private static final int DATA_ENCODED_DIMENSIONS = 21;
    private static final int DATA_ENCODED_ANIMATION_DATA = 65539;
    private static final int DATA_ENCODED_ROTATION = 65549;
    private static final int DATA_IMAGE_AREA = 16;
    private static final int DATA_LOAD_MODE = 1;
    private static final int DATA_SEMITRANSPARENT = 4;
    private static final int DATA_TRANSITION_ID = 12;
    /**
     * Load mode, 1 by default; setMode keeps this field and the native DATA_LOAD_MODE entry equal,
     * but ignores calls while pathInvalid is set.
     */
    private int mode = 1;
    /**
     * Placement center as fractions of the frame; setPlacement always stores a private copy, using
     * (0.5, 0.5) when given null.
     */
    private PointF center;
    /**
     * Effect types in the order they were written into the effect blob; flushEffects publishes
     * only element 0, or 0 when the list is empty.
     */
    private List<Integer> frameIndices = new ArrayList<>();
    /**
     * When set, setEffect replaces every requested effect type with 0.
     */
    private boolean fixedStart;
    private int offsetX;
    private int offsetY;
    private MGroup group;
    /**
     * When true, a reset to an effect type of 512 or more first writes the basic adjustments as a
     * separate type-0 effect.
     */
    private boolean multiPass = true;
    /**
     * Last params passed to setBlendParameters; it is compared by reference, so a new object with
     * the same content is still rewritten.
     */
    private BlendParameters blendParams;
    /**
     * Last clip region written, used by setMediaRegion to skip unchanged writes; null until the
     * first call, so the first call always writes.
     */
    private ClipRegion region;
    /**
     * Motion path from the last setAnimation call; when present, setPlacement moves the written
     * anchor along it.
     */
    private Anchor motionPath;
    /**
     * Set by addPath when a missing file is replaced by the placeholder; afterwards setMode is
     * ignored, setCropRect writes zeros and setRects only runs when called from
     * applyOutputRectangle.
     */
    protected boolean pathInvalid;
    protected boolean touched;

    /**
     * setEnabled(true) must come before setOpacity, because setOpacity writes only while flag 256
     * is set; the null path passes through addPath with no placeholder swap.
     */
    public VisualM() {
        setGroup((MGroup) null);
        addPath((String) null);
        setAspectLock(true, false);
        setVisible(false);
        setMode(getMode());
        setPlacement(0, 0, new PointF(0.5F, 0.5F), false);
        setArrayLong(ARRAY_MEDIA_REF, 0L);
        setEnabled(true);
        setOpacity(65547, 0.45F);
    }

    /**
     * Republishes the mode field (1 from its initializer) to the native load-mode slot after the
     * superclass copies the item, unless pathInvalid is already set.
     */
    public VisualM(MediaItem item) {
        super(item);
        setMode(getMode());
    }

    /**
     * Resends the stored offsets and center without a history mark, so the written anchor follows
     * the current rects and motion path.
     */
    private void refreshPlacement() {
        setPlacement(offsetX, offsetY, center, false);
    }

    /**
     * Writes the placement blob; only the public overload passes history as true.
     */
    private void setPlacement(int offsetX, int offsetY, PointF center, boolean history) {
        if (center == null) {
            this.center = new PointF(0.5F, 0.5F);
        } else {
            this.center = new PointF(center.x, center.y);
        }

        // The stored center stays unadjusted; with a motion path a copy is moved by
        // computeAnchorPoint using the content and frame rects, and only that copy is written.
        PointF anchor = this.center;
        if (motionPath != null) {
            anchor = new PointF(anchor.x, anchor.y);
            motionPath.computeAnchorPoint(anchor, getContentRect(), getFrameRect());
        }
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Blob layout is int offsetX, int offsetY, float anchor x, float anchor y; setCenter(10,
        // 20) with no motion path writes 10, 20, 0.5, 0.5.
        ParcelWriter writer = ParcelWriter.obtain();
        writer.writeInt(offsetX);
        writer.writeInt(offsetY);
        writer.writeFloat(anchor.x);
        writer.writeFloat(anchor.y);
        native_setData(DATA_ENCODED_CORNER_AREA, writer.marshall());
        writer.recycle();
        if (history)
            changeTracker.addFlags(1L);
    }

    /**
     * A null interpolation takes the motion path's kind when a path is given, and falls back to
     * LINER otherwise.
     */
    private void setAnimation(AnimationType animation, Interpolation interpolation, Anchor motionPath) {
        if (interpolation == null && motionPath != null) {
            interpolation = motionPath.getKind();
        }
        // Packs the animation ordinal into the low 32 bits and the interpolation ordinal into the
        // high 32 bits; ZOOM_IN (2) with ACCELERATE (2) gives (2L << 32) | 2 = 8589934594.
        long flags = animation.ordinal() & 0xFFFFFFFFL;
        if (interpolation == null)
            interpolation = Interpolation.LINER;
        flags |= ((long) interpolation.ordinal()) << 32;
        native_setData(DATA_ANIMATION, flags);
        // The path bytes are written only for a non-null path, while the field below is always
        // replaced, so a later call without a path clears the field.
        if (motionPath != null) {
            native_setData(DATA_ENCODED_ANIMATION_DATA, motionPath.toBytes());
        }
        this.motionPath = motionPath;
        changeTracker.addFlags(1L);
        // Placement is recomputed because the written anchor depends on the motion path just
        // stored.
        refreshPlacement();
    }

    /**
     * Builds the effect blob in slot 65537 and returns the type that applyEffects reports.
     */
    private int writeEffect(int effectType, EffectParams params, boolean reset) {
        int realEffectType = effectType;
        ParcelWriter writer = ParcelWriter.obtain();
        try {

            // A reset clears the native blob and starts from an empty writer; otherwise the stored
            // bytes are loaded into the writer so new entries are added after them.
            if (reset) native_setData(65537, null);
            else {
                byte[] data = native_getByteArray(65537);
                if (data != null && data.length > 0) {
                    writer.unmarshall(data, 0, data.length);
                }
            }

            realEffectType = applyEffects(effectType, params, writer, reset);
        } finally {
            // Runs in finally, so the writer's contents are stored and the pooled writer recycled
            // even when applyEffects throws.
            native_setData(65537, writer.marshall());
            writer.recycle();
        }

        return realEffectType;
    }

    /**
     * With persistent true the type int is written and recorded in frameIndices; with false the
     * caller has already written the type, or no type is written for this entry.
     */
    private EffectParams appendEffect(int effectType, EffectParams params, ParcelWriter writer, boolean persistent) {
        if (persistent) {
            writer.writeInt(effectType);
            frameIndices.add(effectType);
        }
        // A null params becomes an empty EffectParams, which writes flags, timing, a zero count
        // and a null filter path.
        if (params == null) {
            params = new EffectParams();
        }

        // Modifies the caller's params object: types above 512 lose the basic adjustment keys,
        // since those are written as effects of their own.
        if (effectType > 512) {
            //过滤滤镜的共有属性
            params.removeAdjustments();
        }

        params.writeTo(writer);
        return params;
    }

    /**
     * Flag 64 changes, and history is marked, only when the requested lock differs from the
     * current one.
     */
    private VisualM setAspectLock(boolean lock, boolean history) {
        boolean aspectLocked = isAspectLocked();
        if (aspectLocked != lock) {
            if (lock) addFlags(64L);
            else removeFlags(64L);
            if (history)
                changeTracker.addFlags(1L);
        }
        return this;
    }

    /**
     * Reads the same slot that setDuration writes.
     */
    public int getDuration2() {
        return native_getInteger(DATA_ENCODED_DIMENSIONS);
    }

    /**
     * 获取多媒体文件路径
     *
     * @return 路径
     */
    protected String getMediaPath() {
        return getArrayString(1);
    }

    /**
     * Uses the superclass low word directly, because this class's getLowWord swaps width and
     * height when the item is rotated.
     */
    public int getRawWidth() {
        return super.getLowWord();
    }

    public int getRawHeight() {
        return super.getHighWord();
    }

    /**
     * 获取载入模式
     *
     * @return mode 模式
     */
    public int getMode() {
        return mode;
    }

    public MGroup getGroup() {
        return group;
    }

    public int getOffsetX() {
        return offsetX;
    }

    /**
     * 获取原图的尺寸
     *
     * @return 裁剪前矩形坐标
     */
    public Rect getFrameRect() {
        // Slot 15 is decoded as a rect by decodeRect; setPlacement passes this rect to the motion
        // path.
        long val = native_getLong(15);
        return decodeRect(val);
    }

    /**
     * 获取现在的显示区域
     *
     * @return 现在媒体矩形坐标
     */
    public Rect getContentRect() {
        long val = native_getLong(14);
        return decodeRect(val);
    }


    /**
     * getAspectRatio reads the crop through this method, so it sees the rect stored in slot 16 by
     * setCropRect.
     */
    protected Rect getRect() {
        return getClipRect();
    }

    public boolean isBatchMode() {
        return hasFlag(512L);
    }

    public boolean isAspectLocked() {
        return hasFlag(64L);
    }


    /**
     * 清除手动调节patch的值
     */
    @Deprecated
    public void clearQuad() {
        // Both arrays are cleared together so the corner values and their transform index stay
        // aligned.
        native_removeArrayData(ARRAY_REGION);
        native_removeArrayData(ARRAY_TRANSFORM_REF);
    }

    int getTransitionId() {
        return native_getInteger(DATA_TRANSITION_ID);
    }

    /**
     * Walk-through for reset with multiPass and type 600: frameIndices is cleared; a copy keeping
     * only core adjustments is applied as type 0 through the inner reset branch, which writes its
     * params with no type int and then one typed entry per basic adjustment; then 600 is written
     * and recorded, its params are stripped of adjustments, and 0 is returned. Without multiPass,
     * or for a type below 512, the reset writes the params untyped, adds the adjustment entries
     * and returns the requested type.
     */
    protected int applyEffects(int effectType, EffectParams params, ParcelWriter writer, boolean reset) {
        int result = effectType;
        if (reset) {
            frameIndices.clear();
            if (multiPass && effectType >= 512) {
                EffectParams configParams = null;
                if (params != null) {
                    configParams = params.copy();
                    configParams.retainCoreParams();
                }
                applyEffects(0, configParams, writer, true);
                result = 0;
            } else {
                applyEffects(effectType, appendEffect(effectType, params, writer, false), writer);
                return effectType;
            }
        }
        // A negative type is written and recorded as 0, yet the original value is returned; -3
        // writes 0 and returns -3.
        final int saveAsPosition = effectType < 0 ? 0 : effectType;
        writer.writeInt(saveAsPosition);
        frameIndices.add(saveAsPosition);
        applyEffects(saveAsPosition, appendEffect(saveAsPosition, params, writer, false), writer);
        return result;
    }

    public VisualM setEffect(int effectType, EffectParams params) {
        return setEffect(effectType, params, false);
    }

    /**
     * After a reset the returned type is inserted at the front of frameIndices, so flushEffects
     * publishes it; a multiPass reset to 600 therefore publishes 0.
     */
    public VisualM setEffect(int effectType, EffectParams params, boolean reset) {
        if (fixedStart)
            effectType = 0;
        effectType = writeEffect(effectType, params, reset);
        if (reset)
            frameIndices.add(0, effectType);
        return this;
    }

    /**
     * @param group 所在分组
     */
    protected VisualM setGroup(MGroup group) {
        this.group = group;
        // The native handle is written at index 0, or 0 when there is no group.
        native_setArrayData(ARRAY_MEDIA_REF, 0, this.group == null ? 0 : this.group.m_lNativeHandle);
        return this;
    }

    /**
     * 前后两层的混合参数
     */
    public VisualM setBlendParameters(BlendParameters params) {
        // A null params clears blob 65540; otherwise the marshalled params are stored, and history
        // is marked in both cases.
        if (params != blendParams) {
            blendParams = params;
            if (params == null) {
                native_setData(65540, null);
            } else {
                native_setData(65540, params.marshall());
            }
            changeTracker.addFlags(1L);
        }
        return this;
    }

    /**
     * 设置媒体路径及裁剪区域，有变化时才写入
     */
    public VisualM setMediaRegion(String path, int startFrameIndex, int endFrameIndex, Rect cropRect) {
        // The start and end indices fill the region's first two int fields and the crop rect is
        // copied.
        ClipRegion cmp = new ClipRegion(startFrameIndex, endFrameIndex, cropRect);
        // Path and region are rewritten only when either differs from the stored values, so
        // repeated identical calls mark no history.
        if (!EditorUtils.equalsSafe(path, getMediaPath()) || !EditorUtils.equalsSafe(region, cmp)) {
            addTimedPath(1, 0L, path);
            // Keeps its own copy of the region used for later comparisons.
            region = new ClipRegion(cmp);
            native_setData(DATA_ENCODED_CLIP_REGION, region.toBytes());
            changeTracker.addFlags(1L);
        }
        return this;
    }

    /**
     * 设置时间线（增加图层）
     *
     * @param startFrameIndex 开始时间
     * @param endFrameIndex   结束时间
     * @param tag             图层
     */
    public void setRange(int startFrameIndex, int endFrameIndex, int tag) {
        // setLayer passes -1 for both indices.
        super.setLevels(startFrameIndex, endFrameIndex, tag, true);
    }

    /**
     * 设置位置(X,Y) 比例
     *
     * @param offsetY y轴插值
     * @param offsetX X轴插值
     */
    public void setPlacement(int offsetX, int offsetY, PointF center) {
        // Public form that records history; the private form is also used by refreshPlacement
        // without it.
        setPlacement(offsetX, offsetY, center, true);
    }

    /**
     * 画面特效增强
     */
    @Override
    public void refreshEnhance(int level, int mode, EnhanceVideoEditor editor) {
        // Ignores all three arguments: it republishes the first effect type without history and
        // recomputes placement.
        flushEffects(false);
        refreshPlacement();
    }

    /**
     * 设置整体位置(X,Y) 比例
     *
     * @param offset 插值
     */
    public void setUniformPlacement(int offset, PointF center) {
        // The same offset is used for both axes.
        setPlacement(offset, offset, center);
    }

    /**
     * 基础调节（锐化、高光、光感、褪色）作为单独的特效追加
     *
     * @param effectType 指定位置
     * @param params     特效
     * @param writer     写入目标
     */
    protected void applyEffects(int effectType, EffectParams params, ParcelWriter writer) {
        // Only types below 512 get their basic adjustments appended as typed entries of their own.
        // getFloat returns negative infinity for a missing key, so sharpen and fadeColor need a
        // value above 0, while highlights and lightsensation are kept for any value of -1 or more;
        // highlights 0 appends type 4 with value 0.
        if (effectType < 512) {
            float sharpen = params.getFloat("sharpen");
            if (sharpen > 0F) {
                appendEffect(65555, new EffectParams(sharpen), writer, true);
            }
            float highlights = params.getFloat("highlights");
            if (highlights >= -1.0F) {
                appendEffect(4, new EffectParams(highlights), writer, true);
            }
            float lightSensation = params.getFloat("lightsensation");
            if (lightSensation >= -1.0F) {
                appendEffect(5, new EffectParams(lightSensation), writer, true);
            }
            float fadeColor = params.getFloat("fadeColor");
            if (fadeColor > 0.0F) {
                appendEffect(6, new EffectParams(fadeColor), writer, true);
            }
        }
    }

    /**
     * 设置载入方式及原始数据
     */
    protected void setRawData(int mode, byte[] data) {
        // Flag 2048 marks raw data; the mode goes to slot 0 as four little-endian bytes, so mode 1
        // is stored as bytes 01 00 00 00.
        addFlags(2048L);
        ByteBuffer dataAllocate = ByteBuffer.allocate(4);
        dataAllocate.order(ByteOrder.LITTLE_ENDIAN).rewind();
        dataAllocate.putInt(mode);
        native_setData(0, dataAllocate.array());
        // Null or empty data leaves slot 1 unchanged.
        if (data != null && data.length > 0) {
            native_setData(1, data);
        }
    }

    @Override
    public void setRects(Rect frameRect, Rect cropRect) {
        // While the path is invalid, the call is ignored unless EditorUtils.isCallerMethod reports
        // a caller named applyOutputRectangle.
        if (pathInvalid && !EditorUtils.isCallerMethod("applyOutputRectangle"))
            return;
        super.setRects(frameRect, cropRect);
        changeTracker.addFlags(1L);
        // Placement is recomputed because the anchor depends on the content and frame rects.
        refreshPlacement();
    }

    @Override
    public void setRectsF(RectF frameRect, RectF cropRect) {
        // Unlike setRects, this does not recompute placement.
        super.setRectsF(frameRect, cropRect);
        changeTracker.addFlags(1L);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Reads in the same order writeToParcel writes: the mode int, then the center value.
        super.readFromParcel(in);
        int mode = in.readInt();
        setMode(mode);
        center = (PointF) in.readValue(PointF.class.getClassLoader());
    }

    public void setCorners(Quad2 patch) {
        // Clears the previous corners first, and index -1 keeps the transform slot empty.
        clearQuad();
        setCorners(patch, -1, 0);
    }

    /**
     * index < 0 时不写入变换索引
     */
    @Deprecated
    public void setCorners(Quad2 patch, int index, int transitionId) {
        // A null patch writes four zero corners.
        long value1, value2, value3, value4;
        if (patch != null) {
            value1 = patch.encodeTopLeft();
            value2 = patch.encodeTopRight();
            value3 = patch.encodeBottomLeft();
            value4 = patch.encodeBottomRight();
        } else {
            value1 = value2 = value3 = value4 = 0L;
        }

        // Each call writes four entries in top-left, top-right, bottom-left, bottom-right order.
        native_setArrayData(ARRAY_REGION, -1, value1);
        native_setArrayData(ARRAY_REGION, -1, value2);
        native_setArrayData(ARRAY_REGION, -1, value3);
        native_setArrayData(ARRAY_REGION, -1, value4);

        if (index >= 0) {
            // Index goes in the low 32 bits and transitionId in the high 32 bits; index 3 with
            // transition 7 gives (7L << 32) | 3.
            native_setArrayData(ARRAY_TRANSFORM_REF, -1, (index & 0xFFFFFFFFL) | (((long) transitionId) << 32));
        }

        changeTracker.addFlags(1L);
    }

    void setEffectId(TransitionVisual effect) {
        // Stored in slot 11, which getEffectId reads back.
        native_setData(DATA_EFFECT_ID, effect.getHandleId());
    }

    public VisualM setOffset(int x, int y) {
        // MediaGroupManager passes a video's audio fade-in and fade-out in ms; the transitions
        // clear both on their clip copies. x and y are each written into the high 32 bits of
        // their slot, keeping the low half. Values outside 0 to 65534 are skipped, but the
        // change is still marked.
        if (x >= 0 && x < 65535) {
            // Masking keeps the low half; x 300 over an old low half of 42 stores (300L << 32) |
            // 42.
            native_setData(9, (native_getLong(9) & 0xffffffffL) | (((long) x) << 32));
        }
        if (y >= 0 && y < 65535) {
            native_setData(10, ((long) (y)) << 32 | (0xffffffffL & native_getLong(10)));
        }
        changeTracker.markChanged(1L);
        return this;
    }

    public void setFitToBounds(boolean isFit) {
        // Flag 2 is changed with no history mark.
        if (isFit) {
            addFlags(2L);
        } else {
            removeFlags(2L);
        }
    }

    /**
     * Free rotation in degrees, not rounded to 90 as setRotation(int) is: the item turns from
     * fromDegrees to toDegrees over its time, around pivot (fractions of its frame; null is the
     * centre). Kept in blob 65549 as the two angles and the pivot.
     */
    public void setRotation(int fromDegrees, int toDegrees, PointF pivot) {
        ParcelWriter writer = ParcelWriter.obtain();
        writer.writeInt(fromDegrees);
        writer.writeInt(toDegrees);
        // Blob layout is two ints, then two floats; setAngle(30) writes 30, 30, 0.5, 0.5.
        writer.writeFloat(pivot == null ? 0.5F : pivot.x);
        writer.writeFloat(pivot == null ? 0.5F : pivot.y);
        native_setData(DATA_ENCODED_ROTATION, writer.marshall());
        writer.recycle();
        changeTracker.addFlags(1L);
    }

    public void setRotation(int fromDegrees, int toDegrees) {
        setRotation(fromDegrees, toDegrees, null);
    }

    /**
     * A fixed free rotation in degrees, around the centre.
     */
    public void setAngle(int degrees) {
        setRotation(degrees, degrees, null);
    }

    /**
     * Flag 0x200000: the native side hands each frame of this item to the extra-draw listener
     * (ExtMediaObject turns it on while a draw-frame listener is set).
     */
    public void setExtraDrawEnabled(boolean enabled) {
        if (enabled) {
            addFlags(0x200000L);
        } else {
            removeFlags(0x200000L);
        }
    }

    /**
     * Flag 0x400000: the media's mask animations have been applied to this item.
     */
    public void setMaskApplied(boolean enabled) {
        // Like the other flag setters here, this marks no history.
        if (enabled) {
            addFlags(0x400000L);
        } else {
            removeFlags(0x400000L);
        }
    }

    /**
     * Passes LINER and no motion path, so any stored motion path field is dropped.
     */
    public void setAnimation(AnimationType animation) {
        setAnimation(animation, Interpolation.LINER);
    }

    public void setAnimation(AnimationType animation, Interpolation interpolation) {
        setAnimation(animation, interpolation, null);
    }

    /**
     * Passes a null interpolation so the motion path's own kind is used.
     */
    public void setAnimation(AnimationType animation, Anchor motionPath) {
        setAnimation(animation, null, motionPath);
    }

    @Override
    protected void addPath(String mediaPath) {
        // The placeholder is used only for a non-null path that does not start with "main" in any
        // case, names no existing file, and when the placeholder file itself exists.
        if (mediaPath != null && !mediaPath.toLowerCase()
                .startsWith("main")
                && !EnhanceVideoEditor.fileExists(mediaPath)
                && EnhanceVideoEditor.fileExists(EnhanceVideoEditor.getMediaPlaceHolderPath())) {
            MediaInfo card = new MediaInfo();
            EnhanceVideoEditor.getMediaInfo(EnhanceVideoEditor.getMediaPlaceHolderPath(), card, null);
            // Placeholder width and height are stored the same way setDimensions stores them.
            setHighWord(card.getWidth());
            setLowWord(card.getHeight());
            // setMode and setCropRect run before pathInvalid is set, so they still take effect;
            // type 5 keeps its mode.
            if (getType() != 5) setMode(1);
            Logger2.debug("AlvaZa(MediaObject)", "Media path " + mediaPath + " not exists.");
            setCropRect((Rect) null);
            pathInvalid = true;
            mediaPath = EnhanceVideoEditor.getMediaPlaceHolderPath();
        }
        super.addPath(mediaPath);
    }

    public void setEffects(List<EffectParams> list) {
        setEffects(list, false);
    }

    /**
     * @param triggerCommit 是否记录变更
     */
    public void setEffects(List<EffectParams> list, boolean triggerCommit) {
        // An empty or null list becomes a single reset to type 0 through setEffectType. Otherwise
        // the first entry resets the blob and later ones append; for three entries only the first
        // passes reset true, and flushEffects then publishes the type recorded first.
        if (list == null || list.size() == 0) {
            setEffectType(0);
        } else {
            for (int i = 0; i < list.size(); i++) {
                int effectType = list.get(i).effectType;
                setEffect(effectType, list.get(i), (i == 0));
            }
            flushEffects(triggerCommit);
        }
    }

    /**
     * 镜像－上下翻转
     *
     * @param mirrorH 左右翻转真
     * @param mirrorV 上下翻转真
     */
    public void setMirror(boolean mirrorH, boolean mirrorV) {
        // Flag 65536 is horizontal and 131072 vertical; the vertical flag is set only together
        // with horizontal, so setMirror(false, true) clears both.
        if (mirrorH) {
            addFlags(65536L);
            if (mirrorV) {
                addFlags(131072L);
            } else {
                removeFlags(131072L);
            }
        } else {
            removeFlags(65536L);
            removeFlags(131072L);
        }
        changeTracker.addFlags(1L);
    }


    /**
     * 设置透明度
     */
    public boolean setOpacity(int type, float percent) {
        // Writes only while the enabled flag 256 is set and the type is 65547 or 65548, returning
        // true only then.
        if (hasFlag(256L)
                && (type == 65547 || type == 65548)) {
            percent = Float.isNaN(percent) ? 0.45F : percent;
            // 低32位为类型，高32位为百分比
            long flags = type | (((long) (percent * 100)) << 32);
            setArrayLong(ARRAY_MEDIA_REF, flags);
            native_setData(DATA_SEMITRANSPARENT, getOpacity());
            return true;
        }

        return false;
    }


    /**
     * 按旋转角度获取应显示的宽度
     */
    @Override
    public int getLowWord() {
        // For 90 or 270 degrees the raw height is returned, so a raw 1920 by 1080 item rotated 90
        // reports 1080.
        if (getRotation() % 180 == 0) {
            return getRawWidth();
        } else {
            return getRawHeight();
        }
    }


    /**
     * Sets effectType on the caller's params object, then resets the effects to that single entry.
     */
    public void setEffectType(int effectType, EffectParams params) {
        if (params == null) {
            params = new EffectParams();
        }
        params.effectType = effectType;
        setEffects(Collections.singletonList(params));
    }

    /**
     * 设置照片裁剪区域
     */
    public void setCropRect(Rect area) {
        setCropRect(area, null);
    }


    public void setCropRect(Rect area, Rect bounds) {
        // With an invalid path, both slots are written as zero.
        if (pathInvalid) {
            area = null;
            bounds = null;
        }
        native_setData(DATA_IMAGE_AREA, area != null ? encodeRect(area) : 0L);
        // When a non-static animation has a non-empty area and no usable bounds, the bounds become
        // a copy of the area.
        if (getAnimation().ordinal() > AnimationType.STATIC.ordinal() && area != null && !area.isEmpty()
                && (bounds == null || bounds.isEmpty())) {
            bounds = new Rect(area);
        }
        native_setData(17, bounds != null ? encodeRect(bounds) : 0L);
        changeTracker.addFlags(1L);
    }

    public void setCropRectF(RectF region) {
        // The RectF is passed as the frame rect with a null crop.
        setRectsF(region, null);
    }

    void setTransitionId(TransitionVisual effect) {
        // Stored in slot 12, which getTransitionId reads back.
        native_setData(DATA_TRANSITION_ID, effect.getHandleId());
    }

    /**
     * 设置镜像－水平或者垂直翻转 上下－水平镜像 左右－垂直镜像
     *
     * @param flipH 上下翻转真
     * @param flipV 左右翻转真
     */
    public void setFlip(boolean flipH, boolean flipV) {
        // Flag 524288 is horizontal and 1048576 vertical; vertical is set only together with
        // horizontal.
        if (flipH) {
            addFlags(524288L);
            if (flipV) {
                addFlags(1048576L);
            } else {
                removeFlags(1048576L);
            }
        } else {
            removeFlags(524288L);
            removeFlags(1048576L);
        }
        changeTracker.addFlags(1L);
    }

    public VisualM flushEffects(boolean history) {
        // Publishes the first recorded effect type, or 0 when none was recorded.
        native_setData(DATA_EFFECT_PACKED, frameIndices.size() > 0 ? frameIndices.get(0) : 0L);
        if (history) {
            changeTracker.addFlags(1L);
        }

        return this;
    }

    /**
     * 设置区域
     *
     * @param region 区域矩形方框坐标
     */
    public void setRegion(Rect region) {
        // Passes through setRects, so it is ignored while the path is invalid.
        setRects(region, null);
    }

    /**
     * 设置多媒体文件原始路径
     *
     * @param path 文件路径
     */
    public void setPath2(String path) {
        // Writes the path with no region comparison and no history mark.
        addTimedPath(1, 0L, path);
    }

    protected void setBatchMode(boolean enable, boolean history) {
        boolean batchMode = isBatchMode();
        // Flag 512 changes, and history is marked, only when the state differs.
        if (batchMode != enable) {
            if (enable) {
                addFlags(512L);
            } else {
                removeFlags(512L);
            }
            if (history) {
                changeTracker.addFlags(1L);
            }
        }
    }

    /**
     * 设置时间线范围
     *
     * @param frameOpen  开始帧
     * @param frameClose 结束帧
     * @return true 设置成功
     */
    @Override
    public boolean setTimelineRange(int frameOpen, int frameClose) {
        // Clears touched before the superclass applies the range.
        touched = false;
        return super.setTimelineRange(frameOpen, frameClose);
    }

    public void setDimensions(int width, int height) {
        // Width goes to the high word and height to the low word.
        setHighWord(width);
        setLowWord(height);
    }

    public void setMirror(boolean mirrorH) {
        setMirror(mirrorH, true);
    }

    protected void setLocked(boolean locked, boolean history) {
        // Unlike setBatchMode, history is marked even when the flag already had the requested
        // value.
        if (locked) {
            addFlags(128L);
        } else {
            removeFlags(128L);
        }
        if (history)
            changeTracker.addFlags(1L);
    }

    public void setCenter(int offsetX, int offsetY) {
        // Places the item by the offsets around the center (0.5, 0.5).
        setPlacement(offsetX, offsetY, new PointF(0.5F, 0.5F));
    }

    public void setFlip(boolean flip) {
        setFlip(flip, true);
    }

    /**
     * 设置静止标记
     */
    public VisualM setStatic(boolean isStatic) {
        if (isStatic) {
            // Flag 16384 changes with no history mark.
            addFlags(16384L);
        } else {
            removeFlags(16384L);
        }
        return this;
    }

    /**
     * 设置启用标记
     */
    public void setEnabled(boolean enabled) {
        if (enabled) {
            // Flag 256 gates setOpacity.
            addFlags(256L);
        } else {
            removeFlags(256L);
        }
    }

    public void setBatchMode(boolean batchMode) {
        setBatchMode(batchMode, true);
    }

    public void setLocked(boolean lock) {
        setLocked(lock, true);
    }


    public void setLayer(int tag) {
        setRange(-1, -1, tag);
    }

    /**
     * 设置可见标记
     */
    public void setVisible(boolean visible) {
        // Flag 1; the constructor starts items hidden.
        if (visible) {
            addFlags(1L);
        } else {
            removeFlags(1L);
        }
    }

    /**
     * 设置旋转角度（按90度取整）
     */
    public void setRotation(int value) {
        // Integer division truncates toward zero: 135 becomes 90, 359 becomes 270 and -100 becomes
        // -90.
        int degrees = value / 90 * 90;
        // Only the low 32 bits of slot 20 are replaced, so the high half is kept.
        long data = native_getLong(20) & 0xFFFFFFFF00000000L | (degrees & 0xFFFFFFFFL);
        native_setData(20, data);
        changeTracker.addFlags(1L);
    }

    public void setFixedStart(boolean fixedStart) {
        this.fixedStart = fixedStart;
    }

    /**
     * 是否将基础调节与滤镜分开写入
     */
    public VisualM setMultiPass(boolean multiPass) {
        // Takes effect on the next reset in applyEffects.
        this.multiPass = multiPass;
        return this;
    }

    /**
     * 等同 setEffectType(type, null)
     */
    public void setEffectType(int effectType) {
        setEffectType(effectType, null);
    }

    /**
     * 设置纵横比固定的
     */
    public VisualM setAspectLock(boolean lock) {
        return setAspectLock(lock, true);
    }

    public void setDuration(int duration) {
        // Slot 21 is read back by getDuration2.
        native_setData(DATA_ENCODED_DIMENSIONS, duration);
        changeTracker.addFlags(1L);
    }

    /**
     * 按旋转角度获取应显示的高度
     */
    @Override
    public int getHighWord() {
        // Mirrors getLowWord: for 90 or 270 degrees the raw width is returned.
        if (getRotation() % 180 == 0) {
            return getRawHeight();
        } else {
            return getRawWidth();
        }
    }

    public void setMode(int mode) {
        // While the path is invalid, both the field and the native slot keep their values.
        if (!pathInvalid) {
            this.mode = mode;
            setArrayLong(DATA_LOAD_MODE, mode);
        }
    }

    public void setUniformScale(int scale) {
        // The scale is passed as both placement offsets around the center.
        setUniformPlacement(scale, new PointF(0.5F, 0.5F));
    }

    /**
     * 销毁
     */
    @Override
    public void release() {
        // Reads the field into a local, detaches from the group, then lets the superclass release
        // the item.
        MGroup group = this.group;
        if (group != null) {
            group.removeChild(this);
        }
        super.release();
    }

    int getEffectId() {
        return native_getInteger(DATA_EFFECT_ID);
    }

    /**
     * 确定视频特效
     *
     * @return this
     */
    public VisualM commitEffects() {
        // Same as flushEffects with a history mark.
        return flushEffects(true);
    }

    public int getRotation() {
        return native_getInteger(20);
    }

    public AnimationType getAnimation() {
        // Only the low 16 bits of the packed animation value are used; an out-of-range ordinal
        // maps to STATIC.
        return AnimationType.valueOf(native_getInteger(DATA_ANIMATION) & 0xFFFF);
    }

    @Override
    public float getDisAspectRatio(float ratio) {
        Rect rect = getContentRect();
        if (getMode() == 0 && !rect.isEmpty()) {
            return (float) rect.width() / rect.height();
        }
        return getAspectRatio();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match readFromParcel: mode int, then center.
        super.writeToParcel(dest, flags);
        dest.writeInt(mode);
        dest.writeValue(center);
    }

    /**
     * With an empty crop this divides getHighWord by getLowWord, which swap under rotation; a zero
     * low word gives infinity or NaN by float division.
     */
    public float getAspectRatio() {
        Rect crop = getRect();
        float aspectRatio;
        if (crop.isEmpty()) {
            aspectRatio = getHighWord() / (float) getLowWord();
        } else {
            aspectRatio = crop.width() / (float) crop.height();
        }
        return aspectRatio;
    }

    public Rect getClipRect() {
        // Slot 16 holds the area written by setCropRect.
        long val = native_getLong(16);
        return decodeRect(val);
    }

    protected int getOpacity() {
        // The cast keeps only the low 32 bits of the slot.
        return (int) native_getLong(DATA_SEMITRANSPARENT);
    }

    /**
     * Ordinals are stored in native data and parcels, so reordering constants changes what stored
     * values mean.
     */
    public enum AnimationType {
        STATIC,
        MOVE,
        ZOOM_IN,
        ZOOM_OUT,
        FADE_IN,
        FADE_OUT,
        EXPAND,
        SCROLL,
        SHAKE,
        STRETCH;

        /**
         * Out-of-range ordinals map to STATIC instead of throwing.
         */
        public static AnimationType valueOf(int ordinal) {
            if (ordinal >= 0 && ordinal < values().length) {
                return values()[ordinal];
            }
            return STATIC;
        }
    }

    /**
     * The ordinal is packed into the high half of the animation value and written by
     * RangeValue.writeTo.
     */
    public enum Interpolation {
        LINER,
        ACCELERATE_DECELERATE,
        ACCELERATE,
        DECELERATE,
        CYCLE;


        /**
         * Out-of-range ordinals map to LINER.
         */
        public static Interpolation valueOf(int ordinal) {
            if (ordinal >= 0 && ordinal < values().length) {
                return values()[ordinal];
            }
            return LINER;
        }
    }

    /**
     * Holds keyed start/end values, string settings, timing, flags and a speed int, all serialized
     * by writeTo.
     */
    public static final class EffectParams {
        public int effectType;
        /**
         * Iteration order of this map sets the order of entries in the written blob.
         */
        private HashMap<String, RangeValue<?>> values = new HashMap<>();
        private HashMap<String, String> strings = new HashMap<>();
        private int startTime;
        private int endTime;
        private int flags;
        private int speed;

        public EffectParams() {
            // NaN is skipped by setFloat, so the default instance holds no values.
            this(Float.NaN);
        }

        public EffectParams(float value) {
            this(value, value, Interpolation.LINER);
        }

        public EffectParams(float value1, float value2, Interpolation interpolation) {
            setFloat(value1, value2, interpolation);
        }

        public EffectParams(int value) {
            this(value, value);
        }

        public EffectParams(int value1, int value2) {
            // Stores an integer range under the key "default".
            setInt("default", value1, value2);
        }

        public EffectParams(RectF crop) {
            setRectF("default", crop);
        }

        /**
         * The maps are copied with putAll, so the copy gets new maps that hold the same value
         * objects.
         */
        public EffectParams(EffectParams effectParams) {
            this();
            values.putAll(effectParams.values);
            strings.putAll(effectParams.strings);
            startTime = effectParams.startTime;
            endTime = effectParams.endTime;
            flags = effectParams.flags;
            speed = effectParams.speed;
            effectType = effectParams.effectType;
        }

        private float getFloat(String key) {
            // Returns negative infinity when the key is missing or holds a non-float value.
            float af = Float.NEGATIVE_INFINITY;
            if (!values.containsKey(key)) {
                return af;
            }
            if (values.get(key) instanceof FloatRangeValue) {
                FloatRangeValue rangeValue = (FloatRangeValue) values.get(key);
                af = rangeValue.getValue();
            }
            return af;
        }

        private String getFilterPath() {
            String target = null;
            // The first key present in this order wins; null when none is set.
            if (strings.containsKey("acvfitlerpath")) {
                target = strings.get("acvfitlerpath");
            } else if (strings.containsKey("lookupfilterpath")) {
                target = strings.get("lookupfilterpath");
            } else if (strings.containsKey("path_resource")) {
                target = strings.get("path_resource");
            } else if (strings.containsKey("stringshader")) {
                target = strings.get("stringshader");
            }
            return target;
        }

        public EffectParams setFloat(float value) {
            return setFloat(value, value, Interpolation.LINER);
        }

        public EffectParams setFloat(float value1, float value2, Interpolation interpolation) {
            return setFloat("default", value1, value2, interpolation);
        }

        public EffectParams addFlag(int flag) {
            // Only the low 16 bits are added; addFlag(0x10010) adds 0x10.
            flags |= flag & 0x0000ffff;
            return this;
        }

        public EffectParams addFlagPair(int low, int high) {
            // The low value is masked to 16 bits and the high value is shifted into the top half;
            // bits are only added, never cleared. Low 3 with high 2 gives 0x00020003.
            flags = ((low & 0x0000ffff) | flags);
            flags = flags | (high << 16);
            return this;
        }

        public EffectParams setFloat(String key, float value) {
            return setFloat(key, value, value, Interpolation.LINER);
        }

        public EffectParams setFloat(String key, float value1, float value2) {
            return setFloat(key, value1, value2, Interpolation.LINER);
        }

        public EffectParams setFloat(String key, float value1, float value2, Interpolation interpolation) {
            // A NaN start stores nothing and keeps any existing entry; a NaN end copies the start.
            if (!Float.isNaN(value1)) {
                if (Float.isNaN(value2)) {
                    value2 = value1;
                }
                values.put(key, new FloatRangeValue(value1, value2, interpolation));
            }
            return this;
        }

        public EffectParams setInt(String key, int value) {
            return setInt(key, value, value, Interpolation.LINER);
        }

        public EffectParams setInt(String key, int value1, int value2) {
            return setInt(key, value1, value2, Interpolation.LINER);
        }

        public EffectParams setInt(String key, int value1, int value2, Interpolation interpolation) {
            // Integers are stored with no checks.
            values.put(key, new IntegerRangeValue(value1, value2, interpolation));
            return this;
        }

        public EffectParams setPoint(String key, Point point) {
            // The end point is null.
            return setPoint(key, point, null, Interpolation.LINER);
        }

        public EffectParams setPoint(String key, Point value1, Point value2, Interpolation interpolation) {
            values.put(key, new PointRangeValue(value1, value2, interpolation));
            return this;
        }

        public EffectParams setPointF(String key, PointF pointF) {
            return setPointF(key, pointF, null, Interpolation.LINER);
        }

        public EffectParams setPointF(String key, PointF value1, PointF value2) {
            return setPointF(key, value1, value2, Interpolation.LINER);
        }

        public EffectParams setPointF(String key, PointF value1, PointF value2, Interpolation interpolation) {
            values.put(key, new PointFRangeValue(value1, value2, interpolation));
            return this;
        }

        public EffectParams setRect(String key, Rect rect) {
            return setRect(key, rect, null, Interpolation.LINER);
        }

        public EffectParams setRect(String key, Rect value1, Rect value2, Interpolation interpolation) {
            values.put(key, new RectRangeValue(value1, value2, interpolation));
            return this;
        }

        public EffectParams setRectF(String key, RectF defaultValue) {
            return setRectF(key, defaultValue, null, Interpolation.LINER);
        }

        public EffectParams setRectF(String key, RectF value1, RectF value2, Interpolation interpolation) {
            values.put(key, new RectFRangeValue(value1, value2, interpolation));
            return this;
        }

        public EffectParams setString(String key, String value) {
            // Only the filter-path keys read by getFilterPath reach writeTo; other strings are not
            // serialized.
            strings.put(key, value);
            return this;
        }

        public EffectParams setBytes(String key, byte[] value) {
            // Byte values have no end and no interpolation, so writeTo writes interpolation 0.
            values.put(key, new ByteRangeValue(value));
            return this;
        }

        public EffectParams setPoints(String key, PointF[] value) {
            values.put(key, new PointArrayRangeValue(value));
            return this;
        }

        public EffectParams setFlag(boolean flag) {
            // Bit 16 is toggled.
            if (flag) {
                addFlag(16);
            } else {
                removeFlag(16);
            }
            return this;
        }

        /**
         * 过滤滤镜中的共有属性
         */
        void removeAdjustments() {
            // Drops the eleven basic adjustment keys, the same set that retainCoreParams keeps;
            // strings are not touched.
            HashMap<String, RangeValue<?>> newValues = new HashMap<>();
            // 基本调节
            for (String key : values.keySet()) {
                boolean append = !key.equals("brightness") && !key.equals("contrast") && !key.equals("exposure")
                        && !key.equals("saturation") && !key.equals("temperature") && !key.equals("tint")
                        && !key.equals("feather") && !key.equals("sharpen") && !key.equals("highlights")
                        && !key.equals("lightsensation") && !key.equals("fadeColor");
                if (append) {
                    newValues.put(key, values.get(key));
                }
            }

            values = newValues;
        }

        /**
         * 保存Effect数据
         */
        public void writeTo(ParcelWriter writer) {
            // Layout: flags, speed, startTime, endTime, entry count, then each key followed by
            // start, end, interpolation ordinal and tag, and finally the filter path.
            writer.writeInt(flags);
            writer.writeInt(speed);
            writer.writeInt(startTime);
            writer.writeInt(endTime);
            writer.writeInt(values.size());
            for (String key : values.keySet()) {
                RangeValue<?> val = values.get(key);
                if (val != null) {
                    writer.writeString(key);
                    val.writeTo(writer);
                } else {
                    // A null value still writes a null key and a zero float range so the entry
                    // count stays correct.
                    writer.writeString((String) null);
                    val = new FloatRangeValue(0.0f, 0.0f, Interpolation.LINER);
                    val.writeTo(writer);
                }
            }
            writer.writeString(getFilterPath());
        }

        EffectParams copy() {
            return new EffectParams(this);
        }

        public EffectParams removeFlag(int flag) {
            // Clears any of the given bits, including the high 16.
            flags &= (~flag);
            return this;
        }

        public EffectParams setSize(int startTime, int endTime) {
            // Times are written third and fourth by writeTo.
            this.startTime = startTime;
            this.endTime = endTime;
            return this;
        }

        public EffectParams setIntRange(String key, int defaultValue) {
            return setIntRange(key, defaultValue, defaultValue, null);
        }

        public EffectParams setIntRange(String key, int min, int max) {
            return setIntRange(key, min, max, null);
        }

        public EffectParams setIntRange(String key, int min, int max, Interpolation interpolation) {
            // Tagged with TAG_ADJUSTMENT; a null interpolation is written as 0.
            values.put(key, new FlaggedIntRangeValue(min, max, interpolation));
            return this;
        }

        public EffectParams setIndex(int index) {
            // Stored in the speed field, which writeTo writes second.
            speed = index;
            return this;
        }

        void retainCoreParams() {
            // Keeps only the eleven basic adjustments, zeroes both times and clears strings so no
            // filter path is written; flags and speed are kept.
            HashMap<String, RangeValue<?>> newValues = new HashMap<>();
            // 基本调节
            for (String key : values.keySet()) {
                boolean append = key.equals("brightness") || key.equals("contrast") || key.equals("exposure")
                        || key.equals("saturation") || key.equals("temperature") || key.equals("tint")
                        || key.equals("sharpen") || key.equals("highlights") || key.equals("lightsensation")
                        || key.equals("fadeColor") || key.equals("feather");
                if (append) {
                    newValues.put(key, values.get(key));
                }
            }
            setSize(0, 0);
            values = newValues;
            strings.clear();
        }
    }

    /**
     * Start and end values with an interpolation and tag; getValue returns only the start.
     */
    private static class RangeValue<T> {
        private T start;
        private T end;
        private int tag;
        private Interpolation interpolation;

        RangeValue(T startValue, T endValue, Interpolation interpolation) {
            this.interpolation = interpolation;
            this.start = startValue;
            this.end = endValue;
        }

        public RangeValue<T> setTag(int tag) {
            this.tag = tag;
            return this;
        }

        public T getValue() {
            return start;
        }

        public void writeTo(ParcelWriter writer) {
            writer.writeValue(start);
            writer.writeValue(end);
            // A null interpolation writes 0, the same ordinal as LINER.
            writer.writeInt(interpolation == null ? 0 : interpolation.ordinal());
            writer.writeInt(tag);
        }
    }

    private static class ClipRegion {
        private Rect area;
        private int frameIndex;
        private int trackIndex;

        public ClipRegion(int frameIndex, int trackIndex, Rect area) {
            this.frameIndex = frameIndex;
            this.trackIndex = trackIndex;
            // The area is copied, so later changes to the caller's Rect do not change the region.
            this.area = new Rect(area);
        }

        public ClipRegion(ClipRegion region) {
            this(region.frameIndex, region.trackIndex, region.area);
        }

        byte[] toBytes() {
            ParcelWriter writer = ParcelWriter.obtain();
            try {
                // Layout: two ints, then the area value.
                writer.writeInt(frameIndex);
                writer.writeInt(trackIndex);
                writer.writeValue(area);
                return writer.marshall();
            } finally {
                writer.recycle();
            }
        }

        @Override
        public boolean equals(Object o) {
            // Object.equals here is identity, so a region equals itself.
            if (super.equals(o)) {
                return true;
            }

            // Only an object of exactly this class can be equal.
            if (o == null || ClipRegion.class != o.getClass()) {
                return false;
            }

            ClipRegion cmp = (ClipRegion) o;
            return EditorUtils.equalsSafe(cmp.area, area)
                    && cmp.frameIndex == frameIndex && cmp.trackIndex == trackIndex;
        }
    }

    private static class FlaggedIntRangeValue extends RangeValue<Integer> {

        FlaggedIntRangeValue(int value1, int value2, Interpolation interpolation) {
            super(value1, value2, interpolation);
            setTag(TAG_ADJUSTMENT);
        }
    }

    private static class IntegerRangeValue extends RangeValue<Integer> {
        IntegerRangeValue(int value1, int value2, Interpolation interpolation) {
            super(value1, value2, interpolation);
        }
    }

    private static class ByteRangeValue extends RangeValue<byte[]> {
        ByteRangeValue(byte[] value) {
            super(value, null, null);
        }
    }

    private static class PointArrayRangeValue extends RangeValue<PointF[]> {
        PointArrayRangeValue(PointF[] value) {
            super(value, null, null);
        }
    }

    private static class PointFRangeValue extends RangeValue<PointF> {
        PointFRangeValue(PointF value1, PointF value2, Interpolation interpolation) {
            super(value1, value2, interpolation);
        }
    }

    private static class RectFRangeValue extends RangeValue<RectF> {
        RectFRangeValue(RectF value1, RectF value2, Interpolation interpolation) {
            super(value1, value2, interpolation);
        }
    }

    private static class RectRangeValue extends RangeValue<Rect> {
        RectRangeValue(Rect value1, Rect value2, Interpolation interpolation) {
            super(value1, value2, interpolation);
        }
    }

    private static class PointRangeValue extends RangeValue<Point> {
        PointRangeValue(Point value1, Point value2, Interpolation interpolation) {
            super(value1, value2, interpolation);
        }
    }

    private static class FloatRangeValue extends RangeValue<Float> {
        FloatRangeValue(float value1, float value2, Interpolation interpolation) {
            super(value1, value2, interpolation);
        }
    }

    /**
     * Parcels timestamp, index, layer, position, bounds, area, animation, interpolation and
     * corners; anchor and strength are not parcelled.
     */
    public static class KeyFrame implements Parcelable {
        public static final Creator<KeyFrame> CREATOR = new Creator<KeyFrame>() {
            @Override
            public KeyFrame createFromParcel(Parcel in) {
                return new KeyFrame(in);
            }

            @Override
            public KeyFrame[] newArray(int size) {
                return new KeyFrame[size];
            }
        };
        private long timestamp;
        private int index;
        private int layer;
        private PointF position = new PointF(0.5F, 0.5F);
        private RectF bounds;
        private RectF area;
        private AnimationType animation = AnimationType.MOVE;
        private Interpolation interpolation = Interpolation.LINER;
        private PointF anchor = new PointF();
        private float strength = Float.NaN;
        private Quad2 corners;

        public KeyFrame(long timestamp, PointF anchor, float strength) {
            this.timestamp = timestamp;
            setAnchor(anchor, strength);
        }

        public KeyFrame(long timestamp, RectF area, int layer) {
            this(timestamp, area, layer, null);
        }

        /**
         * A null position replaces the (0.5, 0.5) default.
         */
        public KeyFrame(long timestamp, RectF area, int layer, PointF position) {
            this.timestamp = timestamp;
            this.area = area;
            this.layer = layer;
            this.position = position;
        }

        public KeyFrame(long timestamp, Quad2 corners) {
            this.timestamp = timestamp;
            setCorners(corners);
        }

        /**
         * Reads fields in the order writeToParcel writes them; anchor and strength stay at (0, 0)
         * and NaN.
         */
        protected KeyFrame(Parcel in) {
            timestamp = in.readLong();
            index = in.readInt();
            layer = in.readInt();
            position = in.readParcelable(PointF.class.getClassLoader());
            bounds = in.readParcelable(RectF.class.getClassLoader());
            area = in.readParcelable(RectF.class.getClassLoader());
            animation = AnimationType.valueOf(in.readInt());
            interpolation = Interpolation.valueOf(in.readInt());
            corners = in.readParcelable(Quad2.class.getClassLoader());
        }

        public float getStrength() {
            return strength;
        }

        public KeyFrame setIndex(int index) {
            this.index = index;
            return this;
        }

        public KeyFrame setAnchor(PointF anchor, float strength) {
            // Updates when the anchor or strength differs, or when the stored strength is still
            // NaN.
            if (!this.anchor.equals(anchor) || this.strength != strength || Float.isNaN(this.strength)) {
                if (anchor != null) {
                    this.anchor = new PointF(anchor.x, anchor.y);
                }
                // Strength is capped at 32; NaN stays NaN. A null anchor keeps the previous
                // anchor.
                this.strength = Float.isNaN(strength) ? Float.NaN : Math.min(32.0F, strength);
                if (area == null) {
                    area = new RectF();
                }
                if (!Float.isNaN(this.strength)) {
                    // Sets left and top to the anchor and right and bottom to strength times 1000:
                    // anchor (0.2, 0.3) with strength 40 becomes (0.2, 0.3, 32000, 32000).
                    area.set(this.anchor.x, this.anchor.y, this.strength * 1000F, this.strength * 1000F);
                }
            }
            return this;
        }

        public KeyFrame setCorners(Quad2 corners) {
            // Stores a new Quad2 built from the given corners.
            this.corners = new Quad2(corners);
            return this;
        }

        /**
         * Layout for the native writer: timestamp, index, layer, position, bounds, area and the
         * two ordinals, then four corner points, or a single null value when there are no corners.
         */
        protected void writeTo(ParcelWriter out) {
            out.writeLong(timestamp);
            out.writeInt(index);
            out.writeInt(layer);
            out.writeValue(position);
            out.writeValue(bounds);
            out.writeValue(area);
            out.writeInt(animation.ordinal());
            out.writeInt(interpolation.ordinal());
            PointF bottomRight;
            if (corners != null) {
                out.writeValue(corners.getTopLeft());
                out.writeValue(corners.getTopRight());
                out.writeValue(corners.getBottomLeft());
                bottomRight = corners.getBottomRight();
            } else {
                bottomRight = null;
            }
            out.writeValue(bottomRight);
        }

        public KeyFrame setLayer(int layer) {
            this.layer = layer;
            return this;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order must match the Parcel constructor.
            dest.writeLong(timestamp);
            dest.writeInt(index);
            dest.writeInt(layer);
            dest.writeParcelable(position, flags);
            dest.writeParcelable(bounds, flags);
            dest.writeParcelable(area, flags);
            dest.writeInt(animation.ordinal());
            dest.writeInt(interpolation.ordinal());
            dest.writeParcelable(corners, flags);
        }
    }
}
