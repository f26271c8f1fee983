/*
 * Drives a particle visual whose state lives mostly in native data slots: setters either encode
 * values into keyed byte arrays through native_setData or toggle bit flags. ParticleConfig gathers
 * emitter parameters on the Java side, and serialize() flattens them in a fixed order.
 * setAnimation sends that blob, and setSize and refreshPlacement reuse the same pushData envelope
 * (a command int plus a byte array) under one key. setArea mirrors origin and size in Java fields
 * so that a repeated identical call is skipped. Parceling writes the base state followed by the
 * native blob at key 0, and reading restores them in that same order.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.graphics.Path;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.Logger2;
import com.alvaza.internal.editor.utils.ParcelWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * 粒子特效
 *
 */

public final class ParticleEffect extends VisualM {

    /**
     * Parcel creation goes through the private constructor, which restores state with
     * readFromParcel instead of the default setArea call.
     */
    public static final Parcelable.Creator<ParticleEffect> CREATOR = new Parcelable.Creator<ParticleEffect>() {
        @Override
        public ParticleEffect createFromParcel(Parcel in) {
            return new ParticleEffect(in);
        }

        @Override
        public ParticleEffect[] newArray(int size) {
            return new ParticleEffect[size];
        }
    };
    /**
     * Origin last given to setArea. It starts at (0,0) and is always replaced by a fresh copy,
     * never by the caller's instance.
     */
    private PointF origin = new PointF();
    /**
     * Size last given to setArea, after capping it at 32.
     */
    private float size;
    /**
     * Config last given to setAnimation, held by reference. A null config leaves it unchanged.
     */
    private ParticleConfig settings;

    /**
     * 创建粒子特效
     */
    public ParticleEffect() {
        super();
        // Origin stays (0,0) and size becomes 1, so key 14 receives the rect (0,0,1000,1000).
        setArea(null, 1.0f);
        // Drops the change mark that setArea just made, so construction itself leaves no recorded
        // change.
        changeTracker.clear();
    }

    private ParticleEffect(Parcel in) {
        super();
        // State comes only from the parcel; setArea is not called, so origin and size keep their
        // field defaults.
        readFromParcel(in);
    }

    public ParticleEffect(ParticleEffect src) {
        super(src);
        // A null src.settings is kept as null, because the ParticleConfig copy constructor reads
        // its fields directly.
        settings = src.settings != null ? new ParticleConfig(src.settings) : null;
        // The origin is copied into a new PointF so the two effects never share it.
        origin = new PointF(src.origin.x, src.origin.y);
        size = src.size;
    }


    /**
     * Wraps a command as a type int followed by a byte array (null allowed) and sends it under key
     * 0x20001. The writer is recycled in finally even if the native call throws. This class uses
     * type 0 for an animation config, 1 for a size and 2 for refreshPlacement.
     */
    private void pushData(int type, byte[] data) {
        ParcelWriter parcel = ParcelWriter.obtain();
        try {
            parcel.writeInt(type);
            parcel.writeByteArray(data);
            native_setData(0x20001, parcel.marshall());
        } finally {
            parcel.recycle();
        }

    }

    public void refreshPlacement() {
        // Command type 2 with no payload.
        pushData(2, null);
    }

    public byte[] getEmitterData() {
        // 0x1000C is 65548, the same key setEmitterData writes, so the two read and write one
        // slot.
        return native_getByteArray(0x1000C);
    }

    public byte[] getAuxData() {
        // 0x1000B is 65547, the key setAuxData writes.
        return native_getByteArray(0x1000B);
    }

    /**
     * Width and height floats are packed into their own parcel, which is then nested inside the
     * pushData envelope as command type 1.
     */
    public ParticleEffect setSize(float width, float height) {
        ParcelWriter pw = ParcelWriter.obtain();
        pw.writeFloat(width);
        pw.writeFloat(height);
        pushData(1, pw.marshall());
        pw.recycle();
        return this;
    }

    public ParticleEffect setSize(PointF point) {
        // point.x is used as the width and point.y as the height.
        return setSize(point.x, point.y);
    }

