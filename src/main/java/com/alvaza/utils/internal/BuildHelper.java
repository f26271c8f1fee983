/*
 * Lays out the scenes of a scene session as visual tracks on one timeline in milliseconds: VisualM
 * items wrapped in MGroups, plus audio objects for animated videos. The constructor takes the
 * session's scenes, video list and state store, and resets the build state of each media object.
 * buildTracks walks the scenes in order and passes a running start time into buildScene.
 * buildScene builds each media object through buildMediaObject and wraps the results, with a
 * background image, into one group per scene. buildMediaObject picks its path by permutation mode,
 * media type, animation groups and time effects, and hands item creation to MediaObjectUtils and
 * per-media grouping to applyShowRect. The end time returned for one scene becomes the start of
 * the next.
 */
package com.alvaza.utils.internal;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.EffectResource;
import com.alvaza.models.internal.FragmentTimeLine;
import com.alvaza.models.internal.StateStore;
import com.alvaza.models.internal.animation.AnimationRegion;
import com.alvaza.models.internal.animation.AnimationSource;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.result.MediaResult;
import com.alvaza.utils.internal.playback.SceneSessionBase;

import java.util.ArrayList;
import java.util.List;

public class BuildHelper {

    /**
     * 0.05 seconds, converted to milliseconds by MiscUtils.s2ms.
     */
    public static final int SCENE_MIN_DURATION_MS = MiscUtils.s2ms(0.05f);
    private Context context;
    private EnhanceVideoEditor.FrameSize frameSize;
    private float aspectRatio;
    private boolean fixedAspect;
    private int durationLimitMs;
    /**
     * Shared output list: buildMediaObject appends an audio track here for each unmuted animated
     * video it builds, so the caller sees the additions.
     */
    private List<AudioObject> audioObjects;
    /**
     * Taken from the scene session; addMediaVisual and the MediaObjectUtils video helpers append
     * to it, so built videos land in the session's own list.
     */
    private List<VideoObject> videoObjects;
    private List<Scene> scenes;
    /**
     * buildTracks asks it whether the first scene's leading AE fragment is measured by its source
     * duration or by its end time.
     */
    private AETimelineHandler timelineHandler;
    private List<EffectResource> effectResources;
    /**
     * Session state passed to audio mix settings and to the creation of background and video
     * items.
     */
    private StateStore stateStore;

    public BuildHelper(Context context, EnhanceVideoEditor.FrameSize frameSize, float aspectRatio, boolean fixedAspect, int durationLimitMs, List<AudioObject> audioObjects, AETimelineHandler timelineHandler, List<EffectResource> effectResources,
                       SceneSessionBase scenes) {
        // Scenes, the shared video list and the state store come from the session; the other
        // arguments are kept as given.
        this.context = context;
        this.frameSize = frameSize;
        this.aspectRatio = aspectRatio;
        this.fixedAspect = fixedAspect;
        this.durationLimitMs = durationLimitMs;
        this.videoObjects = scenes.getVideoObjects();
        this.stateStore = scenes.getStateStore();
        this.audioObjects = audioObjects;
        this.scenes = scenes.getScenes();
        this.timelineHandler = timelineHandler;
        this.effectResources = effectResources;
        // Resets the build state of every media object in every scene, so each build starts
        // afresh; a null scene list or null media list is skipped.
        if (this.scenes != null) {
            for (Scene scene : this.scenes) {
                List<MediaObject> mediaObjects = scene.getAllMedia();
                if (mediaObjects != null)
                    for (MediaObject mediaObject : mediaObjects) {
                        mediaObject.getInternalObj().resetBuild();
                    }
            }
        }
    }

    /**
     * Returns the largest timeline end among the items, or 0 for an empty list; buildScene uses it
     * to size a linear scene group, background image included.
     */
    private int maxTimelineEnd(List<VisualM> visualMediaItem) {
        int out = 0;
        final int len = visualMediaItem.size();
        for (int i = 0; i < len; i++) {
            out = Math.max(out, visualMediaItem.get(i).getTimelineEnd());
        }
        return out;
    }

