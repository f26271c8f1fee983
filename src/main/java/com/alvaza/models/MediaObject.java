/*
 * Builds a media record from a path. It checks that the path exists, tells the type by mime type,
 * and reads size, rotation, duration and audio presence from video metadata or image bounds. The
 * copy and parcel constructors rebuild a record from another one instead. Derived getters turn
 * stored size, angle, trim and speed into shown size, aspect ratios and timeline length. The
 * parcel constructor must read fields in exactly the order writeToParcel writes them. State bound
 * by the build is neither copied nor parcelled, and getInternalObj creates its wrapper lazily.
 */
package com.alvaza.models;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.internal.ExtMediaObject;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.models.internal.animation.AnimationSource;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One image or video on a scene's timeline. Times are in seconds. The size and rotation come from
 * the file; the "Internal" getters give the stored (unrotated) values, the others the values as
 * shown. What the build makes of it (visuals, groups, effect resources) is kept by
 * getInternalObj(). The parcel holds the media's own values, not its filters, effects and
 * animations.
 */
public class MediaObject implements AnimationSource<MediaObject>, Parcelable {

    /**
     * Either a filesystem path, a string EditorUtils.parseUri accepts, or one starting with
     * "asset:".
     */
    private String mediaPath;
    private MediaType mediaType = MediaType.MEDIA_IMAGE_TYPE;
    /**
     * Stored frame size before any rotation; getWidth and getHeight swap them when the shown angle
     * is 90 or 270.
     */
    private int width, height;
    private int originalAngle;
    private int showAngle;
    private boolean hasAudio;
    private float intrinsicDuration;
    /**
     * Seconds into the source; getDuration uses intrinsicDuration as the end whenever trimEnd is
     * not above trimStart.
     */
    private float trimStart, trimEnd;
    private float timelineFrom, timelineTo;
    /**
     * Divides the trimmed length in getDuration; a value of 0 or below is treated as 1 there.
     */
    private float speed = 1.0f;
    /**
     * Final, so the copy and parcel constructors fill it rather than replace it.
     */
    private final List<SpeedCurvePoint> speedCurvePoints = new ArrayList<>();
    private boolean speedHoldPitch = true;
    private int mixFactor = 100;
    private final List<PointF> mixFactorPoints = new ArrayList<>();
    private boolean audioMute;
    private boolean independentMixFactor;
    private float audioFadeIn, audioFadeOut;
    private float alpha = 1.0f;
    /**
     * Starts as an empty rect, not null. The copy constructor copies it without a null check, and
     * an empty rect makes getDisAspectRatio fall back to the whole frame.
     */
    private RectF clipRectF = new RectF();
    private RectF showRectF;
    /**
     * Shown corners; isShowByRectF stays true until all four are set.
     */
    private PointF lt, rt, rb, lb;
    private AspectRatioFitMode aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;
    private FlipType flipType = FlipType.FLIP_TYPE_NONE;
    private boolean backgroundVisiable = true;
    private int backgroundFilterType;
    private float backgroundFilterParam;
    private boolean blendEnabled;
    private boolean forceSWDecoder;
    private boolean enableRepeat;
    private boolean clearImageDefaultAnimation;
    private boolean motionImage;
    private byte[] bytes;
    private ArrayList<EffectInfo> effectInfos = new ArrayList<>();
    private List<VisualFilterConfig> filterList = new ArrayList<>();
    private VisualFilterConfig.ChromaKey chromaKey;
    private VisualFilterConfig.BlurConfig blurConfig;
    private MaskObject maskObject;
    private List<AnimationGroup> animGroupList = new ArrayList<>();
    /**
     * Keyed by frame type; setAnimation replaces any earlier entry for the same key.
     */
    private final Map<Integer, SimpleAnimation> animations = new HashMap<>();

    // what the build bound to this media
    private transient ExtMediaObject internalObj;
    private transient VisualM bindedImageObject;
    private transient float outputAspectRatio;
    /**
     * Holds the main visual plus any extra ones, so it can list more than bindedImageObject alone.
     */
    private final transient List<VisualM> bindedImageObjects = new ArrayList<>();
    private final transient List<AudioObject> bindedAudioObjects = new ArrayList<>();

    /**
     * For subclasses that fill in the media's values themselves (applyMediaObjectParams).
     */
    protected MediaObject() {
    }