    /**
     * Serializes the config at call time, so later edits to the same ParticleConfig are not sent
     * until setAnimation runs again. A null config is ignored and this is returned unchanged.
     */
    public ParticleEffect setAnimation(ParticleConfig config) {
        if (config != null) {
            settings = config;
            byte[] data = config.serialize();
            pushData(0, data);
        }
        return this;
    }

    /**
     * Per-effect parameters do not apply to particles; the call only logs a warning and returns
     * this.
     */
    @Override
    public VisualM setEffect(int id, EffectParams params, boolean restore) {
        Logger2.warn("AlvaZa(MediaObject)", "Not support!");
        return this;
    }

    public void setArea(PointF origin, float size) {
        // Returns without a native write or change mark when both values match. A null origin
        // never equals the stored PointF, so it always gets past this check and keeps the stored
        // origin while size is still updated.
        if (this.origin.equals(origin) && this.size == size) {
            return;
        }
        if (origin != null) {
            this.origin = new PointF(origin.x, origin.y);
        }
        // Size is capped at 32 with no lower bound: 50 becomes 32, while 0.5 or a negative value
        // passes through.
        this.size = Math.min(32, size);
        // Right and bottom are size times 1000, not origin plus size: with origin (10,20) and size
        // 2, the rect is (10,20,2000,2000).
        native_setData(14, encodeRectF(new RectF(this.origin.x, this.origin.y, this.size * 1000, this.size * 1000)));
        // Change bit 1 is marked only when something was actually written.
        changeTracker.mark(1L);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Base fields are read first and the native blob second, matching the order writeToParcel
        // uses; the blob goes back into key 0.
        super.readFromParcel(in);
        byte[] data = in.createByteArray();
        native_setData(0, data);
    }

    @Override
    protected int getType() {
        return 9;
    }

    @Override
    public void refreshEnhance(int id, int type, EnhanceVideoEditor editor) {
    }

    /**
     * Flag bits used here are 1 for looping, 4 for auto-rotate and 2 for visibility. Each setter
     * sets its bit on true and clears it on false.
     */
    public ParticleEffect setLooping(boolean flag) {
        if (flag) {
            addFlags(1L);
        } else {
            removeFlags(1);
        }
        return this;
    }

    public ParticleEffect setAutoRotate(boolean flag) {
        if (flag) {
            addFlags(4L);
        } else {
            removeFlags(4L);
        }

        return this;
    }

    public ParticleEffect setVisibleFlag(boolean flag) {
        if (flag) {
            this.addFlags(2L);
        } else {
            this.removeFlags(2L);
        }
        return this;
    }

    @Override
    public void setCorners(Quad2 quad, int width, int height) {
        // Quad corners do not apply to particles; nothing is stored.
        Logger2.warn("AlvaZa(MediaObject)", "Particle quad2 not support!");
    }

    @Override
    public M clone_2() {
        // Built through the copy constructor, so settings and origin are duplicated rather than
        // shared.
        return new ParticleEffect(this);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to clone_2, so it never throws CloneNotSupportedException.
        return clone_2();
    }

    public void setEmitterData(byte[] emitterData) {
        // Writes the raw bytes under 65548 without marking a change, unlike setArea.
        native_setData(65548, emitterData);
    }

    public void setAuxData(byte[] auxData) {
        native_setData(65547, auxData);
    }

    @Override
    public boolean setClipRange(int startTime, int endTime) {
        // Returns false so callers can tell the range was not applied.
        Logger2.warn("AlvaZa(MediaObject)", "Not support!");
        return false;
    }

    @Override
    public VisualM flushEffects(boolean flag) {
        Logger2.warn("AlvaZa(MediaObject)", "Not support!");
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The native blob at key 0 follows the base state. The origin, size and settings fields
        // are not written to the parcel.
        dest.writeByteArray(native_getByteArray(0));
    }