    /**
     * 创建所有场景的VisualM
     * draft 是否为草稿
     *
     * @return 画板列表
     */
    public List<VisualM> buildTracks(boolean dryRun, boolean draft) {
        // allSceneStartMsTime is the running start on the output timeline, and lstAEEndTimeMs is
        // the group offset handed to buildScene; after each built scene, both take its returned
        // end time. A nonzero durationLimitMs stops the loop once the running start reaches it.
        // E.g. with limit 10000 and scenes ending at 6000 and 11000, both are built and the third
        // is never started. dryRun is passed down so items are measured without being stored on
        // scenes and media; draft reaches only the background creation.
        List<VisualM> visualMediaItems = new ArrayList<VisualM>();
        int allSceneStartMsTime = 0;
        int scenesSize = scenes.size();
        int lstAEEndTimeMs = 0;

        for (int i = 0; i < scenesSize; i++) {
            Scene scene = scenes.get(i);
            // The check runs before a scene is built, so the last scene built may end past the
            // limit.
            if (durationLimitMs != 0 && durationLimitMs <= allSceneStartMsTime) {
                break;
            }
            List<MediaObject> mediaObjects = scene.getAllMedia();
            // Only the first scene reads the AE fragment list; the length of its first fragment,
            // converted from seconds to ms, becomes the offset where that scene's group starts.
            if (i == 0) {
                // A first scene without media contributes only its AE fragment. E.g. an end time
                // of 2.5 s with trim-end off gives 2500 ms, which advances the running start, and
                // no group is built, so the next scene with media starts at 2500.
                if (mediaObjects == null || mediaObjects.size() == 0) {
                    List<FragmentTimeLine> tl = scene.getAllAEFragmentList();
                    if (tl != null && tl.size() > 0) {
                        FragmentTimeLine first = tl.get(0);
                        if (timelineHandler.getUseTrimEnd()) {
                            lstAEEndTimeMs = MiscUtils.s2ms(first.getSourceDuration());
                        } else {
                            lstAEEndTimeMs = MiscUtils.s2ms(first.getEndTime());
                        }
                        allSceneStartMsTime += lstAEEndTimeMs;
                    }
                    continue;
                } else { //process ae end time
                    // With media present, the fragment length sets only lstAEEndTimeMs, the group
                    // start, while allSceneStartMsTime stays 0 for the media offsets.
                    List<FragmentTimeLine> tl = scene.getAllAEFragmentList();
                    if (tl != null && tl.size() > 0) {
                        FragmentTimeLine first = tl.get(0);
                        if (first != null) {
                            if (timelineHandler.getUseTrimEnd()) {
                                lstAEEndTimeMs = MiscUtils.s2ms(first.getSourceDuration());
                            } else {
                                lstAEEndTimeMs = MiscUtils.s2ms(first.getEndTime());
                            }
                        }
                    }
                }
            } else {
                // Later scenes without media are skipped and leave both times unchanged.
                if (mediaObjects == null || mediaObjects.size() == 0) {
                    continue;
                }
            }

            // The returned scene end becomes both the media offset and the group offset for the
            // next scene.
            lstAEEndTimeMs = buildScene(scene, allSceneStartMsTime, dryRun, draft, lstAEEndTimeMs, visualMediaItems);
            allSceneStartMsTime = lstAEEndTimeMs;
        }


        // Applies one timeline-wide time effect: the first resource whose type ordinal lies
        // between SLOW and REVERSE inclusive is parsed with no media object and a ratio of 0
        // against every item built so far; the break ignores any later resource in that range.
        for (int i = 0; i < effectResources.size(); i++) {
            EffectResource eff = effectResources.get(i);
            if (eff.getEffectType().ordinal() < EffectType.SLOW.ordinal() || eff.getEffectType().ordinal() > EffectType.REVERSE.ordinal())
                continue;
            TimeEffectUtils.parseEffect(null, 0f, eff, visualMediaItems, eff.getExtraArgs());
            break;
        }

        return visualMediaItems;
    }

    private void fitSceneRect(float disAspectRatio, Rect rect) {
        //适配画面
        boolean needAdjust = !(Math.abs(disAspectRatio - aspectRatio) <= 0.001);
        if (!needAdjust) {
            return;
        }
        // rect is handed to MiscUtils.fixClipRect to be adjusted, since nothing is returned; the
        // last flag is true only when the aspect is fixed and aspectRatio is not -1.
        MiscUtils.fixClipRect(disAspectRatio, frameSize.width, frameSize.height, rect, fixedAspect &&
                aspectRatio != (-1f));

    }


