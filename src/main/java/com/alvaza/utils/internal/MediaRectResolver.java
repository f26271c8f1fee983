/*
 * Computes where a media object's image is drawn inside clipRect and which source crop it uses,
 * then writes region, crop and rotation to the ImageObject. When the object shows by rect, the
 * region comes from the normalized show rect, the aspect-ratio fit mode, the show angle and the
 * rotation, and the crop is recalculated to match the region's aspect. Otherwise the region is the
 * whole clipRect plus four corner points from the media object. Unless forAsset is set, the final
 * region is also stored on the internal object, normalized to clipRect.
 */
package com.alvaza.utils.internal;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.result.RectResult;

public class MediaRectResolver {
    public static RectResult computeLayout(boolean forAsset, MediaObject mediaObj, ImageObject obj, boolean flip, Rect clipRect, Rect oldRect) {


        // vw and vh are read only in the branch where a user clip is set.
        int vw = clipRect.width();
        int vh = clipRect.height();
        RectF region = new RectF(clipRect);
        RectResult result = null;

        RectF clip = mediaObj.getClipRectF();
        Rect src;
        boolean hasClip;
        // A non-empty user clip becomes the crop via toAlignedRect; otherwise the crop is the full
        // source size.
        if (clip != null && !clip.isEmpty()) {
            src = SceneLayoutUtils.toAlignedRect(clip);
            hasClip = true;
        } else {
            src = new Rect(0, 0, mediaObj.getWidth(), mediaObj.getHeight());
            hasClip = false;
        }


        if (mediaObj.isShowByRectF()) {
            RectF showRegion = new RectF(mediaObj.getShowRectF());
            boolean fixedShow = false;
            if (!hasClip) {
                // Aspect of clipRect, e.g. 1920x1080 gives about 1.778.
                float playerViewAspcet = clipRect.width() / (clipRect.height() + 0f);

                if (mediaObj.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                    // An empty show rect means the whole area, (0, 0, 1, 1).
                    if (showRegion.isEmpty()) {
                        showRegion = new RectF(0, 0, 1, 1);
                    }
                    float srcAsp = clipRect.width() / (clipRect.height() + 0f);
                    // With no show angle, a source rotated by 90 or 270 flips the aspect, e.g.
                    // 1.778 becomes 0.5625. The fit rect is normalized to fractions of clipRect
                    // and mapped later at the shared mapping step, since fixedShow is false.
                    if (mediaObj.getShowAngle() == 0) {
                        if (mediaObj.checkIsLandRotate() ||
                                mediaObj.getAngle() == 90 ||
                                mediaObj.getAngle() == 270) {
                            srcAsp = 1 / srcAsp;
                        }
                        Rect fitRegion = ClipLayoutHelper.buildRectFromRatio(srcAsp, clipRect);
                        RectF bFitRegionF = new RectF(fitRegion);
                        showRegion.set(bFitRegionF.left / clipRect.width(),
                                bFitRegionF.top / clipRect.height(),
                                bFitRegionF.right / clipRect.width(),
                                bFitRegionF.bottom / clipRect.height());
                        fixedShow = false;
                    } else if (mediaObj.getShowAngle() == 90 || mediaObj.getShowAngle() == 270) {
                        Rect fitRegion = ClipLayoutHelper.buildRectFromRatio(srcAsp, clipRect);
                        region.set(new RectF(fitRegion));


                        float scale = Math.max(clipRect.height() / region.width(),
                                clipRect.width() / region.height());
                        region = MiscUtils.zoomRectF(region, scale, scale);
                        fixedShow = true;
                    } else {
                        // Other show angles normalize and map right away; fixedShow = true
                        // prevents a second mapping below.
                        Rect fitRegion = ClipLayoutHelper.buildRectFromRatio(srcAsp, clipRect);
                        RectF bFitRegionF = new RectF(fitRegion);
                        showRegion.set(bFitRegionF.left / clipRect.width(),
                                bFitRegionF.top / clipRect.height(),
                                bFitRegionF.right / clipRect.width(),
                                bFitRegionF.bottom / clipRect.height());

                        ClipLayoutHelper.mapRectToRect(showRegion, clipRect);
                        region.set(showRegion);
                        fixedShow = true;
                    }

                }

                //纠正showRect
                else if (mediaObj.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO && flip) {
                    // With a flip, KEEP_ASPECTRATIO only fills an empty show rect and keeps a
                    // given one.
                    fixedShow = false;
                    if (showRegion.isEmpty()) {
                        showRegion = new RectF(0, 0, 1, 1);
                    }
                } else if (mediaObj.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO && showRegion.isEmpty()) {
                    // 自动后，showRect的宽高比与源视频一致
                    float obligue = mediaObj.getShowAsp();
                    if (mediaObj.getShowAngle() == 0) {
                        if (mediaObj.checkIsLandRotate() ||
                                mediaObj.getAngle() == 90 ||
                                mediaObj.getAngle() == 270) {
                            obligue = 1 / obligue;
                        }
                        if (isNearlyEqual(obligue, playerViewAspcet)) {
                            obligue = playerViewAspcet;
                        }
                        Rect fitRegion = ClipLayoutHelper.buildRectFromRatio(obligue, clipRect);
                        RectF bFitRegionF = new RectF(fitRegion);
                        showRegion.set(bFitRegionF.left / clipRect.width(),
                                bFitRegionF.top / clipRect.height(),
                                bFitRegionF.right / clipRect.width(),
                                bFitRegionF.bottom / clipRect.height());
                        fixedShow = false;
                    } else if (mediaObj.getShowAngle() == 90 || mediaObj.getShowAngle() == 270) {
                        Rect fitRegion = new Rect(clipRect);
                        fitRegion = ClipLayoutHelper.buildRectFromRatio(mediaObj.getSrcAsp(), fitRegion);
                        region.set(new RectF(fitRegion));


                        // Unlike the expanding mode, the smaller ratio is used, so the rotated
                        // rect fits inside clipRect instead of covering it.
                        float scale = Math.min(clipRect.height() / region.width(),
                                clipRect.width() / region.height());

                        region = MiscUtils.zoomRectF(region, scale, scale);
                        fixedShow = true;
                    } else {
                        Rect fitRegion = ClipLayoutHelper.buildRectFromRatio(obligue, clipRect);
                        RectF bFitRegionF = new RectF(fitRegion);
                        showRegion.set(bFitRegionF.left / clipRect.width(),
                                bFitRegionF.top / clipRect.height(),
                                bFitRegionF.right / clipRect.width(),
                                bFitRegionF.bottom / clipRect.height());

                        ClipLayoutHelper.mapRectToRect(showRegion, clipRect);
                        region.set(showRegion);
                        fixedShow = true;
                    }
                }

                // Shared final step for cases not fixed above: the normalized show rect is mapped
                // onto clipRect and becomes the region.
                if (!showRegion.isEmpty() && !fixedShow) {
                    ClipLayoutHelper.mapRectToRect(showRegion, clipRect);
                    region.set(showRegion);
                }

                // fixsrcClipRect
                if (mediaObj.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                    src = new Rect();
                    float reAsp = region.width()
                            / (region.height() + 0f);
                    int sw = mediaObj.getWidth();
                    int sh = mediaObj.getHeight();
                    if (mediaObj.getAngle() == 90 || mediaObj.getAngle() == 270) {// 纠正
                        MiscUtils.fixClipRect(reAsp, sh, sw, src);
                    } else { // 只与源宽高比相关
                        MiscUtils.fixClipRect(reAsp, sw, sh, src);
                    }
                } else if (mediaObj.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
                    src = new Rect();
                    float reAsp = region.width()
                            / (region.height() + 0f);
                    int sw = mediaObj.getWidth();
                    int sh = mediaObj.getHeight();
                    // A non-zero show angle keeps the full source. An unrotated source keeps it
                    // only when the region's aspect exactly equals the player's; otherwise the
                    // crop is fitted to the region aspect.
                    if (mediaObj.getShowAngle() != 0) {
                        src = new Rect(0, 0, sw, sh);
                    } else {
                        if (mediaObj.getAngle() % 180 == 0) {// 纠正
                            if (reAsp == playerViewAspcet) {
                                src.set(0, 0, sw, sh);
                            } else {
                                MiscUtils.fixClipRect(reAsp, sw, sh, src);
                            }
                        } else { // 只与源宽高比相关
                            MiscUtils.fixClipRect(reAsp, sh, sw, src);

                        }
                    }
                }
            } else { // 已设置裁剪区域
                RectF fromRect = new RectF();
                // Aspect of the user crop, e.g. 800x600 gives about 1.333.
                float clipAsp = src.width() / (src.height() + 0f);
                if (mediaObj.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                    // A non-trivial show rect is mapped into the region. Otherwise
                    // fixShowRectByExpanding yields an offset rect that is added to the region's
                    // top-left corner.
                    if (isNonTrivialRect(showRegion)) {
                        ClipLayoutHelper.mapRectToRect(showRegion,
                                new Rect((int) region.left, (int) region.top, (int) region.right, (int) region.bottom));
                        region.set(showRegion);
                    } else {
                        MiscUtils.fixShowRectByExpanding(clipAsp, vw, vh, fromRect);
                        region.set(region.left + fromRect.left, region.top + fromRect.top,
                                region.left + fromRect.right, region.top + fromRect.bottom);
                    }
                } else if (mediaObj.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
                    if (isNonTrivialRect(showRegion)) {
                        ClipLayoutHelper.mapRectToRect(showRegion,
                                new Rect((int) region.left, (int) region.top, (int) region.right, (int) region.bottom));
                        region.set(showRegion);
                    } else {
                        Rect fitRect = new Rect();
                        MiscUtils.fixShowRect(clipAsp, vw, vh, fitRect);
                        // Width and height are swapped here; the scale is used only when
                        // checkIsLandRotate is true.
                        float sw = vh; // w,h与角度相关
                        float sh = vw;
                        float scale = Math.min(sw / fitRect.width(), sh / fitRect.height());

                        RectF fitRectF = new RectF(fitRect);
                        fromRect.set(mediaObj.checkIsLandRotate()
                                ? MiscUtils.zoomRectF(fitRectF, scale, scale) : fitRectF);
                        region.set(region.left + fromRect.left, region.top + fromRect.top,
                                region.left + fromRect.right, region.top + fromRect.bottom);
                    }
                } else {
                    // Other fit modes get a normalized rect from fixShowRectF, scaled by vw and
                    // vh, then shifted by the region's origin.
                    MiscUtils.fixShowRectF(clipAsp, vw, vh, fromRect);
                    fromRect.set(fromRect.left * vw, fromRect.top * vh, fromRect.right * vw,
                            fromRect.bottom * vh);
                    region.set(region.left + fromRect.left, region.top + fromRect.top,
                            region.left + fromRect.right, region.top + fromRect.bottom);
                }
            }
            result = new RectResult(region);
        } else {
            PointF lt = new PointF();
            PointF rt = new PointF();
            PointF rb = new PointF();
            PointF lb = new PointF();
            mediaObj.getShowPointFs(lt, rt, rb, lb);

            // The region stays the full clipRect; the placement is carried by the corner points in
            // the result.
            region = new RectF(clipRect);
            result = new RectResult(region, lt, rt, lb, rb);
        }



        // The image region is the scene rect (oldRect), not the computed region, which is returned
        // in the result instead.
        obj.setRegion(new Rect(oldRect));

        if (!forAsset) {
            // Normalized to clipRect, e.g. region (480, 0, 1440, 1080) in 1920x1080 gives (0.25,
            // 0, 0.75, 1).
            mediaObj.getInternalObj().setCoreShowRect(new RectF(region.left
                    / (float) (clipRect.width()),
                    region.top / (float) (clipRect.height()),
                    region.right / (float) (clipRect.width()),
                    region.bottom / (float) (clipRect.height())));
        }

        obj.setMode(0);
        obj.setCropRect(src);
        obj.setRotation(mediaObj.getAngleInternal());


        return result;
    }

    /**
     * False for empty rects and for squares whose height and bottom are both 1, such as (0, 0, 1,
     * 1), so the full-area default triggers the fallback layout. (0.1, 0.1, 0.9, 0.9) counts as
     * non-trivial.
     */
    private static boolean isNonTrivialRect(RectF region) {
        return !region.isEmpty()
                && (region.width() != region.height()
                || region.height() != 1 || region.bottom != 1);
    }

    /**
     * The tolerance 3/128 is 0.0234375.
     */
    private static boolean isNearlyEqual(float a, float b) {
        if (Math.abs(a - b) < (3f / 128)) {
            return true;
        }
        return false;
    }

}