    /**
     * @throws InvalidArgumentException when the path is empty, missing, or not an image or a video
     */
    public MediaObject(String mediaPath) throws InvalidArgumentException {
        // Uses the editor's app-wide context, so that context must be available before this
        // constructor runs.
        this(EnhanceVideoEditor.getAppContext(), mediaPath);
    }

    public MediaObject(Context context, String mediaPath) throws InvalidArgumentException {
        if (TextUtils.isEmpty(mediaPath)) {
            throw new InvalidArgumentException("Media path is empty.");
        }
        Uri uri = EditorUtils.parseUri(mediaPath);
        // Only a path that parseUri leaves null and that lacks the asset: prefix is checked on
        // disk; uris and assets pass here unchecked.
        if (uri == null && !mediaPath.startsWith("asset:") && !new File(mediaPath).isFile()) {
            throw new InvalidArgumentException("Media file not found: " + mediaPath);
        }
        this.mediaPath = mediaPath;
        // a content path gets its display name, so that its type can be told
        String mime = EditorUtils.getMimeType(EditorUtils.appendDisplayName(context, mediaPath));
        // Video is tried before image. A mime type starting with neither is rejected, so an
        // audio-only file fails here.
        if (mime.startsWith("video")) {
            // Gets the parsed uri, which is null for plain paths and assets; readVideo then falls
            // back to the raw path.
            readVideo(context, uri);
        } else if (mime.startsWith("image")) {
            readImage(context);
        } else {
            throw new InvalidArgumentException("Not an image or video: " + mediaPath);
        }
    }

    /**
     * Copies are shallow below the top level. Lists are new but share their elements, the clip and
     * show rects are fresh, and the corner points, bytes, chroma key, blur config and mask are
     * shared with the source. Bound visuals, audio and internalObj are not copied, so the copy
     * starts unbound.
     */
    public MediaObject(MediaObject from) {
        mediaPath = from.mediaPath;
        mediaType = from.mediaType;
        width = from.width;
        height = from.height;
        originalAngle = from.originalAngle;
        showAngle = from.showAngle;
        hasAudio = from.hasAudio;
        intrinsicDuration = from.intrinsicDuration;
        trimStart = from.trimStart;
        trimEnd = from.trimEnd;
        timelineFrom = from.timelineFrom;
        timelineTo = from.timelineTo;
        speed = from.speed;
        speedCurvePoints.addAll(from.speedCurvePoints);
        speedHoldPitch = from.speedHoldPitch;
        mixFactor = from.mixFactor;
        mixFactorPoints.addAll(from.mixFactorPoints);
        audioMute = from.audioMute;
        independentMixFactor = from.independentMixFactor;
        audioFadeIn = from.audioFadeIn;
        audioFadeOut = from.audioFadeOut;
        alpha = from.alpha;
        // A fresh rect, so editing the copy's clip leaves the source's untouched.
        clipRectF = new RectF(from.clipRectF);
        showRectF = from.showRectF != null ? new RectF(from.showRectF) : null;
        lt = from.lt;
        rt = from.rt;
        rb = from.rb;
        lb = from.lb;
        aspectRatioFitMode = from.aspectRatioFitMode;
        flipType = from.flipType;
        backgroundVisiable = from.backgroundVisiable;
        backgroundFilterType = from.backgroundFilterType;
        backgroundFilterParam = from.backgroundFilterParam;
        blendEnabled = from.blendEnabled;
        forceSWDecoder = from.forceSWDecoder;
        enableRepeat = from.enableRepeat;
        clearImageDefaultAnimation = from.clearImageDefaultAnimation;
        motionImage = from.motionImage;
        // The same array, so writing into one object's bytes shows in the other.
        bytes = from.bytes;
        effectInfos = new ArrayList<>(from.effectInfos);
        filterList = new ArrayList<>(from.filterList);
        chromaKey = from.chromaKey;
        blurConfig = from.blurConfig;
        maskObject = from.maskObject;
        animGroupList = new ArrayList<>(from.animGroupList);
        animations.putAll(from.animations);
    }

