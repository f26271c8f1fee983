/*
 * Holds the style of an on-screen text label and pushes it to native storage. Builder-style
 * setters change a nested LabelStyle and raise flag mask 7 on changeTracker. saveState later packs
 * the style with ParcelWriter and stores the bytes under key 65543. Reads go through
 * getCacheValue, which unpacks a float from that same key only after a save or onInit has marked
 * the data dirty. Position and scale go to native key 14 as a RectF. The style also travels
 * through Android Parcels as a Serializable. Overrides for cropping, clip ranges, source paths and
 * rectangles only log.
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

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LabelObject extends SEO {


    /**
     * Mutable style state that every text setter edits in place. It is sent whole, both to native
     * storage by saveState and to Parcels, so every nested type must stay Serializable.
     */
    private LabelStyle style = new LabelStyle();
    /**
     * Created lazily by refreshCache and never written to a Parcel.
     */
    private LabelCache cache;
    /**
     * Set by saveState and onInit, and cleared by refreshCache once it has re-read the native
     * bytes, so unchanged data is not unpacked twice.
     */
    private boolean dataDirty;
    private PointF position = new PointF();
    private float size;

    /**
     * Runs the native setup calls in order, ending with setPositionAndSize. There, size is still
     * 0, so 0 != 1 forces a write of RectF(0, 0, 1000, 1000) to key 14.
     */
    public LabelObject() {
        setMode(0);
        setBatchMode(true, false);
        setLocked(true, false);
        native_removeArrayData(3);
        setAutoFit(true);
        setPositionAndSize(position, 1);
        changeTracker.getDuration();
    }

    /**
     * Restores state only through readFromParcel. The native setup in the no-arg constructor is
     * not run, and position, size, cache and dataDirty keep their field defaults.
     */
    public LabelObject(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<LabelObject> CREATOR = new Parcelable.Creator<LabelObject>() {
        public LabelObject createFromParcel(Parcel in) {
            return new LabelObject(in);
        }

        public LabelObject[] newArray(int size) {
            return new LabelObject[size];
        }
    };

    /**
     * On first use, seeds the cache with the font size. When dataDirty is set, it re-reads the
     * bytes at key 65543, which saveState writes, and takes the first float from them. An empty or
     * null array leaves the font size as the value. The flag is cleared even then, so the read is
     * not repeated until the next save or onInit.
     */
    private void refreshCache() {
        if (cache == null) {
            cache = new LabelCache();
            cache.value = style.fontSize;
        }

        if (dataDirty) {
            cache.value = style.fontSize;
            byte[] marshall = native_getByteArray(65543);
            if (marshall != null && marshall.length > 0) {
                ParcelWriter p = ParcelWriter.obtain();
                // The buffer must be rewound before readFloat, or the read starts at the end of
                // the unmarshalled data.
                p.unmarshallAndRewind(marshall, 0, marshall.length);
                cache.value = p.readFloat();
                p.recycle();
            }
            dataDirty = false;
        }

    }


    /**
     * @return the value read back from the native label data, or the font size if there is none
     */
    public float getCacheValue() {
        // Returns the float cached by refreshCache, re-reading native data only when dataDirty is
        // set.
        refreshCache();
        return cache.value;
    }

    /**
     * Turns the shadow on and clamps both offsets into [0, 1]; for example, x = 1.5 becomes 1 and
     * y = -0.2 becomes 0. Blur and color are stored as given.
     */
    public LabelObject setShadowParams(int color, float x, float y, float blur) {
        style.shadowEnabled = true;
        style.shadowOffsetX = Math.min(1, Math.max(0, x));
        style.shadowOffsetY = Math.min(1, Math.max(0, y));
        style.shadowBlur = blur;
        style.shadowColor = color;
        changeTracker.addFlags(7L);
        return this;
    }

    public LabelObject setBackground(LabelObject.BackgroundStyle style) {
        this.style.background = style;
        changeTracker.addFlags(7L);
        return this;
    }

    public LabelObject setTextShadow(LabelObject.ShadowStyle style) {
        this.style.textShadow = style;
        changeTracker.addFlags(7L);
        return this;
    }

    public LabelObject setText(CharSequence inStr) {
        // Null and empty input both store "", so writeTo never sees a null text from this path.
        style.text = TextUtils.isEmpty(inStr) ? "" : inStr.toString();
        changeTracker.addFlags(7L);
        return this;
    }

    public LabelObject setFont(String fontName, boolean bold, boolean italic, boolean underline) {
        style.fontName = fontName;
        style.bold = bold;
        style.italic = italic;
        style.underline = underline;
        changeTracker.addFlags(7L);
        return this;
    }

    /**
     * Calls the superclass first, then forces a full style write with saveState(true), whatever
     * the change flags are.
     */
    @Override
    public void refreshEnhance(int speed, int ratio, EnhanceVideoEditor editor) {
        super.refreshEnhance(speed, ratio, editor);
        saveState(true);
    }

    /**
     * Keeps the current size, so only the position part of the native rectangle changes.
     */
    public void setPosition(PointF position) {
        setPositionAndSize(position, size);
    }

    /**
     * Writes to native only when the position or the scale differs. A null position keeps the old
     * point, and the scale is capped at 32. For example, scale 40 stores 32, and the rect becomes
     * (x, y, 32000, 32000). A copy of the point is stored, so later edits to the caller's PointF
     * have no effect.
     */
    public void setPositionAndSize(PointF position, float scale) {
        if (!this.position.equals(position) || this.size != scale) {
            if (position != null)
                this.position = new PointF(position.x, position.y);
            this.size = Math.min(32, scale);
            native_setData(14, encodeRectF(new RectF(this.position.x, this.position.y, 1000f * this.size, 1000 * this.size)));
            changeTracker.addFlags(1L);
        }
    }

    @Override
    public void setRects(Rect clipRect, Rect showRect) {
        Logger2.d("AlvaZa(MediaObject)", "LabelObject not support setShowRectangle");
    }

    @Override
    public void setRectsF(RectF clipRect, RectF showRect) {
        Logger2.d("AlvaZa(MediaObject)", "LabelObject not support setShowRectangle");
    }

    /**
     * The read order must mirror writeToParcel: superclass fields first, then the Serializable
     * style.
     */
    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        style = (LabelStyle) in.readSerializable();
    }

    @Override
    public boolean setSourcePath(long effectId, String path) {
        Logger2.d("AlvaZa(MediaObject)", "LabelObject not support addMediaFilePath");
        return false;
    }

    public LabelObject setOutlineStyle(int color, float width) {
        style.hasOutline = true;
        style.outlineColor = color;
        style.outlineWidth = width;
        changeTracker.addFlags(7L);
        return this;
    }

    /**
     * If any keyframe has a NaN strength, the whole list is rejected and the superclass is not
     * called, so earlier keyframes stay. A null list goes straight to the superclass.
     */
    @Override
    public LabelObject setKeyFrames(List<VisualM.KeyFrame> keyFrames) {
        if (keyFrames != null) {
            for (VisualM.KeyFrame k : keyFrames) {
                if (Float.isNaN(k.getStrength())) {
                    Logger2.e("AlvaZa(MediaObject)", "LabelObject got invalid keyframe");
                    return this;
                }
            }
        }
        super.setKeyFrames(keyFrames);
        return this;
    }

    private VisualM visualTrack;

    /**
     * Disables visualTrack, when set, whatever the argument is. Then it saves pending style
     * changes with saveState(false) before the superclass applies the flag.
     */
    @Override
    public M setEnabledFlag(boolean enabledFlag) {
        if (visualTrack != null) {
            visualTrack.setEnabledFlag(false);
        }
        saveState(false);
        return super.setEnabledFlag(enabledFlag);
    }

    /**
     * Adds or removes flag 4, and marks a change only when the requested state differs from the
     * current one.
     */
    public LabelObject setFlag4(boolean flag4) {
        if (flag4 != hasFlag(4L)) {
            if (flag4) {
                addFlags(4L);
            } else {
                removeFlags(4L);
            }
            changeTracker.addFlags(7L);
        }
        return this;
    }

    @Override
    public void setCropRect(Rect clipRect, Rect showRect) {
        Logger2.d("AlvaZa(MediaObject)", "LabelObject not support setClipRectangle");
    }

    @Override
    public boolean setClipRange(int startTime, int endTime) {
        Logger2.d("AlvaZa(MediaObject)", "LabelObject not support setTimeRange");
        return false;
    }

    /**
     * Equal values are ignored, so setting the same offset does not trigger a native write.
     */
    public LabelObject setOffsetY(float offsetY) {
        if (offsetY != style.offsetY) {
            style.offsetY = offsetY;
            changeTracker.addFlags(7L);
        }
        return this;
    }

    /**
     * Keeps the current position and changes only the scale, which setPositionAndSize caps at 32.
     */
    public void setScale3(float scale) {
        setPositionAndSize(position, scale);
    }

    @Override
    public void setDimensions(int intrinsicWidth, int intrinsicHeight) {
        Logger2.d("AlvaZa(MediaObject)", "setIntrinsicSize not support. ");
    }

    public LabelObject setFontSize(float fontSize) {
        style.fontSize = fontSize;
        changeTracker.addFlags(7L);
        return this;
    }

    public LabelObject setOffsetX(float offsetX) {
        if (offsetX != style.offsetX) {
            style.offsetX = offsetX;
            changeTracker.addFlags(7L);
        }
        return this;
    }

    /**
     * Picks the layout mode from the bounds. Width > 0 with height 0 gives mode 3, and both > 0
     * gives mode 1. Anything else gives mode 0 and zeroes both bounds. For example, (300, 0) gives
     * 3, (300, 200) gives 1, and (0, 200) gives 0 with both stored as 0.
     */
    public LabelObject setBounds(int bitmapWidth, int bitmapHeight) {
        if (style.maxWidth != bitmapWidth || style.maxHeight != bitmapHeight) {
            style.maxWidth = bitmapWidth;
            style.maxHeight = bitmapHeight;

            if (bitmapWidth > 0 && bitmapHeight == 0) {
                style.layoutMode = 3;
            } else if (bitmapWidth > 0 && bitmapHeight > 0) {
                style.layoutMode = 1;
            } else {
                style.layoutMode = 0;
                style.maxWidth = 0;
                style.maxHeight = 0;
            }
            changeTracker.addFlags(7L);
        }
        return this;
    }

    /**
     * Values outside 0..2 are ignored per axis. For example, (1, 5) from horizontal 0 updates only
     * horizontal and marks a change. Once horizontal has changed, vertical is assigned even when
     * it is equal, which has no effect on its value.
     */
    public LabelObject setAlignment(int horizontalAlign, int verticalAlign) {
        boolean hasChange = false;

        if (horizontalAlign >= 0 && horizontalAlign <= 2) {
            if (style.horizontalAlign != horizontalAlign) {
                style.horizontalAlign = horizontalAlign;
                hasChange = true;
            }
        }

        if (verticalAlign >= 0 && verticalAlign <= 2) {
            if (style.verticalAlign != verticalAlign || hasChange) {
                style.verticalAlign = verticalAlign;
                hasChange = true;
            }
        }

        if (hasChange) {
            changeTracker.addFlags(7L);
        }

        return this;
    }

    @Override
    public void setZoomEffect(boolean repeat) {
        Logger2.d("AlvaZa(MediaObject)", "LabelObject not support enableRepeat");
    }

    /**
     * Only marks the native data dirty, so the next getCacheValue re-reads it.
     */
    @Override
    public void onInit() {
        dataDirty = true;
    }

    /**
     * Unlike setFlag4, this marks a change even when flag 8 already has the requested state.
     */
    public LabelObject setBitFlag(boolean enabled) {
        if (enabled) {
            addFlags(0x8L);
        } else {
            removeFlags(0x8L);
        }
        changeTracker.addFlags(7L);
        return this;
    }

    public LabelObject setLineSpacing(int lineSpacing) {
        style.hasLineSpacing = true;
        style.lineSpacing = lineSpacing;
        changeTracker.addFlags(7L);
        return this;
    }

    public LabelObject setGroupId(int groupId) {
        style.groupId = groupId;
        changeTracker.addFlags(7L);
        return this;
    }

    /**
     * Accepts only modes 0 and 1; other values are dropped without a change mark.
     */
    public LabelObject setStyleMode(int mode) {
        if (mode >= 0 && mode <= 1)
            if (mode != style.styleMode) {
                style.styleMode = mode;
                changeTracker.addFlags(7L);
            }
        return this;
    }

    @Override
    public void release() {
        visualTrack = null;
        native_setArrayData(2, 1, 0L);
        super.release();
    }

    /**
     * Writes the label style to the native side when forced or when the label has changed.
     */
    private void saveState(boolean commit) {
        if (commit || (changeTracker.hasFlag(7))) {
            ParcelWriter p = ParcelWriter.obtain();
            style.duration = getDuration();
            style.writeTo(p);
            native_setData(65543, p.marshall());
            p.recycle();

            dataDirty = true;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(style);
    }

    /**
     * The defaults are font size 60, group id -1, and shadow blur 0. Other numbers start at 0, and
     * strings and nested styles start as null.
     */
    private static class LabelStyle implements Serializable {
        String text;
        float fontSize = 60;
        String fontName;
        boolean bold;
        boolean italic;
        boolean underline;
        int layoutMode;
        int maxWidth;
        int maxHeight;
        boolean hasLineSpacing;
        int lineSpacing;
        boolean hasOutline;
        int outlineColor;
        float outlineWidth;
        boolean shadowEnabled;
        float shadowOffsetX;
        float shadowOffsetY;
        float shadowBlur = 0;
        int shadowColor;
        float offsetX;
        float offsetY;
        int horizontalAlign;
        int verticalAlign;
        long duration;
        private ShadowStyle textShadow;
        private BackgroundStyle background;
        int groupId = -1;
        int styleMode;

        protected LabelStyle() {
        }

        /**
         * Writes the stop count, each stop's color and factor, the gradient flag, three angle
         * factors, then the outline width. If fewer than three factors are present, three 0.5
         * values are written instead, so the layout always has three floats.
         */
        private void writeGradient(ParcelWriter p, LabelObject.ColorGradient gradient) {
            p.writeInt(gradient.colors.size());
            for (ColorStop colorStop : gradient.colors) {
                p.writeInt(colorStop.color);
                p.writeFloat(colorStop.factor);
            }
            p.writeBoolean(gradient.gradient);
            if (gradient.angleFactors.size() < 3) {
                p.writeFloat(0.5f);
                p.writeFloat(0.5f);
                p.writeFloat(0.5f);
            } else {
                p.writeFloat(gradient.angleFactors.get(0));
                p.writeFloat(gradient.angleFactors.get(1));
                p.writeFloat(gradient.angleFactors.get(2));
            }
            p.writeFloat(gradient.outlineWidth);
        }

        /**
         * Writes the label, offset x and y, scale, then mode.
         */
        private void writeDiffConfig(ParcelWriter p, LabelObject.DiffConfig diff) {
            p.writeString(diff.label);
            p.writeFloat(diff.offset.x);
            p.writeFloat(diff.offset.y);
            p.writeFloat(diff.scale);
            p.writeInt(diff.mode);
        }

        /**
         * After radius, dx and dy, a boolean tells whether a nested style follows. If it does, the
         * normal gradient, the counted outline list and an optional diff config follow, in the
         * same layout that writeTo uses for the text shadow.
         */
        private void writeShadowLayer(ParcelWriter p, LabelObject.ShadowLayer shadowLayer) {
            p.writeFloat(shadowLayer.radius);
            p.writeFloat(shadowLayer.dx);
            p.writeFloat(shadowLayer.dy);
            if (shadowLayer.style != null) {
                p.writeBoolean(true);
                writeGradient(p, shadowLayer.style.normal);
                p.writeInt(shadowLayer.style.outlines.size());
                for (LabelObject.ColorGradient gradient : shadowLayer.style.outlines) {
                    writeGradient(p, gradient);
                }
                p.writeBoolean(shadowLayer.style.diffConfig != null);
                if (shadowLayer.style.diffConfig != null) {
                    writeDiffConfig(p, shadowLayer.style.diffConfig);
                }
            } else {
                p.writeBoolean(false);
            }
        }

        /**
         * The sequence of writes is the byte layout stored under key 65543 and partly read back by
         * refreshCache. Reordering, adding or removing a field changes that layout for every
         * reader. Each optional section (text shadow, diff config, background) is preceded by a
         * presence boolean, and each list by its count.
         */
        protected void writeTo(ParcelWriter pw) {
            pw.writeInt(layoutMode);
            pw.writeInt(maxWidth);
            pw.writeInt(maxHeight);
            pw.writeString(text);
            pw.writeFloat(fontSize);
            pw.writeInt(groupId);
            pw.writeString(fontName);
            pw.writeByte((byte) (bold ? 1 : 0));
            pw.writeByte((byte) (italic ? 1 : 0));
            pw.writeByte((byte) (underline ? 1 : 0));
            pw.writeByte((byte) (hasOutline ? 1 : 0));
            pw.writeInt(outlineColor);
            pw.writeFloat(outlineWidth);
            pw.writeByte((byte) (shadowEnabled ? 1 : 0));
            pw.writeFloat(shadowOffsetX);
            pw.writeFloat(shadowOffsetY);
            pw.writeFloat(shadowBlur);
            pw.writeInt(shadowColor);
            pw.writeByte((byte) (hasLineSpacing ? 1 : 0));
            pw.writeInt(lineSpacing);
            pw.writeInt(styleMode);
            pw.writeInt(horizontalAlign);
            pw.writeInt(verticalAlign);
            pw.writeFloat(offsetX);
            pw.writeFloat(offsetY);
            pw.writeLong(duration);
            // An empty layers list still writes a count of 0, so readers see no shadow layers
            // rather than a missing section.
            pw.writeBoolean(textShadow != null);
            if (textShadow != null) {
                writeGradient(pw, textShadow.normal);
                pw.writeInt(textShadow.outlines.size());
                for (LabelObject.ColorGradient gradient : textShadow.outlines) {
                    writeGradient(pw, gradient);
                }
                pw.writeBoolean(textShadow.diffConfig != null);
                if (textShadow.diffConfig != null) {
                    writeDiffConfig(pw, textShadow.diffConfig);
                }
                pw.writeInt(textShadow.layers.size());
                for (LabelObject.ShadowLayer shadowLayer : textShadow.layers) {
                    writeShadowLayer(pw, shadowLayer);
                }
            }
            pw.writeBoolean(background != null);
            if (background != null) {
                pw.writeInt(background.color);
                pw.writeInt(background.shiftX);
                pw.writeInt(background.shiftY);
            }
        }
    }


    /**
     * Holds the single float that getCacheValue returns.
     */
    private static class LabelCache implements Serializable {
        private float value;
    }

    public static class BackgroundStyle implements Serializable {
        private int color = 0xff0000ff;
        private int shiftX = 0;

        /**
         * The second argument becomes shiftX and the third becomes shiftY. writeTo emits color,
         * shiftX, shiftY in that order.
         */
        public BackgroundStyle(int colorFrame, int marginHeightFrame, int marginWidthFrame) {
            this.color = colorFrame;
            this.shiftX = marginHeightFrame;
            this.shiftY = marginWidthFrame;
        }

        private int shiftY = 0;
    }

    private static class ShadowLayer implements Serializable {
        private float radius;
        private float dx;

        /**
         * Deep-copies the given style through the private TextStyle copy constructor, so later
         * changes to the caller's object do not reach this layer. A null style stays null and is
         * written as an absent section.
         */
        public ShadowLayer(float radius, float dx, float dy, TextStyle style) {
            this.radius = radius;
            this.dx = dx;
            this.dy = dy;
            if (style != null) {
                this.style = new TextStyle(style);
            }
        }

        private float dy;
        private TextStyle style;
    }

    public static class ShadowStyle extends TextStyle {
        /**
         * Only serialized through writeTo when this style is set as the label's text shadow, and
         * always as a count followed by each layer.
         */
        private final List<LabelObject.ShadowLayer> layers = new ArrayList<>();

        public ShadowStyle() {
        }

        /**
         * Appends a layer without a style, keeping the existing ones.
         */
        public ShadowStyle addShadowLayer(float radius, float dx, float dy) {
            return addShadowLayer(radius, dx, dy, null);
        }

        public ShadowStyle addShadowLayer(float radius, float dx, float dy, TextStyle textStyle) {
            layers.add(new ShadowLayer(radius, dx, dy, textStyle));
            return this;
        }

        /**
         * Empties the layers. The other TextStyle parts are still written.
         */
        public ShadowStyle disableShadow() {
            layers.clear();
            return this;
        }

        public ShadowStyle setShadowLayer(float radius, float dx, float dy) {
            return setShadowLayer(radius, dx, dy, null);
        }

        /**
         * Replaces all existing layers with exactly one.
         */
        public ShadowStyle setShadowLayer(float radius, float dx, float dy, TextStyle textStyle) {
            layers.clear();
            layers.add(new ShadowLayer(radius, dx, dy, textStyle));
            return this;
        }

        public ShadowStyle(int color) {
            super(color);
        }
    }

    public static class TextStyle implements Serializable {
        public final ColorGradient normal = new ColorGradient();
        public final List<ColorGradient> outlines = new ArrayList<>();
        public DiffConfig diffConfig;

        /**
         * Starts the normal gradient with one stop at factor 0. The no-arg constructor leaves the
         * normal gradient with no stops.
         */
        public TextStyle(int color) {
            normal.colors.add(new ColorStop(color, 0));
        }

        public TextStyle() {
        }

        /**
         * Copies every gradient into new objects and copies the diff config only when present, so
         * the copy shares no mutable lists with the source.
         */
        private TextStyle(TextStyle textStyle) {
            normal.copyFrom(textStyle.normal);
            outlines.clear();
            for (ColorGradient gradient : textStyle.outlines) {
                outlines.add(new ColorGradient().copyFrom(gradient));
            }
            if (textStyle.diffConfig != null) {
                diffConfig = new DiffConfig(textStyle.diffConfig);
            }
        }
    }

    public static class DiffConfig implements Serializable {
        private int mode;
        public final String label;
        /**
         * PointF is not Serializable, so writeObject and readObject carry its two values.
         */
        public transient PointF offset = new PointF(1, 1);
        public float scale = 1;

        /**
         * Java serialization does not run field initializers on read, so without the assignment in
         * readObject the transient offset would be null after deserializing. x is written before
         * y, and readObject reads them back in that order, since Java evaluates arguments left to
         * right.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            out.writeFloat(offset.x);
            out.writeFloat(offset.y);
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            offset = new PointF(in.readFloat(), in.readFloat());
        }

        private DiffConfig(DiffConfig copy) {
            this(copy.label, copy.offset.x, copy.offset.y, copy.mode, copy.scale);
        }

        /**
         * Stores the offset into the PointF created by the field initializer rather than
         * allocating a new one.
         */
        public DiffConfig(String label, float offsetX, float offsetY, int mode, float scale) {
            this.label = label;
            this.scale = scale;
            this.mode = mode;
            offset.set(offsetX, offsetY);
        }
    }

    public static class ColorGradient implements Serializable {
        public final List<ColorStop> colors = new ArrayList<>();
        public boolean gradient = true;
        public float outlineWidth = 0.2f;

        public ColorGradient(int color) {
            this(color, 0.2f);
        }

        public ColorGradient(int color, float outlineWidth) {
            this(color, outlineWidth, 0.0f);
        }

        /**
         * Creates one stop at factor 0 and sets the angle factors to (angleFactor, 0.5, 0.5). The
         * no-arg constructor sets (0, 0.5, 0.5) with no stops, gradient true and outline width
         * 0.2.
         */
        public ColorGradient(int color, float outlineWidth, float angleFactor) {
            colors.add(new ColorStop(color, 0));
            this.outlineWidth = outlineWidth;
            setColorAngleFactor(angleFactor, 0.5f, 0.5f);
        }

        public ColorGradient() {
            setColorAngleFactor(0);
        }

        /**
         * Requires the source to hold at least three angle factors, since get(2) throws otherwise.
         * Every constructor path here sets three. The stops are copied as new ColorStop objects.
         */
        protected ColorGradient copyFrom(ColorGradient copy) {
            colors.clear();
            for (ColorStop colorStop : copy.colors) {
                colors.add(new ColorStop(colorStop));
            }
            gradient = copy.gradient;
            setColorAngleFactor(copy.angleFactors.get(0), copy.angleFactors.get(1), copy.angleFactors.get(2));
            outlineWidth = copy.outlineWidth;
            return this;
        }

        public ColorGradient addColor(int color, float factor) {
            colors.add(new ColorStop(color, factor));
            return this;
        }

        /**
         * Replaces all stops with a single one at factor 0.
         */
        public ColorGradient setColor(int color) {
            colors.clear();
            addColor(color, 0);
            return this;
        }

        /**
         * Always rebuilt as exactly three entries by setColorAngleFactor. writeGradient reads
         * indexes 0 to 2 only when at least three are present.
         */
        private Vector<Float> angleFactors = new Vector<>(3);

        public ColorGradient setColorAngleFactor(float angle) {
            setColorAngleFactor(angle, 0.5f, 0.5f);
            return this;
        }

        /**
         * Clears before adding, so repeated calls keep the list at three entries instead of
         * growing it.
         */
        public ColorGradient setColorAngleFactor(float angle, float factor1, float factor2) {
            angleFactors.clear();
            angleFactors.add(angle);
            angleFactors.add(factor1);
            angleFactors.add(factor2);
            return this;
        }

        public ColorGradient setGradient(boolean gradient) {
            this.gradient = gradient;
            return this;
        }

        public ColorGradient setOutlineWidth(float outlineWidth) {
            this.outlineWidth = outlineWidth;
            return this;
        }
    }

    public static class ColorStop implements Serializable {
        public final int color;
        public final float factor;

        /**
         * Same as ColorStop(color, 0).
         */
        public ColorStop(int color) {
            this.color = color;
            factor = 0;
        }

        public ColorStop(int color, float factor) {
            this.color = color;
            this.factor = factor;
        }

        private ColorStop(ColorStop copy) {
            color = copy.color;
            factor = copy.factor;
        }
    }
}
