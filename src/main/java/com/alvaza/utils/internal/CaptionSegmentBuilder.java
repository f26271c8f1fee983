/*
 * Turns a caption's timeline range and normalized show rectangle into SEO segments in canvas
 * pixels. buildSegments scales the show rect by the stored canvas size. It then emits either one
 * static segment or, when the caption has an animation, up to three consecutive segments tagged
 * "_in", "_center" and "_out". applyAnimations later walks such a list and reapplies rectangles,
 * angle and enabled flag according to each tag, so it depends on the tags set in
 * addAnimatedSegments. setCanvasSize should run before either, since every rect conversion and
 * push-point calculation reads canvasSize, which starts at 0x0.
 */
package com.alvaza.utils.internal;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.Anchor;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionAnimation;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

public class CaptionSegmentBuilder {

    /**
     * Canvas size in pixels shared by every conversion; setCanvasSize overwrites this same
     * instance in place.
     */
    private BaseVirtual.Size canvasSize = new BaseVirtual.Size(0, 0);

    /**
     * Build segments in canvas coordinates.
     *
     * @param captionLiteObject Captionlite object.
     * @return Segments.
     */
    public ArrayList<SEO> buildSegments(CaptionLiteObject captionLiteObject) {
        ArrayList<SEO> list = new ArrayList<>();
        float duration = captionLiteObject.getTimelineEnd() - captionLiteObject.getTimelineStart();
        // A zero or negative duration yields an empty list, so callers must cope with receiving no
        // segments.
        if (duration <= 0) {
            return list;
        }

        // Computed once and shared by both branches, so the static and animated paths use the same
        // canvas rect.
        RectF sceneRectF = toCanvasRect(captionLiteObject.getShowRectF());
        CaptionAnimation captionAnimation = captionLiteObject.getCaptionAnimation();
        if (captionAnimation != null) {
            addAnimatedSegments(captionLiteObject, sceneRectF, captionAnimation, list);
        } else {
            SEO seo = createVisualObject(captionLiteObject);
            List<VisualFilterConfig> filterList = captionLiteObject.getFilterList();
            // Flip and filters get the full caption length in milliseconds, e.g. start 1.5 s and
            // end 4 s gives 2500.
            SEOUtils.applyFlipAndFilters(captionLiteObject.getFlipType(), filterList, seo, captionLiteObject,
                    toMillis(captionLiteObject.getTimelineEnd() - captionLiteObject.getTimelineStart()));
            seo.setTimelineRange(toMillis(captionLiteObject.getTimelineStart()), toMillis(captionLiteObject.getTimelineEnd()));
            // Fade-in and fade-out come from the caption only in the static branch; animated
            // segments compute their own offsets in createAnimationSegment.
            seo.setOffset(toMillis(captionLiteObject.getFadeInTime()), toMillis(captionLiteObject.getFadeOutTime()));
            // Start and end rects are identical, so the static segment does not move.
            seo.setRectsF(sceneRectF, sceneRectF);
            // Runs after setTimelineRange because the frame duration is read back from the
            // segment's own range.
            SEOUtils.applyFrames(captionLiteObject,
                    seo.getTimelineEnd() - seo.getTimelineStart(),
                    seo);
            list.add(seo);
        }
        return list;
    }


    /**
     * Re-lays out an existing segment list, for example after the canvas or caption changed,
     * without touching time ranges. A null list is ignored. With an animation, "_in" and "_out"
     * segments get their animation rects recomputed, "_center" and untagged segments get the plain
     * layout, and any other string tag is left as is. Without an animation, every segment gets the
     * plain layout.
     */
    public void applyAnimations(CaptionLiteObject captionLiteObject, List<SEO> seoList, boolean player) {
        if (seoList == null) {
            return;
        }

        CaptionAnimation captionAnimation = captionLiteObject.getCaptionAnimation();
        if (captionAnimation != null) {
            // Recomputed from the current canvasSize, so a setCanvasSize call made since
            // buildSegments takes effect here.
            RectF sceneRectF = toCanvasRect(captionLiteObject.getShowRectF());
            for (SEO seo : seoList) {
                Object tag = seo.getTag();
                if (tag instanceof String) {
                    String sTag = (String) tag;
                    if (TextUtils.equals(sTag, "_in")) {
                        applyAnimationType(captionAnimation.getAnimationType(), true, sceneRectF, captionAnimation, seo);
                        seo.setAngle(captionLiteObject.getAngle());
                        seo.setEnabledFlag(player);
                    } else if (TextUtils.equals(sTag, "_center")) {
                        applyBasicLayout(seo, captionLiteObject, player);
                    } else if (TextUtils.equals(sTag, "_out")) {
                        applyAnimationType(captionAnimation.getAnimationTypeOut(), false, sceneRectF, captionAnimation, seo);
                        seo.setAngle(captionLiteObject.getAngle());
                        seo.setEnabledFlag(player);
                    }
                } else {
                    applyBasicLayout(seo, captionLiteObject, player);
                }
            }
        } else {
            for (SEO seo : seoList) {
                applyBasicLayout(seo, captionLiteObject, player);
            }
        }
    }

