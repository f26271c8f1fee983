/*
 * Holds a caption's in and out animation settings and moves them through a Parcel or a deep copy.
 * writeToParcel and the Parcel constructor handle the same ten fields in the same order, with each
 * null enum written as -1 and each point as a nullable parcelable. copy() shares the enum and
 * float values and makes new PointF objects, so the points of a copy can change without touching
 * the source.
 */
package com.alvaza.models.caption;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The in and out animation of a caption (see CaptionSegmentBuilder): a type for each end, their
 * lengths and fades (seconds), the zoom factors and the push points (canvas fractions; null means
 * the caption's own centre).
 */
public class CaptionAnimation implements Parcelable {

    public enum CaptionAnimationType {
        MO_ANIMATION_TYPE_MOVE,
        MO_ANIMATION_TYPE_ZOOM,
        MO_ANIMATION_TYPE_FADE,
        MO_ANIMATION_TYPE_EXPAND
    }

    /**
     * Parcelable needs this; it rebuilds an object through the protected Parcel constructor.
     */
    public static final Creator<CaptionAnimation> CREATOR = new Creator<CaptionAnimation>() {
        @Override
        public CaptionAnimation createFromParcel(Parcel in) {
            return new CaptionAnimation(in);
        }

        @Override
        public CaptionAnimation[] newArray(int size) {
            return new CaptionAnimation[size];
        }
    };

    private CaptionAnimationType animationType;
    private CaptionAnimationType animationTypeOut;
    private float inDuration;
    private float outDuration;
    private float fadeIn;
    private float fadeOut;
    private float zoomIn;
    private float zoomOut;
    private PointF pushStartPointF;
    private PointF pushEndPointF;

    /**
     * Every field starts at its default: null types and points, and zero lengths, fades and zooms.
     */
    public CaptionAnimation() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; adding or reordering a field
     * needs the same change in both methods.
     */
    protected CaptionAnimation(Parcel in) {
        int type = in.readInt();
        // A negative value means a null type; any other value is an ordinal, so the enum's order
        // must stay the same for parcels to read back correctly, e.g. 2 gives
        // MO_ANIMATION_TYPE_FADE.
        animationType = type < 0 ? null : CaptionAnimationType.values()[type];
        type = in.readInt();
        animationTypeOut = type < 0 ? null : CaptionAnimationType.values()[type];
        inDuration = in.readFloat();
        outDuration = in.readFloat();
        fadeIn = in.readFloat();
        fadeOut = in.readFloat();
        zoomIn = in.readFloat();
        zoomOut = in.readFloat();
        // writeParcelable records a null point, so a missing point comes back null here.
        pushStartPointF = in.readParcelable(PointF.class.getClassLoader());
        pushEndPointF = in.readParcelable(PointF.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 stands for a null type and matches the reader's negative check; any other value is
        // the enum ordinal.
        dest.writeInt(animationType == null ? -1 : animationType.ordinal());
        dest.writeInt(animationTypeOut == null ? -1 : animationTypeOut.ordinal());
        dest.writeFloat(inDuration);
        dest.writeFloat(outDuration);
        dest.writeFloat(fadeIn);
        dest.writeFloat(fadeOut);
        dest.writeFloat(zoomIn);
        dest.writeFloat(zoomOut);
        dest.writeParcelable(pushStartPointF, flags);
        dest.writeParcelable(pushEndPointF, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CaptionAnimation copy() {
        CaptionAnimation copy = new CaptionAnimation();
        copy.animationType = animationType;
        copy.animationTypeOut = animationTypeOut;
        copy.inDuration = inDuration;
        copy.outDuration = outDuration;
        copy.fadeIn = fadeIn;
        copy.fadeOut = fadeOut;
        copy.zoomIn = zoomIn;
        copy.zoomOut = zoomOut;
        // New PointF objects are made so changing a point on the copy leaves this object
        // unchanged; the enum and float fields are immutable values and are shared directly.
        copy.pushStartPointF = pushStartPointF == null ? null : new PointF(pushStartPointF.x, pushStartPointF.y);
        copy.pushEndPointF = pushEndPointF == null ? null : new PointF(pushEndPointF.x, pushEndPointF.y);
        return copy;
    }

    public CaptionAnimationType getAnimationType() {
        return animationType;
    }

    public CaptionAnimationType getAnimationTypeOut() {
        return animationTypeOut;
    }

    public float getInDuration() {
        return inDuration;
    }

    public float getOutDuration() {
        return outDuration;
    }

    public float getFadeIn() {
        return fadeIn;
    }

    public float getFadeOut() {
        return fadeOut;
    }

    public float getZoomIn() {
        return zoomIn;
    }

    public float getZoomOut() {
        return zoomOut;
    }

    public PointF getPushStartPointF() {
        return pushStartPointF;
    }

    public PointF getPushEndPointF() {
        return pushEndPointF;
    }
}
