/*
 * Holds a mask's shape and style (center, size, corner radius, rotation, feather, invert, edge,
 * four corner points, media path or mask id) and turns it into VisualM.EffectParams through
 * build(). A nested KeyFrame holds the same shape values at one time. KeyFrame.build(other) pairs
 * each of its values with the other frame's value. Both classes use a Parcel layout with a marker
 * string and a version number. Newer fields come first, then a legacy block, so data without the
 * marker is still read. copy() relies on that layout for a deep copy, key frames included.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.BaseVirtual;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

/**
 * 蒙版对象
 */
public class MaskObject implements Parcelable {

    /**
     * Markers written first by writeToParcel; the Parcel constructors compare against them to
     * choose the versioned or the legacy layout.
     */
    private static final String CLASS_FLAG = "200911maskobj";
    private static final String KEYFRAME_CLASS_FLAG = "210121keyFrame";

    /**
     * 蒙版关键帧
     */
    @SuppressWarnings("unused")
    public static class KeyFrame implements Parcelable {
        /**
         * Time this frame applies at; the shape fields below mirror the outer mask's, minus media,
         * id and path.
         */
        private float atTime;
        private PointF center;
        private BaseVirtual.SizeF size;
        private float cornerRadius;
        private float angle;
        private float feather;
        private boolean invert;
        private PointF[] points;
        private int edgeColor;
        private float edgeSize;
        private float disf;
        private String name;

        /**
         * Starts at center (0,0), size 1x1 and no corner points, the same defaults the outer class
         * uses.
         */
        public KeyFrame() {
            center = new PointF(0, 0);
            size = new BaseVirtual.SizeF(1.0f, 1.0f);
            disf = 0.0f;
        }

        protected KeyFrame(Parcel in) {
            center = new PointF(0, 0);
            size = new BaseVirtual.SizeF(1.0f, 1.0f);
            disf = 0.0f;
            // Remembers where this frame begins, so the read can rewind if no marker is found.
            int position = in.dataPosition();
            String flag = in.readString();
            if (KEYFRAME_CLASS_FLAG.equals(flag)) {
                int version = in.readInt();
                // Only version 2 and above carry edge size, edge color and corner points, written
                // ahead of the legacy block.
                if (version >= 2) {
                    edgeSize = in.readFloat();
                    edgeColor = in.readInt();
                    loadPoints(in.readParcelableArray(PointF.class.getClassLoader()));
                }
            } else {
                // Without the marker the first value belongs to the legacy layout, so reading
                // restarts from the saved position.
                in.setDataPosition(position);
            }
            // Legacy block, read in the same order writeToParcel writes it after the versioned
            // fields.
            atTime = in.readFloat();
            center = in.readParcelable(PointF.class.getClassLoader());
            size = in.readParcelable(BaseVirtual.SizeF.class.getClassLoader());
            angle = in.readFloat();
            cornerRadius = in.readFloat();
            feather = in.readFloat();
            invert = in.readByte() != 0;
            disf = in.readFloat();
            name = in.readString();
        }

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

        public KeyFrame(float atTime) {
            this();
            setAtTime(atTime);
        }

        public KeyFrame setCenter(PointF center) {
            this.center.set(center);
            // A NaN coordinate resets the whole center to (0,0).
            if (Float.isNaN(this.center.x) || Float.isNaN(this.center.y)) {
                this.center.set(0, 0);
            }
            return this;
        }

        public KeyFrame setCenter(float x, float y) {
            this.center.set(x, y);
            if (Float.isNaN(this.center.x) || Float.isNaN(this.center.y)) {
                this.center.set(0, 0);
            }
            return this;
        }

        public KeyFrame setSize(BaseVirtual.SizeF size) {
            this.size = new BaseVirtual.SizeF(size);
            // Copies the given size first, then resets to 1x1 if either side is NaN.
            if (Float.isNaN(this.size.getWidth()) || Float.isNaN(this.size.getHeight())) {
                this.size.set(1.0f, 1.0f);
            }
            return this;
        }