    /**
     * Base for every segment: caption angle, enabled, and the MOVE animation type, which only the
     * EXPAND case in applyAnimationType replaces.
     */
    private SEO createVisualObject(CaptionLiteObject captionLiteObject) {
        SEO seo = SEOUtils.createSeo(captionLiteObject);
        seo.setAngle(captionLiteObject.getAngle());
        seo.setEnabled(true);
        seo.setAnimation(VisualM.AnimationType.MOVE);
        return seo;
    }

    /**
     * Copies width and height instead of keeping the caller's object, so later changes to that
     * object do not reach this builder.
     */
    public void setCanvasSize(BaseVirtual.Size canvasSize) {
        this.canvasSize.set(canvasSize.width, canvasSize.height);
    }

    /**
     * Keeps the size of the rect and centres it at newCenter, given as a fraction of the canvas.
     * Example: canvas 1000x500, rect 200x100, centre (0.5, 0.2) gives centre (500, 100) and rect
     * (400, 50, 600, 150). A null centre returns a copy.
     */
    private RectF resolveCenterRect(RectF size, PointF newCenter) {
        if (newCenter != null) {
            float width = size.width();
            float height = size.height();
            float centerX = canvasSize.width * newCenter.x;
            float centerY = canvasSize.height * newCenter.y;
            return new RectF(centerX - width / 2, centerY - height / 2,
                    centerX + width / 2, centerY + height / 2);
        } else {
            return new RectF(size);
        }
    }

    /**
     * Scales the rect about its centre by zoomRange; a negative factor returns an unscaled copy.
     * Each side is then kept at least 1.6 px, growing from the left/top edge. Example: a 100x50
     * rect with zoom 0.01 becomes 1x0.5, then 1.6x1.6; zoom 0 also ends at 1.6x1.6.
     */
    private RectF scaleRect(RectF size, float zoomRange) {
        if (zoomRange >= 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(zoomRange, zoomRange, size.centerX(), size.centerY());
            RectF destRect = new RectF();
            matrix.mapRect(destRect, size);
            float destWidth = destRect.width();
            float destHeight = destRect.height();
            if (destWidth < 1.6f || destHeight < 1.6f) {//若果大于1.6f则依然用变换后的大小
                destRect.set(destRect.left, destRect.top,
                        destRect.left + Math.max(1.6f, destWidth),
                        destRect.top + Math.max(1.6f, destHeight));
            }
            return destRect;
        } else
            return new RectF(size);
    }


    /**
     * Converts the caption's show rect to canvas coordinates through SEOUtils.scaleRectF with the
     * current canvasSize.
     */
    private RectF toCanvasRect(RectF showRectF) {
        return SEOUtils.scaleRectF(showRectF, canvasSize);
    }


    /**
     * Truncates toward zero, e.g. 1.2345 s gives 1234 ms.
     */
    private static int toMillis(float seconds) {
        return (int) (seconds * 1000);
    }

    /**
     * Used for "_center", untagged and non-animated segments; the rect is re-derived from the
     * current canvas, so repeated calls stay consistent.
     */
    private void applyBasicLayout(SEO seo, CaptionLiteObject captionLiteObject, boolean player) {
        RectF sceneRectF = toCanvasRect(captionLiteObject.getShowRectF());
        seo.setRectsF(sceneRectF, sceneRectF);
        seo.setAngle(captionLiteObject.getAngle());
        seo.setEnabledFlag(player);
    }

