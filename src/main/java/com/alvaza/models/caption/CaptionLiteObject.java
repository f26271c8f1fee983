package com.alvaza.models.caption;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.models.AnimationObject;
import com.alvaza.models.BlendParameters;
import com.alvaza.models.FlipType;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.internal.IFrame;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.models.internal.animation.AnimationSource;
import com.alvaza.utils.MiscUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A picture caption (sticker): an image, or a run of frame images, shown in a rect of the preview
 * (fractions of its size) over a timeline range (seconds). SEOUtils and CaptionSegmentBuilder turn
 * it into SEOs, which are bound back to it (bindInternalObject).
 */
public class CaptionLiteObject implements Parcelable, AnimationSource<CaptionLiteObject> {

    public static final Creator<CaptionLiteObject> CREATOR = new Creator<CaptionLiteObject>() {
        @Override
        public CaptionLiteObject createFromParcel(Parcel in) {
            return new CaptionLiteObject(in);
        }

        @Override
        public CaptionLiteObject[] newArray(int size) {
            return new CaptionLiteObject[size];
        }
    };

    private String path;
    private byte[] bytes;
    private int width;
    private int height;
    private RectF showRectF = new RectF();
    private float timelineStart;
    private float timelineEnd;
    private int angle;
    private FlipType flipType = FlipType.FLIP_TYPE_NONE;
    private float fadeInTime;
    private float fadeOutTime;
    private PointF lt, rt, lb, rb;
    private final RectF ninePatchRectF = new RectF();
    private float ninePatchWidthRate;
    private float ninePatchHeightRate;
    private boolean appliedByMask;
    private final List<IFrame> frameList = new ArrayList<>();
    private final List<VisualFilterConfig> filterList = new ArrayList<>();
    private CaptionAnimation captionAnimation;
    private List<AnimationObject> animationList;
    private final Map<Integer, SimpleAnimation> animations = new HashMap<>();
    private BlendParameters blendParameters;
    private transient Object internalObject;

