/*
 * Keyframe values are set at construction or through the few setters and are read back by callers.
 * The Parcel constructor and writeToParcel form one wire order that must stay in step. copy()
 * gives a keyframe whose geometry objects are new, so changing them on one keyframe leaves the
 * other alone. Parcelling carries every field but the filter list, so a keyframe read back from a
 * parcel starts with an empty list.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One keyframe of a media or caption animation, at a time in seconds: where it shows (a rectangle,
 * or four corners, as fractions of the frame), its crop, rotation, scale, alpha and filters, and
 * how it moves on to the next keyframe.
 */
public class AnimationObject implements Parcelable {

    /**
     * Kept in the order of VisualM.Interpolation: callers map one to the other by ordinal.
     */
    public enum AnimationInterpolation {
        LINER,
        ACCELERATE_DECELERATE,
        ACCELERATE,
        DECELERATE,
        CYCLE
    }

    private final float atTime;
    private RectF rectPosition;
    private PointF lt, rt, rb, lb;
    private Rect clipRect;
    private PointF anchorPoint;
    private int rotate;
    /**
     * These defaults mean full size and full opacity, which a keyframe built from a time alone
     * keeps.
     */
    private float scale = 1.0f;
    private float alpha = 1.0f;
    private AnimationInterpolation animationInterpolation;
    private List<VisualFilterConfig> visualFilterConfigList = new ArrayList<>();

    public AnimationObject(float atTime) {
        this.atTime = atTime;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: time, rectangle, the corners lt,
     * rt, rb and lb, crop, anchor, rotation, scale, alpha, then the interpolation's ordinal.
     * Reordering either side shifts every later read.
     */
    protected AnimationObject(Parcel in) {
        atTime = in.readFloat();
        rectPosition = in.readParcelable(RectF.class.getClassLoader());
        lt = in.readParcelable(PointF.class.getClassLoader());
        rt = in.readParcelable(PointF.class.getClassLoader());
        rb = in.readParcelable(PointF.class.getClassLoader());
        lb = in.readParcelable(PointF.class.getClassLoader());
        clipRect = in.readParcelable(Rect.class.getClassLoader());
        anchorPoint = in.readParcelable(PointF.class.getClassLoader());
        rotate = in.readInt();
        scale = in.readFloat();
        alpha = in.readFloat();
        int interpolation = in.readInt();
        // A stored -1 means no interpolation and gives null, and an ordinal of 2 gives ACCELERATE;
        // reordering the enum changes what stored ordinals mean.
        animationInterpolation = interpolation >= 0 ? AnimationInterpolation.values()[interpolation] : null;
    }

    public static final Creator<AnimationObject> CREATOR = new Creator<AnimationObject>() {
        @Override
        public AnimationObject createFromParcel(Parcel in) {
            return new AnimationObject(in);
        }

        @Override
        public AnimationObject[] newArray(int size) {
            return new AnimationObject[size];
        }
    };

    /**
     * The filters are not parcelled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(atTime);
        dest.writeParcelable(rectPosition, flags);
        dest.writeParcelable(lt, flags);
        dest.writeParcelable(rt, flags);
        dest.writeParcelable(rb, flags);
        dest.writeParcelable(lb, flags);
        dest.writeParcelable(clipRect, flags);
        dest.writeParcelable(anchorPoint, flags);
        dest.writeInt(rotate);
        dest.writeFloat(scale);
        dest.writeFloat(alpha);
        // Null is written as -1 so the reading constructor can tell it from ordinal 0, LINER.
        dest.writeInt(animationInterpolation != null ? animationInterpolation.ordinal() : -1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public AnimationObject copy() {
        AnimationObject copy = new AnimationObject(atTime);
        // Each geometry object is rebuilt rather than shared, since RectF, PointF and Rect are
        // mutable.
        copy.rectPosition = rectPosition != null ? new RectF(rectPosition) : null;
        copy.lt = lt != null ? new PointF(lt.x, lt.y) : null;
        copy.rt = rt != null ? new PointF(rt.x, rt.y) : null;
        copy.rb = rb != null ? new PointF(rb.x, rb.y) : null;
        copy.lb = lb != null ? new PointF(lb.x, lb.y) : null;
        copy.clipRect = clipRect != null ? new Rect(clipRect) : null;
        copy.anchorPoint = anchorPoint != null ? new PointF(anchorPoint.x, anchorPoint.y) : null;
        copy.rotate = rotate;
        copy.scale = scale;
        copy.alpha = alpha;
        copy.animationInterpolation = animationInterpolation;
        // The list is new, but its VisualFilterConfig entries are the same objects as the
        // source's.
        copy.visualFilterConfigList = new ArrayList<>(visualFilterConfigList);
        return copy;
    }

    public float getAtTime() {
        return atTime;
    }

    public RectF getRectPosition() {
        return rectPosition;
    }

    public void setRectPosition(RectF rectPosition) {
        this.rectPosition = rectPosition;
    }

    /**
     * Placed by rectangle unless all four corners are given.
     */
    public boolean isShowByRectF() {
        // With lt, rt and rb set but lb null, this returns true and the rectangle is used.
        return lt == null || rt == null || rb == null || lb == null;
    }

    public PointF getLt() {
        return lt;
    }

    public PointF getRt() {
        return rt;
    }

    public PointF getRb() {
        return rb;
    }

    public PointF getLb() {
        return lb;
    }

    public Rect getClipRect() {
        return clipRect;
    }

    /**
     * A crop is used only when it is set and not empty.
     */
    public boolean clipIsValid() {
        // A Rect whose right is not past its left, or whose bottom is not below its top, counts as
        // no crop.
        return clipRect != null && !clipRect.isEmpty();
    }

    public PointF getAnchorPoint() {
        return anchorPoint;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public float getScale() {
        return scale;
    }

    public float getAlpha() {
        return alpha;
    }

    public AnimationInterpolation getAnimationInterpolation() {
        return animationInterpolation;
    }

    /**
     * Returns the live list, so callers add filters to this keyframe by changing it.
     */
    public List<VisualFilterConfig> getVisualFilterConfigList() {
        return visualFilterConfigList;
    }
}