    /**
     * Must read in exactly the order writeToParcel writes. Enums come back by ordinal, so
     * reordering MediaType, AspectRatioFitMode or FlipType changes what already-written parcels
     * decode to.
     */
    protected MediaObject(Parcel in) {
        mediaPath = in.readString();
        mediaType = MediaType.values()[in.readInt()];
        width = in.readInt();
        height = in.readInt();
        originalAngle = in.readInt();
        showAngle = in.readInt();
        hasAudio = in.readByte() != 0;
        intrinsicDuration = in.readFloat();
        trimStart = in.readFloat();
        trimEnd = in.readFloat();
        timelineFrom = in.readFloat();
        timelineTo = in.readFloat();
        speed = in.readFloat();
        // Reads the count writeToParcel wrote first, then one pair of floats per point, in the
        // order they were written.
        for (int i = in.readInt(); i > 0; i--) {
            speedCurvePoints.add(new SpeedCurvePoint(in.readFloat(), in.readFloat()));
        }
        speedHoldPitch = in.readByte() != 0;
        mixFactor = in.readInt();
        in.readTypedList(mixFactorPoints, PointF.CREATOR);
        audioMute = in.readByte() != 0;
        independentMixFactor = in.readByte() != 0;
        audioFadeIn = in.readFloat();
        audioFadeOut = in.readFloat();
        alpha = in.readFloat();
        // readParcelable gives back null for any field written as null, such as an unset
        // showRectF, corners or mask.
        clipRectF = in.readParcelable(RectF.class.getClassLoader());
        showRectF = in.readParcelable(RectF.class.getClassLoader());
        lt = in.readParcelable(PointF.class.getClassLoader());
        rt = in.readParcelable(PointF.class.getClassLoader());
        rb = in.readParcelable(PointF.class.getClassLoader());
        lb = in.readParcelable(PointF.class.getClassLoader());
        aspectRatioFitMode = AspectRatioFitMode.values()[in.readInt()];
        flipType = FlipType.values()[in.readInt()];
        backgroundVisiable = in.readByte() != 0;
        backgroundFilterType = in.readInt();
        backgroundFilterParam = in.readFloat();
        blendEnabled = in.readByte() != 0;
        forceSWDecoder = in.readByte() != 0;
        enableRepeat = in.readByte() != 0;
        clearImageDefaultAnimation = in.readByte() != 0;
        motionImage = in.readByte() != 0;
        // createByteArray returns null when a null array was written.
        bytes = in.createByteArray();
        maskObject = in.readParcelable(MaskObject.class.getClassLoader());
    }