    /**
     * @param context may be null
     * @param path    the caption's image; its size is read from the file
     */
    public CaptionLiteObject(Context context, String path) {
        this.path = path;
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            width = Math.max(0, options.outWidth);
            height = Math.max(0, options.outHeight);
        }
    }

    private CaptionLiteObject(CaptionLiteObject from) {
        path = from.path;
        bytes = from.bytes;
        width = from.width;
        height = from.height;
        showRectF = new RectF(from.showRectF);
        timelineStart = from.timelineStart;
        timelineEnd = from.timelineEnd;
        angle = from.angle;
        flipType = from.flipType;
        fadeInTime = from.fadeInTime;
        fadeOutTime = from.fadeOutTime;
        lt = copyOf(from.lt);
        rt = copyOf(from.rt);
        lb = copyOf(from.lb);
        rb = copyOf(from.rb);
        ninePatchRectF.set(from.ninePatchRectF);
        ninePatchWidthRate = from.ninePatchWidthRate;
        ninePatchHeightRate = from.ninePatchHeightRate;
        appliedByMask = from.appliedByMask;
        frameList.addAll(from.frameList);
        filterList.addAll(from.filterList);
        captionAnimation = from.captionAnimation == null ? null : from.captionAnimation.copy();
        if (from.animationList != null) {
            animationList = new ArrayList<>();
            for (AnimationObject object : from.animationList) {
                animationList.add(object.copy());
            }
        }
        for (Map.Entry<Integer, SimpleAnimation> entry : from.animations.entrySet()) {
            animations.put(entry.getKey(), entry.getValue().copy());
        }
        blendParameters = from.blendParameters;
    }

    /**
     * A copy without the bound SEOs.
     */
    public CaptionLiteObject copy() {
        return new CaptionLiteObject(this);
    }

    private static PointF copyOf(PointF point) {
        return point == null ? null : new PointF(point.x, point.y);
    }

    /**
     * Adds a frame shown from time (seconds). The first added frame makes the caption's own image
     * the frame at 0.
     */
    public void addMediaFilePath(float time, String framePath) {
        if (frameList.isEmpty() && !TextUtils.isEmpty(path)) {
            frameList.add(new IFrame(0, path));
        }
        frameList.add(new IFrame(MiscUtils.s2ms(time), framePath));
    }

    /**
     * The frames (time in ms); empty for a still caption.
     */
    public List<IFrame> getFrameList() {
        return frameList;
    }

    /**
     * Copies the image and frame files into destFolder.
     *
     * @return a copy pointing at the copied files; a file already there, or one that fails to copy,
     * keeps its path
     */
    public CaptionLiteObject moveToDraft(String destFolder) {
        CaptionLiteObject moved = copy();
        // the moved object replaces this one, so it keeps the SEOs bound to this one
        moved.internalObject = internalObject;
        moved.path = copyTo(path, destFolder);
        moved.frameList.clear();
        for (IFrame frame : frameList) {
            moved.frameList.add(new IFrame(frame.getAtTime(), copyTo(frame.getPath(), destFolder)));
        }
        return moved;
    }

    private static String copyTo(String src, String destFolder) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(destFolder)) {
            return src;
        }
        File from = new File(src);
        File folder = new File(destFolder);
        if (!from.isFile() || folder.equals(from.getParentFile())) {
            return src;
        }
        folder.mkdirs();
        File to = new File(folder, from.getName());
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[16 * 1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return to.getAbsolutePath();
        } catch (IOException e) {
            to.delete();
            return src;
        }
    }

    public void bindInternalObject(Object internalObject) {
        this.internalObject = internalObject;
    }

    public Object getBindInternalObject() {
        return internalObject;
    }

    public String getPath() {
        return path;
    }

    /**
     * Image data used instead of the path when set.
     */
    public byte[] getBytes() {
        return bytes;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    public void setShowRectF(RectF showRectF) {
        this.showRectF = showRectF == null ? new RectF() : new RectF(showRectF);
    }

    /**
     * Placed by the show rect unless the four corners are set.
     */
    public boolean isShowByRectF() {
        return lt == null || rt == null || lb == null || rb == null;
    }

    public PointF getLt() {
        return lt;
    }

    public PointF getRt() {
        return rt;
    }

    public PointF getLb() {
        return lb;
    }

    public PointF getRb() {
        return rb;
    }

    public float getTimelineStart() {
        return timelineStart;
    }

    public float getTimelineEnd() {
        return timelineEnd;
    }

    public void setTimelineRange(float start, float end) {
        timelineStart = start;
        timelineEnd = end;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public FlipType getFlipType() {
        return flipType;
    }

    public float getFadeInTime() {
        return fadeInTime;
    }

    public float getFadeOutTime() {
        return fadeOutTime;
    }

    public List<VisualFilterConfig> getFilterList() {
        return filterList;
    }

    /**
     * A caption applied by mask is drawn through its filter onto what lies below it (a blend
     * object) instead of over it.
     */
    public boolean isAppliedByMask() {
        return appliedByMask;
    }

    public BlendParameters getBlendParameters() {
        return blendParameters;
    }

    /**
     * Nine-patch stretching: rect is the image's stretchable area (image pixels), the rates scale
     * the image's width and height. An empty rect turns it off.
     */
    public void setNinePatch(RectF rect, float widthRate, float heightRate) {
        ninePatchRectF.setEmpty();
        if (rect != null) {
            ninePatchRectF.set(rect);
        }
        ninePatchWidthRate = widthRate;
        ninePatchHeightRate = heightRate;
    }

    public RectF getNinePatchRectF() {
        return ninePatchRectF;
    }

    /**
     * The size (pixels) the nine-patch image is stretched to: its own size times the rates.
     */
    public int[] getNinePatchSize() {
        return new int[]{Math.round(width * ninePatchWidthRate), Math.round(height * ninePatchHeightRate)};
    }

    public CaptionAnimation getCaptionAnimation() {
        return captionAnimation;
    }

    public void setCaptionAnimation(CaptionAnimation captionAnimation) {
        this.captionAnimation = captionAnimation;
    }

    public List<AnimationObject> getAnimationList() {
        return animationList;
    }

    @Override
    public CaptionLiteObject setAnimationList(List<AnimationObject> animationList) {
        this.animationList = animationList;
        return this;
    }

    /**
     * SEOs are made from the key-frame list when there is one, else by CaptionSegmentBuilder.
     */
    public boolean isAnimTypeByAnimationList() {
        return animationList != null && !animationList.isEmpty();
    }

    /**
     * @param frameType     1 in, 2 out
     * @param animId        the animation's id; 0 or less removes the frame type's animation
     * @param duration      seconds
     * @param cycleDuration seconds of one loop, 0 for none
     */
    public CaptionLiteObject setAnimation(int frameType, int animId, float duration, float cycleDuration) {
        if (animId <= 0) {
            animations.remove(frameType);
        } else {
            animations.put(frameType, new SimpleAnimation(animId, duration, cycleDuration, false));
        }
        return this;
    }

    @Override
    public CaptionLiteObject setAnimation(int frameType, int animId, float duration) {
        return setAnimation(frameType, animId, duration, 0);
    }

    @Override
    public CaptionLiteObject setAnimation(int frameType, IAnimation animation, float duration) {
        return setAnimation(frameType, animation.getId(), duration, 0);
    }

    @Override
    public boolean existsAnimation() {
        return !animations.isEmpty();
    }

    @Override
    public SimpleAnimation getAnimation(int frameType) {
        return animations.get(frameType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Filters and blend parameters are not parcelled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeByteArray(bytes);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeParcelable(showRectF, flags);
        dest.writeFloat(timelineStart);
        dest.writeFloat(timelineEnd);
        dest.writeInt(angle);
        dest.writeInt(flipType.ordinal());
        dest.writeFloat(fadeInTime);
        dest.writeFloat(fadeOutTime);
        dest.writeParcelable(lt, flags);
        dest.writeParcelable(rt, flags);
        dest.writeParcelable(lb, flags);
        dest.writeParcelable(rb, flags);
        dest.writeParcelable(ninePatchRectF, flags);
        dest.writeFloat(ninePatchWidthRate);
        dest.writeFloat(ninePatchHeightRate);
        dest.writeByte((byte) (appliedByMask ? 1 : 0));
        dest.writeInt(frameList.size());
        for (IFrame frame : frameList) {
            dest.writeInt(frame.getAtTime());
            dest.writeString(frame.getPath());
        }
        dest.writeParcelable(captionAnimation, flags);
        dest.writeByte((byte) (animationList != null ? 1 : 0));
        if (animationList != null) {
            dest.writeTypedList(animationList);
        }
        dest.writeMap(animations);
    }

    protected CaptionLiteObject(Parcel in) {
        path = in.readString();
        bytes = in.createByteArray();
        width = in.readInt();
        height = in.readInt();
        setShowRectF(in.readParcelable(RectF.class.getClassLoader()));
        timelineStart = in.readFloat();
        timelineEnd = in.readFloat();
        angle = in.readInt();
        flipType = FlipType.values()[in.readInt()];
        fadeInTime = in.readFloat();
        fadeOutTime = in.readFloat();
        lt = in.readParcelable(PointF.class.getClassLoader());
        rt = in.readParcelable(PointF.class.getClassLoader());
        lb = in.readParcelable(PointF.class.getClassLoader());
        rb = in.readParcelable(PointF.class.getClassLoader());
        RectF ninePatch = in.readParcelable(RectF.class.getClassLoader());
        if (ninePatch != null) {
            ninePatchRectF.set(ninePatch);
        }
        ninePatchWidthRate = in.readFloat();
        ninePatchHeightRate = in.readFloat();
        appliedByMask = in.readByte() == 1;
        int frames = in.readInt();
        for (int i = 0; i < frames; i++) {
            int atTime = in.readInt();
            frameList.add(new IFrame(atTime, in.readString()));
        }
        captionAnimation = in.readParcelable(CaptionAnimation.class.getClassLoader());
        if (in.readByte() == 1) {
            animationList = in.createTypedArrayList(AnimationObject.CREATOR);
        }
        in.readMap(animations, SimpleAnimation.class.getClassLoader());
    }
}