        public KeyFrame setSize(float width, float height) {
            this.size.set(width, height);
            if (Float.isNaN(this.size.getWidth()) || Float.isNaN(this.size.getHeight())) {
                this.size.set(1.0f, 1.0f);
            }
            return this;
        }

        public KeyFrame setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            if (Float.isNaN(this.cornerRadius)) {
                this.cornerRadius = 0.0f;
            }
            // NaN becomes 0 above, and any value of 1 or more is held at 0.99, for example 1.2
            // becomes 0.99.
            if (this.cornerRadius >= 1.0f) {
                this.cornerRadius = 0.99f;
            }
            return this;
        }

        public KeyFrame setAngle(float angle) {
            // Shifts by 360 and takes the remainder, so -90 becomes 270 and 450 becomes 90. The
            // result stays in [0,360) for inputs of -360 or more.
            this.angle = (angle + 360.0f) % 360.0f;
            return this;
        }

        public KeyFrame setFeather(float feather) {
            this.feather = feather;
            if (Float.isNaN(this.feather)) {
                this.feather = 0.0f;
            }
            return this;
        }

        /**
         * 设置是否反转
         *
         * @param invert true，反转
         */
        public KeyFrame setInvert(boolean invert) {
            this.invert = invert;
            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        public KeyFrame setPointFList(List<PointF> list) {
            // Only a list of exactly four points is taken, each copied. Any other size, null or
            // empty leaves the current points unchanged.
            if (list != null && list.size() == 4) {
                points = new PointF[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    PointF point = list.get(i);
                    points[i] = new PointF(point.x, point.y);
                }
            }
            return this;
        }

        /**
         * Returns copies of the corner points in stored order, or an empty list when none were
         * set.
         */
        public List<PointF> getPointFList() {
            List<PointF> list = new ArrayList<>();
            if (points != null) {
                for (PointF p : points) {
                    list.add(new PointF(p.x, p.y));
                }
            }
            return list;
        }

        public KeyFrame setEdgeSize(float edgeSize) {
            this.edgeSize = edgeSize;
            return this;
        }

        public KeyFrame setEdgeColor(int edgeColor) {
            this.edgeColor = edgeColor;
            return this;
        }

        public KeyFrame setDisf(float disf) {
            this.disf = disf;
            return this;
        }

        public float getAtTime() {
            return atTime;
        }

        /**
         * Returns the held PointF itself, so changing it changes this frame.
         */
        public PointF getCenter() {
            return center;
        }

        public BaseVirtual.SizeF getSize() {
            return new BaseVirtual.SizeF(size);
        }

        public float getCornerRadius() {
            return cornerRadius;
        }

        public float getAngle() {
            return angle;
        }

        public float getFeather() {
            return feather;
        }

        public boolean isInvert() {
            return invert;
        }

        public float getEdgeSize() {
            return edgeSize;
        }

        public int getEdgeColor() {
            return edgeColor;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public float getDisf() {
            return disf;
        }

        /**
         * Takes the unparcelled array only when it has exactly four entries, casting each one to
         * PointF.
         */
        private KeyFrame loadPoints(Parcelable[] pts) {
            if (pts != null && pts.length == 4) {
                points = new PointF[pts.length];
                for (int i = 0; i < pts.length; i++) {
                    points[i] = (PointF) pts[i];
                }
            }
            return this;
        }

        /**
         * Copies every field from k through the setters, so their NaN and range handling applies
         * to the copied values. A null k does nothing.
         */
        public void setKeyFrame(KeyFrame k) {
            if (k == null) {
                return;
            }
            setName(k.getName());
            setAtTime(k.getAtTime());
            setAngle(k.getAngle());
            setCenter(k.getCenter());
            setCornerRadius(k.getCornerRadius());
            setFeather(k.getFeather());
            setInvert(k.isInvert());
            setSize(k.getSize());
            setEdgeColor(k.getEdgeColor());
            setEdgeSize(k.getEdgeSize());
            setDisf(k.getDisf());
            // k returns an empty list when it has no points, and setPointFList then keeps this
            // frame's current points.
            setPointFList(k.getPointFList());
        }

        public KeyFrame setAtTime(float time) {
            atTime = time;
            return this;
        }

        /**
         * Each named parameter gets this frame's value first and keyFrame's value second, so
         * keyFrame must not be null.
         */
        public VisualM.EffectParams build(KeyFrame keyFrame) {
            VisualM.EffectParams param = new VisualM.EffectParams();
            param.setPointF("center", center, keyFrame.center);
            param.setPointF("size", new PointF(size.getWidth(), size.getHeight()), new PointF(keyFrame.size.getWidth(), keyFrame.size.getHeight()));
            // distance is the larger side for each frame; for example, sizes 0.4x0.7 and 0.5x0.3
            // give 0.7 and 0.5.
            param.setFloat("distance", Math.max(size.getWidth(), size.getHeight()), Math.max(keyFrame.size.getWidth(), keyFrame.size.getHeight()));
            param.setFloat("cornerRadius", cornerRadius, keyFrame.cornerRadius);
            param.setFloat("degrees", angle, keyFrame.angle);
            param.setFloat("featherStep", feather, keyFrame.feather);
            param.setFloat("invert", invert ? 1.0f : 0.0f, keyFrame.invert ? 1.0f : 0.0f);
            param.setFloat("edgeSize", edgeSize, keyFrame.edgeSize);
            param.setIntRange("edgeColor", edgeColor, keyFrame.edgeColor);
            // Corner parameters are added only when both frames have at least four points, in
            // topLeft, topRight, bottomRight, bottomLeft order.
            if (points != null && points.length >= 4 && keyFrame.points != null && keyFrame.points.length >= 4) {
                param.setPointF("topLeft", points[0], keyFrame.points[0]);
                param.setPointF("topRight", points[1], keyFrame.points[1]);
                param.setPointF("bottomRight", points[2], keyFrame.points[2]);
                param.setPointF("bottomLeft", points[3], keyFrame.points[3]);
            }
            param.addFlagPair(1, 15);
            return param;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Marker and version come first, then the version-2 fields, then the legacy block; the
            // Parcel constructor reads them in this exact order.
            dest.writeString(KEYFRAME_CLASS_FLAG);
            int version = 2;
            dest.writeInt(version);
            dest.writeFloat(edgeSize);
            dest.writeInt(edgeColor);
            // A null array is written too, and on reading loadPoints then leaves points unset.
            dest.writeParcelableArray(points, flags);
            dest.writeFloat(atTime);
            dest.writeParcelable(center, flags);
            dest.writeParcelable(size, flags);
            dest.writeFloat(angle);
            dest.writeFloat(cornerRadius);
            dest.writeFloat(feather);
            dest.writeByte((byte) (invert ? 1 : 0));
            dest.writeFloat(disf);
            dest.writeString(name);
        }

        /**
         * Builds a fresh frame and copies this one into it through setKeyFrame.
         */
        public KeyFrame copy() {
            KeyFrame frame = new KeyFrame();
            frame.setKeyFrame(this);
            return frame;
        }
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up here.
     */
    public MaskObject setFrameList(List<KeyFrame> frameList) {
        this.frameList = frameList;
        return this;
    }

    public List<KeyFrame> getFrameList() {
        return frameList;
    }

    private int maskId;//蒙版资源图
    private String mediaPath;//媒体文件路径名,灰度图保存在此
    private boolean grayMedia = false;//是否灰色图
    private boolean maskImage = false;//是蒙版图
    private boolean invert;//反向
    private PointF center;//蒙版中心点
    private BaseVirtual.SizeF size;//蒙版大小
    private float cornerRadius;//圆角
    private float angle;//旋转角度
    private float disf;//壁画线条距离
    private float feather;//羽化
    private String name;//用户命名
    private List<KeyFrame> frameList;//关键帧
    private float edgeSize;// [0,1]，edgeSize=1则为圆的最大边（最外层边），edgeSize=0则为圆的边（最里层边）
    private int edgeColor;//边框颜色
    private String localPath;//自定义蒙版

    private PointF[] points;//顶点坐标(左上，右上，右下，左下)

    public float getEdgeSize() {
        return edgeSize;
    }

    /**
     * 设置蒙版边框大小
     *
     * @param edgeSize 蒙版边框大小;[0,1]，边框数值越大边框就大,反之小
     */
    public MaskObject setEdgeSize(float edgeSize) {
        this.edgeSize = edgeSize;
        return this;
    }

    public int getEdgeColor() {
        return edgeColor;
    }

    /**
     * 设置边框颜色
     *
     * @param edgeColor 颜色值
     */
    public MaskObject setEdgeColor(int edgeColor) {
        this.edgeColor = edgeColor;
        return this;
    }

    /**
     * Same four-entry rule as KeyFrame.loadPoints; other lengths leave points unchanged.
     */
    private MaskObject loadPoints(Parcelable[] pts) {
        if (pts != null && pts.length == 4) {
            points = new PointF[pts.length];
            for (int i = 0; i < pts.length; i++) {
                points[i] = (PointF) pts[i];
            }
        }
        return this;
    }

    /**
     * 顶点转为list
     */
    public List<PointF> getPointFList() {
        List<PointF> list = new ArrayList<>();
        if (points != null) {
            for (PointF p : points) {
                list.add(new PointF(p.x, p.y));
            }
        }
        return list;
    }


    /**
     * 边框顶点设置
     */
    public MaskObject setPointFList(List<PointF> list) {
        // Accepts exactly four points and copies each one. Other sizes or null keep the previous
        // points.
        if (list != null && list.size() == 4) {
            points = new PointF[list.size()];
            for (int i = 0; i < list.size(); i++) {
                PointF point = list.get(i);
                points[i] = new PointF(point.x, point.y);
            }
        }
        return this;
    }

    /**
     * 设置蒙版本地资源路径
     *
     * @param localPath 蒙版的本地资源路径
     */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * Produces a single value for each parameter from this mask, with maskId as the effect type.
     * It ignores frameList, mediaPath and localPath.
     */
    public VisualM.EffectParams build() {
        VisualM.EffectParams param = new VisualM.EffectParams();
        param.effectType = getMaskId();
        param.setPointF("center", center);
        param.setPointF("size", new PointF(size.getWidth(), size.getHeight()));
        // distance is the larger of width and height; a 0.4x0.7 mask gives 0.7.
        param.setFloat("distance", Math.max(size.getWidth(), size.getHeight()));
        param.setFloat("cornerRadius", cornerRadius);
        param.setFloat("degrees", angle);
        param.setFloat("featherStep", feather);
        param.setFloat("invert", invert ? 1.0f : 0.0f);
        param.setFloat("edgeSize", edgeSize);
        param.setIntRange("edgeColor", edgeColor);
        // Corner parameters appear only once four points are set, in stored order topLeft,
        // topRight, bottomRight, bottomLeft.
        if (points != null && points.length >= 4) {
            param.setPointF("topLeft", points[0]);
            param.setPointF("topRight", points[1]);
            param.setPointF("bottomRight", points[2]);
            param.setPointF("bottomLeft", points[3]);
        }
        param.addFlagPair(1, 15);
        return param;
    }

    /**
     * Writes this mask to a fresh Parcel and reads it back, so the key frames, points, center and
     * size are new objects.
     */
    public MaskObject copy() {
        Parcel parcel = Parcel.obtain();
        this.writeToParcel(parcel, 0);
        // Rewinds to the start so the constructor reads from the marker onward.
        parcel.setDataPosition(0);

        final MaskObject returnMaskObject = new MaskObject(parcel);
        // The new object holds no reference to the parcel, so it can be recycled here.
        parcel.recycle();

        return returnMaskObject;
    }

    public MaskObject() {
        center = new PointF(0.0f, 0.0f);
        size = new BaseVirtual.SizeF(1.0f, 1.0f);
        disf = 0.0f;
    }

    /**
     * Same defaults as the empty constructor, then records the path and whether it is an image
     * through setMediaPath.
     */
    public MaskObject(String filePath) {
        center = new PointF(0.0f, 0.0f);
        size = new BaseVirtual.SizeF(1.0f, 1.0f);
        disf = 0.0f;
        setMediaPath(filePath);
    }

    /**
     * Same defaults, with only the mask id set.
     */
    public MaskObject(int mid) {
        center = new PointF(0.0f, 0.0f);
        size = new BaseVirtual.SizeF(1.0f, 1.0f);
        disf = 0.0f;
        setMaskId(mid);
    }

    /**
     * @deprecated 已废弃
     */
    @Deprecated
    public MaskObject(MaskObject val) {
        // Copies the shape, style, id, media path and points of val. frameList, localPath,
        // grayMedia and maskImage keep their defaults. A null val gives a default mask.
        center = new PointF(0.0f, 0.0f);
        size = new BaseVirtual.SizeF(1.0f, 1.0f);
        disf = 0.0f;
        if (val != null) {
            name = val.getName();
            maskId = val.getMaskId();
            invert = val.isInvert();
            angle = val.getAngle();
            center.set(val.getCenter().x, val.getCenter().y);
            cornerRadius = val.getCornerRadius();
            disf = val.getDisf();
            // getSize already returns a new SizeF, so this mask does not share val's size object.
            size = val.getSize();
            feather = val.getFeather();
            mediaPath = val.getMediaPath();
            edgeSize = val.getEdgeSize();
            edgeColor = val.getEdgeColor();
            setPointFList(val.getPointFList());
        }
    }

    public MaskObject setCenter(PointF center) {
        // Copies into the held PointF, so the caller's point is not kept.
        this.center.set(center);
        return this;
    }

    public MaskObject setCenter(float x, float y) {
        this.center.set(x, y);
        return this;
    }

    public MaskObject setSize(BaseVirtual.SizeF size) {
        this.size = new BaseVirtual.SizeF(size);
        return this;
    }

    public MaskObject setSize(float width, float height) {
        this.size.set(width, height);
        return this;
    }

    /**
     * Values of 1 or more are held at 0.99; lower values, negatives included, stay as given.
     */
    public MaskObject setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        if (this.cornerRadius >= 1.0f) {
            this.cornerRadius = 0.99f;
        }
        return this;
    }

    public MaskObject setAngle(float angle) {
        // Same wrap as KeyFrame.setAngle: -90 becomes 270, 450 becomes 90.
        this.angle = (angle + 360.0f) % 360.0f;
        return this;
    }

    public MaskObject setFeather(float feather) {
        // Clamped to [0,1]: 1.5 becomes 1, -0.2 becomes 0.
        this.feather = Math.min(1.0f, Math.max(0.0f, feather));
        return this;
    }

    /**
     * 设置是否反转
     *
     * @param invert true，反转
     */
    public MaskObject setInvert(boolean invert) {
        this.invert = invert;
        return this;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMediaPath(String filePath) {
        try {
            // maskImage is true only when the file's media type is an image. If MediaObject
            // throws, the trace is printed and both maskImage and mediaPath keep their old values.
            maskImage = new MediaObject(filePath).getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
            mediaPath = filePath;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    public void setDisf(float disf) {
        this.disf = disf;
    }

    public MaskObject setMaskId(int maskId) {
        this.maskId = maskId;
        return this;
    }


    public void setGrayMedia(boolean grayImage) {
        this.grayMedia = grayImage;
    }

    public PointF getCenter() {
        return center;
    }

    public BaseVirtual.SizeF getSize() {
        return new BaseVirtual.SizeF(size);
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public float getAngle() {
        return angle;
    }

    public float getFeather() {
        return feather;
    }

    /**
     * 是否反转
     */
    public boolean isInvert() {
        return invert;
    }

    public String getName() {
        return name;
    }

    public float getDisf() {
        return disf;
    }

    public int getMaskId() {
        return maskId;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public boolean isGrayMedia() {
        return grayMedia;
    }

    public boolean isMaskImage() {
        return maskImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Version 7 layout: newest fields first (local path, then gray and image flags, then edge
        // and points, then frames, name, size, disf), then the legacy block.
        dest.writeString(CLASS_FLAG);
        int version = 7;
        dest.writeInt(version);
        dest.writeString(localPath);
        dest.writeByte((byte) (grayMedia ? 1 : 0));
        dest.writeByte((byte) (maskImage ? 1 : 0));
        dest.writeFloat(edgeSize);
        dest.writeInt(edgeColor);
        dest.writeParcelableArray(points, flags);

        // A null frameList is written as a null list and comes back as null.
        dest.writeTypedList(frameList);
        dest.writeString(name);
        dest.writeParcelable(size, 0);
        dest.writeFloat(disf);

        dest.writeString(mediaPath);
        dest.writeInt(maskId);
        dest.writeParcelable(center, flags);
        dest.writeFloat(angle);
        dest.writeFloat(cornerRadius);
        dest.writeFloat(feather);
        dest.writeByte((byte) (invert ? 1 : 0));
    }

    /**
     * Each version gate reads the fields that writeToParcel puts ahead of the legacy block, in the
     * same order. Older data just skips the newer fields, which keep their defaults.
     */
    private MaskObject(Parcel in) {
        center = new PointF(0.0f, 0.0f);
        size = new BaseVirtual.SizeF(1.0f, 1.0f);
        disf = 0.0f;
        // Saved so the read can rewind when the marker is missing.
        int position = in.dataPosition();
        String flag = in.readString();
        if (CLASS_FLAG.equals(flag)) {
            int version = in.readInt();
            if (version >= 7) {
                localPath = in.readString();
            }

            if (version >= 6) {
                grayMedia = in.readByte() != 0;
                maskImage = in.readByte() != 0;
            }

            if (version >= 5) {
                edgeSize = in.readFloat();
                edgeColor = in.readInt();
                loadPoints(in.readParcelableArray(PointF.class.getClassLoader()));
            }
            if (version >= 4) {
                // Each frame is read through KeyFrame.CREATOR, which checks the frame's own marker
                // and version.
                frameList = in.createTypedArrayList(KeyFrame.CREATOR);
            }

            if (version >= 3) {
                name = in.readString();
            }
            if (version >= 2) {
                size = in.readParcelable(BaseVirtual.SizeF.class.getClassLoader());
            }
            if (version >= 1) {
                disf = in.readFloat();
            }
        } else {
            // Unmarked data starts straight with the legacy block, so the string just read is read
            // again as mediaPath.
            in.setDataPosition(position);
        }
        // Legacy block, read after any versioned fields.
        mediaPath = in.readString();
        maskId = in.readInt();
        center = in.readParcelable(PointF.class.getClassLoader());
        angle = in.readFloat();
        cornerRadius = in.readFloat();
        feather = in.readFloat();
        invert = in.readByte() != 0;
    }

    public static final Creator<MaskObject> CREATOR = new Creator<MaskObject>() {
        @Override
        public MaskObject createFromParcel(Parcel in) {
            return new MaskObject(in);
        }

        @Override
        public MaskObject[] newArray(int size) {
            return new MaskObject[size];
        }
    };
}
