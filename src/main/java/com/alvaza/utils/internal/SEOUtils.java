/*
 * Creates and configures SEO objects that render a CaptionLiteObject. createSeo picks the image
 * source, and createSubtitleSeo or createSeoList/applySubtitleEffects then set the timeline range,
 * fade offsets, rotation, frame images, flip, filters and geometry. Caption times in seconds
 * become milliseconds through toMs, and normalized coordinates become pixels of outSize through
 * scaleRectF and scalePointF. Geometry takes one of three forms: a rectangle per keyframe, a quad
 * per animation object, or one static rectangle or quad. applyFlipAndFilters appends the caption's
 * in/out animations as transition effects after its filters.
 */
package com.alvaza.utils.internal;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.Quad2;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.FlipType;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.internal.IFrame;
import com.alvaza.models.internal.animation.AnimationSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：创建SEO的工具类
 *
 */
public class SEOUtils {
    /**
     * create {@link SEO}
     * 创建SEO对象
     *
     * @param captionLiteObject {@link CaptionLiteObject}
     * @return {@link SEO}
     */
    static SEO createSeo(CaptionLiteObject captionLiteObject) {
        SEO seo;
        // Source priority is raw bytes, then a non-empty path, then an empty SEO of the caption's
        // size.
        if (captionLiteObject.getBytes() != null) {
            seo = new SEO(captionLiteObject.getBytes(), captionLiteObject.getWidth(), captionLiteObject.getHeight());
        } else if (!TextUtils.isEmpty(captionLiteObject.getPath()))
            seo = new SEO(captionLiteObject.getPath(), captionLiteObject.getWidth(), captionLiteObject.getHeight());
        else
            seo = new SEO(captionLiteObject.getWidth(), captionLiteObject.getHeight());
        // Blend parameters are copied only when present, so a null value keeps the SEO's own
        // default.
        if (captionLiteObject.getBlendParameters() != null)
            seo.setBlendParameters(captionLiteObject.getBlendParameters());
        return seo;
    }

    /**
     * 只为create SEO for {@link CaptionLiteObject}
     * 为 {@link CaptionLiteObject} 创建 SEO
     *
     * @param captionLiteObject {@link CaptionLiteObject}
     * @param outSize           preview resolution or export resolution precision
     *                          <p>预览分辨率或导出分辨率精度</p>
     * @return SEO
     */
    public static SEO createSubtitleSeo(CaptionLiteObject captionLiteObject, BaseVirtual.Size outSize) {
        SEO seo = createSeo(captionLiteObject);
        // The same angle is passed twice, so rotation stays constant over the caption's lifetime.
        seo.setRotation(captionLiteObject.getAngle(), captionLiteObject.getAngle());
        RectF rectF = scaleRectF(captionLiteObject.getShowRectF(), outSize);
        seo.setTimelineRange(toMs(captionLiteObject.getTimelineStart()), toMs(captionLiteObject.getTimelineEnd()));
        seo.setOffset(toMs(captionLiteObject.getFadeInTime()), toMs(captionLiteObject.getFadeOutTime()));
        seo.setRectsF(rectF, rectF);
        List<VisualFilterConfig> list = captionLiteObject.getFilterList();
        // The duration comes from the SEO's millisecond range just set: start 1.0 s and end 3.5 s
        // give 1000 to 3500, so 2500.
        int duration = seo.getTimelineEnd() - seo.getTimelineStart();
        if (list != null && list.size() > 0) {
            applyFlipAndFilters(captionLiteObject.getFlipType(), list, seo, captionLiteObject, duration);
        } else {
            applyFlipAndFilters(captionLiteObject.getFlipType(), captionLiteObject.getFilterList(), seo, captionLiteObject, duration);
        }
        return seo;
    }

    /**
     * create SEO with frames
     * 创建帧动画图片
     *
     * @param captionLiteObject {@link CaptionLiteObject}
     * @param duration          content duration (ms)
     * @param seo               SEO
     */
    public static void applyFrames(CaptionLiteObject captionLiteObject, int duration, SEO seo) {
        // Frame times are compared with the millisecond duration, so IFrame times are in
        // milliseconds; an empty or null list leaves the SEO image untouched.
        List<IFrame> frameList = captionLiteObject.getFrameList();
        if (frameList != null && frameList.size() > 0) {
            // Existing images are cleared first so frames from an earlier call do not remain mixed
            // in.
            seo.clearImage();
            for (int i = 0; i < frameList.size(); i++) {
                IFrame frame = frameList.get(i);
                if (frame.getAtTime() < duration) {
                    seo.setSourcePath(frame.getAtTime(), frame.getPath());
                }
            }
            // The spacing after the last frame repeats the gap between the last two frames: frames
            // at 0, 40 and 80 give 40 and a full duration of 120. A single frame, or a
            // non-positive gap, falls back to 20.
            int timeSpacing = 20;
            if (frameList.size() >= 2) {
                int s = frameList.get(frameList.size() - 1).getAtTime()
                        - frameList.get(frameList.size() - 2).getAtTime();
                if (s > 0) {
                    timeSpacing = s;
                }
            }
            // The full duration is based on the last listed frame even when that frame was skipped
            // for starting past the duration.
            seo.setFullDuration(frameList.get(frameList.size() - 1).getAtTime() + timeSpacing);

        }
    }

