package com.alvaza.utils.internal;

import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;

import java.util.List;

/**
 * Repeat: the video is split at the effect's start and end, and the span between them plays
 * twice, so everything after it moves later by the span's length.
 */
class RepeatEffectHandler implements TimeEffectUtils.EffectHandler {

    @Override
    public List<VisualM> splitVisuals(MediaObject bgVideo, float fps, List<VisualM> objs, float startTime, float endTime, Object... params) {
        // Already split once.
        if (objs.size() > 1) {
            return objs;
        }
        final VideoObject vo = TimeEffectUtils.findVideoObject(objs);
        if (vo == null) return objs;
        final int timelineStart = vo.getTimelineStart();
        final int timelineEnd = vo.getTimelineEnd() == 0 ? vo.getDuration() : vo.getTimelineEnd();
        final int length = timelineEnd - timelineStart;
        // Effect times are seconds from the media's start; clamped into the object's span.
        final int start = Math.min((int) (startTime * 1000), length);
        final int end = Math.min((int) (endTime * 1000), length);
        if (start >= end) {
            return objs;
        }
        final float speed = vo.getScale2();
        final int clipStart = vo.getClipStart();
        final int clipA = clipStart + (int) (start * speed);
        final int clipB = clipStart + (int) (end * speed);
        objs.clear();
        int at = timelineStart;
        // left, the span, the span again, right
        int[][] parts = {{clipStart, clipA, start}, {clipA, clipB, end - start}, {clipA, clipB, end - start},
                {clipB, vo.getClipEnd(), length - end}};
        for (int[] part : parts) {
            if (part[2] <= 0) {
                continue;
            }
            VideoObject v = TimeEffectUtils.cloneWithTimeFlags(vo);
            v.setClipRange(part[0], part[1]);
            v.setTimelineRange(at, at + part[2]);
            at += part[2];
            objs.add(v);
            if (bgVideo != null) {
                bgVideo.addBindedImageObjectInternal(v, fps);
            }
        }
        return objs;
    }
}
