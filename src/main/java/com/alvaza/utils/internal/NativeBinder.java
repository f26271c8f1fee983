package com.alvaza.utils.internal;

import android.graphics.PointF;
import android.graphics.Rect;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.Quad2;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.animation.AnimationSource;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.result.RectResult;

import java.util.List;

/**
 * Binds a media object's layout, keyframes and animations onto the visual the editor plays.
 */
public class NativeBinder {

    /**
     * Places the visual where the layout result says (its rect, or its four corners mapped into
     * the rect), plays the media's animations over duration ms and, when rotate is set, turns the
     * visual by the media's show angle.
     */
    public static void applyBinding(MediaObject media, int duration, VisualM visual, RectResult result, boolean rotate) {
        if (result != null) {
            if (result.getLeftTop() != null) {
                Rect rect = new Rect();
                result.getRectF().round(rect);
                visual.setRegion((Rect) null);
                visual.setCorners(new Quad2(ClipLayoutHelper.mapPointToRect(result.getLeftTop(), rect),
                        ClipLayoutHelper.mapPointToRect(result.getRightTop(), rect),
                        ClipLayoutHelper.mapPointToRect(result.getLeftBottom(), rect),
                        ClipLayoutHelper.mapPointToRect(result.getRightBottom(), rect)));
            } else {
                visual.setCropRectF(result.getRectF());
            }
        }
        if (media.existsAnimation()) {
            AnimationEffectUtils.applyObjectAnimations((AnimationSource) media, visual, duration);
        }
        if (rotate) {
            visual.setRotation(media.getShowAngle());
        }
    }

    /**
     * Sets the group's keyframes from the media's first animation group, over the group's
     * timeline span on the media's scene frame. Without animation groups the keyframes are
     * cleared.
     */
    public static void bindGroup(MGroup group, MediaObject media) {
        List<AnimationGroup> groups = media.getAnimGroupList();
        Rect frame = media.getInternalObj().getSceneRect();
        if (groups == null || groups.isEmpty() || frame == null) {
            group.setKeyFrames(null);
            return;
        }
        float duration = MiscUtils.ms2s(group.getTimelineEnd() - group.getTimelineStart());
        group.setKeyFrames(MediaGroupBinder.buildKeyFrames(groups.get(0).getAnimationObjectList(), duration, frame));
    }
}