    /**
     * 粒子配置参数项
     */
    public static class ParticleConfig {
        /**
         * Plain holder for emitter settings with chainable setters. Nothing reaches the native
         * side until serialize() runs through ParticleEffect.setAnimation. frameSize is never
         * assigned in this class, so its width and height are sent as FrameSize sets them by
         * default.
         */
        private final EnhanceVideoEditor.FrameSize frameSize = new EnhanceVideoEditor.FrameSize();
        private final PointF origin = new PointF();
        /**
         * Defaults that are not zero: count 100, radius 0.5, minSpeed -1, sizeVariance 0.05,
         * lifeTime -1, blendMode -1 and emitterType 2.
         */
        private int count = 100;
        private float radius = 0.5f;
        private float angleRange;
        private float spread;
        private float speed;
        private float minSpeed = -1;
        private float sizeVariance = 0.05f;
        private float endSize;
        private float lifeTime = -1;
        private float alphaRange;
        private List<PointF> points = new ArrayList<>();
        /**
         * Only its nativePtr is serialized, as 0 when null; no setter in this class assigns it.
         */
        private Path path;
        private int blendMode = -1;
        private int colorMode;
        private int colorStart;
        private int colorEnd;
        private int colorTint;
        private float rotation;
        private float rotationSpeed;
        private float gravityX;
        private float gravityY;

        /**
         * Chooses the trailing block that serialize writes. setMirroredOrigin, setEmitterRect and
         * setOrigin set it to 0, 1 and 2.
         */
        private int emitterType = 2;
        private float areaX;
        private float areaY;
        private float areaWidth;
        private float areaHeight;
        private float startOffset;
        private float endOffset;
        private boolean mirrored;
        private int extra;

        /**
         * Rect-emitter fields, written only when emitterType is 1.
         */
        private float rectX;
        private float rectY;
        private float rectWidth;
        private float rectHeight;
        private float borderLeft;
        private float borderTop;

        private boolean hasMask;
        private boolean looping;

        private String maskPath;
        private String source;

        public ParticleConfig() {

        }

        public ParticleConfig(ParticleConfig other) {
            count = other.count;
            radius = other.radius;

            angleRange = other.angleRange;
            spread = other.spread;
            speed = other.speed;
            minSpeed = other.minSpeed;
            sizeVariance = other.sizeVariance;
            endSize = other.endSize;
            lifeTime = other.lifeTime;
            alphaRange = other.alphaRange;
            // The new list holds the same PointF objects as other's list.
            points = new ArrayList<>(other.points);
            blendMode = other.blendMode;
            colorMode = other.colorMode;
            colorStart = other.colorStart;
            colorEnd = other.colorEnd;
            rotation = other.rotation;
            rotationSpeed = other.rotationSpeed;
            gravityX = other.gravityX;
            gravityY = other.gravityY;
            emitterType = other.emitterType;
            origin.set(other.origin);
            areaX = other.areaX;
            areaY = other.areaY;
            areaWidth = other.areaWidth;
            areaHeight = other.areaHeight;
            startOffset = other.startOffset;
            endOffset = other.endOffset;
            mirrored = other.mirrored;
            rectX = other.rectX;
            rectY = other.rectY;
            rectWidth = other.rectWidth;
            rectHeight = other.rectHeight;
            borderLeft = other.borderLeft;
            borderTop = other.borderTop;
            hasMask = other.hasMask;
            looping = other.looping;
            source = other.source;
            colorTint = other.colorTint;
            extra = other.extra;
            maskPath = other.maskPath;
        }

        /**
         * 获取发射类型
         */
        public int getEmitterType() {
            return emitterType;
        }

        public ParticleConfig setSpread(float spread) {
            this.spread = spread;
            return this;
        }

        /**
         * 设置矩形粒子特效
         */
        public ParticleConfig setEmitterRect(float x, float y, float widthPer, float heightPer, float borderLeftPer, float borderTopPer) {
            // Switches to the rect emitter. The origin and area fields keep their old values but
            // are no longer serialized.
            emitterType = 1;
            rectX = x;
            rectY = y;
            rectWidth = widthPer;
            rectHeight = heightPer;

            borderLeft = borderLeftPer;
            borderTop = borderTopPer;
            return this;
        }


        public ParticleConfig setColorTint(int colorTint) {
            this.colorTint = colorTint;
            return this;
        }

