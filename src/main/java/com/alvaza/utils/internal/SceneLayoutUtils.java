/*
 * Turns scene, media, caption, watermark and trailer models into configured editor render objects,
 * mostly by mapping relative 0..1 rects into render pixels and seconds into millisecond timeline
 * ranges. applyImageObjectLayout is the core path: it resolves display and crop rects from a start
 * and end keyframe, then sets timing, filters, rotation and alpha on one ImageObject.
 * getTotalSceneDuration and buildSceneTransitions both read CoreHelper.isOverlap(), so overlapping
 * transitions both shorten the total and shift each later visual earlier on the timeline.
 * buildSceneTransitions expects scenes and visuals to line up by index, and it delegates to
 * attachTransition for each adjacent pair. addWatermark measures the image, lays it out through
 * layoutWatermark, and clamps its time window to getTotalSceneDuration.
 */
package com.alvaza.utils.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Gravity;

import com.alvaza.BaseVirtual;
import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.ExtraDrawHost;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.MediaInfo;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.TransitionVisual;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.transition.TCustomShader;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.EffectType;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.EffectResource;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.preview.CaptionSeoManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 场景布局工具类，布局和转换相关的静态方法
 *
 * @hide
 */
public class SceneLayoutUtils {

    /**
     * 应用 ImageObject 布局
     */
    public static void applyImageObjectLayout(boolean nodeIsNull, ImageObject image, MediaObject obj,
                                              AnimationObject anim, AnimationObject anim1, Rect mRenderSize) {
        // The render size is stored as the scene rect only when the caller reports that a node
        // exists; otherwise the internal object is left untouched.
        if (!nodeIsNull)
            obj.getInternalObj().setSceneRect(mRenderSize);
        if (obj.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            // Still images that opt out of their default animation are set to STATIC first; the
            // animation type is set again further down.
            if (obj.isClearImageDefaultAnimation()) {
                image.setAnimation(VisualM.AnimationType.STATIC);
            }
        }

        // The end keyframe's rect wins over the object's own show rect; both are relative and are
        // turned into pixels below, and isLayout records that an explicit target rect exists.
        RectF imgShowRect = null;
        boolean isLayout = false;
        if (anim1 != null && anim1.getRectPosition() != null && !anim1.getRectPosition().isEmpty()) {
            imgShowRect = anim1.getRectPosition();
        } else if (obj.getShowRectF() != null && !obj.getShowRectF().isEmpty()) {
            imgShowRect = obj.getShowRectF();
        }
        if (imgShowRect != null && !imgShowRect.isEmpty()) {
            // Example: a relative rect (0.25, 0.25, 0.75, 0.75) in a render size of (0, 0, 1280,
            // 720) maps to (320, 180, 960, 540).
            imgShowRect = mapRectToBounds(imgShowRect, mRenderSize);
            isLayout = true;
        }

        if (isLayout) {
            // KEEP and IGNORE aspect both pick mode 0, and any other fit mode picks 2; nothing is
            // set when there is no target rect.
            if (obj.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
                image.setMode(0);
            } else if (obj.getAspectRatioFitMode() == AspectRatioFitMode.IGNORE_ASPECTRATIO) {
                image.setMode(0);
            } else {
                image.setMode(2);
            }
        }
        // 媒体编码区域
        Rect imgCodeRect = null;
        // The crop rect is computed here only when the end keyframe has no clip of its own; if
        // anim1 is null or carries a clip, imgCodeRect stays null.
        if (anim1 != null && (anim1.getClipRect() == null || anim1.getClipRect().isEmpty())) {
            // An explicit object clip has priority and goes through toAlignedRect so its width and
            // height are aligned; mode 1 is chosen only when no display rect was laid out.
            if (obj.getClipRectF() != null && !obj.getClipRectF().isEmpty()) {
                if (!isLayout) {
                    image.setMode(1);
                }
                imgCodeRect = toAlignedRect(obj.getClipRectF());
            } else if (isLayout) {
                int w = obj.getWidthInternal();
                int h = obj.getHeightInternal();
                // For the expanding fit, M.fitRectWithin receives the internal source size and the
                // display rect's width/height ratio and writes the crop into imgCodeRect.
                if (obj.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                    imgCodeRect = new Rect();
                    M.fitRectWithin(w, h, imgShowRect.width() / imgShowRect.height(), imgCodeRect);
                } else if (obj.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
                    // For KEEP, the display rect shrinks to a centred box with the source's
                    // aspect. Example: a display of 800x400 at (100, 50) with a 1000x1000 source
                    // gives (200, 0, 600, 400) from fitAspectRect, shifted to (300, 50, 700, 450);
                    // the whole source is then used as the crop.
                    RectF animItemRectF = new RectF();
                    fitAspectRect(imgShowRect.width(), imgShowRect.height(), w / (h + 0.0f), animItemRectF);
                    imgShowRect = new RectF(
                            (imgShowRect.left + animItemRectF.left),
                            (imgShowRect.top + animItemRectF.top),
                            (imgShowRect.left + animItemRectF.right),
                            (imgShowRect.top + animItemRectF.bottom)
                    );
                    imgCodeRect = new Rect(0, 0, w, h);
                } else {
                    // The fallback crop uses getWidth/getHeight rather than the internal size and
                    // covers the full frame.
                    w = obj.getWidth();
                    h = obj.getHeight();
                    imgCodeRect = new Rect(0, 0, w, h);
                }
            }
        }

        // mapRectToBounds returns null for a null or empty rect, so the start display rect falls
        // back from the start keyframe to the object's show rect.
        RectF fromDisplayRect = null;
        if (anim.getRectPosition() != null) {
            fromDisplayRect = mapRectToBounds(anim.getRectPosition(), mRenderSize);
        }
        if (fromDisplayRect == null) {
            fromDisplayRect = mapRectToBounds(obj.getShowRectF(), mRenderSize);
        }

        if (fromDisplayRect != null) {
            // setRectsF takes the start and the end display rect, so the image moves between them
            // over the clip.
            image.setRectsF(fromDisplayRect, imgShowRect);
        } else {
            RectF objectImageRectF;
            if (obj.getShowRectF() != null && !obj.getShowRectF().isEmpty()) {
                objectImageRectF = mapRectToBounds(obj.getShowRectF(), mRenderSize);
            } else {
                objectImageRectF = null;
            }

            if (objectImageRectF != null && !objectImageRectF.isEmpty()) {
                image.setRectsF(objectImageRectF, imgShowRect);
            } else {
                // With no start rect, the end rect is used for both ends, so there is no motion.
                image.setRectsF(imgShowRect, imgShowRect);
            }
        }

        Rect codeRectFrom = null;
        // Start and end crops come from each keyframe's clip when it is valid, and otherwise from
        // a copy of imgCodeRect, so the two never share one Rect instance.
        if (anim.clipIsValid()) {
            Rect animRect = anim.getClipRect();
            codeRectFrom = toAlignedRect(new RectF(
                    animRect));
        } else {
            codeRectFrom = new Rect(imgCodeRect);
        }
        Rect codeRectTo = null;
        if (anim1.clipIsValid()) {
            Rect animRect = anim1.getClipRect();
            codeRectTo = toAlignedRect(new RectF(
                    animRect));
        } else {
            codeRectTo = new Rect(imgCodeRect);
        }
        image.setCropRect(codeRectFrom, codeRectTo);
        image.setRotation(obj.getAngleInternal());
        image.setAngle(obj.getShowAngle());
        // Mode is set to 0 at this point, whatever the branches above chose.
        image.setMode(0);

        if (anim1.getAnimationInterpolation() != null) {
            // The SDK interpolation is mapped by ordinal, so the SDK enum and
            // VisualM.Interpolation must list their values in the same order.
            image.setAnimation(VisualM.AnimationType.MOVE,
                    VisualM.Interpolation.valueOf(anim1.getAnimationInterpolation()
                            .ordinal()));
        } else {
            image.setAnimation(VisualM.AnimationType.MOVE);
        }
        int full = 1000;
        // The full duration is set only for a positive intrinsic duration; the compound multiply
        // truncates to int, e.g. 12.5 s gives 12500.
        if (obj.getIntrinsicDuration() > 0) {
            full *= obj.getIntrinsicDuration();
            image.setFullDuration(full);
        }
        // Keyframe times are scaled by speed to source time and offset by the trim start. Example:
        // atTime 2, speed 1.5, trimStart 1 gives a clip point at 4 s, converted by MiscUtils.s2ms.
        float fromDuration = anim.getAtTime() * obj.getSpeed();
        float toDuration = anim1 != null ? anim1.getAtTime() * obj.getSpeed() : 0f;
        image.setClipRange(MiscUtils.s2ms(fromDuration + obj.getTrimStart()),
                MiscUtils.s2ms(toDuration + obj.getTrimStart()));
        // A clip that collapses to one positive point has its start pulled back by one unit, so
        // the range is never empty.
        if (image.getClipEnd() == image.getClipStart() && image.getClipStart() > 0) {
            image.setClipRange(image.getClipStart() - 1, image.getClipEnd());
        }
        // The flip type is passed through setDuration: horizontal 1, vertical 2, none 0.
        if (obj.getFlipType() == FlipType.FLIP_TYPE_HORIZONTAL) {
            image.setDuration(1);
        } else if (obj.getFlipType() == FlipType.FLIP_TYPE_VERTICAL) {
            image.setDuration(2);
        } else {
            image.setDuration(0);
        }
        // The timeline range reuses the same speed-scaled offsets as the clip range, but is
        // anchored at the object's timeline start instead of the trim start.
        if (obj.getTimelineTo() != 0) {
            image.setTimelineRange(MiscUtils.s2ms(fromDuration + obj.getTimelineFrom()),
                    MiscUtils.s2ms(toDuration + obj.getTimelineFrom()));
        } else {
            image.setTimelineRange(MiscUtils.s2ms(fromDuration + obj.getTimelineFrom()),
                    MiscUtils.s2ms(toDuration + obj.getTimelineFrom())); // 保持一致
        }
        List<VisualFilterConfig> aniFilterList = anim1.getVisualFilterConfigList();
        // A non-empty keyframe filter list replaces the object's filters entirely; the boolean
        // passed to setEffect is true only for the first entry, and all effects are applied
        // together by commitEffects.
        if (aniFilterList != null && aniFilterList.size() > 0) {
            int aniFilterCount = aniFilterList.size();
            for (int i = 0; i < aniFilterCount; i++) {
                VisualFilterConfig item = aniFilterList.get(i);
                image.setEffect(item.getId(), item.build(), i == 0);
            }
        } else {
            List<VisualFilterConfig> filters = obj.getFilterList();
            for (int i = 0; filters != null && i < filters.size(); i++) {
                image.setEffect(filters.get(i).getId(), filters.get(i).build(), i == 0);
            }
        }
        image.commitEffects();
        // Rotation runs from the start keyframe's angle to the end keyframe's angle, around the
        // centre or around the end keyframe's anchor point.
        if (anim1.getAnchorPoint() == null) {
            image.setCenter(anim.getRotate(), anim1.getRotate()); // 实现旋转的角度
        } else {
            image.setPlacement(anim.getRotate(), // 实现绕锚点旋转
                    anim1.getRotate(), anim1.getAnchorPoint());
        }
        // The + 0.0f forces float division, so 1280x720 binds with a ratio of about 1.778 instead
        // of the integer 1.
        obj.addBindedImageObjectInternal(image, mRenderSize.width() / (mRenderSize.height() + 0.0f));
        // Alpha 0..1 is inverted onto a 0..100 scale: alpha 1 gives 0 and alpha 0.5 gives 50; the
        // end value is passed twice to setRange.
        int fromAlpha = (int) (100 - anim.getAlpha() * 100);
        int toAplha = (int) ((100 - anim1.getAlpha() * 100));
        image.setRange(fromAlpha, toAplha, toAplha); // 设置渐变效果
        // Only a changing alpha sets the size to the timeline span and forces batch mode; a
        // constant alpha leaves batch mode to the blend flag.
        if (fromAlpha != toAplha) {
            image.setSize(image.getTimelineEnd() - image.getTimelineStart(), 0);
            image.setBatchMode(true);
        } else {
            image.setBatchMode(obj.isBlendEnabled());
        }
        image.setLocked(true);
        // The mask is applied only when its media file exists.
        if (null != obj.getMaskObject()) {
            if (MiscUtils.existsFile(null, obj.getMaskObject().getMediaPath()))
                image.setMediaRegion(obj.getMaskObject().getMediaPath(), 1, 255, null);
        }
    }