    /**
     * 构建单个场景
     *
     * @return 场景结束时间(ms)
     */
    public int buildScene(Scene scene, int allSceneStartMsTime, boolean dryRun, boolean draft, int lstAEEndTimeMs, List<VisualM> visualMediaItems) {

        // Returns the scene's end time in ms. allSceneStartMsTime is the offset given to each
        // media object, and lstAEEndTimeMs is where the scene group starts. The scene rect starts
        // as the full frame and is fitted to the scene's display ratio only in combination mode.
        PermutationMode permutationMode = scene.getPermutationMode();

        Rect sceneRect = new Rect(0, 0, frameSize.width, frameSize.height);

        if (permutationMode
                == PermutationMode.COMBINATION_MODE) {//画面适配
            fitSceneRect(scene.getDisAspectRatio(), sceneRect);
        }
        scene.getExtScene().setSceneRect(sceneRect);
        // Receives the items buildMediaObject adds directly (its visualMediaItems parameter):
        // non-linear items, animated items outside a linear scene, and effect items.
        List<VisualM> combineSceneTracks = new ArrayList<VisualM>();

        List<MediaObject> scenesMedia = scene.getAllMedia();

        int mediaObjectCount = scenesMedia.size();

        // Receives the per-media wrapper groups built by the linear-mode path and by applyShowRect
        // (buildMediaObject's sceneVisualMediaItems parameter).
        List<VisualM> tempMediaItems = new ArrayList<VisualM>();

        boolean sceneLinear = permutationMode
                == PermutationMode.LINEAR_MODE;

        int sceneLastStartTimeMs = 0;
        for (int mediaIndex = 0; mediaIndex < mediaObjectCount; mediaIndex++) {
            MediaObject mediaObject = scenesMedia.get(mediaIndex);
            // Arguments are positional: tempMediaItems becomes buildMediaObject's
            // sceneVisualMediaItems, combineSceneTracks its visualMediaItems, and the caller's
            // output list its tempMediaItems parameter. sceneIndex and index3 start at 0 for each
            // media object.
            int addLen = buildMediaObject(mediaObject, allSceneStartMsTime, sceneLinear, permutationMode, 0, dryRun, sceneRect, tempMediaItems, 0, combineSceneTracks, lstAEEndTimeMs, visualMediaItems);

            // Each object's build is marked finished before the next object is processed.
            mediaObject.getInternalObj().finishBuild();

            // Combination-mode media overlap, so the scene lasts as long as its longest item; in
            // other modes media follow one another, so their lengths add. E.g. lengths 3000 and
            // 5000 give 5000 in combination mode and 8000 otherwise.
            if (permutationMode == PermutationMode.COMBINATION_MODE)
                sceneLastStartTimeMs = Math.max(sceneLastStartTimeMs, addLen);
            else sceneLastStartTimeMs += addLen;
        }

        int sceneEndTimeMs;
        // When any item was added directly, those items form the scene group, and the background
        // image is inserted at index 0, ahead of them.
        if (combineSceneTracks.size() > 0) {

            {
                ImageObject backgroundImage = scene.getExtScene().createBGColorImageObject(scene, dryRun, draft, 0, sceneLastStartTimeMs, sceneRect, permutationMode, videoObjects, stateStore);
                if (backgroundImage != null)
                    combineSceneTracks.add(0, backgroundImage);
            }

            MGroup borderGroup = new MGroup(combineSceneTracks);
            // sameSource is true only with at least two children whose first is a VideoObject and
            // whose paths all equal the first one's.
            borderGroup.setSameSource(allSamePath(combineSceneTracks));

            // The group spans the scene length from the offset, and that end is returned. E.g.
            // offset 2000 and length 5000 give 2000..7000.
            int timelineStart = lstAEEndTimeMs;
            int timelineEnd = lstAEEndTimeMs + sceneLastStartTimeMs;
            sceneEndTimeMs = timelineEnd;


            borderGroup.setTimelineRange(timelineStart, timelineEnd);
            // A dry run still adds the group to the output but does not attach it to the scene.
            if (!dryRun) {
                scene.getExtScene().setMGroup(sceneLinear, borderGroup);
            }
            visualMediaItems.add(borderGroup);

        } else {

            // Otherwise the per-media wrapper groups form the scene group, again with the
            // background image first.
            if (tempMediaItems.size() > 0) {//第一个背景控制颜色

                {
                    ImageObject backgroundImage = scene.getExtScene().createBGColorImageObject(scene, dryRun, draft, 0, sceneLastStartTimeMs, sceneRect, permutationMode, videoObjects, stateStore);
                    if (backgroundImage != null) {
                        tempMediaItems.add(0, backgroundImage);
                    }
                }

                MGroup borderGroup1 = new MGroup(tempMediaItems);

                int timelineStart = lstAEEndTimeMs;
                // Here the end comes from the children's own timeline ends, not from the summed
                // lengths. E.g. children ending at 3000 and 8000 with offset 2000 give
                // 2000..10000.
                int timelineEnd = maxTimelineEnd(tempMediaItems) + lstAEEndTimeMs;
                sceneEndTimeMs = timelineEnd;

                borderGroup1.setTimelineRange(timelineStart, timelineEnd);
                if (!dryRun) {
                    // Besides the scene, the first media object also records this scene group;
                    // both are skipped on a dry run.
                    scenesMedia.get(0).getInternalObj().setSceneGroup(borderGroup1);
                    scene.getExtScene().setMGroup(sceneLinear, borderGroup1);
                }
                visualMediaItems.add(borderGroup1);
            } else {

                // With no items at all, the scene ends at its incoming offset, so the next scene
                // starts there.
                Log.e("BuildHelper", "doScene: >> " + combineSceneTracks.size());
                sceneEndTimeMs = lstAEEndTimeMs;
            }

        }
        return sceneEndTimeMs;
    }


