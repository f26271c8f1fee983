/*
 * Builds lists of VisualM.EffectParams for a visual element and installs each list with
 * setEffects. The public entry points each start a fresh list, optionally seed it with visual
 * filters from ClipLayoutHelper, then append in/out animation entries (applyAnimations) and/or
 * mask entries (addMaskKeyFrames); applyMaskAnimations puts mask entries before animation entries.
 * Because the list is new on every call, setEffects replaces whatever effects the editor held
 * before. Animation and keyframe times in seconds are converted with MiscUtils.s2ms into the unit
 * of totalTime, and scaleRectF turns a normalized rectangle into pixels.
 */
package com.alvaza.utils.internal;

import android.graphics.RectF;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.models.internal.animation.AnimationSource;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class AnimationEffectUtils {


    /**
     * add or reset animation
     * <p>
     * 添加或者重置动画
     *
     * @param mediaObject {@link AnimationSource}
     * @param editor      {@link VisualM}
     * @param totalTime   content duration
     *                    <p>内容持续时间</p>
     */
    public static void applyObjectAnimations(AnimationSource<?> mediaObject, VisualM editor, int totalTime) {
        // Filters go in first, so the animation entries appended below always follow them in
        // effect order.
        List<VisualM.EffectParams> effectParamsList = new ArrayList<>();
        // Filters are built only for a non-group editor paired with a MediaObject source; any
        // other pairing yields a list holding animation entries alone.
        if (!(editor instanceof MGroup) && mediaObject instanceof MediaObject) {
            MediaObject mediaObject1 = (MediaObject) mediaObject;
            ClipLayoutHelper.buildVisualFilters(mediaObject1, 1.f, (ImageObject) editor, effectParamsList);
        }
        applyAnimations(effectParamsList, mediaObject, totalTime, false);
        // With a null editor the list is still built but never installed, so the call has no
        // visible effect.
        if (editor != null) {
            editor.setEffects(effectParamsList);
        }
    }


    public static void applyMediaAnimations(MediaObject mediaObject, VisualM editor, int duration) {
        List<VisualM.EffectParams> effectParamsList = new ArrayList<>();
        if (editor instanceof ImageObject) {
            ClipLayoutHelper.buildVisualFilters(mediaObject, 1.f, (ImageObject) editor, effectParamsList);
        }
        // The int duration is divided by 1000f because addMaskKeyFrames expects seconds, e.g. 5000
        // becomes 5.0f; no in/out animation entries are added here, unlike applyObjectAnimations.
        AnimationEffectUtils.addMaskKeyFrames(effectParamsList, mediaObject.getMaskObject(), mediaObject, duration / 1000f, editor);
        if (editor != null) {
            editor.setEffects(effectParamsList);
        }
    }


    /**
     * add or change {@link VisualM#setEffects(List)}
     * <p>
     * 添加或者替换动图关键帧
     *
     * @param effectParamsList effectParamsList
     * @param animationSource  animationSource
     * @param totalTime        content duration
     *                         <p>总时长</p>
     * @param isTransition     changeTransition
     *                         <p>转场</p>
     */
    public static void applyAnimations(List<VisualM.EffectParams> effectParamsList, AnimationSource<?> animationSource, int totalTime, boolean isTransition) {
        /*开始*/
        SimpleAnimation animation = animationSource.getAnimation(1);
        // Animation slot 1 is the start animation; it is accepted with a zero duration, or with a
        // negative one when isKok is set.
        if (animation != null && (animation.getDuration() >= 0 || animation.isKok())) {
            VisualM.EffectParams effectParams = new VisualM.EffectParams();
            effectParams.setSize(0, MiscUtils.s2ms(animation.getDuration()));
            if (!animation.isKok() && animation.getDuration() != 0) {
                effectParams.setSize(0, MiscUtils.s2ms(animation.getDuration()));
            } else {
                // A kok animation, or one with zero duration, spans the whole content, 0 to
                // totalTime, instead of its own length.
                effectParams.setSize(0, totalTime);
            }
            effectParams.effectType = animation.getAnimId();
            if (animation.isScreen()) {
                effectParams.addFlag(2);
            }
            // The index carries the cycle duration converted by s2ms, so the effect can repeat
            // within its range.
            effectParams.setIndex(MiscUtils.s2ms(animation.getCycleDuration()));
            // Transition effects get flag 4; ordinary element animations get the flag pair (1, 15)
            // instead, never both.
            if (isTransition) {
                effectParams.addFlag(4);
            } else {
                effectParams.addFlagPair(1, 15);
            }
            effectParamsList.add(effectParams);
        }
        /*结束*/
        animation = animationSource.getAnimation(2);
        // Animation slot 2 is the end animation and, unlike the start one, needs a strictly
        // positive duration.
        if (animation != null && animation.getDuration() > 0f) {
            VisualM.EffectParams effectParams = new VisualM.EffectParams();
            effectParams.setIndex(MiscUtils.s2ms(animation.getCycleDuration()));
            // The end animation is anchored to the end of the content: with totalTime 5000 and
            // s2ms giving 1500, the range is 3500 to 5000.
            effectParams.setSize(totalTime - (MiscUtils.s2ms(animation.getDuration())), totalTime);
            effectParams.effectType = animation.getAnimId();
            if (animation.isScreen()) {
                effectParams.addFlag(2);
            }
            if (isTransition) {
                effectParams.addFlag(4);
            } else {
                effectParams.addFlagPair(1, 15);
            }
            effectParamsList.add(effectParams);
        }
    }


    /**
     * apply animation to VisualM
     * <p>
     * 添加或者动图关键帧
     *
     * @param mediaObject mediaObject
     * @param maskObject  maskObject
     * @param time        mask duration (seconds)
     * @param editor      editor
     * @param duration    content duration
     *                    <p>总时长</p>
     */
    public static void applyMaskAnimations(MediaObject mediaObject, MaskObject maskObject, float time, VisualM editor, int duration) {
        List<VisualM.EffectParams> effectParamsList = new ArrayList<>();
        // Mask entries are added before animation entries; editor is used without a null check, so
        // it must be non-null here.
        AnimationEffectUtils.addMaskKeyFrames(effectParamsList, maskObject, mediaObject, time, editor);
        AnimationEffectUtils.applyAnimations(effectParamsList, mediaObject, duration, false);
        editor.setEffects(effectParamsList);
    }


    /**
     * Picks one of three mask modes: a mask image file on disk, a shape mask identified by a
     * positive mask id with optional keyframes, or clearing a mask image set earlier; a null mask
     * changes nothing. The first two enable blending on the media object.
     */
    private static void addMaskKeyFrames(List<VisualM.EffectParams> effectParamsList, MaskObject maskObject, MediaObject mediaObject, float time, VisualM editor) {
        if (maskObject != null) {
            // An existing mask file is applied to the bound image object as a media region over
            // range 0 to 255, and grayMedia records that this mode is active.
            if (MiscUtils.existsFile(null, maskObject.getMediaPath())) {
                mediaObject.setBlendEnabled(true);
                VisualM visualM = mediaObject.getBindedImageObject();
                if (null != visualM) {
                    maskObject.setGrayMedia(true);
                    visualM.setBatchMode(true);
                    visualM.setMediaRegion(maskObject.getMediaPath(), 0, 255, null);
                    visualM.setFlip(true);
                }
            } else if (maskObject.getMaskId() > 0) {
                // editor may be null in this branch.
                if (editor != null) {
                    editor.setBatchMode(true);
                }
                mediaObject.setBlendEnabled(true);
                // A shape mask replaces any earlier image mask, so the bound object's media region
                // is cleared and grayMedia reset.
                VisualM visualM = mediaObject.getBindedImageObject();
                if (null != visualM) {
                    maskObject.setGrayMedia(false);
                    visualM.setMediaRegion(null, 0, 0, null);
                }
                List<MaskObject.KeyFrame> keyFrameList = maskObject.getFrameList();
                if (null != keyFrameList && keyFrameList.size() > 0) {
                    // Each keyframe opens a segment interpolated toward the next frame; frames
                    // starting at or after the mask duration are skipped. With frames at 0 s and 2
                    // s and time 5 s, segments are 0–2000 and 2000–5000.
                    int duration = MiscUtils.s2ms(time);
                    for (int i = 0; i < keyFrameList.size(); i++) {
                        MaskObject.KeyFrame kf1 = keyFrameList.get(i);
                        int start = MiscUtils.s2ms(kf1.getAtTime());
                        if (start < duration) {
                            MaskObject.KeyFrame kf2 = null;
                            if (i < keyFrameList.size() - 1) {
                                kf2 = keyFrameList.get(i + 1);
                            } else {
                                // The final segment needs an end state, so a synthetic frame at
                                // the mask duration is built from the mask's current angle,
                                // center, size and other properties.
                                kf2 = new MaskObject.KeyFrame(time);
                                kf2.setAngle(maskObject.getAngle()).setCenter(maskObject.getCenter()).setCornerRadius(maskObject.getCornerRadius())
                                        .setDisf(maskObject.getDisf()).setFeather(maskObject.getFeather()).setInvert(maskObject.isInvert()).setSize(maskObject.getSize());
                            }
                            VisualM.EffectParams effectParams = kf1.build(kf2);
                            // The last segment always ends at the mask duration; earlier segments
                            // end at the next frame's own time.
                            int end = i == keyFrameList.size() - 1 ? duration : MiscUtils.s2ms(kf2.getAtTime());
                            effectParams.setSize(start, end);
                            effectParams.effectType = maskObject.getMaskId();
                            effectParamsList.add(effectParams);
                            // A next frame lying exactly at the mask duration closes the timeline,
                            // so any later frames are not added.
                            if (kf2.getAtTime() == time) {
                                break;
                            }
                        }
                    }
                } else {
                    // Without keyframes the mask is a single static entry built from its current
                    // properties.
                    effectParamsList.add(maskObject.build());
                }
            } else if (maskObject.isGrayMedia()) {
                // This branch runs only when a file mask was set before and its file is now
                // missing: the bound object's region is reset with range 1 to 255 and the flag
                // cleared.
                VisualM visualM = mediaObject.getBindedImageObject();
                if (null != visualM) {
                    maskObject.setGrayMedia(false);
                    visualM.setMediaRegion(null, 1, 255, null);
                }
            }
        }
    }

    /**
     * Returns a scaled copy, leaving the input untouched; e.g. (0.1, 0.2, 0.5, 0.6) at 1000×500
     * gives (100, 100, 500, 300). renderSize must be non-null when rectF is non-null, and a null
     * rectF returns null.
     */
    public static RectF scaleRectF(RectF rectF, BaseVirtual.Size renderSize) {
        if (rectF != null) {
            RectF rectF1 = new RectF(rectF);
            rectF1.left *= renderSize.width;
            rectF1.right *= renderSize.width;
            rectF1.top *= renderSize.height;
            rectF1.bottom *= renderSize.height;
            return rectF1;
        }
        return null;
    }

}