    /**
     * 计算一组场景 {@link Scene} 对应的最终总时长
     *
     * @param scenes 场景列表{@link Scene}
     * @return 返回场景列表最终总时长(秒)
     */
    public static float getTotalSceneDuration(List<Scene> scenes) {
        // Under overlap, each transition eats into the total. Example: three 5 s scenes with a 1 s
        // transition after the first give 5 - 1 + 5 + 5 = 14 s.
        float total = 0;
        for (int i = 0; i < scenes.size(); i++) {
            Scene scene = scenes.get(i);
            float transDuration = 0;
            // The last scene's transition is never subtracted, and neither is a transition next to
            // a scene shorter than 0.05 s, a blink, or TRANSITION_NULL.
            if (CoreHelper.isOverlap() && i < scenes.size() - 1) {
                Transition trans = scene.getTransition();
                Scene nextScene = scenes.get(i + 1);
                if (scene.getDuration() >= 0.05f
                        && nextScene.getDuration() >= 0.05f && trans != null
                        && trans.getType() != TransitionType.TRANSITION_BLINK_WHITE
                        && trans.getType() != TransitionType.TRANSITION_BLINK_BLACK
                        && trans.getType() != TransitionType.TRANSITION_NULL) {
                    transDuration = trans.getDuration();
                }
            }
            total += scene.getDuration() - transDuration;
        }
        return total;
    }