        public ParticleConfig setPoints(PointF points) {
            // Replaces any earlier points with a single copied point.
            this.points.clear();
            this.points.add(new PointF(points.x, points.y));
            return this;
        }

        public ParticleConfig setPoints(List<PointF> points) {
            // Copies the list but not its points; a null list throws NullPointerException.
            this.points = new ArrayList<>(points);
            return this;
        }


        public ParticleConfig setOrigin(PointF origin, float areaX, float areaY, float areaWidth, float areaHeight, float startX, float startY) {
            // The origin is stored as given. startX lands in startOffset and startY in endOffset.
            // mirrored keeps its earlier value and is still serialized in this mode.
            emitterType = 2;
            this.origin.set(origin.x, origin.y);
            this.areaX = areaX;
            this.areaY = areaY;
            this.areaWidth = areaWidth;
            this.areaHeight = areaHeight;
            startOffset = startX;
            endOffset = startY;
            return this;
        }

        public ParticleConfig setMirroredOrigin(PointF origin, float areaX, float areaY, float areaWidth, float areaHeight, float startX, float startY, boolean mirrored) {
            emitterType = 0;
            // y is stored negated and serialize sends it that way; getOrigin negates it back for
            // type 0. For example, (0.3, 0.4) is stored as (0.3, -0.4) and read back as (0.3,
            // 0.4).
            this.origin.set(origin.x, -origin.y);
            this.areaX = areaX;
            this.areaY = areaY;
            this.areaWidth = areaWidth;
            this.areaHeight = areaHeight;
            startOffset = startX;
            endOffset = startY;
            this.mirrored = mirrored;
            return this;
        }

        /**
         * 设置资源
         */
        public ParticleConfig setSource(String source) {
            this.source = source;
            return this;
        }

        public ParticleConfig setMaskPath(String path, boolean hasMask) {
            maskPath = path;
            this.hasMask = hasMask;
            return this;
        }

        /**
         * Only stored in the config blob; it is separate from ParticleEffect.setLooping, which
         * toggles flag bit 1.
         */
        public ParticleConfig setLooping(boolean flag) {
            looping = flag;
            return this;
        }

        public float getLifeTime() {
            return lifeTime;
        }

        public ParticleConfig setSpeed(float speed) {
            this.speed = speed;
            return this;
        }

        public ParticleConfig setColorStart(int colorStart) {
            this.colorStart = colorStart;
            return this;
        }

        public float getAlphaRange() {
            return alphaRange;
        }

        public ParticleConfig setMinSpeed(float minSpeed) {
            this.minSpeed = minSpeed;
            return this;
        }

        public ParticleConfig setColorEnd(int colorEnd) {
            this.colorEnd = colorEnd;
            return this;
        }

        public PointF getOrigin() {
            // Returns a new PointF so callers cannot alter the stored origin. Only type 0 undoes
            // the negation, and after setEmitterRect this returns the origin of an earlier call.
            if (emitterType == 0){
                return new PointF(origin.x, -origin.y);
            }
            return new PointF(origin.x, origin.y);
        }

        public ParticleConfig setLifeTime(float lifeTime) {
            this.lifeTime = lifeTime;
            return this;
        }

        public ParticleConfig setCount(int count) {
            this.count = count;
            return this;
        }

        public float getRadius() {
            return radius;
        }

        public ParticleConfig setAlphaRange(float alphaRange) {
            this.alphaRange = alphaRange;
            return this;
        }

        public ParticleConfig setExtra(int extra) {
            this.extra = extra;
            return this;
        }

        public float getAngleRange() {
            return angleRange;
        }

        public ParticleConfig setGravityX(float gravityX) {
            this.gravityX = gravityX;
            return this;
        }

        public ParticleConfig setBlendMode(int blendMode) {
            this.blendMode = blendMode;
            return this;
        }

        public int getCount() {
            return count;
        }

        public ParticleConfig setGravityY(float gravityY) {
            this.gravityY = gravityY;
            return this;
        }

