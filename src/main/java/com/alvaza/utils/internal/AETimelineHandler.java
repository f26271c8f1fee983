/*
 * Builds the playable timelines for fragment-template effects and answers the player's requests
 * for layer images. loadAEFragment stores the scenes and the current MV, then loads the MV's
 * description file asynchronously. applyTimelines runs prepareTimeline for each timeline, which
 * does several steps: it starts the player, pairs media with editable layers, builds an MGroup per
 * media that needs rendering, sets trim progress, registers a ResourceLoader and fills the
 * thumbnail tracks. mediaObjects, refIds, scenes, currentMV, imageSizeLimit and
 * timelineRangesPending are shared instance state, read later by the loader callbacks and lookups,
 * so each prepareTimeline call overwrites what earlier timelines used.
 */
package com.alvaza.utils.internal;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.BaseVirtual;
import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.graphics.BitmapExFactory;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MediaItem;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.models.internal.FragmentTimeLine;
import com.alvaza.models.internal.LayerInfoImpl;
import com.alvaza.models.theme.ThemeInfo2;
import com.alvaza.recorder.modal.CameraMedia;
import com.alvaza.utils.AEFragmentUtils;
import com.alvaza.utils.MiscUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import lottie.player.resource.ResourceLoader;
import lottie.player.resource.ResourceRequest;
import lottie.player.resource.result.impl.FileResourceResult;
import lottie.player.resource.result.impl.GroupResourceResult;
import sdk.anim.core.resource.ResourceResult;

public class AETimelineHandler {
    private String tag = "ApplyLottieHandler";
    private List<MediaObject> mediaObjects;
    /**
     * While true, every fetchResource call returns null, and all-scene preparation copies layer
     * ranges onto the first scene's media and turns auto trim off; resetTimelines sets it back to
     * false.
     */
    private boolean timelineRangesPending = false;
    private ThemeInfo2 currentMV;
    /**
     * When true, buildMGroup places each group from 0 to the media trim end, capped at the source
     * duration, instead of positioning it by the layer's start and end times.
     */
    private boolean useTrimEnd = false;

    /**
     * Size limit handed to the bitmap loaders in the resource fetcher; applyTimelines replaces it
     * on each call.
     */
    private int imageSizeLimit = CoreHelper.getAEImageSizeLimit();
    private List<Scene> scenes;
    /**
     * Distinct non-empty ref ids of the editable layers in layer order, rebuilt by
     * prepareTimeline; the index of an id here selects the media at the same index in
     * mediaObjects.
     */
    private List<String> refIds = new ArrayList<>();

    private int getImageSizeLimit() {
        return imageSizeLimit;
    }

    /**
     * Falls back to 30 when no MV has been loaded yet.
     */
    public int getFrameRate() {
        if (currentMV != null)
            return currentMV.getFrameRate();
        return 30;
    }

    public boolean getUseTrimEnd() {
        return useTrimEnd;
    }

    /**
     * A single filter whose id is 0 counts as no filter, as do a null or empty list; the cast
     * expects every list element to be a VisualFilterConfig.
     */
    private boolean hasNoEffectiveFilter(MediaObject mediaObject) {
        return mediaObject.getFilterList() == null || mediaObject.getFilterList().size() <= 0 ||
                mediaObject.getFilterList().size() == 1 && ((VisualFilterConfig) mediaObject.getFilterList().get(0)).getId() == 0;
    }

    public void setUseTrimEnd(boolean useTrimEnd) {
        this.useTrimEnd = useTrimEnd;
    }

    public void releaseTimelines(List<FragmentTimeLine> timelines) {
        for (FragmentTimeLine timeline : timelines) {
            if (timeline != null)
                timeline.stopPlayback();
        }
    }

    public interface FragmentLoadCallback {
        void onFragmentLoaded(AEFragmentInfoImpl aeFragmentInfo);
    }