    /**
     * Builds up to three back-to-back segments: an optional "_in", a "_center" that is always
     * added, and an optional "_out". Each gets its own frames from SEOUtils.applyFrames.
     */
    private void addAnimatedSegments(CaptionLiteObject captionLiteObject, RectF sceneRectF,
                                     CaptionAnimation captionAnimation, ArrayList<SEO> list) {
        float duration = captionLiteObject.getTimelineEnd() - captionLiteObject.getTimelineStart();
        float inDuration = captionAnimation.getInDuration();
        float outDuration = captionAnimation.getOutDuration();
        // Reserves 2 s for the middle. If in + out + 2 is not below the caption length, in and out
        // shrink proportionally. Example: in 1, out 1, duration 3 gives sum 4, so in = out = 0.75
        // and the middle keeps 1.5 s. With duration 5 both stay at 1.
        float sum = inDuration + outDuration + 2;
        if (sum < duration) {
        } else {
            inDuration = inDuration * duration / sum;
            outDuration = duration * outDuration / sum;
        }

        // startTime moves past the in segment so the middle begins exactly where it ends.
        int startTime = toMillis(captionLiteObject.getTimelineStart());
        // An in segment needs both a positive duration and an animation type.
        if (inDuration > 0 && captionAnimation.getAnimationType() != null) {
            int end = startTime + toMillis(inDuration);
            SEO inSeo = createAnimationSegment(captionLiteObject, captionAnimation,
                    captionAnimation.getAnimationType(), true, sceneRectF, startTime, end);
            SEOUtils.applyFrames(captionLiteObject,
                    inSeo.getTimelineEnd() - inSeo.getTimelineStart(),
                    inSeo);
            inSeo.setTag("_in");
            list.add(inSeo);
            startTime = end;
        }

        SEO middle = createVisualObject(captionLiteObject);
        // The middle stops outDuration before the end only when an out type exists. Example:
        // timeline 0–5 s with out 1 s gives a middle range of 0–4000 ms. Otherwise it runs to the
        // end.
        if (captionAnimation.getAnimationTypeOut() != null) {
            middle.setTimelineRange(startTime, toMillis(captionLiteObject.getTimelineEnd() - outDuration));
        } else {
            middle.setTimelineRange(startTime, toMillis(captionLiteObject.getTimelineEnd()));
        }
        // The middle carries no fades; those belong to the in and out segments.
        middle.setOffset(0, 0);
        middle.setRectsF(sceneRectF, sceneRectF);
        middle.setTag("_center");
        SEOUtils.applyFrames(captionLiteObject, middle.getTimelineEnd() - middle.getTimelineStart(), middle);
        list.add(middle);

        if (outDuration > 0 && captionAnimation.getAnimationTypeOut() != null) {
            // The out range is counted back from the timeline end, so (end, start) is passed as
            // the segment's start and end.
            int start = toMillis(captionLiteObject.getTimelineEnd());
            int end = start - toMillis(outDuration);
            SEO outSeo = createAnimationSegment(captionLiteObject, captionAnimation,
                    captionAnimation.getAnimationTypeOut(), false, sceneRectF, end, start);
            SEOUtils.applyFrames(captionLiteObject,
                    outSeo.getTimelineEnd() - outSeo.getTimelineStart(),
                    outSeo);
            outSeo.setTag("_out");
            list.add(outSeo);
        }
    }

    /**
     * Creates an in or out segment. The fade is capped at the segment length, e.g. a 750 ms
     * segment with a 1 s fade gets 750. In segments put the fade in the first offset and out
     * segments in the second, then the animation rects are applied.
     */
    private SEO createAnimationSegment(CaptionLiteObject captionLiteObject, CaptionAnimation captionAnimation,
                                       CaptionAnimation.CaptionAnimationType captionAnimationType,
                                       boolean in, RectF sceneRectF, int start, int end) {
        SEO seo = createVisualObject(captionLiteObject);
        if (in) {
            int fade = Math.min(end - start, toMillis(captionAnimation.getFadeIn()));
            seo.setOffset(fade, 0);
        } else {
            int fade = Math.min(end - start, toMillis(captionAnimation.getFadeOut()));
            seo.setOffset(0, fade);
        }
        seo.setTimelineRange(start, end);
        applyAnimationType(captionAnimationType, in, sceneRectF, captionAnimation, seo);
        return seo;
    }

    /**
     * Sets start and end rects for one animation type. ZOOM goes from the scaled rect to the scene
     * rect on entry, and the reverse on exit. MOVE centres the start or end rect at a push point
     * given as a canvas fraction. EXPAND keeps the rect and switches the animation to EXPAND with
     * a left-edge anchor. FADE and any other type keep the scene rect at both ends.
     */
    private void applyAnimationType(CaptionAnimation.CaptionAnimationType captionAnimationType, boolean in,
                                    RectF sceneRectF, CaptionAnimation captionAnimation, SEO inSeo) {
        if (captionAnimationType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM) {
            if (in) {
                inSeo.setRectsF(scaleRect(sceneRectF, captionAnimation.getZoomIn()), sceneRectF);
            } else {
                inSeo.setRectsF(sceneRectF, scaleRect(sceneRectF, captionAnimation.getZoomOut()));
            }
        } else if (captionAnimationType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE) {
            if (in) {
                PointF pushPointF = captionAnimation.getPushStartPointF();
                if (pushPointF == null) {
                    // Without a push point the scene rect's own centre is used, normalized by the
                    // canvas, so resolveCenterRect returns the same position and the segment does
                    // not move.
                    pushPointF = new PointF(sceneRectF.centerX() / canvasSize.width, sceneRectF.centerY() / canvasSize.height);
                }
                inSeo.setRectsF(resolveCenterRect(sceneRectF, pushPointF), sceneRectF);
            } else {
                PointF pushPointF = captionAnimation.getPushEndPointF();
                if (pushPointF == null) {
                    pushPointF = new PointF(sceneRectF.centerX() / canvasSize.width, sceneRectF.centerY() / canvasSize.height);
                }
                inSeo.setRectsF(sceneRectF, resolveCenterRect(sceneRectF, pushPointF));
            }
        } else if (captionAnimationType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND) {
            // The anchor's flag is false for in segments and true for out segments.
            Anchor.EdgeAnchor expectedEdge = new Anchor.EdgeAnchor(Anchor.Edge.LEFT, !in);
            inSeo.setAnimation(VisualM.AnimationType.EXPAND, expectedEdge);
            inSeo.setRectsF(sceneRectF, sceneRectF);
        } else if (captionAnimationType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE) {
            inSeo.setRectsF(sceneRectF, sceneRectF);
        } else {
            inSeo.setRectsF(sceneRectF, sceneRectF);
        }
    }
}