    /**
     * Left and top are truncated to int, and right and bottom are rebuilt from sizes aligned by
     * MiscUtils.alignValue with 2, so the origin is kept and only the size is adjusted.
     */
    static Rect toAlignedRect(RectF rect) {
        Rect aligned = new Rect();
        aligned.left = (int) rect.left;
        aligned.top = (int) rect.top;
        aligned.right = aligned.left + MiscUtils.alignValue((int) rect.width(), 2);
        aligned.bottom = aligned.top + MiscUtils.alignValue((int) rect.height(), 2);
        return aligned;
    }

    /**
     * 宽高比适应,矩形填充容器算法
     *
     * @param boundsW  容器宽
     * @param boundsH  容器高
     * @param ratio    内容宽高比
     * @param outRectF 输出的矩形
     */
    public static synchronized void fitAspectRect(float boundsW, float boundsH,
                                                  float ratio, RectF outRectF) {

        // Full height is tried first; if the scaled width fits, it is centred horizontally,
        // otherwise full width is used and the truncated height is centred. Example: bounds
        // 400x400 with ratio 2 give width 800, so height 200 and the rect (0, 100, 400, 300).
        int width = Math.round(boundsH * ratio);
        int height;
        if (boundsW >= width) {
            outRectF.left = (boundsW - width) / 2; // 水平居中
            outRectF.right = outRectF.left + width;
            outRectF.top = 0;
            outRectF.bottom = boundsH;
        } else {
            height = (int) (boundsW / ratio);
            outRectF.left = 0;
            outRectF.right = boundsW;
            outRectF.top = ((boundsH - height) / 2); // 竖直居中
            outRectF.bottom = outRectF.top + height;
        }
    }