    /**
     * @param lite   {@link CaptionLiteObject}
     * @param outSize preview resolution or export resolution precision
     *                <p>预览分辨率或导出分辨率精度</p>
     * @return a List holding one SEO
     */

    public static List<SEO> createSeoList(CaptionLiteObject lite, BaseVirtual.Size outSize) {
        // The list always holds exactly one SEO.
        List<SEO> seoList = new ArrayList<>();
        SEO seo;
        seo = createSeo(lite);
        applySubtitleEffects(
                seo,
                lite,
                outSize);
        seoList.add(seo);
        return seoList;
    }

    /**
     * 为SEO对象应用{@link CaptionLiteObject} 动画等特效
     *
     * @param seo    SEO{@link SEO}
     * @param lite   {@link CaptionLiteObject}
     * @param outSize 预览分辨率或者导出分辨率，和文字坐标点在同一个预览窗口
     */
    public static void applySubtitleEffects(SEO seo,
                                            CaptionLiteObject lite,
                                            BaseVirtual.Size outSize) {
        // The duration is truncated from the float difference, while the SEO range truncates start
        // and end separately, so the two can differ by one millisecond.
        final int duration = toMs(lite.getTimelineEnd() - lite.getTimelineStart());
        seo.setTimelineRange(toMs(lite.getTimelineStart()), toMs(lite.getTimelineEnd()));
        seo.setOffset(toMs(lite.getFadeInTime()), toMs(lite.getFadeOutTime()));
        seo.setBatchMode(true);
        seo.setTouched(true);
        seo.setRotation(lite.getAngle(), lite.getAngle());
        // Frames and filters run after setTimelineRange because applyFlipAndFilters reads the
        // SEO's range to get its total time.
        SEOUtils.applyFrames(lite, duration, seo);
        // getNinePatchRectF must be non-null; an empty rectangle skips the content area, otherwise
        // the first two entries of getNinePatchSize are passed as the minimum size.
        if (!lite.getNinePatchRectF().isEmpty()) {
            int[] minSize = lite.getNinePatchSize();
            seo.setContentArea(lite.getNinePatchRectF(), minSize[0], minSize[1]);
        }
        SEOUtils.applyFlipAndFilters(lite.getFlipType(), lite.getFilterList(), seo, lite, (seo.getTimelineEnd() - seo.getTimelineStart()));
        List<AnimationObject> animationObjectList = lite.getAnimationList();
        if (animationObjectList != null) {
            final int animationSize = animationObjectList.size();
            if (animationSize > 0) {
                // The first animation object decides the mode for all of them: rectangle keyframes
                // when it is shown by rect, corner quads otherwise.
                if (animationObjectList.get(0).isShowByRectF()) {
                    RectF rectF = scaleRectF(lite.getShowRectF(), outSize);
                    seo.setRectsF(rectF, rectF);
                    //多关键帧动画
                    List<VisualM.KeyFrame> keyFrames = new ArrayList<>();
                    for (int i = 0; i < animationSize; i++) {
                        AnimationObject kf = animationObjectList.get(i);
                        // A keyframe time that is negative or past the duration stops the loop,
                        // and all later objects are dropped.
                        if (kf.getAtTime() < 0 || toMs(kf.getAtTime()) > duration) {
                            Log.e("SEOUtils", "createSubtitleEffectsByAnimationObject: please check CaptionLiteObject AnimationObject.setAtTime(float)！");
                            break;
                        }
                        keyFrames.add(new VisualM.KeyFrame(toMs(kf.getAtTime()), scaleRectF(kf.getRectPosition(), outSize), kf.getRotate()));
                    }
                    // Keyframes collected before an out-of-range time are still applied; a return
                    // follows in both modes, so the static geometry below is skipped.
                    seo.setKeyFrames(keyFrames);
                    return;
                } else {
                    applyAnimationObjects(seo, animationObjectList, outSize, lite);
                }
                return;
            }
        }
        // With no animation objects, null or empty, the caption gets one fixed placement: a scaled
        // rectangle, or a quad from its four corners.
        if (lite.isShowByRectF()) {
            RectF rectF = scaleRectF(lite.getShowRectF(), outSize);
            seo.setRectsF(rectF, rectF);
        } else {
            //描述的是文字的四个点顺序
            PointF lt = scalePointF(lite.getLt(), outSize);
            PointF rt = scalePointF(lite.getRt(), outSize);
            PointF lb = scalePointF(lite.getLb(), outSize);
            PointF rb = scalePointF(lite.getRb(), outSize);

            // scalePointF returns null for a null point or a null outSize, and then only an error
            // is logged, leaving the SEO without corners.
            if (null != lt && null != rt && null != lb && null != rb) {
                Quad2 quad = new Quad2(lt, rt, lb, rb);
                seo.setCorners(quad);
            } else {
                Log.e("SEOUtils", "createSubtitleEffectsByAnimationObject:" + "  lt:" + lite.getLt()
                        + " rt:" + lite.getRt()
                        + " lb:" + lite.getLb()
                        + "  rb:" + lite.getRb());
            }
        }
    }