    private boolean allSamePath(List<VisualM> combineSceneTracks) {
        int len = combineSceneTracks.size();


        // Zero or one item gives false, as does a first item that is not a VideoObject.
        if (len <= 1) return false;

        VisualM lhs = combineSceneTracks.get(0);

        if (!(lhs instanceof VideoObject)) {
            return false;
        }
        String str = lhs.getPath();


        for (int i = 1; i < len; i++) {
            if (!str.equals(combineSceneTracks.get(i).getPath())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 构建单个媒体
     *
     * @return 媒体时长(ms)
     */
    private int buildMediaObject(MediaObject mediaObject, int sceneEndTimeMs, boolean sceneLinear, PermutationMode permutationMode, int sceneIndex, boolean dryRun, Rect sceneRect, List<VisualM> sceneVisualMediaItems, int index3, List<VisualM> visualMediaItems, int lstAEEndTimeMs, List<VisualM> tempMediaItems) {


        // Returns the media's length in ms. sceneEndTimeMs is the media's start offset, and index3
        // is a local cursor that starts at 0 and advances by len in linear permutation mode. Items
        // land in a new per-media group added to sceneVisualMediaItems, directly in
        // visualMediaItems, or in a private effect list that is appended to visualMediaItems at
        // the end.
        mediaObject.getInternalObj().setBuildState(0);
        //动画

        List<AnimationGroup> animationObjectList = mediaObject.getAnimGroupList();

        boolean noAnimation = animationObjectList == null || animationObjectList.size() == 0;

        // linear is true with more than one animation group or in a linear scene; it is fixed
        // here, before the effect check below can clear sceneLinear, so it keeps this earlier
        // value.
        boolean linear = !noAnimation && animationObjectList.size() > 1;
        linear = linear || sceneLinear;


        ArrayList<EffectInfo> effectInfos = mediaObject.getEffectInfos();

        boolean hasEffect = false;
        List<VisualM> effectVisualMediaItems = null;
        // Single-pass block that breaks at the first effect whose type ordinal lies between SLOW
        // and REVERSE. Such a time effect forces the non-animated, non-linear path, so the media's
        // items collect in their own effect list for TimeEffectUtils.
        do {
            if (effectInfos == null || effectInfos.size() <= 0)
                break;
            EffectInfo info = null;
            for (int i = 0, size = effectInfos.size(); i < size; i++) {
                info = effectInfos.get(i);
                EffectType effectType = info.getEffectType();
                if (effectType == null || effectType.ordinal() < EffectType.SLOW.ordinal() || effectType.ordinal() > EffectType.REVERSE.ordinal())
                    continue;
                effectVisualMediaItems = new ArrayList<VisualM>();
                hasEffect = true;
                noAnimation = true;
                sceneLinear = false;
                break;
            }
        } while (false);
        EnhanceVideoEditor.FrameSize vc = frameSize;
        // The content rect is the full output frame, unlike sceneRect, which may have been fitted.
        Rect contentRect = new Rect(0, 0, vc.width, vc.height);

        int len = 0;
        int nTimelineEnd;
        // Linear-mode scenes wrap the whole media in one MGroup from addMediaVisual. len is read
        // back as the group's timeline end, which addMediaVisual sets from the media duration, so
        // the media ends at sceneEndTimeMs + len.
        if (permutationMode == PermutationMode.LINEAR_MODE && sceneLinear) {
            MGroup mgroup = new MGroup();
            final MediaResult refMediaResult = addMediaVisual(dryRun, mediaObject, sceneRect, contentRect, mgroup, this.videoObjects);
            len = mgroup.getTimelineEnd();

            nTimelineEnd = permutationMode
                    == PermutationMode.LINEAR_MODE ? sceneEndTimeMs + len : sceneEndTimeMs;
            // The binding gets the group length and the bind result; the last flag is true unless
            // the media has a fixed angle.
            NativeBinder.applyBinding(mediaObject, len, mgroup, refMediaResult.getResult(), !mediaObject.getInternalObj().isFixedAngle());


            // Default transforms are applied only when the binding reported no key frames, so
            // key-framed media keep their own transforms.
            if (!refMediaResult.getHasKeyFrame()) {
                TransformHelper.applyDefault(mediaObject, mgroup);
            }

            // A dry run measures the media without storing the group, the key-frame flag or the
            // linear flag on the media object.
            if (!dryRun) {
                mediaObject.getInternalObj().setHasKeyFrame(refMediaResult.getHasKeyFrame());
                mgroup.setBatchMode(true);
                mediaObject.getInternalObj().setMGroup(mgroup);
                mediaObject.getInternalObj().setLinearGroup(true);
            }
            sceneVisualMediaItems.add(mgroup);
        } else if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            if (noAnimation) {
                // In a linear scene outside linear mode, the image goes into a fresh list that
                // applyShowRect wraps in a group; in linear mode the cursor and the end move by
                // len, otherwise the end stays at the start offset.
                if (sceneLinear) {
                    List<VisualM> sceneNewVisualMediaItems = new ArrayList<VisualM>();
                    AnimationRegion region = MediaObjectUtils.addImageObject(context, sceneNewVisualMediaItems, permutationMode, mediaObject, sceneEndTimeMs, durationLimitMs, sceneIndex, true, dryRun, sceneRect, contentRect, index3);
                    len = region.getIndex();

                    if (permutationMode == PermutationMode.LINEAR_MODE) {
                        index3 += len;
                        nTimelineEnd = sceneEndTimeMs + len;
                    } else {
                        nTimelineEnd = sceneEndTimeMs;
                    }

                    // Because sceneLinear is true here, the destination is sceneVisualMediaItems;
                    // nTimelineEnd is passed as the group start and index3 as its end.
                    applyShowRect(linear, sceneLinear, !sceneLinear ? tempMediaItems : sceneVisualMediaItems, sceneNewVisualMediaItems, nTimelineEnd, index3, mediaObject, permutationMode, len, region.getRect());
                } else {

                    // Without a linear scene, the image is added straight to the effect list or to
                    // the shared list, and any animation is applied to the last item in that list.
                    if (hasEffect) {

                        len = MediaObjectUtils.addImageObject(context, effectVisualMediaItems, permutationMode, mediaObject, sceneEndTimeMs, durationLimitMs, sceneIndex, false, dryRun, sceneRect, contentRect, index3).getIndex();
                        final int size = effectVisualMediaItems.size();

                        if (mediaObject.existsAnimation() && size > 0) {
                            applyAnimations(mediaObject, effectVisualMediaItems.get(size - 1));
                        }
                    } else {
                        len = MediaObjectUtils.addImageObject(context, visualMediaItems, permutationMode, mediaObject, sceneEndTimeMs, durationLimitMs, sceneIndex, false, dryRun, sceneRect, contentRect, index3).getIndex();
                        final int size = visualMediaItems.size();
                        if (mediaObject.existsAnimation() && size > 0) {
                            applyAnimations(mediaObject, visualMediaItems.get(size - 1));
                        }
                    }

                    nTimelineEnd = permutationMode
                            == PermutationMode.LINEAR_MODE ? sceneEndTimeMs + len : sceneEndTimeMs;
                }
            } else {
                // Each valid group is built on its own: groups whose first animation object shows
                // by RectF use the animated-image builder, the others the grouped-image builder.
                // Invalid groups are skipped, and len is the longest group, e.g. groups of 2000
                // and 3500 ms give 3500.
                final int groupCount = animationObjectList.size();

                List<VisualM> sceneNewAnimationVisualMediaItems = new ArrayList<VisualM>();
                int groupMaxDurationTimeMs = 0;

                int groupDuration = 0;
                for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {

                    AnimationGroup animationGroup = animationObjectList.get(groupIndex);

                    if (!animationGroup.isValid())
                        continue;// 过滤无效动画
                    // 有动画矩形
                    if (animationGroup.getAnimationObjectList().get(0).isShowByRectF()) {

                        groupDuration = MediaObjectUtils.addAnimatedImages(dryRun, sceneLinear ? sceneNewAnimationVisualMediaItems : visualMediaItems, permutationMode, mediaObject, animationGroup, sceneLinear, index3, sceneRect);
                    } else {
                        List<VisualM> visibleVisualMediaItems = sceneLinear ? sceneNewAnimationVisualMediaItems : visualMediaItems;
                        groupDuration = MediaObjectUtils.addGroupImage(dryRun, visibleVisualMediaItems, permutationMode, mediaObject, animationGroup, durationLimitMs, sceneIndex, sceneLinear, sceneEndTimeMs, index3, sceneRect);
                    }
                    groupMaxDurationTimeMs = Math.max(groupMaxDurationTimeMs, groupDuration);
                }
                len = groupMaxDurationTimeMs;

                if (permutationMode == PermutationMode.LINEAR_MODE) {
                    index3 += len;
                    nTimelineEnd = sceneEndTimeMs + len;
                } else {
                    nTimelineEnd = sceneEndTimeMs;
                }


                // No rect is passed, so setRectsF is not called; if sceneLinear is false,
                // applyShowRect returns at once and the items stay in visualMediaItems.
                applyShowRect(linear, sceneLinear, sceneVisualMediaItems, sceneNewAnimationVisualMediaItems, nTimelineEnd, index3, mediaObject, permutationMode, len, null);
            }

        } else {

            if (noAnimation) {

                if (sceneLinear) {
                    List<VisualM> sceneNewVisualMediaItems = new ArrayList<VisualM>();
                    // Like the image case, but the group start passed is sceneEndTimeMs, and
                    // index3 has not been advanced, so applyShowRect sees the cursor from before
                    // this media.
                    AnimationRegion region = MediaObjectUtils.addVideoObject(context, sceneNewVisualMediaItems, videoObjects, permutationMode, mediaObject, sceneEndTimeMs, durationLimitMs, sceneIndex, true, dryRun, index3, sceneRect, contentRect, stateStore);
                    len = region.getIndex();

                    applyShowRect(linear, sceneLinear, sceneLinear ? sceneVisualMediaItems : tempMediaItems, sceneNewVisualMediaItems, sceneEndTimeMs, index3, mediaObject, permutationMode, len, region.getRect());

                    nTimelineEnd = permutationMode
                            == PermutationMode.LINEAR_MODE ? sceneEndTimeMs + len : sceneEndTimeMs;
                } else {

                    // Non-linear videos go straight into the effect list or the shared list, with
                    // any animation applied to the last item added.
                    if (hasEffect) {

                        len = MediaObjectUtils.addVideoObject(context, effectVisualMediaItems, videoObjects, permutationMode, mediaObject, sceneEndTimeMs, durationLimitMs, sceneIndex, false, dryRun, index3, sceneRect, contentRect, stateStore).getIndex();
                        final int size = effectVisualMediaItems.size();

                        if (mediaObject.existsAnimation() && size > 0) {
                            applyAnimations(mediaObject, effectVisualMediaItems.get(size - 1));
                        }
                    } else {
                        len = MediaObjectUtils.addVideoObject(context, visualMediaItems, videoObjects, permutationMode, mediaObject, sceneEndTimeMs, durationLimitMs, sceneIndex, false, dryRun, index3, sceneRect, contentRect, stateStore).getIndex();
                        final int size = visualMediaItems.size();
                        if (mediaObject.existsAnimation() && size > 0) {
                            applyAnimations(mediaObject, visualMediaItems.get(size - 1));
                        }
                    }

                    nTimelineEnd = permutationMode
                            == PermutationMode.LINEAR_MODE ? sceneEndTimeMs + len : sceneEndTimeMs;
                }


            } else {
                final int groupCount = animationObjectList.size();

                List<VisualM> sceneNewAnimationVisualMediaItems = new ArrayList<VisualM>();

                int groupDuration = 0;
                int groupMaxDurationTimeMs = 0;
                // The mute state, read before the groups are built, decides below whether a
                // separate audio track is made.
                boolean isAudioMute = mediaObject.isAudioMute();

                for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
                    AnimationGroup animationGroup = animationObjectList.get(groupIndex);
                    if (!animationGroup.isValid())
                        continue;
                    // 有动画矩形
                    final AnimationObject animationObject = animationGroup.getAnimationObjectList().get(0);
                    if (animationObject.isShowByRectF()) {
                        List<VisualM> visibleVisualMediaItems = sceneLinear ? sceneNewAnimationVisualMediaItems : visualMediaItems;
                        groupDuration = MediaObjectUtils.addAnimatedVideos(dryRun, visibleVisualMediaItems, videoObjects, permutationMode, mediaObject, animationGroup, sceneLinear, index3,
                                sceneRect);
                    } else {

                        List<VisualM> visibleVisualMediaItems = sceneLinear ? sceneNewAnimationVisualMediaItems : visualMediaItems;
                        groupDuration = MediaObjectUtils
                                .addGroupVideo(dryRun, visibleVisualMediaItems,
                                        videoObjects, permutationMode, mediaObject,
                                        animationGroup, sceneEndTimeMs,
                                        durationLimitMs, sceneIndex,
                                        sceneLinear, index3, sceneRect);
                    }
                    groupMaxDurationTimeMs = Math.max(groupMaxDurationTimeMs,
                            groupDuration);
                }
                len = groupMaxDurationTimeMs;

                // An explicit range uses timelineFrom and timelineTo in seconds, offset by
                // lstAEEndTimeMs, e.g. 1 s to 4 s with offset 2000 gives 3000..6000. Otherwise the
                // audio starts at lstAEEndTimeMs + index3, read before the cursor moves, and lasts
                // len.
                if (!isAudioMute) {//创建音乐
                    AudioObject audioObject = null;
                    if (mediaObject.getTimelineFrom() < mediaObject.getTimelineTo()) {
                        audioObject = createAudioObject(mediaObject, lstAEEndTimeMs + MiscUtils.s2ms(mediaObject.getTimelineFrom()), lstAEEndTimeMs + MiscUtils.s2ms(mediaObject.getTimelineTo()));
                    } else {
                        int timelineStart = lstAEEndTimeMs + index3;
                        int timelineEnd = timelineStart + len;

                        audioObject = createAudioObject(mediaObject, timelineStart, timelineEnd);
                    }
                    if (audioObject != null) {
                        audioObjects.add(audioObject);
                    }
                }



                if (permutationMode == PermutationMode.LINEAR_MODE) {
                    index3 += len;
                    nTimelineEnd = sceneEndTimeMs + len;
                } else {
                    nTimelineEnd = sceneEndTimeMs;
                }

                applyShowRect(linear, sceneLinear, sceneVisualMediaItems, sceneNewAnimationVisualMediaItems, nTimelineEnd, index3, mediaObject, permutationMode, len, null);

            }

        }

        // The line range is stored in seconds, from the start offset to nTimelineEnd; outside
        // linear mode both values are equal. E.g. linear mode, start 2000 and len 3000 store 2.0
        // to 5.0 s.
        mediaObject.getInternalObj().setLineRange(MiscUtils.ms2s(sceneEndTimeMs), MiscUtils.ms2s(nTimelineEnd));


        //解析特效
        if (hasEffect) {
            List<EffectResource> effectResources2 = mediaObject.getInternalObj().getEffectList();
            if (effectResources2 != null) {
                int size = effectResources2.size();
                if (size > 0) {
                    float disAspectRatio = sceneRect.width() / (sceneRect.height() + 0.0f);
                    for (int i = 0; i < size; i++) {
                        EffectResource eff = effectResources2.get(i);
                        if (eff.getEffectType().ordinal() < EffectType.SLOW.ordinal() || eff.getEffectType().ordinal() > EffectType.REVERSE.ordinal())
                            continue;
                        TimeEffectUtils.parseEffect(mediaObject, disAspectRatio, eff, effectVisualMediaItems, eff.getExtraArgs());
                    }
                }
            }
            visualMediaItems.addAll(effectVisualMediaItems);
        }

        //end effect parse
        return len;
    }


    private AudioObject createAudioObject(MediaObject mediaObject, int timelineStart, int timelineEnd) {
        // Returns null when the media path does not yield an AudioObject. The trim start and end,
        // in seconds, become the clip range in ms; the timeline range comes from the caller.
        M audio = EnhanceVideoEditor.createMediaItem(null, mediaObject.getMediaPath(), true);
        if (audio instanceof AudioObject) {
            AudioObject audioObject1 = (AudioObject) audio;
            audioObject1.setClipRange(MiscUtils.s2ms(mediaObject.getTrimStart()), MiscUtils.s2ms(mediaObject.getTrimEnd()));
            audioObject1.setTimelineRange(timelineStart, timelineEnd);
            // Mix factor, curve, speed and size are set only for a forward range or the 0..0
            // range; an inverted range still returns the object, just without those settings.
            boolean timeRange = audioObject1.getTimelineStart() < audioObject1.getTimelineEnd() || audioObject1.getTimelineEnd() == audioObject1.getTimelineStart() && audioObject1.getTimelineStart() == 0;
            if (timeRange) {
                AudioSettings.applyMixFactor(audioObject1, mediaObject, stateStore);
                audioObject1.setFactor(mediaObject.getMixFactor());
                audioObject1.setCurveData(AudioSettings.buildMixFactorCurve(mediaObject.getMixFactorPoints()));
                audioObject1.setSpeedFactor(mediaObject.getSpeed(), mediaObject.getSpeedHoldPitch());
                audioObject1.setSpeedCurve(mediaObject.getSpeedCurvePoints());
                audioObject1.setSize(100, 100);
            }
            return audioObject1;

        }
        return null;
    }

    /**
     * 添加静态图静态视屏
     */
    private MediaResult addMediaVisual(boolean dryRun, MediaObject mediaObject, Rect sceneRect, Rect contentRect, MGroup mgroup, List<VideoObject> videoObjects) {
        // The media is bound as an image item, then the group is bound around it; bindGroup's
        // result, including its key-frame flag, is what the caller gets back.
        ImageObject imageObject = MediaGroupBinder.bindImage(dryRun, mediaObject, sceneRect, contentRect, 0, false);
        MediaResult mediaResult = MediaGroupBinder.bindGroup(dryRun, mediaObject, imageObject, sceneRect, contentRect, mgroup);


        // Fixed-angle media get uniform scale 0 on the item and no group rotation; all other media
        // put their show angle on the group.
        if (mediaObject.getInternalObj().isFixedAngle()) {
            imageObject.setUniformScale(0);
        } else {
            mgroup.setRotation(mediaObject.getShowAngle());
        }

        mgroup.addChild(imageObject);
        // The range runs from 0 to the media duration in ms; buildMediaObject reads this end back
        // as the media length.
        mgroup.setTimelineRange(0, MiscUtils.s2ms(mediaObject.getDuration()));

        // Applies only to media with audio that were bound as a VideoObject. The hidden flag
        // follows the mute state; when unmuted, the mix factor and curve are set and the video
        // joins the shared video list.
        if (mediaObject.isHasAudio() && imageObject instanceof VideoObject) {
            VideoObject videoObject = (VideoObject) imageObject;
            videoObject.setHidden(mediaObject.isAudioMute());
            if (!mediaObject.isAudioMute()) {
                videoObject.setBlendMode(2);

                AudioSettings.applyMixFactor(videoObject, mediaObject, stateStore);

                videoObject.setRateFactor(mediaObject.getMixFactor());
                videoObject.setCurveBytes(AudioSettings.buildMixFactorCurve(mediaObject.getMixFactorPoints()));
                videoObjects.add(videoObject);
            }
        }
        return mediaResult;
    }


    /**
     * 将 src 包装为 MGroup 并加入 dst
     */
    private void applyShowRect(boolean linear, boolean dryRun, List<VisualM> dst,
                               List<VisualM> src, int start, int endMS, MediaObject obj,
                               PermutationMode sceneDislay, int len, RectF selfAnimationRect) {
        // Wraps src in a new MGroup, times it and adds it to dst. The second parameter is named
        // dryRun, but every caller passes sceneLinear, so when it is false nothing is wrapped and
        // the items stay where the caller added them.
        if (!dryRun) {
            return;
        }

        // A null or empty src is logged and skipped, so no empty group is added.
        if (src == null || src.size() <= 0) {
            com.alvaza.utils.Log
                    .e("BuildHelper",
                            "onMediaGroupImp:  list：" + src);

            return;
        }
        // A positive line duration in seconds overrides the caller's len, e.g. 2.5 gives 2500 ms.
        float lineduration = obj.getLineDuration();
        if (lineduration > 0) {
            len = MiscUtils.s2ms(lineduration);
        }


        MGroup gp = new MGroup(src);
        // sameSource is set for video media that were split into more than one item.
        boolean matchNativeExport = obj.getMediaType() == MediaType.MEDIA_VIDEO_TYPE
                && src.size() > 1;
        gp.setSameSource(matchNativeExport);

        // Linear combination mode: from/to when from is less than to, else 0..len. Linear, other
        // modes: from/to when a line duration is set, else a span ending at endMS, e.g. endMS 3000
        // and len 3000 give 0..3000.
        if (linear) {
            if (sceneDislay == PermutationMode.COMBINATION_MODE) {

                if (obj.getTimelineFrom() < obj.getTimelineTo()) {
                    gp.setTimelineRange(MiscUtils.s2ms(obj.getTimelineFrom()), MiscUtils.s2ms(obj.getTimelineTo()));
                } else {
                    gp.setTimelineRange(0, len);

                }
            } else {
                // TimelineTo options
                if (lineduration > 0) {
                    gp.setTimelineRange(MiscUtils.s2ms(obj.getTimelineFrom()), MiscUtils.s2ms(obj.getTimelineTo()));
                } else {
                    gp.setTimelineRange(endMS - len, endMS);
                }
            }
        } else {
            // Non-linear combination mode: from/to shifted by start, e.g. from 1 s, to 3 s, start
            // 2000 give 3000..5000, else start..start+len. Non-linear, other modes: from/to with a
            // line duration, else a span ending at start, e.g. start 5000 and len 3000 give
            // 2000..5000.
            if (sceneDislay == PermutationMode.COMBINATION_MODE) {

                // TimelineTo options
                if (obj.getTimelineFrom() < obj.getTimelineTo()) {
                    int emStart = MiscUtils.s2ms(obj.getTimelineFrom());
                    int emEnd = MiscUtils.s2ms(obj.getTimelineTo());
                    gp.setTimelineRange(emStart + start, emEnd + start);
                } else {
                    gp.setTimelineRange(start, start + len);
                }

            } else {
                // TimelineTo options
                if (lineduration > 0) {
                    gp.setTimelineRange(MiscUtils.s2ms(obj.getTimelineFrom()), MiscUtils.s2ms(obj.getTimelineTo()));
                } else {
                    gp.setTimelineRange(start - len, start);
                }
            }
        }

        // A null or empty self-animation rect leaves the group's rects as they are.
        if (selfAnimationRect != null && !selfAnimationRect.isEmpty()) {
            gp.setRectsF(selfAnimationRect, null);
        }

        // Animations come after the range is set because applyAnimations reads the group's
        // duration; the group then becomes the media object's MGroup.
        NativeBinder.bindGroup(gp, obj);
        if (obj.existsAnimation()) {
            applyAnimations(obj, gp);
        }
        gp.setRotation(obj.getShowAngle());
        obj.getInternalObj().setMGroup(gp);
        dst.add(gp);
    }


    private void applyAnimations(MediaObject object, VisualM gp) {
        // The animation length is the item's timeline span, e.g. 2000..5000 gives 3000 ms; the
        // media object is cast to AnimationSource, so it must be of that type.
        AnimationEffectUtils.applyObjectAnimations((AnimationSource) object, gp, gp.getTimelineEnd() - gp.getTimelineStart());
    }

}