        public ParticleConfig setColorMode(int colorMode) {
            this.colorMode = colorMode;
            return this;
        }

        public float getRectWidth() {
            return rectWidth;
        }

        public ParticleConfig setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        public float getRectHeight() {
            return rectHeight;
        }

        public ParticleConfig setAngleRange(float angleRange) {
            this.angleRange = angleRange;
            return this;
        }

        public float getRectX() {
            return rectX;
        }

        public ParticleConfig setSizeVariance(float sizeVariance) {
            this.sizeVariance = sizeVariance;
            return this;
        }

        public float getRectY() {
            return rectY;
        }

        public ParticleConfig setEndSize(float endSize) {
            this.endSize = endSize;
            return this;
        }

        public float getAreaWidth() {
            return areaWidth;
        }

        public ParticleConfig setRotation(float rotation) {
            this.rotation = rotation;
            return this;
        }

        public float getAreaHeight() {
            return areaHeight;
        }

        public ParticleConfig setRotationSpeed(float rotationSpeed) {
            this.rotationSpeed = rotationSpeed;
            return this;
        }

        public float getBorderLeft() {
            return borderLeft;
        }

        public float getBorderTop() {
            return borderTop;
        }

        public float getAreaX() {
            return areaX;
        }

        public float getAreaY() {
            return areaY;
        }

        public float getSizeVariance() {
            return sizeVariance;
        }

        public float getEndSize() {
            return endSize;
        }

        public float getStartOffset() {
            return startOffset;
        }

        public float getEndOffset() {
            return endOffset;
        }

        public boolean isMirrored() {
            return mirrored;
        }

        /**
         * Writes the common fields first, then emitterType, then a block chosen by it. Any
         * emitterType other than 0, 1 or 2 ends the data right after the type int, and inserting
         * or moving a write shifts every field after it.
         */
        protected byte[] serialize() {
            ParcelWriter parcel = ParcelWriter.obtain();
            try {
                parcel.writeInt(count);
                parcel.writeFloat(radius);
                parcel.writeFloat(angleRange);
                parcel.writeFloat(spread);
                parcel.writeFloat(speed);
                parcel.writeFloat(minSpeed);
                parcel.writeInt(colorTint);
                parcel.writeFloat(sizeVariance);
                parcel.writeFloat(endSize);
                parcel.writeFloat(lifeTime);
                parcel.writeFloat(alphaRange);
                parcel.writeValue(points);
                parcel.writeLong(path != null ? path.nativePtr : 0L);
                parcel.writeInt(frameSize.width);
                parcel.writeInt(frameSize.height);
                parcel.writeInt(blendMode);
                parcel.writeInt(colorMode);
                parcel.writeInt(colorStart);
                parcel.writeInt(colorEnd);
                parcel.writeFloat(rotation);
                parcel.writeFloat(rotationSpeed);
                parcel.writeFloat(gravityX);
                parcel.writeFloat(gravityY);
                parcel.writeBoolean(looping);
                parcel.writeString(source);
                parcel.writeInt(emitterType);
                // Types 0 and 2 share one block, and the mirrored boolean is written for both.
                if (emitterType == 0 || emitterType == 2) {
                    parcel.writeValue(origin);
                    parcel.writeFloat(areaX);
                    parcel.writeFloat(areaY);
                    parcel.writeFloat(areaWidth);
                    parcel.writeFloat(areaHeight);
                    parcel.writeFloat(startOffset);
                    parcel.writeFloat(endOffset);
                    parcel.writeBoolean(mirrored);
                    parcel.writeInt(extra);
                    parcel.writeString(maskPath);
                    parcel.writeBoolean(hasMask);
                } else if (emitterType == 1) {
                    parcel.writeFloat(rectX);
                    parcel.writeFloat(rectY);
                    parcel.writeFloat(rectWidth);
                    parcel.writeFloat(rectHeight);
                    parcel.writeFloat(borderLeft);
                    parcel.writeFloat(borderTop);
                }
                return parcel.marshall();
            } finally {
                // Runs after marshall has produced the bytes, and also when a write throws.
                parcel.recycle();
            }
        }
    }

}
