/*
 * Builds the render objects (ImageObject, and its subclass VideoObject) for one MediaObject and
 * places them inside a scene rectangle and on a timeline. addImageObject and addVideoObject create
 * one object each and hand it to fillImageObject, which calls applyShowRect for the drawn and
 * cropped rectangles and then sets timing, filters, alpha, repeat and mask. addAnimatedImages and
 * addAnimatedVideos instead create one object per interval between consecutive AnimationObject
 * times, and in combination mode let clipAnimationSegment place or drop each interval.
 * addGroupImage and addGroupVideo create a single object whose key frames come from
 * applyAnimation. Every add method appends to miList, the video ones also add audible objects to
 * voList, and each returns a time or region the caller uses to advance; model times in seconds
 * pass through MiscUtils.s2ms.
 */
package com.alvaza.utils.internal;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.Quad2;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.internal.StateStore;
import com.alvaza.models.internal.ExtMediaObject;
import com.alvaza.models.internal.animation.AnimationRegion;
import com.alvaza.utils.MiscUtils;

import java.util.Collections;
import java.util.List;

/**
 * Holds only static helpers and keeps no state, so the only shared state is what the methods write
 * into the MediaObject, its internal object and the render objects passed in.
 */
public class MediaObjectUtils {

    /**
     * Works out where the media is drawn, as a RectF in the pixel space of rect, and which source
     * area is cropped, then writes both into imi. Placement comes either from a normalized show
     * rectangle (isShowByRectF) or from four corner points. The result also depends on whether a
     * clip rectangle exists and on the aspect-ratio fit mode.
     */
    private static RectF applyShowRect(boolean notClassic,
                                       MediaObject mediaObject, ImageObject imi, boolean groupMode,
                                       Rect rect, Rect clipRect, boolean multiClipTime) {
        // Starts as the whole scene rectangle, so any branch below that does not overwrite it
        // leaves the media filling the scene.
        RectF rectf = new RectF();
        int tw = rect.width();
        int th = rect.height();
        rectf.set(rect);
        int modeRegion = 1;// 图片需要裁减
        // Default crop; it is replaced by the full media frame when there is no clip rectangle,
        // and recomputed later in the two keep-aspect modes.
        Rect cropRect = null;
        RectF clipRectF = mediaObject.getClipRectF();
        // A non-empty clipRectF is snapped to an integer Rect by toAlignedRect and used as the
        // crop. Otherwise the crop is the whole width by height frame and modeRegion drops to 0.
        if (clipRectF != null && !clipRectF.isEmpty()) {
            cropRect = SceneLayoutUtils
                    .toAlignedRect(clipRectF);
        } else {
            cropRect = new Rect(0, 0, mediaObject.getWidth(),
                    mediaObject.getHeight());
            modeRegion = 0;
        }
        AspectRatioFitMode aspectRatioFitMode = mediaObject
                .getAspectRatioFitMode();
        // Filled only on the corner-point path and used at the end by setCorners.
        Quad2 quadsRegin = null;
        if (mediaObject.isShowByRectF()) {
            RectF showRectF = new RectF(mediaObject.getShowRectF());
            // Set when a branch has already written rectf, so the generic mapping of showRectF
            // into the scene after the fit-mode branches is skipped.
            boolean fix = false;
            // No clip rectangle: the show rectangle is handled as fractions of the scene (0..1),
            // and an empty one falls back to the unit rectangle or to a shape derived from an
            // aspect ratio.
            if (modeRegion == 0) {
                if (aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                    // An empty show rectangle means the full scene, so it becomes the unit
                    // rectangle 0,0,1,1.
                    if (showRectF.isEmpty()) {
                        showRectF = new RectF(0f, 0f, 1f, 1f);
                    }

                    // Scene aspect ratio. For example, a 1920 by 1080 scene gives about 1.778.
                    float dstAsp = (float) rect.width() / (rect.height() + 0.0F);
                    // When the media itself is turned a quarter (checkIsLandRotate, or an angle of
                    // 90 or 270), the aspect is inverted, so the 1920 by 1080 example becomes
                    // 0.5625 before the fitting rectangle is built.
                    if (mediaObject.getShowAngle() == 0) {
                        if (mediaObject.checkIsLandRotate()
                                || mediaObject.getAngle() == 90
                                || mediaObject.getAngle() == 270) {
                            dstAsp = 1.0F / dstAsp;
                        }
                        RectF dstRect;
                        dstRect = new RectF(
                                ClipLayoutHelper.buildRectFromRatio(dstAsp, rect));
                        // Turns the fitted pixel rectangle back into scene fractions by dividing
                        // by the scene width and height. A rectangle spanning x 480..1440 on a
                        // 1920-wide scene becomes 0.25..0.75.
                        showRectF.set(dstRect.left / rect.width(), dstRect.top
                                        / rect.height(), dstRect.right / rect.width(),
                                dstRect.bottom / rect.height());
                    } else if (mediaObject.getShowAngle() == 90
                            || mediaObject.getShowAngle() == 270) {
                        // For a shown angle of 90 or 270, rectf is written directly and then
                        // scaled by the larger ratio. That ratio is scene height over rectf width
                        // and scene width over rectf height, because the turned rectangle's width
                        // lies along the scene's height. With a 1920 by 1080 scene and a 1000 by
                        // 500 rectf, the ratios are 1.08 and 3.84, so the scale is 3.84.
                        rectf.set(new RectF(ClipLayoutHelper.buildRectFromRatio(dstAsp, rect)));
                        fix = true;
                        float showLineHeight = (float) (rect.height()) / rectf.width();
                        float showLineWidth = (float) (rect.width()) / rectf.height();
                        float scale = Math.max(showLineHeight, showLineWidth);
                        rectf = MiscUtils.zoomRectF(rectf, scale, scale);
                    } else {
                        RectF dstRect;
                        dstRect = new RectF(
                                ClipLayoutHelper.buildRectFromRatio(dstAsp, rect));
                        showRectF.set(dstRect.left / rect.width(), dstRect.top
                                        / rect.height(), dstRect.right / rect.width(),
                                dstRect.bottom / rect.height());
                        ClipLayoutHelper.mapRectToRect(showRectF, rect);
                        rectf.set(showRectF);
                        fix = true;
                    }
                } else if (aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO
                        && groupMode) {
                    if (showRectF.isEmpty()) {
                        showRectF = new RectF(0f, 0f, 1f, 1f);
                    }
                } else if (aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO) {
                    if (showRectF.isEmpty()) {
                        float showAsp = mediaObject.getShowAsp();

                        if (mediaObject.getShowAngle() == 0) {
                            if (mediaObject.checkIsLandRotate()
                                    || mediaObject.getAngle() == 90
                                    || mediaObject.getAngle() == 270) {
                                showAsp = 1.0F / showAsp;
                            }
                            RectF dstRect;
                            dstRect = new RectF(ClipLayoutHelper
                                    .buildRectFromRatio(showAsp, rect));
                            showRectF.set(dstRect.left / rect.width(), dstRect.top
                                            / rect.height(), dstRect.right / rect.width(),
                                    dstRect.bottom / rect.height());
                        } else if (mediaObject.getShowAngle() == 90
                                || mediaObject.getShowAngle() == 270) {
                            Rect rr = new Rect(rect);

                            rectf.set(new RectF(ClipLayoutHelper.buildRectFromRatio(
                                    mediaObject.getSrcAsp(), rr)));
                            fix = true;
                            // Uses the smaller of the two quarter-turn ratios, so the turned
                            // rectangle fits inside the scene instead of covering it. The 1000 by
                            // 500 example now scales by 1.08 rather than 3.84.
                            float sc = Math.min((float) (rect.height())
                                            / (float) rectf.width(),
                                    (float) (rect.width()) / (float) rectf.height());
                            rectf = MiscUtils.zoomRectF(rectf, sc, sc);
                        } else {
                            RectF dstRect;
                            dstRect = new RectF(ClipLayoutHelper
                                    .buildRectFromRatio(showAsp, rect));
                            showRectF.set(dstRect.left / rect.width(), dstRect.top
                                            / rect.height(), dstRect.right / rect.width(),
                                    dstRect.bottom / rect.height());
                            ClipLayoutHelper.mapRectToRect(showRectF, rect);
                            rectf.set(showRectF);
                            fix = true;
                        }
                    }
                }

                // Generic case: a non-empty fraction rectangle that no branch has placed yet is
                // mapped into scene pixels and becomes rectf.
                if (!showRectF.isEmpty() && !fix) {
                    ClipLayoutHelper.mapRectToRect(showRectF, rect);
                    rectf.set(showRectF);
                }
                // With the drawn rectangle known, the crop is rebuilt from its aspect so the
                // source matches the window. fixClipRect receives the media size with width and
                // height swapped when the angle is 90 or 270.
                if (mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                    cropRect = new Rect();
                    float wndAsp = (float) rectf.width()
                            / ((float) (rectf.height()) + 0.0F);
                    int mw = mediaObject.getWidth();
                    int mh = mediaObject.getHeight();
                    if (mediaObject.getAngle() == 90
                            || mediaObject.getAngle() == 270) {
                        MiscUtils.fixClipRect(wndAsp, mh, mw, cropRect);
                    } else {
                        MiscUtils.fixClipRect(wndAsp, mw, mh, cropRect);
                    }
                } else if (mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
                    cropRect = new Rect();
                    float wndAsp = (float) rectf.width()
                            / ((float) (rectf.height()) + 0.0F);
                    int mw = mediaObject.getWidth();
                    int mh = mediaObject.getHeight();
                    if (mediaObject.getShowAngle() == 0) {
                        if (mediaObject.getAngle() % 180 == 0) {
                            MiscUtils.fixClipRect(wndAsp, mw, mh, cropRect);
                        } else {
                            MiscUtils.fixClipRect(wndAsp, mh, mw, cropRect);
                        }
                    } else {
                        cropRect = new Rect(0, 0, mw, mh);
                    }
                }
            } else {
                // A clip rectangle exists: the window aspect is taken from the crop itself, so the
                // show rectangle is fitted to the clipped source shape.
                RectF showRectF2 = new RectF();

                float wndAsp = (float) cropRect.width()
                        / ((float) (cropRect.height()) + 0.0F);

                if (mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {

                    // The test fails only for a 1 by 1 show rectangle, such as the unit rectangle,
                    // or an empty one; those get a rectangle computed from the crop aspect
                    // instead. Any other show rectangle is mapped into the current rectf,
                    // truncated to whole pixels.
                    if (!showRectF.isEmpty()
                            && (showRectF.width() != showRectF.height() || showRectF
                            .height() != 1)) {
                        ClipLayoutHelper.mapRectToRect(showRectF, new Rect(
                                (int) rectf.left, (int) rectf.top, (int) rectf.right,
                                (int) rectf.bottom));
                        rectf.set(showRectF);
                    } else {
                        // fixShowRectByExpanding returns its rectangle in scene pixels, so the
                        // rectangle is just offset by rectf's left and top.
                        MiscUtils.fixShowRectByExpanding(wndAsp, rect.width(),
                                rect.height(), showRectF2);

                        rectf.set(rectf.left + showRectF2.left, rectf.top
                                + showRectF2.top, rectf.left + showRectF2.right,
                                rectf.top + showRectF2.bottom);
                    }
                } else if (mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {

                    if (!showRectF.isEmpty()
                            && (showRectF.width() != showRectF.height() || showRectF
                            .height() != 1)) {


                        ClipLayoutHelper.mapRectToRect(showRectF, new Rect(
                                (int) rectf.left, (int) rectf.top, (int) rectf.right,
                                (int) rectf.bottom));
                        rectf.set(showRectF);
                    } else {
                        // fixShowRect returns an integer rectangle in pixels. The quarter-turn
                        // fitting scale is applied to it only when checkIsLandRotate reports a
                        // turned medium.
                        Rect fitRect = new Rect();
                        MiscUtils.fixShowRect(wndAsp, rect.width(),
                                rect.height(), fitRect);
                        float sc = Math.min((float) rect.height()
                                        / fitRect.width(),
                                (float) rect.width() / fitRect.height());

                        RectF showRect = new RectF(fitRect);

                        if (mediaObject.checkIsLandRotate()) {
                            showRect = MiscUtils.zoomRectF(showRect, sc, sc);
                        }
                        showRectF2.set(showRect);
                        rectf.set(rectf.left + showRectF2.left, rectf.top
                                + showRectF2.top, rectf.left + showRectF2.right,
                                rectf.top + showRectF2.bottom);
                    }
                } else {
                    // For the other fit modes fixShowRectF returns fractions, which are first
                    // multiplied by the scene width tw and height th, then offset like the other
                    // branches.
                    MiscUtils.fixShowRectF(wndAsp, rect.width(), rect.height(),
                            showRectF2);

                    showRectF2.set(showRectF2.left * tw, showRectF2.top * th,
                            showRectF2.right * tw, showRectF2.bottom * th);

                    rectf.set(rectf.left + showRectF2.left,
                            rectf.top + showRectF2.top, rectf.left
                                    + showRectF2.right, rectf.top
                                    + showRectF2.bottom);

                }
            }
        } else {
            // Corner-point placement. getShowPointFs fills its arguments in the order lt, rt, rb,
            // lb, while Quad2 takes lt, rt, lb, rb; keep both orders when editing.
            PointF lt = new PointF();
            PointF rt = new PointF();
            PointF lb = new PointF();
            PointF rb = new PointF();
            mediaObject.getShowPointFs(lt, rt, rb, lb);

            PointF lt2 = ClipLayoutHelper.mapPointToRect(lt, rect);
            PointF rt2 = ClipLayoutHelper.mapPointToRect(rt, rect);
            PointF lb2 = ClipLayoutHelper.mapPointToRect(lb, rect);
            PointF rb2 = ClipLayoutHelper.mapPointToRect(rb, rect);
            quadsRegin = new Quad2(lt2, rt2, lb2, rb2);

            // rectf becomes the axis-aligned bounding box of the four mapped corners. Corners at
            // (100,50), (900,80), (120,600) and (880,620) give 100,50,900,620.
            float minx = Math.min(Math.min(lt2.x, rt2.x),
                    Math.min(lb2.x, rb2.x));
            float maxx = Math.max(Math.max(lt2.x, rt2.x),
                    Math.max(lb2.x, rb2.x));
            float miny = Math.min(Math.min(lt2.y, rt2.y),
                    Math.min(lb2.y, rb2.y));
            float maxy = Math.max(Math.max(lt2.y, rt2.y),
                    Math.max(lb2.y, rb2.y));
            rectf.set(minx, miny, maxx, maxy);
        }

        if (mediaObject.isShowByRectF()) {
            // In multi-clip timing only the clip rectangle is set as region. Videos, and images
            // with the default animation cleared, get the drawn rectangle as a crop rectangle.
            if (multiClipTime == true) {
                imi.setRegion(new Rect(clipRect));
            } else {
                if (imi instanceof VideoObject
                        || mediaObject.isClearImageDefaultAnimation()) {
                    imi.setCropRectF(rectf);
                } else {
                    // Other still images get a MOVE animation between rectf and a copy zoomed by
                    // MiscUtils.zoomRectF with factor 1.05.
                    imi.setAnimation(VisualM.AnimationType.MOVE);
                    imi.setRectsF(rectf, MiscUtils.zoomRectF(rectf, 1.05F, 1.05F));
                }
            }
            // In classic mode the internal object also stores the drawn rectangle as scene
            // fractions. Its edges at 480,270,1440,810 in a 1920 by 1080 scene are stored as
            // 0.25,0.25,0.75,0.75.
            if (notClassic == false) {
                ExtMediaObject internalObj = mediaObject.getInternalObj();
                internalObj.setCoreShowRect(new RectF(rectf.left / tw, rectf.top
                        / th, rectf.right / tw, rectf.bottom / th));
            }
        } else {
            // The corner path clears any region and hands the quadrilateral to the object instead.
            imi.setRegion((Rect) null);
            imi.setCorners(quadsRegin);
        }

        // Common finish for both paths: crop and rotation are always set, while uniform scale and
        // flip are skipped in multi-clip timing.
        imi.setMode(0);
        imi.setCropRect(cropRect);
        imi.setRotation(mediaObject.getAngleInternal());
        if (!multiClipTime) {
            imi.setUniformScale(mediaObject.getShowAngle());
            FlipTypeUtils.applyFlipType(imi, mediaObject);
        }
        return rectf;
    }

    /**
     * Fills a newly built image or video object and returns the drawn rectangle from
     * applyShowRect. It sets the scene rectangle and flags on the internal object, then geometry,
     * durations, clip and timeline ranges, filters, alpha, batch mode, lock, repeat and an
     * optional mask. Callers still overwrite the timeline range afterwards.
     */
    public static RectF fillImageObject(Context ctx, ImageObject imi,
                                        MediaObject mediaObject, boolean notClassic, Rect rect,
                                        Rect clipRect, boolean groupMode, boolean multiClipTime) {
        if (notClassic == false)
            mediaObject.getInternalObj().setSceneRect(rect);

        // The invalidated flag and the media-group flag are copied straight from groupMode and
        // multiClipTime on every call.
        mediaObject.getInternalObj().setInvalidated(groupMode);
        RectF rectF = applyShowRect(notClassic, mediaObject, imi, groupMode,
                rect, clipRect, multiClipTime);

        mediaObject.getInternalObj().setMediaGroup(multiClipTime);

        // The full duration is set only for a positive intrinsic duration; otherwise the value
        // given to the constructor stays.
        if (mediaObject.getIntrinsicDuration() > 0) {
            imi.setFullDuration(MiscUtils.s2ms(mediaObject.getIntrinsicDuration()));
        }
        // The clip range comes from the trim points and speed goes to setScale2. Trim values are
        // in seconds and are converted with s2ms.
        imi.setClipRange(MiscUtils.s2ms(mediaObject.getTrimStart()),
                MiscUtils.s2ms(mediaObject.getTrimEnd()));
        imi.setScale2(mediaObject.getSpeed());
        // A timelineTo of 0 leaves the timeline range as it is. addImageObject and addVideoObject
        // set the range again in every branch, so this value matters only to other callers.
        if (mediaObject.getTimelineTo() != 0) {
            imi.setTimelineRange(MiscUtils.s2ms(mediaObject.getTimelineFrom()),
                    MiscUtils.s2ms(mediaObject.getTimelineTo()));
        }

        // An empty scene rectangle leaves the aspect at 1 instead of dividing by a zero height.
        float wndAsp = 1.0F;
        if (rect != null && !rect.isEmpty()) {
            wndAsp = (float) rect.width() / (float) rect.height();
        }
        // Filters are applied through ClipLayoutHelper with a one-element list when notClassic is
        // true. In classic mode the media object binds the object itself, using the same aspect.
        if (notClassic == true)
            ClipLayoutHelper.applyFiltersToImages(mediaObject, wndAsp,
                    Collections.singletonList(imi));
        else
            mediaObject.bindImageObjectInternal(imi, wndAsp);

        ClipLayoutHelper.applyAlphaToImage(mediaObject, imi);

        // Blend support switches batch mode; the object is then locked and gets its repeat flag.
        imi.setBatchMode(mediaObject.isBlendEnabled());
        imi.setLocked(true);
        applyRepeat(imi, mediaObject);
        // A mask is attached only when the mask object exists and MiscUtils.existsFile finds its
        // file.
        MaskObject maskObject = mediaObject.getMaskObject();
        if (maskObject != null
                && MiscUtils.existsFile(ctx, maskObject.getMediaPath())) {
            imi.setMediaRegion(maskObject.getMediaPath(), 1, 255, null);
        }
        return rectF;
    }

    /**
     * Builds the single ImageObject for a still image and appends it to miList. It returns an
     * AnimationRegion of the drawn rectangle and a time value. In combination mode the time is 0;
     * in linear mode it is the line duration, or failing that the full duration, minus
     * duration_Line_consume.
     */
    static AnimationRegion addImageObject(Context ctx, List<VisualM> miList,
                                          PermutationMode mode, MediaObject mediaObject, int st, int et,
                                          int duration_Line_consume, boolean multiClipTime, boolean notClassic,
                                          Rect rect, Rect clipRect, int totalDuration) {
        int atTime = 0;
        // Object length in the render object's units, derived from the intrinsic duration in
        // seconds.
        int us = MiscUtils
                .s2ms(mediaObject.getIntrinsicDuration());
        ImageObject imi = new ImageObject(mediaObject.getMediaPath(), us,
                mediaObject.getWidthInternal(),
                mediaObject.getHeightInternal());
        // The object is enabled only when the background is visible, and only then does it get the
        // background filter and its parameters.
        imi.setEnabled(mediaObject.isBackgroundVisiable());

        if (mediaObject.isBackgroundVisiable()) {
            imi.setEffectType(mediaObject.getBackgroundFilterType(),
                    new VisualM.EffectParams(mediaObject.getBackgroundFilterParam()));
        }
        // groupMode is true exactly when the permutation mode is COMBINATION_MODE, so
        // fillImageObject normalizes empty show rectangles differently for combined layouts.
        RectF rectF = fillImageObject(ctx, imi, mediaObject, notClassic,
                rect, clipRect, mode == PermutationMode.COMBINATION_MODE,
                multiClipTime);

        if (mode == PermutationMode.COMBINATION_MODE) {
            imi.setMode(0);
            imi.setAnimation(VisualM.AnimationType.STATIC);
            // Combination placement: multi-clip starts at 0 and lasts us. A missing or inverted
            // timeline (from below 0, or to not after from) spans 0 to the media duration.
            // Otherwise the object uses from..to, for example 2.0 to 5.5 seconds through s2ms.
            if (multiClipTime) {
                imi.setTimelineRange(0, us);
            } else if (mediaObject.getTimelineFrom() < 0
                    || mediaObject.getTimelineTo() <= mediaObject
                    .getTimelineFrom()) {
                imi.setTimelineRange(0,
                        MiscUtils.s2ms(mediaObject.getDuration()));
            } else {
                imi.setTimelineRange(
                        MiscUtils.s2ms(mediaObject.getTimelineFrom()),
                        MiscUtils.s2ms(mediaObject.getTimelineTo()));
            }
        } else {
            // st and et bound the slot the image may fill, in the same units as us. When et is set
            // and the image is longer, playback is clipped: us 5000 with st 1000 and et 4000 clips
            // to 0..3000.
            int clipDuration = et - st;

            if (et != 0 && us > clipDuration) {
                imi.setClipRange(0, clipDuration);
            }

            if (multiClipTime) {
                imi.setTimelineRange(0, us);
            } else if (mediaObject.getTimelineFrom() < 0
                    || mediaObject.getTimelineTo() <= mediaObject
                    .getTimelineFrom()) {
                // Without its own timeline, the image is appended after what is already placed:
                // totalDuration 8000 and us 3000 give 8000..11000.
                imi.setTimelineRange(totalDuration, totalDuration + us);
            } else {
                imi.setTimelineRange(MiscUtils
                        .s2ms(mediaObject.getTimelineFrom()), MiscUtils
                        .s2ms(mediaObject.getTimelineTo()));
            }

            // The returned time is the line duration if set, otherwise the object's full duration,
            // less what the line already consumed. A 4-second line with 500 consumed gives 4000 -
            // 500 through s2ms.
            final float duration = mediaObject.getLineDuration();
            if (duration > 0) {
                atTime = MiscUtils.s2ms(duration);
            } else {
                atTime = imi.getFullDuration();
            }
            atTime -= duration_Line_consume;
        }

        miList.add(imi);
        return new AnimationRegion(atTime, rectF);
    }

    /**
     * Video version of addImageObject. On top of geometry and timing it sets speed and pitch, the
     * speed curve, the mix factor and its curve, the software-decoder flag and the blend mode. It
     * appends the object to miList and, when its audio is present and not muted, to voList. The
     * returned time is the remaining duration in linear mode and the timeline end otherwise.
     */
    static AnimationRegion addVideoObject(Context ctx,
                                          List<VisualM> miList, List<VideoObject> voList,
                                          PermutationMode mode, MediaObject mediaObject, int st, int et,
                                          int duration_Line_consume, boolean multiClipTime, boolean notClassic,
                                          int totalDuration, Rect rect, Rect clipRect, StateStore mixOptions) {
        int us = MiscUtils
                .s2ms(mediaObject.getIntrinsicDuration());
        VideoObject imi = new VideoObject(mediaObject.getMediaPath(), us,
                mediaObject.getWidthInternal(),
                mediaObject.getHeightInternal(), mediaObject.isHasAudio());
        RectF rectF = fillImageObject(ctx, imi, mediaObject, notClassic, rect,
                clipRect, mode == PermutationMode.COMBINATION_MODE, multiClipTime);
        mediaObject.getInternalObj().setMediaGroup(multiClipTime);
        imi.setSpeedAndPitch(mediaObject.getSpeed(),
                mediaObject.getSpeedHoldPitch());
        imi.setSpeedCurve(mediaObject.getSpeedCurvePoints());
        imi.setEnabled(mediaObject.isBackgroundVisiable());
        if (mediaObject.isBackgroundVisiable()) {
            imi.setEffectType(mediaObject.getBackgroundFilterType(),
                    new VisualM.EffectParams(mediaObject.getBackgroundFilterParam()));
        }
        imi.setRateFactor(mediaObject.getMixFactor());
        imi.setCurveBytes(AudioSettings.buildMixFactorCurve(mediaObject
                .getMixFactorPoints()));
        imi.setFlag16(mediaObject.isForceSWDecoder());
        imi.setBlendMode(mediaObject.isIndependentMixFactor() ? 2 : 0);
        int atTime;

        if (mode == PermutationMode.COMBINATION_MODE) {
            imi.setMode(0);
            imi.setAnimation(VisualM.AnimationType.STATIC);
            if (multiClipTime) {
                imi.setTimelineRange(0, us);
            } else {
                // Combination placement: with a line duration set, the object sits on the media
                // timeline and plays trimStart to trimStart plus line duration. A trimStart of 1.5
                // and a line of 3 seconds give 1.5..4.5 s. Without a line duration it spans 0 to
                // the media duration.
                float lineDuration = mediaObject.getLineDuration();
                if (lineDuration > 0) {
                    imi.setTimelineRange(
                            MiscUtils.s2ms(mediaObject.getTimelineFrom()),
                            MiscUtils.s2ms(mediaObject.getTimelineTo()));
                    imi.setClipRange(
                            MiscUtils.s2ms(mediaObject.getTrimStart()),
                            MiscUtils.s2ms(mediaObject.getTrimStart()
                                    + lineDuration));
                } else {
                    imi.setTimelineRange(0, MiscUtils.s2ms(mediaObject.getDuration()));
                }
            }
        } else {
            // In linear mode the mode is set to 0 only when a show rectangle exists; otherwise
            // whatever fillImageObject set stays.
            if (!mediaObject.getShowRectF().isEmpty()) {
                imi.setMode(0);
            }
            // Multi-clip videos span the media duration, not the intrinsic length used for images.
            if (multiClipTime) {
                imi.setTimelineRange(0, MiscUtils.s2ms(mediaObject.getDuration()));
            } else {
                final float duration = mediaObject.getLineDuration();
                if (duration > 0) {
                    imi.setTimelineRange(
                            MiscUtils.s2ms(mediaObject.getTimelineFrom()),
                            MiscUtils.s2ms(mediaObject.getTimelineTo()));
                    imi.setClipRange(
                            MiscUtils.s2ms(mediaObject.getTrimStart()),
                            MiscUtils.s2ms(mediaObject.getTrimStart()
                                    + duration));
                } else {
                    // Without a line duration the video is appended after totalDuration and lasts
                    // the media duration.
                    imi.setTimelineRange(totalDuration, MiscUtils
                            .s2ms(mediaObject.getDuration()) + totalDuration);
                }
            }
        }
        // When et is set and the video would run past it, the clip is shortened to et - st from
        // the current clip start. With st 2000, et 6000, a duration of 5000 and clip start 500,
        // 7000 exceeds 6000, so the clip becomes 500..4500.
        if (et != 0 && st + imi.getDuration() > et) {
            imi.setClipRange(imi.getClipStart(), imi.getClipStart() + et - st);
        }

        // Hidden mirrors the mute flag. Only audible videos get blend mode 2, the mix factor from
        // AudioSettings with mixOptions, the rate and curve from the media object, and a place in
        // voList, in that order.
        if (mediaObject.isHasAudio()) {
            imi.setHidden(mediaObject.isAudioMute());
            if (mediaObject.isAudioMute() == false) {
                imi.setBlendMode(2);
                AudioSettings.applyMixFactor(imi, mediaObject, mixOptions);
                imi.setRateFactor(mediaObject.getMixFactor());
                imi.setCurveBytes(AudioSettings
                        .buildMixFactorCurve(mediaObject.getMixFactorPoints()));
                voList.add(imi);
            }
        }

        // Linear mode returns the duration left after what the line consumed; other modes return
        // where this object ends on the timeline.
        if (mode == PermutationMode.LINEAR_MODE) {
            atTime = (imi.getDuration() - duration_Line_consume);
        } else {
            atTime = imi.getTimelineEnd();
        }

        // Repeat is applied after the timeline is set because, for videos, it checks that the
        // timeline start is before its end.
        applyRepeat(imi, mediaObject);
        miList.add(imi);

        return new AnimationRegion(atTime, rectF);
    }

    /**
     * Videos get the zoom effect only when repeat is enabled and the timeline is non-empty, and
     * this method never turns it off for them. Images have the zoom effect set to exactly the
     * repeat flag.
     */
    private static void applyRepeat(ImageObject imi, MediaObject mo) {
        if (imi instanceof VideoObject) {
            if (imi.getTimelineStart() < imi.getTimelineEnd() && mo.isEnableRepeat()) {
                imi.setZoomEffect(true);
            }
        } else {
            imi.setZoomEffect(mo.isEnableRepeat());
        }
    }

    /**
     * Splits an animation group over a still image into one ImageObject per interval between
     * consecutive AnimationObject times. It appends each to miList and returns the timeline end of
     * the last object added, or 0 if none was added. After the listed key frames, a tail segment
     * up to the group or media length may be added.
     */
    static int addAnimatedImages(boolean notClassic, List<VisualM> miList,
                                 PermutationMode mode, MediaObject mediaObject,
                                 AnimationGroup animationGroup, boolean lineDuration,
                                 int totalDuration, Rect rect) {
        if (notClassic == false)
            mediaObject.getInternalObj().setSceneRect(rect);

        // The list must hold at least one entry, since element 0 is read without a check.
        List<AnimationObject> aos = animationGroup.getAnimationObjectList();
        int length = aos.size();
        boolean handlerLastOver = false;
        AnimationObject lastAO = aos.get(0);
        int i = 0;
        // A first key frame at time 0 serves as the start and the loop begins at index 1.
        // Otherwise a synthetic key frame at 0 is the start and every entry ends a segment. Times
        // 0, 2, 5 and times 2, 5 both give the segments 0..2 and 2..5.
        if (lastAO.getAtTime() == 0) {
            i = 1;
        } else {
            lastAO = new AnimationObject(0);
            i = 0;
        }
        int offsetTime = 0;
        for (; i < length; i++) {
            AnimationObject ao = aos.get(i);
            float moLineDu = mediaObject.getLineDuration();
            // Stops at the first key frame whose time is not positive, or lies past the media line
            // duration when one is set. Segments built before it are kept and the loss is only
            // logged.
            if (ao.getAtTime() <= 0 || (moLineDu > 0 && ao.getAtTime() > moLineDu)) {
                Log.e("ImageObjectUtils", "createRectFImage: "
                        + "please check Image AnimationObject.setAtTime(float)！"
                        + ao + "  " + mediaObject.getTimelineFrom() + "<>"
                        + mediaObject.getTimelineTo() + "   moLineDu:"
                        + moLineDu);
                break;
            }
            ImageObject imi = new ImageObject(mediaObject.getMediaPath(),
                    (int) (mediaObject.getIntrinsicDuration() * 1000f),
                    mediaObject.getWidthInternal(),
                    mediaObject.getHeightInternal());
            // Each segment's geometry interpolates from the previous key frame to the current one
            // through SceneLayoutUtils.
            SceneLayoutUtils.applyImageObjectLayout(notClassic,
                    imi, mediaObject, lastAO, ao, rect);
            imi.setEnabled(mediaObject.isBackgroundVisiable());

            if (mediaObject.isBackgroundVisiable()) {
                imi.setEffectType(mediaObject.getBackgroundFilterType(),
                        new VisualM.EffectParams(mediaObject.getBackgroundFilterParam()));
            }
            // In combination mode clipAnimationSegment places the segment. A true result means it
            // starts at or past the allowed end, so it is not added and the tail step is skipped.
            if (mode == PermutationMode.COMBINATION_MODE) {
                if (clipAnimationSegment(imi, mediaObject, animationGroup, lastAO,
                        ao, lineDuration)) {
                    // 超出完成拼接区域
                    handlerLastOver = true;
                    break;
                }
            } else {
                // In linear mode with lineDuration true, the key-frame times are used as they are.
                // Otherwise they are offset by the media timelineFrom when a line duration exists,
                // or else appended after totalDuration. Segment 2..5 with timelineFrom 3 gives
                // 5..8 seconds; with totalDuration 10000 it gives 10000 plus s2ms of 2 and 5.
                if (lineDuration) {
                    imi.setTimelineRange(MiscUtils.s2ms(lastAO.getAtTime()),
                            MiscUtils.s2ms(ao.getAtTime()));
                } else {
                    if (mediaObject.getLineDuration() > 0) {
                        imi.setTimelineRange(
                                MiscUtils.s2ms(mediaObject.getTimelineFrom()
                                        + lastAO.getAtTime()),
                                MiscUtils.s2ms(mediaObject.getTimelineFrom()
                                        + (ao.getAtTime())));
                    } else {
                        imi.setTimelineRange(totalDuration
                                        + MiscUtils.s2ms(lastAO.getAtTime()),
                                totalDuration
                                        + MiscUtils.s2ms((ao.getAtTime())));
                    }
                    imi.getTimelineEnd();
                }
            }
            miList.add(imi);
            // The next segment starts where this key frame ends, and offsetTime tracks the last
            // placed end.
            offsetTime = imi.getTimelineEnd();
            lastAO = ao;
        }

        // The tail target is the group line duration, falling back to the media line duration and
        // then the intrinsic duration. It is compared with the last listed key frame even when the
        // loop stopped early, so after an early stop the tail runs from the last accepted key
        // frame. Key frames 0, 2, 5 with a media line of 8 seconds and no group duration add a
        // tail 5..8.
        float lastAnimTime = aos.get(length - 1).getAtTime();
        float animationDu = animationGroup.getLineDuration();
        float moLineDu = mediaObject.getLineDuration();

        moLineDu = moLineDu > 0 ? moLineDu : mediaObject.getIntrinsicDuration();
        animationDu = animationDu > 0 ? animationDu : moLineDu;
        if (!handlerLastOver && lastAnimTime > 0 && lastAnimTime < animationDu) {
            AnimationObject ao = new AnimationObject(animationDu);
            ImageObject imi = new ImageObject(mediaObject.getMediaPath(),
                    MiscUtils.s2ms(mediaObject.getIntrinsicDuration()),
                    mediaObject.getWidthInternal(),
                    mediaObject.getHeightInternal());
            SceneLayoutUtils.applyImageObjectLayout(notClassic,
                    imi, mediaObject, lastAO, ao, rect);
            imi.setEnabled(mediaObject.isBackgroundVisiable());
            if (mediaObject.isBackgroundVisiable()) {
                imi.setEffectType(mediaObject.getBackgroundFilterType(),
                        new VisualM.EffectParams(mediaObject.getBackgroundFilterParam()));
            }
            boolean isOver = false;
            if (mode == PermutationMode.COMBINATION_MODE) {
                isOver = clipAnimationSegment(imi, mediaObject, animationGroup, lastAO,
                        ao, lineDuration);
            } else {
                if (lineDuration) {
                    imi.setTimelineRange(MiscUtils.s2ms(lastAO.getAtTime()),
                            MiscUtils.s2ms(ao.getAtTime()));
                } else {
                    if (mediaObject.getLineDuration() > 0) {
                        imi.setTimelineRange(
                                MiscUtils.s2ms(mediaObject.getTimelineFrom()
                                        + lastAO.getAtTime()),
                                MiscUtils.s2ms(mediaObject.getTimelineFrom()
                                        + (ao.getAtTime())));
                    } else {
                        imi.setTimelineRange(totalDuration
                                        + MiscUtils.s2ms(lastAO.getAtTime()),
                                totalDuration
                                        + MiscUtils.s2ms((ao.getAtTime())));
                    }
                }
            }
            // In combination mode a tail that starts past the allowed end is dropped, like the
            // segments in the loop.
            if (!isOver) {
                offsetTime = imi.getTimelineEnd();
                miList.add(imi);
            }
        } else {
            Log.e("ImageObjectUtils", "createRectFImage: last failed ... "
                    + handlerLastOver + " " + lastAnimTime + " " + animationDu);
        }
        return offsetTime;
    }

    /**
     * Places one animation segment on the timeline in combination mode. It returns true when the
     * segment starts at or beyond the end of the allowed window; the caller then drops it and
     * stops. Times are in seconds until the range is set through s2ms.
     */
    private static boolean clipAnimationSegment(ImageObject imi, MediaObject media,
                                                AnimationGroup ag, AnimationObject lastAO, AnimationObject aNow,
                                                boolean notForceLineEnd) {

        float moLineDu = media.getTimelineTo()
                - media.getTimelineFrom();
        float lagLineFrom = ag.getLineFrom();
        float lagLineTo = ag.getLineTo();
        // The group's own window lineFrom..lineTo is used only when it is non-negative, non-empty
        // and fits within the media's timeline span; otherwise the media timeline decides.
        if (lagLineFrom < 0 || lagLineFrom >= lagLineTo || lagLineTo > moLineDu) {

            // With a valid media timeline, the segment is shifted by timelineFrom and its end is
            // clamped to timelineTo. For a timeline of 2..6, segment 3..5 becomes 5..6, and
            // segment 4..6 starts at 6, which is not before 6, so it returns true.
            if (media.getTimelineFrom() < media.getTimelineTo()) {
                float timeFrom;
                float timeTo;
                timeFrom = media.getTimelineFrom()
                        + lastAO.getAtTime();
                timeTo = media.getTimelineFrom()
                        + aNow.getAtTime();

                timeTo = Math.min(media.getTimelineTo(), timeTo);

                if (timeFrom >= media.getTimelineTo())
                    return true;
                // When the end is not forced, the raw key-frame times are used, though the drop
                // test above still used the shifted start.
                if (notForceLineEnd) {
                    imi.setTimelineRange(MiscUtils.s2ms(lastAO.getAtTime()),
                            MiscUtils.s2ms(aNow.getAtTime()));
                } else {

                    imi.setTimelineRange(MiscUtils.s2ms(timeFrom),
                            MiscUtils.s2ms(timeTo));
                }

            } else {

                // Without a valid media timeline the raw key-frame times are used and the segment
                // is never dropped.
                imi.setTimelineRange(MiscUtils.s2ms(lastAO.getAtTime()),
                        MiscUtils.s2ms(aNow.getAtTime()));
            }
        } else {
            float limit;
            // Unforced, times stay relative to the group window and the limit is the smaller of
            // the span and lineTo. Forced, both move onto the media timeline. With a timeline of
            // 10..20 and a window of 1..4, the limit is 14: segment 0..2 becomes 11..13, 2..5
            // becomes 13..14, and 4..6 starts at 15, so it returns true.
            if (notForceLineEnd) {
                limit = Math.min(moLineDu, lagLineTo);
            } else {
                lagLineFrom += media.getTimelineFrom();
                limit = Math.min(media.getTimelineTo(),
                        media.getTimelineFrom() + lagLineTo);
            }
            float timeFrom = lastAO.getAtTime() + lagLineFrom;
            float timeTo = Math.min(limit, lagLineFrom + aNow.getAtTime());
            if (timeFrom >= limit)
                return true;
            imi.setTimelineRange(MiscUtils.s2ms(timeFrom),
                    MiscUtils.s2ms(timeTo));
        }
        return false;
    }

    /**
     * Video version of addAnimatedImages: one VideoObject per key-frame interval, each with speed,
     * speed curve, mix factor, decoder flag and blend mode. Audible segments also go to voList.
     * The loop stops only on a non-positive key-frame time, and each segment's length is taken
     * from the media duration instead of the intrinsic duration.
     */
    static int addAnimatedVideos(boolean notClassic, List<VisualM> miList,
                                 List<VideoObject> voList, PermutationMode mode, MediaObject mediaObject,
                                 AnimationGroup animationGroup, boolean groupMode, int totalDuration,
                                 Rect rect) {
        List<AnimationObject> aos = animationGroup.getAnimationObjectList();
        int length = aos.size();
        boolean handlerLastOver = false;
        AnimationObject lastAO = aos.get(0);
        int i = 0;
        if (lastAO.getAtTime() == 0) {
            i = 1;
        } else {
            lastAO = new AnimationObject(0);
            i = 0;
        }
        int offsetTime = 0;
        for (; i < length; i++) {
            AnimationObject ao = aos.get(i);
            if (ao.getAtTime() <= 0) {
                Log.e("ImageObjectUtils", "createRectFVideo: "
                        + "please check video AnimationObject.setAtTime(float)！");
                break;
            }

            // The length comes from getDuration multiplied by 1000 and truncated to int.
            VideoObject imi = new VideoObject(mediaObject.getMediaPath(),
                    (int) (mediaObject.getDuration() * 1000f),
                    mediaObject.getWidthInternal(),
                    mediaObject.getHeightInternal(), mediaObject.isHasAudio());
            SceneLayoutUtils.applyImageObjectLayout(notClassic, imi,
                    mediaObject, lastAO, ao, rect);

            imi.setEnabled(mediaObject.isBackgroundVisiable());
            if (mediaObject.isBackgroundVisiable()) {
                imi.setEffectType(mediaObject.getBackgroundFilterType(),
                        new VisualM.EffectParams(mediaObject.getBackgroundFilterParam()));
            }
            imi.setRateFactor(mediaObject.getMixFactor());
            imi.setCurveBytes(AudioSettings.buildMixFactorCurve(mediaObject
                    .getMixFactorPoints()));
            imi.setSpeedAndPitch(mediaObject.getSpeed(),
                    mediaObject.getSpeedHoldPitch());
            imi.setSpeedCurve(mediaObject.getSpeedCurvePoints());
            imi.setFlag16(mediaObject.isForceSWDecoder());
            imi.setBlendMode(mediaObject.isIndependentMixFactor() ? 2 : 0);

            // groupMode plays the role that lineDuration plays for images: in combination mode it
            // keeps segment times unforced, and in linear mode it keeps them unshifted.
            if (mode == PermutationMode.COMBINATION_MODE) {
                if (clipAnimationSegment(imi, mediaObject, animationGroup, lastAO, ao,
                        groupMode)) {
                    handlerLastOver = true;
                    break;
                }
            } else {
                if (groupMode) {
                    imi.setTimelineRange(MiscUtils.s2ms(lastAO.getAtTime()),
                            MiscUtils.s2ms(ao.getAtTime()));

                } else {
                    if (mediaObject.getLineDuration() > 0) {
                        imi.setTimelineRange(
                                MiscUtils.s2ms(mediaObject.getTimelineFrom()
                                        + lastAO.getAtTime()),
                                MiscUtils.s2ms(mediaObject.getTimelineFrom()
                                        + (ao.getAtTime())));
                    } else {
                        imi.setTimelineRange(totalDuration
                                        + MiscUtils.s2ms(lastAO.getAtTime()),
                                totalDuration
                                        + MiscUtils.s2ms((ao.getAtTime())));
                    }
                }
            }
            miList.add(imi);
            offsetTime = imi.getTimelineEnd();
            lastAO = ao;
            // Audio is decided per segment after it is placed. A muted group hides it; otherwise
            // the media mute flag hides it, and only an audible segment gets the mix settings and
            // is added to voList.
            if (mediaObject.isHasAudio()) {
                if (!animationGroup.isAudioMute()) {
                    imi.setHidden(mediaObject.isAudioMute());
                    if (mediaObject.isAudioMute() == false) {
                        imi.setRateFactor(mediaObject.getMixFactor());
                        imi.setCurveBytes(AudioSettings
                                .buildMixFactorCurve(mediaObject.getMixFactorPoints()));
                        voList.add(imi);
                    }
                } else {
                    imi.setHidden(true);
                }
            }

        }

        // The tail falls back to the media line duration, then the media duration. Its end is the
        // smaller of the media line duration and the group's lineTo when both are positive, and
        // the media duration otherwise. A line of 6 and a lineTo of 4 give a tail ending at 4.
        float lastAnimTime = aos.get(length - 1).getAtTime();
        float animationDu = animationGroup.getLineDuration();
        float moLineDu = mediaObject.getLineDuration();

        float videoDu = moLineDu > 0 ? moLineDu : mediaObject.getDuration();
        animationDu = animationDu > 0 ? animationDu : videoDu;
        if (!handlerLastOver && lastAnimTime > 0 && lastAnimTime < animationDu) {

            AnimationObject ao;
            if (animationDu > 0) {
                if (moLineDu > 0 && animationGroup.getLineTo() > 0) {
                    ao = new AnimationObject(Math.min(moLineDu,
                            animationGroup.getLineTo()));
                } else {
                    ao = new AnimationObject(mediaObject.getDuration());
                }
            } else {
                ao = new AnimationObject(mediaObject.getDuration());
            }
            // A tail is built only for a positive end time, and its object length comes from
            // videoDu, not from the media duration.
            if (ao.getAtTime() > 0) {
                VideoObject imi = new VideoObject(mediaObject.getMediaPath(),
                        (int) (videoDu * 1000f),
                        mediaObject.getWidthInternal(),
                        mediaObject.getHeightInternal(),
                        mediaObject.isHasAudio());
                SceneLayoutUtils.applyImageObjectLayout(
                        notClassic, imi, mediaObject, lastAO, ao, rect);

                imi.setEnabled(mediaObject.isBackgroundVisiable());
                if (mediaObject.isBackgroundVisiable()) {
                    imi.setEffectType(
                            mediaObject.getBackgroundFilterType(),
                            new VisualM.EffectParams(mediaObject.getBackgroundFilterParam()));
                }
                imi.setRateFactor(mediaObject.getMixFactor());
                imi.setCurveBytes(AudioSettings
                        .buildMixFactorCurve(mediaObject.getMixFactorPoints()));
                imi.setSpeedAndPitch(mediaObject.getSpeed(),
                        mediaObject.getSpeedHoldPitch());
                imi.setSpeedCurve(mediaObject.getSpeedCurvePoints());
                imi.setFlag16(mediaObject.isForceSWDecoder());
                imi.setBlendMode(mediaObject.isIndependentMixFactor() ? 2 : 0);
                boolean isOver = false;
                if (mode == PermutationMode.COMBINATION_MODE) {
                    isOver = clipAnimationSegment(imi, mediaObject, animationGroup,
                            lastAO, ao, groupMode);
                } else {
                    if (groupMode) {
                        imi.setTimelineRange(MiscUtils.s2ms(lastAO.getAtTime()),
                                MiscUtils.s2ms(ao.getAtTime()));
                    } else {
                        if (mediaObject.getLineDuration() > 0) {
                            imi.setTimelineRange(
                                    MiscUtils.s2ms(mediaObject.getTimelineFrom()
                                            + lastAO.getAtTime()),
                                    MiscUtils.s2ms(mediaObject.getTimelineFrom()
                                            + (ao.getAtTime())));
                        } else {
                            imi.setTimelineRange(totalDuration
                                            + MiscUtils.s2ms(lastAO.getAtTime()),
                                    totalDuration
                                            + MiscUtils.s2ms((ao.getAtTime())));
                        }
                    }
                }
                // A dropped tail is neither added to the lists nor used for offsetTime; a kept one
                // goes through the same audio rules as the loop.
                if (!isOver) {
                    miList.add(imi);
                    offsetTime = imi.getTimelineEnd();
                    if (mediaObject.isHasAudio()) {
                        if (!animationGroup.isAudioMute()) {
                            imi.setHidden(mediaObject.isAudioMute());
                            if (mediaObject.isAudioMute() == false) {
                                imi.setRateFactor(mediaObject.getMixFactor());
                                imi.setCurveBytes(AudioSettings
                                        .buildMixFactorCurve(mediaObject
                                                .getMixFactorPoints()));
                                voList.add(imi);
                            }
                        } else {
                            imi.setHidden(true);
                        }
                    }
                }
            }

        }
        return offsetTime;
    }

    /**
     * Builds a single ImageObject that carries every key frame of the group through
     * applyAnimation. It binds the object to the media object with the scene aspect, places it on
     * the timeline and appends it to miList. The returned time follows addImageObject: 0 in
     * combination mode, remaining line or full duration in linear mode.
     */
    static int addGroupImage(boolean notClassic, List<VisualM> miList,
                             PermutationMode mode, MediaObject mediaObject,
                             AnimationGroup animationGroup, int et, int duration_Line_consume,
                             boolean groupMode, int st, int totalDuration,
                             Rect rect) {

        int atTime = 0;
        ImageObject imi = new ImageObject(mediaObject.getMediaPath(),
                MiscUtils.s2ms(mediaObject.getIntrinsicDuration()),
                mediaObject.getWidthInternal(),
                mediaObject.getHeightInternal());
        if (notClassic == false)
            mediaObject.getInternalObj().setSceneRect(rect);

        // Key frames, crop and clip range are set before binding and before the timeline range;
        // the timeline steps below only override the timeline and, in linear mode, possibly the
        // clip range.
        applyAnimation(imi, mediaObject, animationGroup, rect);
        mediaObject.addBindedImageObjectInternal(imi,
                (float) rect.width() / rect.height());
        imi.setEnabled(mediaObject.isBackgroundVisiable());

        if (mediaObject.isBackgroundVisiable()) {
            imi.setEffectType(mediaObject.getBackgroundFilterType(),
                    new VisualM.EffectParams(mediaObject.getBackgroundFilterParam()));
        }
        if (mode == PermutationMode.COMBINATION_MODE) {
            imi.setMode(0);

            // The group window is checked against the media timeline span, as in
            // clipAnimationSegment. An invalid window spans 0..0 in group mode, or else the media
            // timeline when a line duration exists and 0 to the media duration when it does not.
            float moLineFrom = animationGroup.getLineFrom();
            float moLineTo = animationGroup.getLineTo();
            if (moLineFrom < 0 || moLineFrom >= moLineTo
                    || moLineTo > mediaObject.getTimelineTo()
                    - mediaObject.getTimelineFrom()) {
                if (mediaObject.getLineDuration() > 0) {
                    if (groupMode) {
                        imi.setTimelineRange(0, 0);
                    } else {
                        imi.setTimelineRange(MiscUtils.s2ms(mediaObject.getTimelineFrom()),
                                MiscUtils.s2ms(mediaObject.getTimelineTo()));
                    }
                } else {
                    if (groupMode) {
                        imi.setTimelineRange(0, 0);
                    } else {
                        imi.setTimelineRange(0, MiscUtils
                                .s2ms(mediaObject.getDuration()));
                    }
                }
            } else {
                // A valid window is used directly in group mode, or shifted by timelineFrom
                // otherwise. A window of 1..4 with timelineFrom 3 gives 4..7 seconds.
                if (groupMode) {
                    imi.setTimelineRange(MiscUtils.s2ms(moLineFrom),
                            MiscUtils.s2ms(moLineTo));
                } else {
                    imi.setTimelineRange(
                            MiscUtils.s2ms(mediaObject.getTimelineFrom()
                                    + moLineFrom),
                            MiscUtils.s2ms(mediaObject.getTimelineFrom()
                                    + moLineTo));
                }
            }

        } else {
            // Linear timing matches addImageObject, except that the length comes from the object's
            // full duration as set by applyAnimation.
            int clipDuration = et - st;

            if (et != 0 && imi.getFullDuration() > clipDuration) {
                imi.setClipRange(0, clipDuration);
            }
            if (groupMode) {
                int us = imi.getFullDuration();
                imi.setTimelineRange(0, us);
            } else {
                float dura = mediaObject.getLineDuration();
                if (dura > 0) {
                    imi.setTimelineRange(
                            MiscUtils.s2ms(mediaObject.getTimelineFrom()),
                            MiscUtils.s2ms(mediaObject.getTimelineTo()));
                } else {
                    // Appended after totalDuration for the object's duration, which reflects the
                    // clip range set just above.
                    imi.setTimelineRange(totalDuration,
                            imi.getDuration() + totalDuration);
                }
            }
            final float duration = mediaObject.getLineDuration();
            if (duration > 0) {
                atTime = MiscUtils.s2ms(duration);
            } else {
                atTime = imi.getFullDuration();
            }
            atTime -= duration_Line_consume;
        }

        miList.add(imi);
        return atTime;
    }

    /**
     * Video version of addGroupImage: one VideoObject with all key frames, plus speed, mix and
     * decoder settings. It is appended to miList, and to voList when audible. Linear mode returns
     * the object's duration and combination mode returns 0.
     */
    static int addGroupVideo(boolean notClassic, List<VisualM> miList,
                             List<VideoObject> voList, PermutationMode mode, MediaObject mediaObject,
                             AnimationGroup animationGroup, int st, int et,
                             int duration_Line_consume, boolean groupMode, int totalDuration,
                             Rect rect) {
        int atTime = 0;
        VideoObject imi = new VideoObject(mediaObject.getMediaPath(),
                (int) (mediaObject.getIntrinsicDuration() * 1000f),
                mediaObject.getWidthInternal(),
                mediaObject.getHeightInternal(), mediaObject.isHasAudio());
        if (notClassic == false)
            mediaObject.getInternalObj().setSceneRect(rect);

        applyAnimation(imi, mediaObject, animationGroup, rect);
        mediaObject.addBindedImageObjectInternal(imi, (float) rect.width() / rect.height());

        imi.setSpeedAndPitch(mediaObject.getSpeed(),
                mediaObject.getSpeedHoldPitch());
        imi.setSpeedCurve(mediaObject.getSpeedCurvePoints());
        imi.setEnabled(mediaObject.isBackgroundVisiable());

        if (mediaObject.isBackgroundVisiable()) {
            imi.setEffectType(mediaObject.getBackgroundFilterType(),
                    new VisualM.EffectParams(mediaObject.getBackgroundFilterParam()));
        }
        imi.setRateFactor(mediaObject.getMixFactor());
        imi.setCurveBytes(AudioSettings.buildMixFactorCurve(mediaObject
                .getMixFactorPoints()));
        imi.setSpeedAndPitch(mediaObject.getSpeed(),
                mediaObject.getSpeedHoldPitch());
        imi.setSpeedCurve(mediaObject.getSpeedCurvePoints());
        imi.setFlag16(mediaObject.isForceSWDecoder());
        imi.setBlendMode(mediaObject.isIndependentMixFactor() ? 2 : 0);
        if (mode == PermutationMode.COMBINATION_MODE) {
            imi.setMode(0);

            float moLineFrom = animationGroup.getLineFrom();
            float moLineTo = animationGroup.getLineTo();
            // An invalid group window falls back to the media timeline, or to 0..duration when
            // that timeline is missing or inverted. A valid window is shifted by timelineFrom,
            // with no special case for group mode.
            if (moLineFrom < 0 || moLineFrom >= moLineTo
                    || moLineTo > mediaObject.getTimelineTo()
                    - mediaObject.getTimelineFrom()) {
                if (mediaObject.getTimelineFrom() < 0
                        || mediaObject.getTimelineTo() <= mediaObject
                        .getTimelineFrom()) {
                    imi.setTimelineRange(
                            0,
                            MiscUtils.s2ms(mediaObject
                                    .getDuration()));
                } else {
                    imi.setTimelineRange(
                            MiscUtils.s2ms(mediaObject.getTimelineFrom()),
                            MiscUtils.s2ms(mediaObject.getTimelineTo()));
                }
            } else {
                imi.setTimelineRange(
                        MiscUtils.s2ms(mediaObject.getTimelineFrom()
                                + moLineFrom),
                        MiscUtils.s2ms(mediaObject.getTimelineFrom()
                                + moLineTo));
            }

        } else {
            // In linear mode, group mode starts at 0 for the full duration; otherwise the media
            // timeline is used, or the video is appended after totalDuration.
            if (groupMode) {
                int us = imi.getFullDuration();
                imi.setTimelineRange(0, us);
            } else {
                if (mediaObject.getLineDuration() > 0) {
                    imi.setTimelineRange(
                            MiscUtils.s2ms(mediaObject.getTimelineFrom()),
                            MiscUtils.s2ms(mediaObject.getTimelineTo()));
                } else {
                    imi.setTimelineRange(totalDuration,
                            imi.getDuration() + totalDuration);
                }
            }
        }

        // Same slot limit as in addVideoObject: when st plus duration passes et, the clip keeps
        // its start and is shortened to et - st.
        if (et != 0 && st + imi.getDuration() > et) {
            imi.setClipRange(imi.getClipStart(), imi.getClipStart() + et - st);
        }

        miList.add(imi);

        // A muted group hides the video's audio entirely; otherwise the media mute flag decides,
        // and only audible videos reach voList.
        if (mediaObject.isHasAudio()) {
            if (animationGroup.isAudioMute() == false) {
                imi.setHidden(mediaObject.isAudioMute());
                if (mediaObject.isAudioMute() == false) {
                    imi.setRateFactor(mediaObject.getMixFactor());
                    imi.setCurveBytes(AudioSettings
                            .buildMixFactorCurve(mediaObject
                                    .getMixFactorPoints()));
                    voList.add(imi);
                }
            } else {
                imi.setHidden(true);
            }
        }
        if (mode == PermutationMode.LINEAR_MODE) {
            atTime = imi.getDuration();
        } else {
            atTime = 0;
        }

        return atTime;
    }

    /**
     * Applies the key frames of an animation group (corners, alpha, crop and filters) to the image object.
     */
    public static void applyAnimation(ImageObject imi, MediaObject mediaObject,
                                      AnimationGroup animationGroup, Rect rect) {
        // Corners are cleared first so key frames from an earlier call do not pile up. The first
        // key frame then sets the starting corners, time and alpha.
        imi.clearQuad();
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE
                && mediaObject.isClearImageDefaultAnimation()) {
            imi.setAnimation(VisualM.AnimationType.STATIC);
        }
        List<AnimationObject> aos = animationGroup.getAnimationObjectList();
        AnimationObject lastAO = aos.get(0);

        PointF lt = ClipLayoutHelper.mapPointToRect(lastAO.getLt(), rect);
        PointF rt = ClipLayoutHelper.mapPointToRect(lastAO.getRt(), rect);
        PointF lb = ClipLayoutHelper.mapPointToRect(lastAO.getLb(), rect);
        PointF rb = ClipLayoutHelper.mapPointToRect(lastAO.getRb(), rect);

        Quad2 quadsRegin = new Quad2(lt, rt, lb, rb);
        // Key-frame alpha is turned into a 0..100 value counted the other way, so an alpha of 0.25
        // gives 75 and 1.0 gives 0.
        int alpha = (int) (100 - lastAO.getAlpha() * 100);
        imi.setCorners(quadsRegin, MiscUtils.s2ms(lastAO.getAtTime()), alpha);

        // rr is the fallback crop: the clip rectangle when present, otherwise the full frame, with
        // width and height swapped when the angle is not a multiple of 180.
        Rect rr;
        if (mediaObject.getClipRectF() != null
                && !mediaObject.getClipRectF().isEmpty()) {
            imi.setMode(1);
            rr = SceneLayoutUtils.toAlignedRect(mediaObject
                    .getClipRectF());
        } else {
            if (mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                if (mediaObject.getAngle() % 180 == 0) {
                    rr = new Rect(0, 0, mediaObject.getWidth(), mediaObject.getHeight());
                } else {
                    rr = new Rect(0, 0, mediaObject.getHeight(), mediaObject.getWidth());
                }
            } else if (mediaObject.getAngle() % 180 == 0) {
                rr = new Rect(0, 0, mediaObject.getWidth(), mediaObject.getHeight());
            } else {
                rr = new Rect(0, 0, mediaObject.getHeight(), mediaObject.getWidth());
            }
        }

        int l = aos.size();
        // Key frames later than the group line duration (falling back to the media line duration,
        // then the media duration) are logged and left out. The last kept one sets the clip end
        // and the final crop.
        float time = mediaObject.getLineDuration();
        float groupTime = animationGroup.getLineDuration();
        time = groupTime > 0 ? groupTime
                : (time > 0 ? time : mediaObject.getDuration());
        // pointTime is the source time reached by the last kept key frame, its time times speed.
        // At speed 2 a kept key frame at 3 s gives 6 s. It starts from the last listed key frame
        // in case none is kept.
        float pointTime = aos.get(l - 1).getAtTime() * mediaObject.getSpeed();
        AnimationObject lastClipAO = null;
        for (int i = 1; i < l; i++) {
            lastAO = aos.get(i);
            PointF ltn = ClipLayoutHelper.mapPointToRect(lastAO.getLt(), rect);
            PointF rtn = ClipLayoutHelper.mapPointToRect(lastAO.getRt(), rect);
            PointF lbn = ClipLayoutHelper.mapPointToRect(lastAO.getLb(), rect);
            PointF rbn = ClipLayoutHelper.mapPointToRect(lastAO.getRb(), rect);
            Quad2 quadsReginn = new Quad2(ltn, rtn, lbn, rbn);
            int alphan = (int) (100 - lastAO.getAlpha() * 100);
            if (lastAO.getAtTime() <= time) {
                pointTime = lastAO.getAtTime() * mediaObject.getSpeed();
                imi.setCorners(quadsReginn,
                        MiscUtils.s2ms(lastAO.getAtTime()), alphan);
                lastClipAO = lastAO;
            } else {
                Log.e("ImageObjectUtils",
                        "buildMediaByAnimPointF: time error： atTime:"
                                + lastAO.getAtTime() + ">> mo:"
                                + mediaObject.getIntrinsicDuration() + ">>"
                                + time);
            }
        }
        // The crop animates from the first key frame's clip rectangle to the last kept key
        // frame's, each falling back to rr when not valid.
        AnimationObject aoTempl = aos.get(0);
        // 裁剪
        Rect rcRegion = new Rect();
        if (aoTempl != null && aoTempl.clipIsValid()) {
            rcRegion.set(SceneLayoutUtils.toAlignedRect(new RectF(aoTempl
                    .getClipRect())));
        } else {
            rcRegion.set(new Rect(rr));
        }

        Rect rcRegionn;
        if (lastClipAO != null && lastClipAO.clipIsValid()) {
            rcRegionn = SceneLayoutUtils
                    .toAlignedRect(new RectF(lastClipAO
                            .getClipRect()));
        } else {
            rcRegionn = new Rect(rr);
        }
        imi.setCropRect(rcRegion, rcRegionn);

        imi.setUniformScale(mediaObject.getShowAngle());
        imi.setRotation(mediaObject.getAngleInternal());
        imi.setMode(0);
        // The interpolation of the last listed key frame is mapped by ordinal into
        // VisualM.Interpolation, so both enums must list their values in the same order.
        if (lastAO.getAnimationInterpolation() != null) {
            imi.setAnimation(VisualM.AnimationType.MOVE,
                    VisualM.Interpolation.valueOf(lastAO
                            .getAnimationInterpolation().ordinal()));
        } else {
            imi.setAnimation(VisualM.AnimationType.MOVE);
        }

        if (mediaObject.getIntrinsicDuration() > 0) {
            imi.setFullDuration((int) (mediaObject.getIntrinsicDuration() * 1000f));
        }

        // startClip is the first key frame's time converted to source time by the speed.
        float startClip = aos.get(0).getAtTime() * mediaObject.getSpeed();

        // A group trim is used only when its start is before its end and its end is within the
        // media duration. Then the clip runs from trimStart + startClip + group trimStart to
        // trimStart + pointTime + group trimEnd. trimStart 1, startClip 0, group trim 0.5..2 and
        // pointTime 4 give 1.5..7 seconds.
        if (animationGroup.getTrimStart() < animationGroup.getTrimEnd()
                && animationGroup.getTrimEnd() <= mediaObject.getDuration()) {
            imi.setClipRange(MiscUtils.s2ms(mediaObject.getTrimStart()
                            + startClip + animationGroup.getTrimStart()),
                    MiscUtils.s2ms(mediaObject.getTrimStart() + pointTime
                            + animationGroup.getTrimEnd()));
        } else {
            imi.setClipRange(MiscUtils.s2ms(mediaObject.getTrimStart()
                    + startClip), MiscUtils.s2ms(mediaObject.getTrimEnd()));
        }

        FlipTypeUtils.applyFlipType(imi, mediaObject);
        // Filters of the last listed key frame take precedence; the media's filter list is used
        // only when that list is null or empty. The flag passed is true for the first entry only,
        // and commitEffects follows both paths.
        List<VisualFilterConfig> list = aos.get(l - 1).getVisualFilterConfigList();
        if (null != list && list.size() > 0) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                VisualFilterConfig filterBuilder = list.get(i);
                imi.setEffect(filterBuilder.getId(), filterBuilder.build(), 0 == i);
            }
        } else {
            list = mediaObject.getFilterList();
            for (int i = 0; null != list && i < list.size(); i++) {
                imi.setEffect(list.get(i).getId(), list.get(i).build(), 0 == i);
            }
        }
        imi.commitEffects();
        imi.setBatchMode(mediaObject.isBlendEnabled());
        imi.setLocked(true);
        ClipLayoutHelper.applyAlphaToImage(mediaObject, imi);

        // The mask file is checked with a null Context, unlike fillImageObject, which passes its
        // ctx.
        if (mediaObject.getMaskObject() != null
                && MiscUtils.existsFile(null, mediaObject.getMaskObject().getMediaPath())) {
            imi.setMediaRegion(mediaObject.getMaskObject().getMediaPath(),
                    1, 255, null);
        }
    }
} // class