    private static void applyAnimationObjects(SEO seo, List<AnimationObject> animationObjectList, BaseVirtual.Size renderSize, CaptionLiteObject lite) {
        // The first object's time is not checked against the caption length; it is always applied.
        AnimationObject animationObject = animationObjectList.get(0);
        PointF lt = scalePointF(animationObject.getLt(), renderSize);
        PointF rt = scalePointF(animationObject.getRt(), renderSize);
        PointF lb = scalePointF(animationObject.getLb(), renderSize);
        PointF rb = scalePointF(animationObject.getRb(), renderSize);

        Quad2 quad = new Quad2(lt, rt, lb, rb);
        // Alpha in 0 to 1 becomes an inverse percentage: 0.25 gives 75, and 1.0 gives 0.
        int alpha = (int) (100 - animationObject.getAlpha() * 100);
        seo.setBatchMode(true);
        seo.setTouched(true);
        seo.setCorners(quad, toMs(animationObject.getAtTime()), alpha);
        final float subline = lite.getTimelineEnd() - lite.getTimelineStart();
        final int animationSize = animationObjectList.size();
        for (int i = 1; i < animationSize; i++) {
            animationObject = animationObjectList.get(i);
            lt = scalePointF(animationObject.getLt(), renderSize);
            rt = scalePointF(animationObject.getRt(), renderSize);
            lb = scalePointF(animationObject.getLb(), renderSize);
            rb = scalePointF(animationObject.getRb(), renderSize);

            quad = new Quad2(lt, rt, lb, rb);
            alpha = (int) (100 - animationObject.getAlpha() * 100);
            // The comparison is in seconds against the caption length; a late object is logged and
            // skipped, but later objects are still tried, unlike in the keyframe mode.
            if (animationObject.getAtTime() <= subline) {
                seo.setCorners(quad, toMs(animationObject.getAtTime()), alpha);
            } else {
                Log.e("SEOUtils", "createSEO: " + "time error： atTime:"
                        + animationObject.getAtTime()
                        + " subline:"
                        + subline);

            }
        }
    }


    /**
     * Multiplies normalized edges by the render size on a copy; a null rectangle gives null, and
     * renderSize must be non-null otherwise.
     */
    static RectF scaleRectF(RectF rectF, BaseVirtual.Size renderSize) {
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

    /**
     * Returns a new point in pixels, e.g. (0.5, 0.25) at 1920×1080 gives (960, 270); either
     * argument null yields null.
     */
    static PointF scalePointF(PointF pointF, BaseVirtual.Size renderSize) {
        if (pointF != null && renderSize != null) {
            return new PointF(pointF.x * renderSize.width, pointF.y * renderSize.height);
        }
        return null;
    }

    /**
     * Process flip, filters and AnimationSource animations by {@link SEO#setEffects(List)}
     * 处理翻转、滤镜及AnimationSource动画特效
     *
     * @param flipType  on of {@link FlipType}
     * @param filters   {@link VisualFilterConfig}
     * @param seo       SEO
     * @param source    {@link AnimationSource}
     * @param totalTime total duration
     *                  <p>总时长</p>
     */
    static void applyFlipAndFilters(FlipType flipType, List<VisualFilterConfig> filters, SEO seo, AnimationSource source, int totalTime) {
        // Flip is re-applied only when its code differs from the value the SEO reports through
        // getDuration2, and a null flip type leaves it unchanged.
        if (null != flipType && FlipTypeUtils.toCode(flipType) != seo.getDuration2()) {
            FlipTypeUtils.applyToSeo(seo, flipType);
        }
        List<VisualM.EffectParams> effectParamsList = new ArrayList<>();
        if (filters != null && filters.size() > 0) {
            final int size = filters.size();
            for (int i = 0; i < size; i++) {
                // Filters are built in list order, and that order is kept ahead of the animation
                // entries.
                effectParamsList.add(filters.get(i).build());
            }
        }
        if (source.existsAnimation()) {
            // Animations are added with isTransition true, so they carry flag 4 rather than the
            // (1, 15) pair; source must be non-null.
            AnimationEffectUtils.applyAnimations(effectParamsList, source, totalTime, true);
        }
        // A new list is passed each time, replacing any effects the SEO held before.
        seo.setEffects(effectParamsList);
    }

    /**
     * Truncates toward zero: 1.2345 s gives 1234 ms and -0.0005 s gives 0.
     */
    private static int toMs(float ft) {
        return (int) (ft * 1000);
    }
}