    /**
     * Returns false once an asynchronous load has started; the callback then gets the fragment, or
     * null on failure. Returns true when nothing was started: no MV, empty description path, null
     * callback, missing file, or InvalidArgumentException. scenes and currentMV are stored in
     * every case.
     */
    public boolean loadAEFragment(Context context, int mvIndex, List<Scene> scenes, final FragmentLoadCallback callback) {
        ThemeInfo2 mv = CoreHelper.getCurrentMV(mvIndex);
        currentMV = mv;
        this.scenes = scenes;
        String filePath = mv != null ? mv.getDescription() : null;
        if (!TextUtils.isEmpty(filePath) && callback != null && FileUtils.isExist(filePath)) {
            try {
                AEFragmentUtils.load(filePath, new AEFragmentUtils.AEFragmentListener() {
                    @Override
                    public void onLoadComplete(AEFragmentInfo aeFragmentInfo) {
                        callback.onFragmentLoaded((AEFragmentInfoImpl) aeFragmentInfo);
                    }

                    @Override
                    public void onLoadFailed(int code, String reason) {
                        callback.onFragmentLoaded(null);
                    }
                });
                return false;
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * find by refId
     */
    private MediaObject findMediaByRefId(String refId, List<LayerInfoImpl> layerInfos) {
        MediaObject mediaObject = null;
        int size = mediaObjects.size();
        int posIndex = -1;
        int min = Math.min(refIds.size(), size);
        for (int i = 0; i < min; i++) {
            if (refId.equals(refIds.get(i))) {
                posIndex = i;
                break;
            }
        }
        if (posIndex != -1 && size > posIndex)
            mediaObject = mediaObjects.get(posIndex);
        return mediaObject;
    }

    /**
     * Recycles each non-null timeline and clears the pending flag, so resource fetching is no
     * longer blocked.
     */
    public void resetTimelines(List<FragmentTimeLine> timeLines) {
        for (FragmentTimeLine timeLine : timeLines) {
            if (timeLine != null)
                timeLine.recycle();
        }
        timelineRangesPending = false;
    }

    /**
     * @param flag            自定义图片限制时也作为图片尺寸限制
     * @param customImageSize 是否自定义图片限制
     */
    public void applyTimelines(Context context, List<FragmentTimeLine> timeLines, int flag, boolean customImageSize, BaseVirtual.Size customImageSizeAe) {

        // When customImageSize is true, flag doubles as the size limit, e.g. flag 720 gives a
        // limit of 720; otherwise the CoreHelper limit applies.
        imageSizeLimit = customImageSize ? flag : CoreHelper.getAEImageSizeLimit();
        for (FragmentTimeLine timeLine : timeLines) {
            prepareTimeline(context, timeLine, customImageSize, customImageSizeAe);
            // flags is written after prepareTimeline, so preparation still sees the previous
            // value.
            timeLine.fragmentInfo.flags = flag;
        }
    }

    /**
     * 生成MGroup.
     *
     * @param timeLine
     */
    private void buildMGroup(FragmentTimeLine timeLine, LayerInfoImpl layerInfo, MediaObject mediaObject, BaseVirtual.Size size) {
        // Camera media attach themselves directly. Any other media gets one MGroup tagged with the
        // layer refId, holding one ImageObject per sorted curve, plus an AudioObject for hidden
        // video when allowed. Clearing the bound objects first keeps objects from an earlier build
        // from staying attached.
        mediaObject.cleanBindedImageObjectInternal(); // first :: 清除已经存在的ObjectId.
        if (mediaObject instanceof CameraMedia) {
            timeLine.fragmentInfo.setRenderType(0);
            ((CameraMedia) mediaObject).attach(timeLine, layerInfo);
        } else {
            // A layer that starts after the timeline's trim end gets no group, and the media's
            // internal MGroup is left unchanged.
            if (layerInfo.getStartTime() > timeLine.getTrimEndTime())
                return;

            // 存在时间.
            timeLine.fragmentInfo.setRenderType(0);
            MGroup groupM = new MGroup();
            List<AEFragmentInfo.TimeLine> curves = layerInfo.getSortedTimeLines();

            float timelineStart = layerInfo.getStartTime();
            groupM.setTag(layerInfo.getRefId());
            // Several curves give a muted, collapsed group; a single curve gives an expanded,
            // locked group.
            if (curves.size() > 1) {
                groupM.setMuted(true);
                groupM.setCollapsed(true);
            } else {
                groupM.setCollapsed(false);
                groupM.setLocked2(true);
            }

            if (useTrimEnd) {
                float trimEnd = Math.min(mediaObject.getTrimEnd(), timeLine.getSourceDuration());
                groupM.setTimelineRange(MiscUtils.s2ms(0),
                        MiscUtils.s2ms(trimEnd));
            } else {
                // Example: timeline start 10, trim start 2, trim end 6, layer 3 to 8. trimStart is
                // 1, so the group starts at s2ms(11). trimEnd is min(8, 6) − 2 = 4, so the group
                // ends at s2ms(14).
                float trimStart = layerInfo.getStartTime() - timeLine.getTrimStartTime();
                int groupStart = MiscUtils.s2ms(timeLine.getStartTime() + trimStart);

                float trimEnd = Math.min(layerInfo.getEndTime(), timeLine.getTrimEndTime()) - timeLine.getTrimStartTime();
                int groupEnd = MiscUtils.s2ms(timeLine.getStartTime() + trimEnd);
                groupM.setTimelineRange(groupStart, groupEnd);
            }
            // A zero or negative span, such as a layer ending before the trim start, returns
            // before any child is built or setMGroup is called.
            int groupDur = groupM.getTimelineEnd() - groupM.getTimelineStart();
            boolean ready = groupDur > 0;
            if (!ready)
                return;
            for (AEFragmentInfo.TimeLine curve : curves) {
                ImageObject imageObject = mediaObject.getInternalObj().createImageObject();

                boolean video = imageObject instanceof VideoObject;
                if (video) {
                    ((VideoObject) imageObject).setFlag16(CoreHelper.isForceSWDecoder());
                    imageObject.setZoomEffect(true);
                }

                // With a valid trim, the clip starts at the trim start and lasts groupDur, but
                // never past the trim end. Example: if s2ms gives 2000 and 5000 for the trims and
                // groupDur is 4000, the clip is 2000 to 5000. Otherwise the clip runs from 0,
                // capped by the intrinsic duration.
                if (mediaObject.getTrimStart() < mediaObject.getTrimEnd()) {
                    int clipStart = MiscUtils.s2ms(mediaObject.getTrimStart());
                    imageObject.setClipRange(clipStart, Math.min(clipStart + groupDur,
                            MiscUtils.s2ms(mediaObject.getTrimEnd())));
                } else
                    imageObject.setClipRange(0, Math.min(groupDur, MiscUtils.s2ms(mediaObject.getIntrinsicDuration())));
                // Adds the internal angle to the complement of the show angle. Example: internal 0
                // and show 90 give 270; show 0 gives 360, which clipRatio reduces with modulo 360.
                imageObject.setRotation(mediaObject.getAngleInternal() + (360 - mediaObject.getShowAngle()));

                FlipTypeUtils.applyFlipType(imageObject, mediaObject); // apply flip
                imageObject.setMode(0);

                // Without a custom clip, a crop matching the layer's aspect ratio is fitted to the
                // media size; with one, the existing clip is adjusted to that ratio.
                if (mediaObject.getClipRect() == null || mediaObject.getClipRect().isEmpty()) {
                    clipRatio(mediaObject, imageObject, layerInfo.getAspectRatio());
                } else {// 已经自定义裁剪.
                    applyAspectClip(mediaObject, layerInfo.getAspectRatio(), imageObject);
                }

                // Curve times are made relative to the layer start, and the end is capped at
                // groupDur. Example: layer start 3 and curve 4 to 7 give s2ms(1) to min(groupDur,
                // s2ms(4)).
                imageObject.setTimelineRange(MiscUtils.s2ms(curve.getStartTime() - timelineStart),
                        Math.min(groupDur, MiscUtils.s2ms(curve.getEndTime() - timelineStart)));
                List<ImageObject> list = Collections.singletonList(imageObject);
                ClipLayoutHelper.applyFiltersToImages(mediaObject, layerInfo.getAspectRatio(), list); //画面滤镜

                // Zoom effect is set again after the filters are applied to the image.
                imageObject.setZoomEffect(true);

                // The video image itself is hidden. Its sound becomes a separate AudioObject only
                // when the timeline is inactive and the media is not muted. The audio range adds
                // the group start to the image's offsets so it sits on the absolute timeline.
                if (video) {
                    ((VideoObject) imageObject).setHidden(true);
                    if (!timeLine.isActive() && !mediaObject.isAudioMute()) {
                        MediaItem video1 = (MediaItem) EnhanceVideoEditor.createMediaItem(null, imageObject.getPath(), true);
                        if (video1 instanceof AudioObject) {
                            AudioObject audio = (AudioObject) video1;
                            audio.setKeepPitch(true);
                            audio.setClipRange(imageObject.getClipStart(), imageObject.getClipEnd());
                            audio.setTimelineRange(groupM.getTimelineStart() + imageObject.getTimelineStart(),
                                    groupM.getTimelineStart() + imageObject.getTimelineEnd());
                            audio.setLeftMode(2);
                            audio.setFactor(mediaObject.getMixFactor());
                            audio.setCurveData(AudioSettings.buildMixFactorCurve(mediaObject.getMixFactorPoints()));
                            mediaObject.addBindedAudioObjectInternal(audio);
                            timeLine.addAudio(audio);
                        }
                    }
                }
                // An image with a reversed timeline or clip range is logged and left out of the
                // group.
                if (imageObject.getTimelineStart() > imageObject.getTimelineEnd() ||
                        imageObject.getClipStart() > imageObject.getClipEnd()) {
                    Log.e(tag, "buildAsMGroup: imageObject: " + imageObject);
                } else
                    groupM.addChild(imageObject);
                // Multi-frame media get only the first curve's image, however many curves there
                // are.
                if (mediaObject.getInternalObj().isMultiFrame())
                    break;
            }
            // An empty or zero-length group is logged and not added to the timeline, but it is
            // still stored on the internal object below.
            if (groupM.getTimelineStart() >= groupM.getTimelineEnd() ||
                    groupM.getChildCount() <= 0) {
                Log.e(tag, "buildAsMGroup: groupM: " + groupM);
            } else
                timeLine.addGroup(groupM);

            mediaObject.getInternalObj().setMGroup(groupM);
            mediaObject.getInternalObj().refreshDrawListener();
        }
    }

    /**
     * For 90 or 270 degree rotation, width and height are swapped so the crop fits the displayed
     * orientation; the same rect is passed as both crop arguments.
     */
    private void clipRatio(MediaObject mediaObject, ImageObject imageObject,
                           float ratio) {
        Rect src = new Rect();
        int realAngle = imageObject.getRotation() % 360;
        if (realAngle == 90 || realAngle == 270) { // rotate
            MiscUtils.fixClipRect(ratio, mediaObject.getHeight(),
                    mediaObject.getWidth(), src);
        } else {
            MiscUtils.fixClipRect(ratio, mediaObject.getWidth(),
                    mediaObject.getHeight(), src);
        }
        imageObject.setCropRect(src, src);
    }

    /**
     * Keeps the user's clip when its ratio is within 0.01 of the layer ratio, or of its inverse
     * for landscape-rotated media; e.g. aspect 1.5 and a 300×200 clip keep it. Otherwise the clip
     * is recomputed and centred, then mapped through the show angle.
     */
    private void applyAspectClip(MediaObject mediaObject, float aspectRatio, ImageObject imageObject) {
        RectF clipRectF = mediaObject.getClipRectF();

        final float w = clipRectF.width();
        final float h = clipRectF.height();
        float ratio = w / h;
        Rect clipRect;
        if (mediaObject.checkIsLandRotate()) {
            if (Math.abs(ratio - 1f / aspectRatio) < 0.01f) {
                clipRect = mediaObject.getClipRect();
            } else {
                clipRect = computeRotatedClip(mediaObject.getShowAngle(), aspectRatio, mediaObject.getClipRect());
            }
        } else {
            if (Math.abs(ratio - aspectRatio) < 0.01f) {
                clipRect = mediaObject.getClipRect();
            } else {
                clipRect = computeRotatedClip(mediaObject.getShowAngle(), aspectRatio, mediaObject.getClipRect());
            }
        }

        rotateClipRect(clipRect, imageObject, mediaObject.getShowAngle(), mediaObject.getWidth(), mediaObject.getHeight());

    }

    /**
     * Maps a clip given in displayed orientation back to source coordinates. Example at 90 with
     * width 1000 and clip (100,200,400,600): left 200, top 600, right 600, bottom 900. Angles
     * other than 90, 180 and 270 pass the clip through unchanged.
     */
    private void rotateClipRect(Rect clipRect, ImageObject imageObject, int showAngle, int width, int height) {
        Rect value = new Rect(clipRect);
        if (showAngle == 90) {
            value.left = clipRect.top;
            value.top = width - clipRect.right;
            value.right = value.left + clipRect.height();
            value.bottom = value.top + clipRect.width();
        } else if (showAngle == 180) {
            value.left = width - clipRect.right;
            value.top = height - clipRect.bottom;
            value.right = value.left + clipRect.width();
            value.bottom = value.top + clipRect.height();
        } else if (showAngle == 270) {
            value.left = height - clipRect.bottom;
            value.top = clipRect.left;
            value.right = value.left + clipRect.height();
            value.bottom = value.top + clipRect.width();
        } else {
            value = new Rect(clipRect);
        }

        imageObject.setCropRect(value, new Rect(value));
    }

    /**
     * Fits a rect of the target ratio to the clip's size, using the inverse ratio for 90 or 270,
     * then recentres it on the clip. Example: clip centreX 500 and a fitted rect 300 wide starting
     * at 0 give left 350 and right 650.
     */
    private Rect computeRotatedClip(int showAngle, float aspectRatio, Rect clipRect) {
        Rect modified = new Rect();
        if (showAngle == 90 || showAngle == 270)
            MiscUtils.fixClipRect(1f / aspectRatio, clipRect.width(), clipRect.height(), modified);
        else
            MiscUtils.fixClipRect(aspectRatio, clipRect.width(), clipRect.height(), modified);

        Rect rect = new Rect();

        rect.left = (int) Math.floor(clipRect.centerX() - (modified.centerX() - modified.left));
        rect.top = (int) Math.floor(clipRect.centerY() - (modified.centerY() - modified.top));
        rect.right = rect.left + modified.width();
        rect.bottom = rect.top + modified.height();
        return rect;
    }

    /**
     * Plain still images with no filter, rotation or motion return false; they are served as
     * single bitmaps by the resource loader instead of through an MGroup.
     */
    private boolean needsRendering(MediaObject mediaObject) {
        return mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE ||
                !hasNoEffectiveFilter(mediaObject) ||
                mediaObject.getInternalObj().isMultiFrame() ||
                mediaObject.getShowAngle() != 0 ||
                mediaObject.getAngle() != 0 ||
                mediaObject.isMotionImage() && mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
    }

    /**
     * Needs scenes from loadAEFragment; it rebuilds mediaObjects and refIds on every call, so
     * later lookups reflect the last timeline prepared.
     */
    public void prepareTimeline(Context context, FragmentTimeLine timeLine, boolean customImageSize, BaseVirtual.Size customImageSizeAe) {
        timeLine.initPlayer(context, customImageSize);

        timeLine.fragmentInfo.classifyLayers();
        List<LayerInfoImpl> editableLayerInfos = timeLine.fragmentInfo.getEditableLayers();
        List<LayerInfoImpl> noneEditLayerInfos = timeLine.fragmentInfo.getNoneEditLayers();


        // Flattens the media of all non-null scenes in order; in all-scene mode index i pairs with
        // editable layer i.
        mediaObjects = new ArrayList<>();
        if (scenes != null) {
            for (int i = 0, size = scenes.size(); i < size; i++) {
                Scene scene = scenes.get(i);
                if (scene == null)
                    continue;
                if (scene.getAllMedia() != null) {
                    for (int j = 0, len = scene.getAllMedia().size(); j < len; j++) {
                        mediaObjects.add(scene.getAllMedia().get(j));
                    }
                }
            }
        }
        refIds.clear();

        for (int i = 0; i < editableLayerInfos.size(); i++) {
            LayerInfoImpl item = editableLayerInfos.get(i);
            if (item != null) {
                String refId = item.getRefId();
                if (!TextUtils.isEmpty(refId) && !refIds.contains(refId))
                    refIds.add(refId);
            }
        }


        // The timeline is reset before its groups and tracks are rebuilt.
        timeLine.reset(); // reset


        boolean mUseAllScene = timeLine.fragmentInfo.isUseAllScene();

        LogUtil.i(tag, "prepareAEFragTimeLineInfo: " + mUseAllScene +
                " editableLayerInfos:" + editableLayerInfos.size() + " noneEditLayerInfos:" + noneEditLayerInfos.size() +
                " mMediaObjects:" + mediaObjects.size());

        // In this mode each layer supplies its own media, or a path from which a MediaObject is
        // built.
        if (!mUseAllScene) {
            // Must run before the group-building loop: the first rendering layer with an overlap
            // marks the timeline active, and buildMGroup then skips separate audio.
            for (LayerInfoImpl item : editableLayerInfos) {
                MediaObject mediaObject = item.getMediaObject();
                LogUtil.i(tag, "prepareAEFragTimeLineInfo: item: " + item.getName() + " >" + item.getRefId() + " " +
                        mediaObject + " " + item.getPath());
                boolean ready = false;
                if (mediaObject != null && needsRendering(mediaObject)) {
                    ready = true;
                } else if (FileUtils.isExist(item.getPath())) {
                    try {
                        MediaObject mediaObject1 = new MediaObject(item.getPath());
                        ready = needsRendering(mediaObject1);
                    } catch (InvalidArgumentException e) {
                        Log.w(tag, "prepareAEFragTimeLineInfo: a: " + item.getPath());
                    }
                }
                if (ready) {
                    boolean regroup = item.hasOverlap();
                    if (regroup) {
                        timeLine.setActive(true);
                        break;
                    }
                }
            }

            for (LayerInfoImpl layerInfo : editableLayerInfos) {
                if (layerInfo != null) {
                    MediaObject mediaObject = layerInfo.getMediaObject(); // exist media(imgs)
                    if (mediaObject == null && !TextUtils.isEmpty(layerInfo.getPath())) {
                        try {
                            mediaObject = new MediaObject(layerInfo.getPath()); // maybe path
                        } catch (InvalidArgumentException e) {
                            LogUtil.w(tag, "prepareAEFragTimeLineInfo: b: " + layerInfo.getPath());
                        }
                    }
                    if (mediaObject != null && needsRendering(mediaObject)) {
                        buildMGroup(timeLine, layerInfo, mediaObject, customImageSizeAe);
                    }
                }
            }
        } else {
            // In all-scene mode, media and editable layers are paired by index.
            int size = mediaObjects.size();
            final float endProgress;

            if (timelineRangesPending) {
                // Copies each layer's range onto the first scene's media at the same index,
                // reading one editable layer per media item.
                for (int i = 0; i < scenes.get(0).getAllMedia().size(); i++) {
                    LayerInfoImpl layerInfo = editableLayerInfos.get(i);
                    scenes.get(0).getAllMedia().get(i).setTimelineRange(
                            layerInfo.getStartTime(), layerInfo.getEndTime());

                }
            }
            int size1 = editableLayerInfos.size();
            // When there are fewer media than editable layers, the first layer without media sets
            // where playback should end. For example, 3 media with layer index 3 starting at
            // progress 0.6 trim the timeline to 0 to 0.6. Auto trim applies only to a value
            // strictly between 0 and 1, with no pending ranges and only for a loopable timeline.
            if (size < size1) {
                endProgress = editableLayerInfos.get(size).getMinStartProgress();
            } else
                endProgress = 1f;

            final float endTrim = !(endProgress <= 0) && !(endProgress >= 1) && !timelineRangesPending
                    && timeLine.loopable ? endProgress : 1f; // auto trim

            // Pairing stops at the shorter list, so extra layers or media get no group.
            size = Math.min(mediaObjects.size(), editableLayerInfos.size());
            for (int i = 0; i < size; i++) {
                if (needsRendering(mediaObjects.get(i))) {
                    boolean regroup = editableLayerInfos.get(i).hasOverlap();
                    if (regroup) {
                        timeLine.setActive(true);
                        break;
                    }
                }
            }
            for (int i = 0; i < size; i++) {
                MediaObject mediaObject = mediaObjects.get(i);
                if (needsRendering(mediaObject)) {
                    buildMGroup(timeLine, editableLayerInfos.get(i), mediaObject, customImageSizeAe);
                }
            }

            // Trims playback from 0 to endTrim, which stays 1 unless auto trim applied.
            timeLine.setTrimProgress(0, endTrim);
        }

        // The loader is registered after the groups exist; it reads groups and tracks only when
        // the player calls it.
        registerResourceFetcher(timeLine);

        fillTimelineItems(mUseAllScene, timeLine, noneEditLayerInfos, editableLayerInfos);
    }

    /**
     * Primary tracks get one thumb per editable layer that has media or a path, or, in all-scene
     * mode, the media found by ref id, which may be null. They are then sorted by start.
     * Non-editable layers span the whole duration.
     */
    private void fillTimelineItems(boolean useAllScene, FragmentTimeLine timeLine, List<LayerInfoImpl> noneEditLayerInfos, List<LayerInfoImpl> editableLayerInfos) {
        LayerInfoImpl layerInfo;
        MediaObject mediaObject;
        // -- primary
        float duration = timeLine.fragmentInfo.getDuration();
        int size = editableLayerInfos.size();
        for (int i = 0; i < size; i++) {
            layerInfo = editableLayerInfos.get(i);
            float start = layerInfo.getStartTime();
            float end = layerInfo.getEndTime();
            mediaObject = layerInfo.getMediaObject(); // exist media(imgs)

            if (mediaObject != null) {
                timeLine.getPrimaryTracks().add(new LottieThumb(start, end,
                        layerInfo.getRefId(),
                        layerInfo.getMediaObject(), layerInfo));
            } else if (!TextUtils.isEmpty(layerInfo.getPath())) {
                timeLine.getPrimaryTracks().add(new LottieThumb(start, end,
                        layerInfo.getRefId(),
                        layerInfo.getPath(), layerInfo));
            } else if (useAllScene) {
                mediaObject = findMediaByRefId(layerInfo.getRefId(),
                        editableLayerInfos);
                timeLine.getPrimaryTracks().add(new LottieThumb(start, end,
                        layerInfo.getRefId(),
                        mediaObject, layerInfo));
            }
        }

        Collections.sort(timeLine.getPrimaryTracks(), new Comparator<LottieThumb>() {
            @Override
            public int compare(LottieThumb o1, LottieThumb o2) {
                return Float.compare(o1.getStart(), o2.getStart());
            }
        });
        // -- secondary
        if (noneEditLayerInfos != null) {
            size = noneEditLayerInfos.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    layerInfo = noneEditLayerInfos.get(i);
                    mediaObject = layerInfo.getMediaObject(); // exist media(imgs)
                    if (mediaObject != null) {
                        timeLine.getSecondaryTracks().add(new LottieThumb(0, duration,
                                layerInfo.getRefId(),
                                layerInfo.getMediaObject(), layerInfo));
                    } else if (!TextUtils.isEmpty(layerInfo.getPath())) {
                        // A non-editable layer with only a path goes into the primary tracks,
                        // after the sort has already run.
                        timeLine.getPrimaryTracks().add(new LottieThumb(0, duration,
                                layerInfo.getRefId(),
                                layerInfo.getPath(), layerInfo));
                    } else {
                        // With neither media nor path, the layer's image comes from a matching MV
                        // tag, and the layer is skipped when none matches.
                        String indexTag = findSourcePathByRefId(layerInfo.getRefId(), noneEditLayerInfos);
                        if (!TextUtils.isEmpty(indexTag))
                            timeLine.getSecondaryTracks().add(new LottieThumb(0, duration,
                                    layerInfo.getRefId(),
                                    indexTag, layerInfo));

                    }

                }
            }

        }
        // Tracks are applied only after both lists are filled.
        timeLine.applyTracks();
    }

    /**
     * For each layer with the ref id, cuts the name at its first dot and returns the first
     * non-empty MV tag containing that stem; e.g. "img_3.png" matches a tag containing "img_3".
     * Returns null without an MV, without tags, or with no match.
     */
    private String findSourcePathByRefId(String refId, List<LayerInfoImpl> lottieThumbs) {
        for (LayerInfoImpl layer : lottieThumbs) {
            if (layer.getRefId().equals(refId)) {
                if (null != currentMV && null != currentMV.getTags()) {
                    String name = layer.getName();
                    int dot = name.indexOf(".");
                    String layerName = dot >= 0 ? name.substring(0, dot) : name;
                    for (String tag : currentMV.getTags()) {
                        if (!TextUtils.isEmpty(tag) && tag.contains(layerName)) {
                            return tag;
                        }
                    }
                }
            }
        }
        return null;
    }

    public void setZeroStartFlags(List<FragmentTimeLine> timeLines) {
        for (FragmentTimeLine timeLine : timeLines) {

            if (timeLine != null) {
                // Only timelines that start at 0 loop.
                timeLine.setLooping(timeLine.getStartTime() == 0);
            }
        }
    }

    /**
     * Answers player requests by ref id. Media in the primary tracks yields its MGroup if one
     * carries that tag, else the media's bitmap. A path yields a group or the file's bitmap.
     * Anything else is looked up in the images folder.
     */
    private void registerResourceFetcher(final FragmentTimeLine timeLine) {

        timeLine.getPlayer().setResourceLoader(new ResourceLoader() {
            // File names whose bitmap came back empty; later requests for them return null without
            // reloading until recycle clears the list.
            private ArrayList<String> notReady = new ArrayList<>();

            private String findPath(List<LottieThumb> thumbs, String refId) {
                String result = null;
                for (int i = 0, size = thumbs.size(); i < size; i++) {
                    LottieThumb thumb = thumbs.get(i);
                    if (thumb.getLottieKey().equals(refId)) {
                        result = thumb.getLottiePath();
                        break;
                    }
                }

                return result;
            }

            private MediaObject findMedia(List<LottieThumb> thumbs, String refId) {
                MediaObject result = null;
                for (int i = 0, size = thumbs.size(); i < size; i++) {
                    LottieThumb thumb = thumbs.get(i);
                    if (thumb.getLottieKey().equals(refId)) {
                        result = thumb.getMediaObject();
                        break;
                    }
                }

                return result;
            }

            @Override
            public void recycle() {
                notReady.clear();
            }

            @Override
            public ResourceResult<?> fetchResource(ResourceRequest resourceRequest) {

                // Pending ranges or a known failure return null before any lookup.
                if (timelineRangesPending || notReady.contains(resourceRequest.getFileName())) {
                    LogUtil.w(tag, "fetchResource: " + timelineRangesPending + " " + resourceRequest.getFileName());
                    return null;
                }

                ResourceResult<?> result;

                MediaObject mediaObject = findMedia(timeLine.getPrimaryTracks(), resourceRequest.getRefId());
                if (mediaObject != null) {
                    result = null;
                    Iterator<MGroup> iterator = timeLine.getGroups().iterator();
                    while (iterator.hasNext()) {
                        MGroup mGroup = iterator.next();
                        Object tag = mGroup.getTag();
                        if (tag != null && tag.equals(resourceRequest.getRefId())) {
                            // A matching group takes precedence over loading a bitmap.
                            result = GroupResourceResult.of(mGroup, layerOf(resourceRequest));
                            break;
                        }
                    }
                    if (result == null) {
                        result = FileResourceResult.of(BitmapLoader.loadMediaBitmap(mediaObject,
                                resourceRequest, getImageSizeLimit()), layerOf(resourceRequest));
                    }
                } else {
                    String fileName = findPath(timeLine.getPrimaryTracks(), resourceRequest.getRefId());
                    if (!TextUtils.isEmpty(fileName)) {
                        result = null;
                        // This loop does not break, so the last group with the tag wins.
                        for (MGroup mGroup : timeLine.getGroups()) {
                            Object tag = mGroup.getTag();
                            if (tag != null && tag.equals(resourceRequest.getRefId())) {
                                result = GroupResourceResult.of(mGroup,
                                        timeLine.fragmentInfo.findLayer(resourceRequest.getRefId()));
                            }
                        }

                        if (result == null) {
                            result = FileResourceResult.of(BitmapLoader.loadFileBitmap(fileName, resourceRequest,
                                    getImageSizeLimit()), layerOf(resourceRequest));
                        }
                    } else {
                        result = createFileResult(resourceRequest);
                    }
                }

                // Only empty file results are remembered; group results are never added to
                // notReady.
                if (result instanceof FileResourceResult && null == result.getContent()) {
                    notReady.add(resourceRequest.getFileName());
                    result = null;
                }
                return result;
            }

            private AEFragmentInfo.LayerInfo layerOf(ResourceRequest resourceRequest) {
                return timeLine.fragmentInfo.findLayer(resourceRequest.getRefId());
            }

            // Works only with an absolute images folder; builds the file from prefix plus file
            // name. Returns null when the file is missing or an exception is printed.
            private FileResourceResult createFileResult(ResourceRequest resourceRequest) {
                FileResourceResult result = null;
                final String imagesFolder = timeLine.getFragmentInfo().getImagesFolder();

                if (!TextUtils.isEmpty(imagesFolder) && imagesFolder.startsWith("/")) {
                    try {
                        String path = resourceRequest.getPrefix() + resourceRequest.getFileName();
                        File imageFile = new File(imagesFolder, path);
                        if (FileUtils.isExist(imageFile.getAbsolutePath())) {
                            result = FileResourceResult.of(BitmapLoader.loadFileBitmap(imageFile.getAbsolutePath(),
                                    resourceRequest, getImageSizeLimit()), layerOf(resourceRequest));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return result;
            }

            // A secondary-track path is decoded directly without the size limit; otherwise the
            // images folder is tried.
            @Override
            public ResourceResult<?> fetchBitmap(ResourceRequest resourceRequest) {
                String valid = findPath(timeLine.getSecondaryTracks(), resourceRequest.getRefId());

                ResourceResult<?> result;
                if (!TextUtils.isEmpty(valid)) {
                    result = FileResourceResult.of(BitmapExFactory.decodeFile(valid), layerOf(resourceRequest));
                } else {
                    result = createFileResult(resourceRequest);
                }
                return result;
            }
        });
    }


}
