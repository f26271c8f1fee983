/*
 * Binds a MediaObject's internal object to an ImageObject and an MGroup for rendering. bindImage
 * creates and configures the ImageObject. bindLayout sets its clip and timeline ranges and then
 * calls bindGroup. bindGroup computes the layout rect and, when the media has animation groups,
 * turns the first group's AnimationObjects into keyframes. Each keyframe is built either from a
 * rectangle scaled to the destination size or from four corner points, and the first object in the
 * list picks which for all of them.
 */
package com.alvaza.utils.internal;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.Quad2;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.result.MediaResult;
import com.alvaza.utils.internal.result.RectResult;

import java.util.ArrayList;
import java.util.List;

public class MediaGroupBinder {

    public static ImageObject bindImage(boolean z, MediaObject mediaObject, Rect src, Rect dst, int vBackgroundColor, boolean isSharpen) {
        // When z is true, the media and scene rects already on the internal object are kept;
        // otherwise src and dst replace them.
        if (!z) {
            mediaObject.getInternalObj().setMediaRect(src);
            mediaObject.getInternalObj().setSceneRect(dst);
        }
        mediaObject.getInternalObj().setBackgroundColor(vBackgroundColor);
        ImageObject imageObject = mediaObject.getInternalObj().createImageObject();
        imageObject.setAnimation(VisualM.AnimationType.STATIC);
        if (imageObject instanceof VideoObject) {
            VideoObject video = (VideoObject) imageObject;
            video.setFlag16(mediaObject.isForceSWDecoder());
            video.setSpeedAndPitch(mediaObject.getSpeed(), mediaObject.getSpeedHoldPitch());
            video.setSpeedCurve(mediaObject.getSpeedCurvePoints());
            // A clip range is set only when trimStart is strictly below trimEnd, for example 2 and
            // 5; equal values such as 0 and 0 leave the clip as created.
            if (mediaObject.getTrimStart() < mediaObject.getTrimEnd()) {
                imageObject.setClipRange(MiscUtils.s2ms(mediaObject.getTrimStart()), MiscUtils.s2ms(mediaObject.getTrimEnd()));
            }
        } else {
            // Non-video images get the speed value through setScale2 instead of the video speed
            // settings.
            imageObject.setScale2(mediaObject.getSpeed());
        }
        if (isSharpen) {
            ClipLayoutHelper.applyAlphaToImage(mediaObject, imageObject);
        }
        // The ratio stays 1 when src is null or empty, which also avoids dividing by a zero
        // height; a 1920x1080 src gives about 1.78.
        float aspectRatio = 1.0f;
        if (src != null && !src.isEmpty())
            aspectRatio = (float) src.width() / src.height();
        mediaObject.bindImageObjectInternal(imageObject, aspectRatio);
        imageObject.setZoomEffect(true);
        imageObject.setMode(0);

        return imageObject;
    }

    public static MediaResult bindGroup(boolean isMain, MediaObject mediaObject, ImageObject imageObject, Rect src, Rect dst, MGroup mGroup) {
        List<AnimationGroup> groupList = mediaObject.getAnimGroupList();
        boolean hasAnimate = groupList != null && groupList.size() > 0;

        RectResult rect = MediaRectResolver.computeLayout(isMain, mediaObject, imageObject, false, src, dst);
        mediaObject.getInternalObj().setAnimated(hasAnimate);

        // Keyframes and native state are cleared on every call, so media that has lost its
        // animation groups does not keep earlier keyframes.
        mGroup.setKeyFrames(null);
        mGroup.resetNativeState();
        mGroup.setEnabled(true);
        MediaResult result = new MediaResult(hasAnimate);
        if (hasAnimate) {
            // Only the first animation group is used, even when the list holds more than one.
            AnimationGroup animationGroup = groupList.get(0);
            List<AnimationObject> list = animationGroup.getAnimationObjectList();
            float duration;
            // The keyframe time limit is the timeline span when from is non-negative and to lies
            // past it, so 2 to 7 gives 5. Otherwise it is the group's line duration, or the media
            // duration when that is 0.
            if (mediaObject.getTimelineFrom() >= 0 && mediaObject.getTimelineTo() > mediaObject.getTimelineFrom()) {
                duration = mediaObject.getTimelineTo() - mediaObject.getTimelineFrom();
            } else {
                duration = animationGroup.getLineDuration();

                if (duration == 0) {
                    duration = mediaObject.getDuration();
                }
            }

            mGroup.setKeyFrames(buildKeyFrames(list, duration, dst));
        }
        // The show rect is set only for non-main media; bindLayout always takes this branch
        // because it passes false.
        if (!isMain) {
            mediaObject.getInternalObj().setShowRect(rect.getRectF());
        }
        result.setResult(rect);
        return result;
    }

