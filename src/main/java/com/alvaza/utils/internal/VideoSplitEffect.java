/*
 * Replaces a one-element list holding a video with up to three clones: the part before the effect,
 * a slowed middle, and the part after. Times come in as seconds and are truncated to milliseconds.
 * The middle plays half of its length worth of source over its full timeline span, and it lasts at
 * least minDuration. Clones that fall outside the object's timeline are released instead of added,
 * and each clone that is added is bound to bgVideo at start when bgVideo is given.
 */
package com.alvaza.utils.internal;

import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;

import java.util.List;

/**
 * 视频按开始、结束时间分割为左中右.
 */
class VideoSplitEffect implements TimeEffectUtils.EffectHandler {

	/**
	 * Lower bound in milliseconds for the middle part's timeline length.
	 */
	private final int minDuration;

	public VideoSplitEffect() {
		this(1000, 0.5f);
	}

	/**
	 * 构造器
	 *
	 * @param minDuration 最小播放时长
	 * @param ratio       暂时不使用
	 */
	public VideoSplitEffect(int minDuration, float ratio) {
		this.minDuration = minDuration;
	}

	@Override
	public List<VisualM> splitVisuals(MediaObject bgVideo, float start, List<VisualM> objs, float startTime, float endTime, Object... params) {
		//已做过一次分割
		if (objs.size() > 1) {
			return objs;
		}
		final VideoObject vo = TimeEffectUtils.findVideoObject(objs);
		if (vo == null) return objs;
		final int originDuration = vo.getDuration();
		// Seconds to milliseconds, truncated: 2.0009 becomes 2000.
		final int start1 = (int) (startTime * 1000);
		final int end = (int) (endTime * 1000);
		int middleDuration = end - start1;
		middleDuration = Math.max(minDuration, middleDuration);
		// The original object is not put back; the list ends up holding only the new parts.
		objs.clear();
		int objTimelineStart = vo.getTimelineStart();
		// A timeline end of 0 is read as unset, and the video's duration is used instead.
		int objTimelineEnd = vo.getTimelineEnd() == 0 ? originDuration
				: vo.getTimelineEnd();
		/**
		 * 左边
		 */
		int v1Start = objTimelineStart + 0;
		int clipEnd1 = 0;
		final VideoObject v1 = TimeEffectUtils.cloneWithTimeFlags(vo);
		// With scale 1, clip start 0 and startTime 2.0, the left part covers clip 0 to 2000 on
		// timeline 0 to 2000.
		if (start1 > 0 && start1 < objTimelineEnd) {
			int clipStart1 = vo.getClipStart();
			clipEnd1 = (int) (clipStart1 + start1
					* v1.getScale2());
			v1.setClipRange(clipStart1, clipEnd1);
			int vEnd1 = 0 + start1;
			int v1End = objTimelineStart + vEnd1;
			v1End = Math.min(v1End, objTimelineEnd);
			v1.setTimelineRange(v1Start, v1End);
			objs.add(v1);
			if (bgVideo != null) {
				bgVideo.addBindedImageObjectInternal(v1, start);
			}
			v1Start = v1End;
		} else {
			v1.release();
		}
		/**
		 * 中间
		 */
		final VideoObject v2 = TimeEffectUtils.cloneWithTimeFlags(vo);
		// half of the middle duration, in whole milliseconds
		int clipStart2 = clipEnd1 + (int) (middleDuration / 2 * vo.getScale2());
		int v2End = objTimelineStart + start1 + middleDuration;
		v2End = Math.min(v2End, objTimelineEnd);
		v2.setClipRange(clipEnd1, clipStart2);
		v2.setTimelineRange(v1Start, v2End);
		// Continuing the example with endTime 3.0: the clip runs 2000 to 2500 over timeline 2000
		// to 3000, which gives a scale of 0.5.
		float duration = (v2.getClipEnd() - v2.getClipStart() + 0f) / (v2End - v1Start);
		v2.setScale2(duration);
		v2.setHidden(false);
		if (bgVideo != null) {
			bgVideo.addBindedImageObjectInternal(v2, start);
		}
		objs.add(v2);

		/***
		 *右边
		 */
		int clipStart3 = clipStart2 + (int) (middleDuration / 2 * vo.getScale2());
		int v3Start = v2End;
		final VideoObject v3 = TimeEffectUtils.cloneWithTimeFlags(vo);
		// The right part exists only when the end falls before the video's duration and it starts
		// before the object's timeline end; otherwise its clone is released.
		if (end < originDuration && v3Start < objTimelineEnd) {
			v3.setClipRange(clipStart3, vo.getClipEnd());
			v3.setTimelineRange(v3Start, objTimelineEnd);
			float scale = (v3.getClipEnd() - v3.getClipStart()) / (v3.getTimelineEnd() - v3.getTimelineStart() + 0f);
			v3.setScale2(scale);
			if (bgVideo != null) {
				bgVideo.addBindedImageObjectInternal(v3, start);
			}
			objs.add(v3);
		} else {
			v3.release();
		}
		return objs;

	}

}
