/*
 * Holds a parcelable animated visual item. Its input, output, mask and mask-out rectangles and its
 * clip points are stored as fractions and become pixel rectangles only when refreshEnhance
 * receives the output width and height. Constructors set the timeline range, the effect or
 * animation and the rects through native-backed setters from VisualM. setMask, setFlag2Enabled and
 * setEffects share the cached keyFrames list: changing the mask or flag 2 replays that list, so
 * whether the first key frame gets its flag pair follows the new state. The started flag is
 * parceled and gates prepareEditor, which is retried until it succeeds; started is cleared when a
 * previously non-zero size changes.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.ParcelWriter;

import java.util.ArrayList;
import java.util.List;

public class AnimationEffects extends VisualM implements Editable2 {
    /**
     * Rebuilds an instance by running the no-arg constructor, which gives an empty clip point list
     * and batch mode, and then readFromParcel.
     */
    public static final Parcelable.Creator<AnimationEffects> CREATOR = new Parcelable.Creator<AnimationEffects>() {
        public AnimationEffects createFromParcel(Parcel parcel) {
            AnimationEffects object = new AnimationEffects();
            object.readFromParcel(parcel);
            return object;
        }

        public AnimationEffects[] newArray(int n2) {
            return new AnimationEffects[n2];
        }
    };
    /**
     * Last list passed to setEffects, kept so that setMask and setFlag2Enabled can run setEffects
     * again; it is null until setEffects is first called.
     */
    private List<EffectParams> keyFrames;
    private RectF maskOutRect;
    private RectF maskRect;
    /**
     * Like the other rects, these are fractions of the output size. For example, a left of 0.25
     * with a width of 1920 becomes 480 in refreshEnhance.
     */
    private RectF inputRect;
    private RectF outputRect;
    private VisualM mask;
    private List<VideoObject.ClipPoint> clipPoints;
    /**
     * Becomes true once prepareEditor returns true. It is written to the parcel, and
     * refreshEnhance clears it when a width or height that was already set changes.
     */
    private boolean started;

    public AnimationEffects() {
        // Created here so every constructor chain, including the one used for parceling, starts
        // with a non-null list.
        this.clipPoints = new ArrayList<VideoObject.ClipPoint>();
        this.setBatchMode(true, false);
    }

    public AnimationEffects(int n, int n2) {
        this(0, n, n2);
    }

    public AnimationEffects(int n, int n2, int n3) {
        this(n, 0, n2, n3);
    }

    /**
     * The shorter int constructors chain here: (n, n2) becomes (0, n, n2) and then (0, 0, n, n2).
     * The last two ints are the timeline range, and the first two go to setDurationFrames.
     */
    public AnimationEffects(int n, int n2, int n3, int n4) {
        this();
        this.setTimelineRange(n3, n4);
        this.setHighWord(0);
        this.setLowWord(0);
        this.setCenter(0, 0);
        this.setDurationFrames(n, n2);
    }

    public AnimationEffects(int n, EffectParams effectParams) {
        this(n, effectParams, 0, 0);
    }

    public AnimationEffects(int n, EffectParams effectParams, int n2, int n3) {
        this();
        this.setTimelineRange(n2, n3);
        this.setHighWord(0);
        this.setLowWord(0);
        this.setCenter(0, 0);
        this.setEffectType(n, effectParams);
    }

    public AnimationEffects(int n, AnimationType animationType, int n2, int n3) {
        this(n, animationType, n2, n3, null, null);
    }

    /**
     * getFullDuration falls back to the timeline length whenever the inherited value is 0, as it
     * can be with the 0 that the three-argument form passes.
     */
    public AnimationEffects(int n, AnimationType animationType, int n2, int n3, RectF rectF, RectF rectF2) {
        this();
        this.setFullDuration(n);
        this.setAnimation(animationType);
        this.setRectsF(rectF, rectF2);
        this.setTimelineRange(n2, n3);
        this.setCenter(0, 0);
    }

    public AnimationEffects(AnimationType animationType, int n, int n2) {
        this(0, animationType, n, n2, null, null);
    }

    /**
     * Calls native_removeArrayData on array slots 0 and 1 and reports whether both returned a
     * non-negative value. refreshEnhance calls it only for its effect and ignores the result.
     */
    private boolean hasBothArrayEntries() {
        int n = this.native_removeArrayData(0) >= 0 ? 1 : 0;
        int n2 = this.native_removeArrayData(1) >= 0 ? 1 : 0;
        return n != 0 && n2 != 0;
    }

    /**
     * Appends the encoded pixel rect to array slot 0 and the clip index to slot 1, using index -1
     * in both, so the two slots grow in step.
     */
    private void setClipPoint(Rect rect, int n) {
        this.native_setArrayData(0, -1, encodeRect(rect));
        this.native_setArrayData(1, -1, n);
    }

    /**
     * True when flag bit 2 is set. setEffects then tags the first key frame, just as it does when
     * a mask is attached.
     */
    public boolean refreshPlacement() {
        return this.hasFlag(2L);
    }

    @Override
    protected int applyEffects(int n, EffectParams effectParams, ParcelWriter parcelWriter, boolean bl) {
        int start = n;
        if (!bl) {
            if (start < 0) {
                start = 0;
            }
            parcelWriter.writeInt(start);
        }
        if (effectParams == null) {
            effectParams = new EffectParams();
        }
        effectParams.writeTo(parcelWriter);
        this.applyEffects(start, effectParams, parcelWriter);
        return n;
    }

    @Override
    public void refreshEnhance(int n, int n2, EnhanceVideoEditor enhanceVideoEditor) {
        AnimationEffects animationEffects = this;
        synchronized (animationEffects) {
            AnimationEffects animationEffects2 = this;
            synchronized (animationEffects2) {
                // A size change clears started only when the old value was non-zero. For example,
                // a width going from 0 to 1920 keeps started, while 1280 to 1920 clears it.
                if (n != this.getHighWord() && this.getHighWord() != 0 || n2 != this.getLowWord() && this.getLowWord() != 0) {
                    this.started = false;
                }
                this.setHighWord(n);
                this.setLowWord(n2);
                // relative rects are scaled to the output size; an empty result falls back to the full frame
                if (this.inputRect != null) {
                    // With a 1920x1080 output and inputRect (0.25, 0.5, 0.75, 1.0), the pixel rect
                    // is (480, 540, 1440, 1080). A null rect writes 0 to slot 14 instead.
                    Rect rect = new Rect(Math.round((float)n * this.inputRect.left), Math.round((float)n2 * this.inputRect.top), Math.round((float)n * this.inputRect.right), Math.round((float)n2 * this.inputRect.bottom));
                    if (rect.isEmpty()) {
                        rect.set(0, 0, n, n2);
                    }
                    this.native_setData(14, encodeRect(rect));
                } else {
                    this.native_setData(14, 0);
                }
                if (this.outputRect != null) {
                    Rect rect = new Rect(Math.round((float)n * this.outputRect.left), Math.round((float)n2 * this.outputRect.top), Math.round((float)n * this.outputRect.right), Math.round((float)n2 * this.outputRect.bottom));
                    if (rect.isEmpty()) {
                        rect.set(0, 0, n, n2);
                    }
                    this.native_setData(15, encodeRect(rect));
                } else {
                    this.native_setData(15, 0);
                }
                if (this.maskRect != null) {
                    Rect rect = new Rect(Math.round((float)n * this.maskRect.left), Math.round((float)n2 * this.maskRect.top), Math.round((float)n * this.maskRect.right), Math.round((float)n2 * this.maskRect.bottom));
                    if (rect.isEmpty()) {
                        rect.set(0, 0, n, n2);
                    }
                    this.native_setData(16, encodeRect(rect));
                } else {
                    this.native_setData(16, 0);
                }
                if (this.maskOutRect != null) {
                    Rect rect = new Rect(Math.round((float)n * this.maskOutRect.left), Math.round((float)n2 * this.maskOutRect.top), Math.round((float)n * this.maskOutRect.right), Math.round((float)n2 * this.maskOutRect.bottom));
                    if (rect.isEmpty()) {
                        rect.set(0, 0, n, n2);
                    }
                    this.native_setData(17, encodeRect(rect));
                } else {
                    this.native_setData(17, 0);
                }
                // Runs before the loop below appends every clip point again through setClipPoint.
                this.hasBothArrayEntries();
                for (int i = 0; i < this.clipPoints.size(); ++i) {
                    Rect rect = new Rect();
                    RectF rectF = this.clipPoints.get(i).rect;
                    // Clip points are scaled the same way as the rects above, but an empty result
                    // gets no full-frame fallback.
                    rect.set(Math.round((float)n * rectF.left), Math.round((float)n2 * rectF.top), Math.round((float)n * rectF.right), Math.round((float)n2 * rectF.bottom));
                    this.setClipPoint(rect, this.clipPoints.get(i).index);
                }
                if (!this.started) {
                    // Retried on each refresh until prepareEditor returns true; the base version
                    // returns true immediately.
                    this.started = this.prepareEditor(enhanceVideoEditor);
                }
                return;
            }
        }
    }

    /**
     * The rect is stored as the caller gives it, in fractions, and becomes pixels only on the next
     * refreshEnhance.
     */
    public void addClipPoint(RectF rectF, int n) {
        this.clipPoints.add(new VideoObject.ClipPoint(rectF, n));
    }

    @Override
    public void setRectsF(RectF rectF, RectF rectF2) {
        // Copies are stored, so later edits to the caller's rects do not change this object.
        this.inputRect = new RectF(rectF);
        this.outputRect = new RectF(rectF2);
    }

    @Override
    protected void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        // Fields must be read in the order writeToParcel writes them: started, then the four rects
        // each after a presence byte (a rect follows only when the byte is 1), then the clip
        // point array.
        this.started = parcel.readByte() == 1;
        if (parcel.readByte() == 1) {
            this.inputRect = (RectF)parcel.readParcelable(AnimationEffects.class.getClassLoader());
        }
        if (parcel.readByte() == 1) {
            this.outputRect = (RectF)parcel.readParcelable(AnimationEffects.class.getClassLoader());
        }
        if (parcel.readByte() == 1) {
            this.maskRect = (RectF)parcel.readParcelable(AnimationEffects.class.getClassLoader());
        }
        if (parcel.readByte() == 1) {
            this.maskOutRect = (RectF)parcel.readParcelable(AnimationEffects.class.getClassLoader());
        }
        Parcelable[] arrclipPoint = parcel.readParcelableArray(AnimationEffects.class.getClassLoader());
        // A null array read from the parcel leaves an empty list.
        this.clipPoints = new ArrayList<VideoObject.ClipPoint>();
        for (int i = 0; arrclipPoint != null && i < arrclipPoint.length; ++i) {
            this.clipPoints.add((VideoObject.ClipPoint) arrclipPoint[i]);
        }
    }

    @Override
    public void setAnimation(AnimationType animationType) {
        // Defaults to linear interpolation.
        this.setAnimation(animationType, Interpolation.LINER);
    }

    @Override
    public void setAnimation(AnimationType animationType, Interpolation interpolation) {
        // animation type in the low bits, interpolation in bits 32-47
        long jr = (long) animationType.ordinal();
        // For example, interpolation ordinal 1 and type ordinal 3 give 0x100000003. The mask keeps
        // only 16 bits of the interpolation.
        long jl = (long) interpolation.ordinal() << 32;
        this.native_setData(13, jl & 0xffff00000000L | jr);
    }

    public void setMask(VisualM visualM) {
        this.mask = visualM;
        // Stores the mask's native handle at slot 2, index 1, or 0 to detach it; release clears
        // the same entry.
        this.native_setArrayData(2, 1, this.mask == null ? 0L : this.mask.m_lNativeHandle);
        if (this.mask != null) {
            // Attaching a mask clears flag 2 through setFlag2Enabled, which replays keyFrames
            // itself, so with a mask the key frames are applied twice.
            this.setFlag2Enabled(false);
        }
        if (this.keyFrames != null) {
            this.setEffects(this.keyFrames);
        }
    }

    @Override
    public void setEffects(List<EffectParams> list) {
        this.keyFrames = list;
        // The first key frame gets flag pair (1, 15) only when a mask is attached or flag 2 is
        // set. An empty list or a null first entry skips this step.
        if (list.size() > 0 && list.get(0) != null && (this.mask != null || this.refreshPlacement())) {
            list.get(0).addFlagPair(1, 15);
        }
        super.setEffects(list);
    }

    protected boolean prepareEditor(EnhanceVideoEditor enhanceVideoEditor) {
        // Base hook that reports success at once, so started becomes true on the first refresh.
        return true;
    }

    public AnimationEffects setMaskRects(RectF rectF, RectF rectF2) {
        // Copied like setRectsF; the copies are scaled into native slots 16 and 17 on the next
        // refreshEnhance.
        this.maskRect = new RectF(rectF);
        this.maskOutRect = new RectF(rectF2);
        return this;
    }

    @Override
    public M clone_2() {
        // Copying is refused, so a new instance has to be built instead.
        throw new UnsupportedOperationException("Not support!");
    }

    @Override
    public int getFullDuration() {
        int n = super.getFullDuration();
        // For example, an inherited 0 with a timeline of 1000 to 4000 returns 3000.
        return n == 0 ? this.getTimelineEnd() - this.getTimelineStart() : n;
    }

    @Override
    protected int getType() {
        // Type code read by the base class; AudioObject uses 1 and BlendVisualM uses 6.
        return 7;
    }

    public void setDurationFrames(int n, int n2) {
        // n is the effect type, and n2 goes to the EffectParams constructor.
        this.setEffectType(n, new EffectParams(n2));
    }

    /**
     * Mode 1 draws the animated content in grey (flag 0x20000000); 0 in colour.
     */
    public void setGrayMode(int mode) {
        // Any non-zero mode sets the flag, not only 1.
        if (mode != 0) {
            this.addFlags(0x20000000L);
        } else {
            this.removeFlags(0x20000000L);
        }
    }

    public void setFlag2Enabled(boolean bl) {
        if (bl) {
            this.addFlags(2L);
        } else {
            this.removeFlags(2L);
        }
        // Re-applies the cached key frames so the first frame's flag pair matches the new flag
        // state.
        if (this.keyFrames != null) {
            this.setEffects(this.keyFrames);
        }
    }

    @Override
    public void release() {
        this.mask = null;
        // Detaches the native mask entry before the base release runs.
        this.native_setArrayData(2, 1, 0L);
        super.release();
    }

    @Override
    public AnimationType getAnimation() {
        // Reads the low 16 bits of slot 13, the part where setAnimation stores the type ordinal.
        return AnimationType.valueOf((int)(this.native_getInteger(13) & 65535));
    }

    @Override
    public void writeToParcel(Parcel parcel, int n) {
        super.writeToParcel(parcel, n);
        parcel.writeByte(this.started ? (byte)1 : (byte)0);
        parcel.writeByte((byte)(this.inputRect != null ? 1 : 0));
        if (this.inputRect != null) {
            parcel.writeParcelable(this.inputRect, n);
        }
        parcel.writeByte((byte)(this.outputRect != null ? 1 : 0));
        if (this.outputRect != null) {
            parcel.writeParcelable(this.outputRect, n);
        }
        parcel.writeByte((byte)(this.maskRect != null ? 1 : 0));
        if (this.maskRect != null) {
            parcel.writeParcelable(this.maskRect, n);
        }
        parcel.writeByte(this.maskOutRect == null ? (byte)0 : 1);
        if (this.maskOutRect != null) {
            parcel.writeParcelable(this.maskOutRect, n);
        }
        // The list is copied into an array because writeParcelableArray takes an array;
        // readFromParcel turns it back into a list.
        VideoObject.ClipPoint[] arrclipPoint = new VideoObject.ClipPoint[this.clipPoints.size()];
        this.clipPoints.toArray(arrclipPoint);
        parcel.writeParcelableArray(arrclipPoint, n);
    }
}