    /**
     * Keyframes of one animation group, for a span of duration seconds on a dst-sized frame.
     */
    static List<VisualM.KeyFrame> buildKeyFrames(List<AnimationObject> list, float duration, Rect dst) {
        final int size = list.size();
        List<VisualM.KeyFrame> keyFrames = new ArrayList<>();
        // The first object decides the mode for the whole list, so later objects are read the same
        // way whatever their own setting.
        if (list.get(0).isShowByRectF()) {
            BaseVirtual.Size size1 = new BaseVirtual.Size(dst.width(), dst.height());
            for (int index = 0; index < size; index++) {
                AnimationObject animationObject = list.get(index);
                // Objects are read in list order, and the first one with atTime outside 0 to
                // duration ends the loop. Keyframes built before it are kept and all later ones
                // are dropped: with duration 5 and times 0, 3, 6, 4, only two keyframes result.
                if (animationObject.getAtTime() < 0 || animationObject.getAtTime() > duration) {
                    Log.e("BuildImp", "fixMediaAnim: please check  AnimationObject.setAtTime(float)！");
                    break;
                }
                VisualM.KeyFrame keyFrame = keyFrameFromRect(animationObject, size1);
                keyFrames.add(keyFrame);
            }
        } else {
            for (int index = 0; index < size; index++) {
                AnimationObject animationObject = list.get(index);
                if (animationObject.getAtTime() < 0 || animationObject.getAtTime() > duration) {
                    Log.e("BuildImp", "fixMediaAnim: please check  AnimationObject.setAtTime(float)！");
                    break;
                }
                VisualM.KeyFrame keyFrame = keyFrameFromQuad(animationObject);
                keyFrames.add(keyFrame);
            }
        }
        return keyFrames;
    }

    public static MediaResult bindLayout(MediaObject mediaObject, MGroup mGroup, ImageObject imageObject, Rect src, Rect dst) {
        if (imageObject instanceof VideoObject || mediaObject.isMotionImage()) {
            if (mediaObject.getTrimStart() < mediaObject.getTrimEnd()) {
                imageObject.setClipRange(MiscUtils.s2ms(mediaObject.getTrimStart()), MiscUtils.s2ms(mediaObject.getTrimEnd()));
            }
        }
        // The timeline range starts at 0 and spans the line duration when a valid from/to span is
        // set, or the full media duration otherwise.
        if (mediaObject.getTimelineFrom() >= 0 && mediaObject.getTimelineFrom() < mediaObject.getTimelineTo()) {
            imageObject.setTimelineRange(0, MiscUtils.s2ms(mediaObject.getLineDuration()));
        } else {
            imageObject.setTimelineRange(0, MiscUtils.s2ms(mediaObject.getDuration()));
        }
        return bindGroup(false, mediaObject, imageObject, src, dst, mGroup);
    }

    /**
     * Returns a new PointF, so the keyframe does not share the AnimationObject's point instances.
     */
    private static PointF toPointF(PointF param) {
        return new PointF(param.x, param.y);
    }

    private static VisualM.KeyFrame keyFrameFromRect(AnimationObject animationObject, BaseVirtual.Size size) {
        VisualM.KeyFrame keyFrame = new VisualM.KeyFrame(MiscUtils.s2ms(animationObject.getAtTime()), AnimationEffectUtils.scaleRectF(animationObject.getRectPosition(), size), animationObject.getRotate());
        // The alpha, converted by ClipLayoutHelper.alphaToTransparency, is stored as the
        // keyframe's index.
        keyFrame.setIndex(ClipLayoutHelper.alphaToTransparency(animationObject.getAlpha()));
        return keyFrame;
    }

    private static VisualM.KeyFrame keyFrameFromQuad(AnimationObject animationObject) {
        VisualM.KeyFrame keyFrame = new VisualM.KeyFrame(MiscUtils.s2ms(animationObject.getAtTime()), new Quad2(toPointF(animationObject.getLt()), toPointF(animationObject.getRt()), toPointF(animationObject.getLb()), toPointF(animationObject.getRb())));
        keyFrame.setIndex(ClipLayoutHelper.alphaToTransparency(animationObject.getAlpha()));
        return keyFrame;
    }
}