    public static RectF mapRectToBounds(RectF showRect, Rect mRenderSize) {
        RectF viewLayoutRect = null; // 视图布局位置,是相对值
        // A null or empty input returns null, which callers use to choose a fallback.
        if (showRect != null && !showRect.isEmpty()) {
            viewLayoutRect = new RectF(showRect);
            // Relative coordinates are scaled by the render size and offset by its left and top;
            // with no render size the rect is returned unscaled.
            if (mRenderSize != null) {
                int w = mRenderSize.width();
                int h = mRenderSize.height();
                viewLayoutRect.set(mRenderSize.left + (w * viewLayoutRect.left),
                        mRenderSize.top + (h * viewLayoutRect.top),
                        mRenderSize.left + (w * viewLayoutRect.right),
                        mRenderSize.top + (h * viewLayoutRect.bottom));
            }

            float vw = viewLayoutRect.width();
            float vh = viewLayoutRect.height();
            // Each side is grown to at least 1.6 from the left/top corner, so a tiny rect never
            // reaches the renderer as degenerate.
            if (vw < 1.6f || vh < 1.6f) { // 最小容许的宽高
                viewLayoutRect.set(viewLayoutRect.left, viewLayoutRect.top,
                        viewLayoutRect.left + Math.max(1.6f, vw),
                        viewLayoutRect.top + Math.max(1.6f, vh));
            }
        }
        return viewLayoutRect;
    }

    public static List<AnimationEffects> buildAnimationEffects(List<EffectResource> resources) {
        List<AnimationEffects> animations = new ArrayList<>();
        // A null or empty input yields an empty list; selection runs before expansion, and input
        // order is kept.
        if (resources != null && resources.size() > 0) {
            List<EffectResource> animationList = new ArrayList<>();
            for (EffectResource effectItem : resources) {
                EffectType effectType = effectItem.getEffectType();
                // Without a filter id, only built-in types whose ordinal lies from TREMBLE to
                // SPOTLIGHT are kept, which depends on enum order; any resource with a filter id
                // is kept, and a null type without a filter id is dropped.
                if (effectType != null && -1 == effectItem.getFilterId()) {
                    if (effectType.ordinal() >= EffectType.TREMBLE.ordinal()
                            && effectType.ordinal() <= EffectType.SPOTLIGHT.ordinal()) {
                        animationList.add(effectItem);
                    }
                } else if (effectItem.getFilterId() != -1) {
                    animationList.add(effectItem);
                }
            }
            for (EffectResource effectItem : animationList) {
                // One resource may expand into several animation effects; a null result adds
                // nothing.
                List<AnimationEffects> effectsItems = EffectAnimations.createEffects(effectItem);
                if (effectsItems != null) {
                    animations.addAll(effectsItems);
                }
            }
        }
        return animations;
    }