    public static final Creator<MediaObject> CREATOR = new Creator<MediaObject>() {
        @Override
        public MediaObject createFromParcel(Parcel in) {
            return new MediaObject(in);
        }

        @Override
        public MediaObject[] newArray(int size) {
            return new MediaObject[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaPath);
        dest.writeInt(mediaType.ordinal());
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(originalAngle);
        dest.writeInt(showAngle);
        dest.writeByte((byte) (hasAudio ? 1 : 0));
        dest.writeFloat(intrinsicDuration);
        dest.writeFloat(trimStart);
        dest.writeFloat(trimEnd);
        dest.writeFloat(timelineFrom);
        dest.writeFloat(timelineTo);
        dest.writeFloat(speed);
        dest.writeInt(speedCurvePoints.size());
        for (SpeedCurvePoint point : speedCurvePoints) {
            dest.writeFloat(point.timeFactor);
            dest.writeFloat(point.speed);
        }
        dest.writeByte((byte) (speedHoldPitch ? 1 : 0));
        dest.writeInt(mixFactor);
        dest.writeTypedList(mixFactorPoints);
        dest.writeByte((byte) (audioMute ? 1 : 0));
        dest.writeByte((byte) (independentMixFactor ? 1 : 0));
        dest.writeFloat(audioFadeIn);
        dest.writeFloat(audioFadeOut);
        dest.writeFloat(alpha);
        dest.writeParcelable(clipRectF, flags);
        dest.writeParcelable(showRectF, flags);
        dest.writeParcelable(lt, flags);
        dest.writeParcelable(rt, flags);
        dest.writeParcelable(rb, flags);
        dest.writeParcelable(lb, flags);
        dest.writeInt(aspectRatioFitMode.ordinal());
        dest.writeInt(flipType.ordinal());
        dest.writeByte((byte) (backgroundVisiable ? 1 : 0));
        dest.writeInt(backgroundFilterType);
        dest.writeFloat(backgroundFilterParam);
        dest.writeByte((byte) (blendEnabled ? 1 : 0));
        dest.writeByte((byte) (forceSWDecoder ? 1 : 0));
        dest.writeByte((byte) (enableRepeat ? 1 : 0));
        dest.writeByte((byte) (clearImageDefaultAnimation ? 1 : 0));
        dest.writeByte((byte) (motionImage ? 1 : 0));
        dest.writeByteArray(bytes);
        dest.writeParcelable(maskObject, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private void readVideo(Context context, Uri uri) throws InvalidArgumentException {
        // The type is set before reading; on any failure the constructor throws, so a half-read
        // object is never returned.
        mediaType = MediaType.MEDIA_VIDEO_TYPE;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A parsed uri is opened through the context; otherwise the raw path string is handed
            // to the retriever.
            if (uri != null) {
                retriever.setDataSource(context, uri);
            } else {
                retriever.setDataSource(mediaPath);
            }
            // parseInt turns missing or non-numeric metadata into 0, so an unknown size or
            // rotation becomes 0 rather than an error.
            width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            originalAngle = parseInt(retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // The duration key is in milliseconds; for example "12500" becomes 12.5 seconds.
            intrinsicDuration = parseInt(retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f;
            // True only for the exact value "yes"; null or any other value gives false.
            hasAudio = "yes".equals(retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
        } catch (RuntimeException e) {
            // setDataSource reports bad sources with runtime exceptions, which this wraps as an
            // InvalidArgumentException.
            throw new InvalidArgumentException("Unreadable video: " + mediaPath, e);
        } finally {
            // Failures on release are swallowed, so they neither replace the result nor hide an
            // exception already being thrown.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void readImage(Context context) throws InvalidArgumentException {
        mediaType = MediaType.MEDIA_IMAGE_TYPE;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes the bounds only, so no pixels are allocated just to learn the size.
        options.inJustDecodeBounds = true;
        try (InputStream in = EnhanceVideoEditor.openStream(context, mediaPath)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            throw new InvalidArgumentException("Unreadable image: " + mediaPath, e);
        }
        // When decoding fails, BitmapFactory leaves outWidth and outHeight at -1, which is caught
        // here. No rotation is read for images, so originalAngle stays 0.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new InvalidArgumentException("Unreadable image: " + mediaPath);
        }
        width = options.outWidth;
        height = options.outHeight;
        // an image shows as long as it is placed; 3 s until then
        intrinsicDuration = 3;
    }

    /**
     * Trims before parsing: " 90 " gives 90, while null or "abc" gives 0.
     */
    private static int parseInt(String value) {
        try {
            return value != null ? Integer.parseInt(value.trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Sets what a subclass reads from its own source; the size is the stored (unrotated) one.
     */
    protected void applyMediaObjectParams(MediaType type, float intrinsicDuration, float duration,
                                          int width, int height) {
        // Leaves the path, angles and timeline untouched. The trim becomes 0 to duration, so a
        // later getDuration returns duration divided by speed.
        this.mediaType = type;
        this.intrinsicDuration = intrinsicDuration;
        this.trimStart = 0;
        this.trimEnd = duration;
        this.width = width;
        this.height = height;
    }

    public MediaObject copy() {
        return new MediaObject(this);
    }

    public ExtMediaObject getInternalObj() {
        // Created on first call and kept; copies and unparcelled objects start with none.
        if (internalObj == null) {
            internalObj = new ExtMediaObject(this);
        }
        return internalObj;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    public boolean isMotionImage() {
        return motionImage;
    }

    // ---- size and rotation

    /**
     * The rotation stored in the file (0, 90, 180 or 270).
     */
    public int getAngleInternal() {
        return originalAngle;
    }

    /**
     * The rotation the user gave on top of the file's.
     */
    public int getShowAngle() {
        return showAngle;
    }

    /**
     * The rotation as shown: the file's plus the user's.
     */
    public int getAngle() {
        // For example, a file angle of 270 with a user angle of 180 gives 450 % 360 = 90.
        return (originalAngle + showAngle) % 360;
    }

    /**
     * True for a landscape frame that the file's rotation turns upright.
     */
    public boolean checkIsLandRotate() {
        // For example, 1920x1080 stored at 90 or 270 is true; the same frame at 0 or 180, or any
        // portrait frame, is false.
        return width > height && originalAngle % 180 != 0;
    }

    public int getWidthInternal() {
        return width;
    }

    public int getHeightInternal() {
        return height;
    }

    /**
     * Width as shown, after rotation.
     */
    public int getWidth() {
        // For example, a 1920x1080 frame shown at 90 reports width 1080 and height 1920.
        return getAngle() % 180 == 0 ? width : height;
    }

    public int getHeight() {
        return getAngle() % 180 == 0 ? height : width;
    }

    /**
     * Aspect ratio of the whole frame as shown.
     */
    public float getSrcAsp() {
        // A zero height returns 0 instead of dividing by it.
        return getHeight() > 0 ? getWidth() / (float) getHeight() : 0;
    }

    /**
     * Aspect ratio of the show rectangle, or of the frame without one.
     */
    public float getShowAsp() {
        if (showRectF != null && !showRectF.isEmpty()) {
            // A non-empty RectF has positive width and height, so this division cannot be by zero.
            return showRectF.width() / showRectF.height();
        }
        return getSrcAsp();
    }

    /**
     * Aspect ratio of what is shown: the clip rectangle (or the whole frame) turned by the
     * rotation plus extraAngle.
     */
    public float getDisAspectRatio(int extraAngle) {
        // Starts from stored, unrotated sizes and swaps them when the total angle is odd. For
        // example, with no clip a 1920x1080 frame at 90 with extraAngle 0 gives 1080 / 1920 =
        // 0.5625; with extraAngle 90 the total is 180, so it gives 1.777.
        float w, h;
        if (clipRectF != null && !clipRectF.isEmpty()) {
            w = clipRectF.width();
            h = clipRectF.height();
        } else {
            w = width;
            h = height;
        }
        if ((getAngle() + extraAngle) % 180 != 0) {
            float t = w;
            w = h;
            h = t;
        }
        return h > 0 ? w / h : 0;
    }

    public RectF getClipRectF() {
        return clipRectF;
    }

    public Rect getClipRect() {
        // Rounds the float clip to whole pixels; a null clip yields an empty Rect.
        Rect rect = new Rect();
        if (clipRectF != null) {
            clipRectF.round(rect);
        }
        return rect;
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    public boolean isShowByRectF() {
        return lt == null || rt == null || rb == null || lb == null;
    }

    /**
     * Copies the four shown corners (0..1 of the frame) into the given points.
     */
    public void getShowPointFs(PointF lt, PointF rt, PointF rb, PointF lb) {
        // When no corners are set, the given points are left as they were.
        if (this.lt != null) {
            lt.set(this.lt);
            rt.set(this.rt);
            rb.set(this.rb);
            lb.set(this.lb);
        }
    }

    public AspectRatioFitMode getAspectRatioFitMode() {
        return aspectRatioFitMode;
    }

    public FlipType getFlipType() {
        return flipType;
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isBackgroundVisiable() {
        return backgroundVisiable;
    }

    public int getBackgroundFilterType() {
        return backgroundFilterType;
    }

    public float getBackgroundFilterParam() {
        return backgroundFilterParam;
    }

    public boolean isBlendEnabled() {
        return blendEnabled;
    }

    public void setBlendEnabled(boolean blendEnabled) {
        this.blendEnabled = blendEnabled;
    }

    // ---- time

    public float getIntrinsicDuration() {
        return intrinsicDuration;
    }

    public float getTrimStart() {
        return trimStart;
    }

    /**
     * 0 until trimmed: the clip then runs to the end.
     */
    public float getTrimEnd() {
        return trimEnd;
    }

    /**
     * The trimmed length at the media's speed.
     */
    public float getDuration() {
        // For example, intrinsic 10, trimStart 2, trimEnd 0 and speed 2 give (10 - 2) / 2 = 4
        // seconds.
        float end = trimEnd > trimStart ? trimEnd : intrinsicDuration;
        return (end - trimStart) / (speed > 0 ? speed : 1);
    }

    public float getTimelineFrom() {
        return timelineFrom;
    }

    /**
     * 0 until placed.
     */
    public float getTimelineTo() {
        return timelineTo;
    }

    public MediaObject setTimelineRange(float startTime, float endTime) {
        timelineFrom = startTime;
        timelineTo = endTime;
        return this;
    }

    /**
     * Length on the timeline: the placed range, or the duration while unplaced.
     */
    public float getLineDuration() {
        // For example, placed 5..9 gives 4 regardless of speed; while unplaced at 0..0 it equals
        // getDuration.
        return timelineTo > timelineFrom ? timelineTo - timelineFrom : getDuration();
    }

    public float getSpeed() {
        return speed;
    }

    public List<SpeedCurvePoint> getSpeedCurvePoints() {
        return speedCurvePoints;
    }

    public boolean getSpeedHoldPitch() {
        return speedHoldPitch;
    }

    public boolean isEnableRepeat() {
        return enableRepeat;
    }

    public boolean isForceSWDecoder() {
        return forceSWDecoder;
    }

    // ---- audio

    /**
     * Volume, 0..100 (100 is as recorded).
     */
    public int getMixFactor() {
        return mixFactor;
    }

    public void setMixFactor(int mixFactor) {
        this.mixFactor = mixFactor;
    }

    /**
     * Volume keyframes: x is the time in seconds, y the factor.
     */
    public List<PointF> getMixFactorPoints() {
        return mixFactorPoints;
    }

    public boolean isAudioMute() {
        return audioMute;
    }

    public boolean isIndependentMixFactor() {
        return independentMixFactor;
    }

    public void setIndependentMixFactor(boolean independentMixFactor) {
        this.independentMixFactor = independentMixFactor;
    }

    public float getAudioFadeIn() {
        return audioFadeIn;
    }

    public float getAudioFadeOut() {
        return audioFadeOut;
    }

    // ---- filters, effects and animation

    public ArrayList<EffectInfo> getEffectInfos() {
        return effectInfos;
    }

    public List<VisualFilterConfig> getFilterList() {
        return filterList;
    }

    void setFilterList(List<VisualFilterConfig> filterList) {
        // Keeps its own copy of the list; a null list becomes empty.
        this.filterList = filterList != null ? new ArrayList<>(filterList) : new ArrayList<>();
    }

    public VisualFilterConfig.ChromaKey getChromaKey() {
        return chromaKey;
    }

    public VisualFilterConfig.BlurConfig getBlurConfig() {
        return blurConfig;
    }

    public MaskObject getMaskObject() {
        return maskObject;
    }

    public List<AnimationGroup> getAnimGroupList() {
        return animGroupList;
    }

    public boolean isClearImageDefaultAnimation() {
        return clearImageDefaultAnimation;
    }

    @Override
    public boolean existsAnimation() {
        return !animations.isEmpty();
    }

    @Override
    public SimpleAnimation getAnimation(int frameType) {
        return animations.get(frameType);
    }

    /**
     * The animation of a frame type (1 in, 2 out), as captions set theirs.
     */
    @Override
    public MediaObject setAnimation(int frameType, int animId, float duration) {
        // The two trailing SimpleAnimation arguments are always 0 and false here.
        animations.put(frameType, new SimpleAnimation(animId, duration, 0, false));
        return this;
    }

    @Override
    public MediaObject setAnimation(int frameType, IAnimation animation, float duration) {
        // Only the IAnimation's id is kept, not the object itself.
        return setAnimation(frameType, animation.getId(), duration);
    }

    /**
     * A media object keeps no key-frame list: as with CaptionExtObject, the list is ignored.
     */
    @Override
    public MediaObject setAnimationList(List<AnimationObject> animationList) {
        return this;
    }

    // ---- what the build bound

    /**
     * The main visual made for this media, and the output aspect ratio it was laid out for.
     */
    public void bindImageObjectInternal(ImageObject imageObject, float outputAspectRatio) {
        bindedImageObject = imageObject;
        this.outputAspectRatio = outputAspectRatio;
        // A null visual clears the main one but leaves the list. The contains check stops the same
        // visual from being listed twice when it is bound again.
        if (imageObject != null && !bindedImageObjects.contains(imageObject)) {
            bindedImageObjects.add(imageObject);
        }
    }

    /**
     * A further visual made for this media (a split part or a copy); the first one bound also
     * becomes the main one.
     */
    public void addBindedImageObjectInternal(ImageObject imageObject, float outputAspectRatio) {
        if (bindedImageObject == null) {
            bindImageObjectInternal(imageObject, outputAspectRatio);
        } else if (imageObject != null) {
            // Extra visuals are appended without a duplicate check.
            bindedImageObjects.add(imageObject);
        }
    }

    public void addBindedAudioObjectInternal(AudioObject audioObject) {
        bindedAudioObjects.add(audioObject);
    }

    public void cleanBindedImageObjectInternal() {
        // Clears the bound visuals and audio but keeps internalObj and outputAspectRatio.
        bindedImageObject = null;
        bindedImageObjects.clear();
        bindedAudioObjects.clear();
    }

    public VisualM getBindedImageObject() {
        return bindedImageObject;
    }

    public float getOutputAspectRatio() {
        return outputAspectRatio;
    }

    @Override
    public String toString() {
        // Reports the stored size and file angle, not the shown values.
        return "MediaObject{path='" + mediaPath + "', type=" + mediaType + ", " + width + "x"
                + height + ", angle=" + originalAngle + ", trim=" + trimStart + ".." + trimEnd
                + ", line=" + timelineFrom + ".." + timelineTo + '}';
    }
}