    public static List<TransitionVisual> buildSceneTransitions(List<Scene> scenes, List<VisualM> visuals) {
        List<TransitionVisual> transitions = new ArrayList<>();
        // timelineFrom is the running overlap in ms; each visual is shifted earlier by the sum of
        // the transitions before it. Example: two 0.5 s transitions shift visual 1 by 500 and
        // visual 2 by 1000.
        int timelineFrom = 0;
        boolean isOverlap = CoreHelper.isOverlap();
        for (int i = 0; i < scenes.size(); i++) {
            try {
                Scene scene = scenes.get(i);
                // The scene's old transition is cleared before any other check, so even scenes
                // past the end of visuals lose theirs.
                scene.getExtScene().setTransition(null);
                if (i >= visuals.size()) {
                    break;
                }
                VisualM mediaGroup = visuals.get(i);
                // Visual i must belong to scene i, because the shift and the transition pairing
                // rely on matching indexes.
                mediaGroup.setTimelineRange(mediaGroup.getTimelineStart() - timelineFrom, mediaGroup.getTimelineEnd() - timelineFrom);
                mediaGroup.setStatic(true);
                Transition trans = scene.getTransition();
                if (trans == null || i + 1 >= scenes.size() || i + 1 >= visuals.size()) {
                    continue;
                }
                mediaGroup = visuals.get(i + 1);
                // The current and next visuals must already be shifted and marked static before
                // the pair is built.
                TransitionVisual t = attachTransition(scene, visuals.get(i), mediaGroup, trans, isOverlap);
                if (t != null) {
                    // Blink transitions never shorten the timeline, and without overlap no shift
                    // accumulates.
                    if (trans.getType() != TransitionType.TRANSITION_BLINK_BLACK
                            && trans.getType() != TransitionType.TRANSITION_BLINK_WHITE)
                        timelineFrom += isOverlap ? MiscUtils.s2ms(trans.getDuration()) : 0;
                    transitions.add(t);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return transitions;
    }

    /**
     * 为场景绑定转场效果
     *
     * @param scene     一个场景 {@link Scene}
     * @param current   当前场景内的VisualGroup
     * @param next      下个场景内{@link VisualM}
     * @param trans     转场{@link Transition}
     * @param isOverlap 是否重叠
     * @return 转场对象, 不满足条件时为 null
     */
    public static TransitionVisual attachTransition(Scene scene, VisualM current, VisualM next, Transition trans, boolean isOverlap) {
        // Returns null if either side is missing or shorter than BuildHelper.SCENE_MIN_DURATION_MS; the
        // scene's transition is then left unchanged.
        if (current == null || next == null || trans == null
                || current.getDuration() < BuildHelper.SCENE_MIN_DURATION_MS
                || next.getDuration() < BuildHelper.SCENE_MIN_DURATION_MS) {
            return null;
        }
        // On success the transition is stored on the scene's ext scene, where
        // buildSceneTransitions cleared it beforehand.
        TransitionVisual t = createTransitionObject(current, next, trans, isOverlap);
        if (t != null) {
            scene.getExtScene().setTransition(t);
        }
        return t;
    }

    private static TransitionVisual createTransitionObject(VisualM current, VisualM next,
                                            Transition trans, boolean isOverlap) {
        // Seconds are truncated to ms, e.g. 0.75 s gives 750.
        int transition = (int) (trans.getDuration() * 1000);
        // A filter id selects a custom shader built from the transition's effect params, with
        // auto-adjust tied to overlap; otherwise TransitionFactory builds the transition. Both
        // paths cast the visuals to MGroup, so other VisualM kinds throw ClassCastException.
        if (trans.getFilterId() != -1) {
            VisualM.EffectParams effectParams = TransitionFactory.createEffectParams(trans);
            TCustomShader ts = new TCustomShader((MGroup) current,
                    (MGroup) next, trans.getFilterId(), effectParams,
                    transition);

            ts.setAutoAdjust(isOverlap);
            return ts;
        } else {
            return TransitionFactory.createTransition(trans, (MGroup) current, (MGroup) next, transition, isOverlap);
        }
    }

    /**
     * 创建字幕对象列表
     *
     * @param list            字幕数据列表
     * @param mVirtualSize    画布尺寸
     * @param segmentBuilder  字幕构建器（用于处理非 animationList 类型的字幕）
     * @param captionObjects  SDK 的 CaptionObject 列表（会被修改：绑定内部对象）
     * @return SEO 对象列表
     */
    public static List<SEO> buildCaptionObjects(List<CaptionLiteObject> list,
                                                BaseVirtual.Size mVirtualSize,
                                                CaptionSegmentBuilder segmentBuilder,
                                                List<CaptionObject> captionObjects) {
        List<SEO> textSeoList = new ArrayList<>();

        // 处理 CaptionLiteObject
        for (CaptionLiteObject capLite : list) {
            // Lite captions with an empty path are skipped; the others are bound to the SEOs
            // created for them.
            if (!TextUtils.isEmpty(capLite.getPath())) {
                List<SEO> seoList = SEOUtils.createSeoList(capLite, mVirtualSize);
                capLite.bindInternalObject(seoList);
                textSeoList.addAll(seoList);
            }
        }

        // 设置画布尺寸
        segmentBuilder.setCanvasSize(mVirtualSize);

        // 处理 CaptionObject（修改 list 中的元素，所以用下标循环）
        for (int i = 0; i < captionObjects.size(); i++) {
            CaptionObject caption = captionObjects.get(i);
            // SEOs are grouped per caption by CaptionSeoManager.getCaptionKey; a repeated key
            // replaces the earlier map entry, but every SEO still goes into the returned list.
            Map subMap = new HashMap<>();

            for (CaptionLiteObject liteObj : caption.getList()) {
                List<SEO> seoList;
                // Captions animated by an animation list bypass the segment builder.
                if (liteObj.isAnimTypeByAnimationList()) {
                    // 使用动画列表时，直接创建字幕
                    seoList = SEOUtils.createSeoList(liteObj, mVirtualSize);
                } else {
                    // 否则由构建器处理
                    seoList = segmentBuilder.buildSegments(liteObj);
                }
                textSeoList.addAll(seoList);
                subMap.put(CaptionSeoManager.getCaptionKey(liteObj), seoList);
            }
            caption.bindInternalObject(subMap);
            captionObjects.set(i, caption);
        }
        // The result lists the lite caption SEOs first, then the SEOs of each CaptionObject in
        // list order.
        return textSeoList;
    }

    /**
     * 创建字幕混合对象（将带滤镜的 CaptionLiteObject 合并到一个混合效果对象中）
     *
     * @param capList      字幕对象列表 (CaptionLiteObject)
     * @param mVirtualSize 画布尺寸
     * @return BlendVisualM 列表
     */
    public static List<BlendVisualM> buildCaptionBlendObjects(List<CaptionLiteObject> capList, BaseVirtual.Size mVirtualSize) {
        List<BlendVisualM> blendCaptionList = new ArrayList<>();
        if (capList.size() > 0) {
            // Every caption with filters is added to one shared group, so at most one BlendVisualM
            // is returned.
            MGroup group = new MGroup().setAutoRelease(false);
            VisualFilterConfig mCaptionBlend = null;
            for (CaptionLiteObject capLite : capList) {
                if (capLite.getFilterList() != null && capLite.getFilterList().size() > 0) {
                    // Only each caption's first filter is read, and the last such caption decides
                    // the blend effect for the whole group.
                    mCaptionBlend = (VisualFilterConfig) capLite.getFilterList().get(0);
                    group.addChild(SEOUtils.createSubtitleSeo(capLite, mVirtualSize));
                }
            }
            if (mCaptionBlend != null && group.getChildCount() > 0) {
                BlendVisualM blendVisualM = new BlendVisualM(4, group);
                blendVisualM.setMainEffect(mCaptionBlend.getId(), mCaptionBlend.build());
                blendCaptionList.add(blendVisualM);
            }
        }
        return blendCaptionList;
    }

    /**
     * 应用音乐滤镜（处理音频对象）
     *
     * @param videoObjects 视频对象列表（会检查视频路径）
     * @param audioObjects 音频对象列表
     * @param musicPath    音乐路径
     * @param musicFilter  音乐滤镜
     * @param customF      自定义滤镜值
     * @param EQ125New     混响选项
     * @param EQ2k16kNew   混响选项
     * @param EQ125V       滤镜参数
     * @param EQ2k16kV     滤镜参数
     */
    public static void applyMusicFilter(List<VideoObject> videoObjects, List<AudioObject> audioObjects,
                                        String musicPath, MusicFilterType musicFilter, float customF,
                                        MusicFilterType.MusicReverbOption[] EQ125New, MusicFilterType.MusicReverbOption[] EQ2k16kNew,
                                        float EQ125V, String EQ2k16kV) {
        // An empty music path does nothing, and a null filter falls back to MUSIC_FILTER_NORMAL.
        if (!TextUtils.isEmpty(musicPath)) {
            if (musicFilter == null) {
                musicFilter = MusicFilterType.MUSIC_FILTER_NORMAL;
            }
            // Custom params are used only for MUSIC_FILTER_CUSTOM with a customF that is not NaN;
            // otherwise params are built from EQ125V and EQ2k16kV.
            boolean hasNewF0 = musicFilter == MusicFilterType.MUSIC_FILTER_CUSTOM
                    && !Float.isNaN(customF);
            for (int j = 0; j < videoObjects.size(); j++) {
                VideoObject item = videoObjects.get(j);
                // Matching is by exact path string, and the filter's ordinal is passed as the
                // curve id, so the enum's order matters.
                if (musicPath.equals(item.getPath())) {
                    item.setCurveValue(musicFilter.ordinal(), hasNewF0 ? AudioSettings.createCustomFilterParams(customF, EQ125New, EQ2k16kNew, EQ125V) : AudioSettings.createFilterParams(EQ125V, EQ2k16kV));
                }
            }
            for (int i = 0; i < audioObjects.size(); i++) {
                AudioObject item = audioObjects.get(i);
                if (musicPath.equals(item.getPath())) {
                    item.setCurve(musicFilter.ordinal(),
                            hasNewF0 ? AudioSettings.createCustomFilterParams(customF, EQ125New, EQ2k16kNew, EQ125V) : AudioSettings.createFilterParams(EQ125V, EQ2k16kV));
                }
            }
        }
    }

    /**
     * 抽帧保存
     *
     * @param videoPath 视频路径
     * @param savePath  帧图保存路径
     * @param ms        视频帧时间戳: 单位秒
     * @param width     宽
     * @param height    高
     * @return 保存成功, 返回true, 否则false
     */
    public static boolean saveFrameAsImage(String videoPath, String savePath,
                                           float ms, int width, int height) {
        // Empty or null paths return false before any media is opened.
        if (videoPath == null || videoPath.isEmpty() || savePath == null ||
                savePath.isEmpty()) {
            return false;
        }
        int w = width;
        int h = height;
        // A non-positive width or height makes the video's own size be used.
        if (w <= 0 || h <= 0) {
            MediaInfo mi = new MediaInfo();
            EnhanceVideoEditor.getMediaInfo(videoPath, mi, null);

            w = mi.getWidth();
            h = mi.getHeight();
        }

        // A negative time becomes 0.1 s, and the time is converted to whole ms, e.g. 2.5 s gives
        // 2500.
        if (ms < 0) {
            ms = 0.1f;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (EnhanceVideoEditor.getSnapshot(videoPath, bitmap, (int) (ms * 1000), false)) {
            boolean retval = false;
            try {
                // PNG is chosen only when the extension is exactly "png" (case-sensitive);
                // otherwise quality 80 is passed for the other format.
                BitmapUtils.saveBitmapToFile(bitmap, "png".equals(getFileExtension(savePath)), 80, savePath);
                retval = true;
            } catch (IOException e) {
                retval = false;
            } catch (Exception e) {
                e.printStackTrace();
                retval = false;
            }

            // Any exception while saving returns false instead of propagating.
            return retval;
        }
        return false;
    }

    private static String getFileExtension(String fileName) {
        // Returns the text after the last dot, or "" when there is none.
        int dotIndex = fileName.lastIndexOf(".");
        return dotIndex >= 0 ? fileName.substring(dotIndex + 1) : "";
    }

    /**
     * 添加水印
     */
    public static void addWatermark(Watermark watermark, EnhanceVideoEditor mAoe,
                                    BaseVirtual.Size mVirtualSize, List<Scene> scenes) {
        // A missing or nonexistent path adds nothing.
        if (watermark.getPath() == null || TextUtils.isEmpty(watermark.getPath())
                || !FileUtils.isExist(EnhanceVideoEditor.getAppContext(), watermark.getPath())) {
            return;
        }

        int width = 0;
        int height = 0;
        if (watermark.getPath().startsWith("asset")) { // 本地
            // Asset paths lose their scheme prefix so AssetManager.open receives a path relative
            // to the assets folder.
            String str = watermark.getPath().replaceFirst("assets://", "")
                    .replaceFirst("asset://", "");

            try {
                InputStream in = EnhanceVideoEditor.getAppContext().getAssets().open(str);
                Bitmap bm;
                try {
                    // The bitmap is decoded only to read its size and is recycled right after; a
                    // failed decode or an IOException leaves the size at 0x0.
                    bm = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
                if (bm != null) {
                    width = bm.getWidth();
                    height = bm.getHeight();
                    bm.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            MediaInfo mi = new MediaInfo();
            EnhanceVideoEditor.getMediaInfo(watermark.getPath(), mi, null, true);
            width = mi.getWidth();
            height = mi.getHeight();
        }
        SEO seo = new SEO(watermark.getPath(), width, height);
        layoutWatermark(watermark, mVirtualSize, width, height, seo);
        float fromTime = watermark.getStartTime();
        float toTime = watermark.getEndTime();
        float totalTimer = getTotalSceneDuration(scenes);
        // A valid window is clamped to the total duration; anything else covers the whole video.
        // Example: total 20 s with a window of 5–30 s gives 5000..20000 ms, and a start of -1
        // gives 0..20000.
        if (totalTimer > fromTime && toTime > fromTime && fromTime >= 0) {
            seo.setTimelineRange((int) (fromTime * 1000),
                    (int) (Math.min(toTime, totalTimer) * 1000));
        } else {
            seo.setTimelineRange(0, (int) (totalTimer * 1000));
        }
        mAoe.addDataSource(seo);

    }

    /**
     * Without a show rect, the watermark keeps its natural size at the top-left.
     */
    public static void layoutWatermark(Watermark watermark, BaseVirtual.Size mVirtualSize, int width, int height, ImageObject image) {
        RectF showRect = watermark.getShowRect();
        int rectL = 0;
        int rectT = 0;
        int rectW = width;
        int rectH = height;// 显示大小
        image.setBatchMode(true);
        // Every watermark except a GIF (case-insensitive) is locked.
        image.setLocked(!watermark.getPath().toLowerCase(Locale.US).endsWith(".gif"));
        image.setZoomEffect(true);

        Rect mRect = new Rect();
        // Gravity mode lets Android's Gravity.apply place the natural size inside the canvas, with
        // the x/y adjustments.
        if (watermark.isGravityMode()) {
            Rect mTarget = new Rect(0, 0, mVirtualSize.width, mVirtualSize.height);
            Gravity.apply(watermark.getGravity(), width, height, mTarget, watermark.getXAdj(), watermark.getYAdj(),
                    mRect);
            image.setMode(0);
        } else {

            if (watermark.isUseLayoutRect()) {
                float whratio = width / (float) height;
                if (showRect != null) {
                    rectL = (int) (mVirtualSize.width * showRect.left);
                    rectT = (int) (mVirtualSize.height * showRect.top);
                    // A zero width means height-driven sizing with the aspect kept, and left
                    // becomes the fraction of free space. Example: canvas 1000x500, image 200x100,
                    // height 0.2 gives 200x100 at left (1000-200)*0.5 = 400 for left 0.5.
                    if (showRect.width() == 0) {// 按高度填充
                        rectH = (int) (mVirtualSize.height * showRect.height());
                        rectW = (int) (rectH * whratio);
                        rectL = (int) ((mVirtualSize.width - rectW) * showRect.left);
                    } else if (showRect.height() == 0) {// 按宽度填充
                        rectW = (int) (mVirtualSize.width * showRect.width());
                        rectH = (int) (rectW / whratio);
                        rectT = (int) ((mVirtualSize.height - rectH) * showRect.top);
                    } else {
                        rectW = (int) (mVirtualSize.width * showRect.width());
                        rectH = (int) (mVirtualSize.height * showRect.height());
                    }
                }
                mRect.set(rectL, rectT, rectW + rectL, rectH + rectT);
                image.setMode(0);
            } else {
                // In the default mode, right and bottom scale the natural size, and left and top
                // align it in the remaining space; left 1.0 puts it flush right.
                if (watermark.getShowMode() == Watermark.MODE_DEFAULT) {
                    if (showRect != null) {
                        if (showRect.right > 0) {
                            rectW = (int) (rectW * showRect.right);
                        }
                        if (showRect.bottom > 0) {
                            rectH = (int) (rectH * showRect.bottom);
                        }
                        // 根据对齐模式等比例缩放.
                        rectL = (int) ((mVirtualSize.width - rectW) * showRect.left);
                        rectT = (int) ((mVirtualSize.height - rectH) * showRect.top);
                    }
                    mRect.set(rectL, rectT, rectW + rectL, rectH + rectT);
                    image.setMode(0);
                } else {
                    if (showRect != null) {
                        // Custom modes take the show rect as absolute canvas fractions, and the
                        // show mode picks scaling 0, 2 or 1.
                        mRect.set((int) (mVirtualSize.width * showRect.left), (int) (mVirtualSize.height * showRect.top),
                                (int) (mVirtualSize.width * showRect.right),
                                (int) (mVirtualSize.height * showRect.bottom));
                    }
                    if (watermark.getShowMode() == Watermark.MODE_CUSTOM_RECT_NONE) {
                        image.setMode(0);
                    } else if (watermark.getShowMode() == Watermark.MODE_CUSTOM_RECT_EXPANDING) {
                        image.setMode(2);
                    } else {
                        image.setMode(1);
                    }
                }
            }
        }
        // The same rect is used at both ends and the animation is static, so the watermark stays
        // in place.
        image.setRects(mRect, mRect);
        image.setAnimation(VisualM.AnimationType.STATIC);
    }

    /**
     * 添加片尾
     */
    public static void addTrailer(ExtraDrawHost host, Trailer trailer) {
        // A trailer with an empty path adds nothing.
        if (TextUtils.isEmpty(trailer.getPath())) {
            return;
        }

        String endPath = trailer.getPath();
        // The media item is created only to read its size through getHighWord and getLowWord, and
        // is released once both data sources are added.
        ImageObject object = (ImageObject) EnhanceVideoEditor.createMediaItem(endPath);
        int fadeDuration = (int) (trailer.getFadeDuration() * 1000);
        int trailerDuration = (int) (trailer.getTrailerDuration() * 1000);
        if (object != null) {
            try {

                // Times are negative and end at 0: the effect spans fade plus trailer, the image
                // only the trailer. Example: fade 1 s with trailer 3 s gives the effect -4000..0
                // and the image -3000..0.
                AnimationEffects nc = new AnimationEffects(0 - fadeDuration
                        - trailerDuration, 0);
                // The first segment covers 0..fade with two values per parameter; the second
                // covers fade..fade+trailer with single values.
                nc.setEffect(65548,
                        new VisualM.EffectParams()
                                .setFloat("default", 0, 0.2f).setFloat("brightness", 1, 0.45f)
                                .setSize(0, fadeDuration));

                nc.setEffect(65548,
                        new VisualM.EffectParams()
                                .setFloat("default", 0.2f).setFloat("brightness", 0.45f)
                                .setSize(fadeDuration, fadeDuration + trailerDuration));

                nc.commitEffects();
                host.addDataSource(nc);

                SEO e = new SEO(endPath,
                        object.getHighWord(), object.getLowWord());

                e.setTimelineRange(0 - trailerDuration, 0);
                e.setLocked(true);
                e.setMode(1);
                e.setSize(fadeDuration, 0);
                host.addDataSource(e);

                // Any exception ends the method silently, without adding whatever was not yet
                // added.
                object.release();
            } catch (Exception e) {

            }

        }
    }
}
