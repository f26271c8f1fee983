/*
 * Dispatches time effects to a handler chosen by effect type from a static registry, which a
 * static initializer fills once with handlers for SLOW and REPEAT. parseEffect checks the effect's
 * time range, clears the media's bound image object and lets the handler split the visuals. It
 * returns null when no handler matches or the range is empty or reversed. The two package helpers
 * give handlers a flagged clone of a video object and a way to reach the video inside a nested
 * group.
 */
package com.alvaza.utils.internal;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.EffectResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 时间效果处理工具类
 * 负责按特效类型解析时间特效（慢放、重复）
 */
public class TimeEffectUtils {
	private static String TAG = "TimeEffectUtils";
	private static Map<EffectType, EffectHandler> effectHandlers = new HashMap<>();

	// 初始化时间特效处理器
	static {
		// 注册时间特效处理算法
		registerHandler(EffectType.SLOW, new VideoSplitEffect());
		registerHandler(EffectType.REPEAT, new RepeatEffectHandler());
	}

	/**
	 * 克隆VideoObject并设置时间特效专用标志
	 */
	static VideoObject cloneWithTimeFlags(VideoObject source) {
		// The clone is flagged and forced visible, so it shows even when the source was hidden, as
		// createGroup does for muted media.
		VideoObject clone = (VideoObject) source.clone_2();
		clone.setFlag16(true);
		clone.setMirrored(true);
		clone.setHidden(false);
		return clone;
	}

	/**
	 * 从视觉列表中查找VideoObject
	 * 支持在嵌套的MGroup中查找
	 */
	static VideoObject findVideoObject(List<VisualM> visuals) {
		// Only the first visual and each group's first child are inspected, down to two group
		// levels, which covers the container, main group and image nesting that
		// MediaGroupManager.createGroup builds; an empty list throws, and any other shape yields
		// null.
		VisualM visual = visuals.get(0);
		if (visual instanceof MGroup) {
			visual = ((MGroup) visual).getChild(0);
			if (visual instanceof MGroup) {
				VisualM child = ((MGroup) visual).getChild(0);
				if (child instanceof VideoObject) {
					return (VideoObject) child;
				}
			} else if (visual instanceof VideoObject) {
				return (VideoObject) visual;
			}
		} else if (visual instanceof VideoObject) {
			return (VideoObject) visual;
		}
		return null;
	}

	private static void registerHandler(EffectType type, EffectHandler handler) {
		effectHandlers.put(type, handler);
	}

	public static List<VisualM> parseEffect(MediaObject media, float
			fps, EffectResource resource, List<VisualM> visuals, Object... args) {
		EffectHandler handler = effectHandlers.get(resource.getEffectType());
		// Both a start before the end and a registered handler are required; args are passed
		// through untouched.
		if (resource.getTimeStart() < resource.getTimeEnd() && handler != null) {
			if (media != null) {
				media.cleanBindedImageObjectInternal();
			}
			return handler.splitVisuals(media, fps, visuals, resource.getTimeStart(),
					resource.getTimeEnd(), args);
		}
		LogUtil.i(TAG, "parseEffect: null");
		return null;
	}

	/**
	 * 时间特效处理接口
	 * 不同时间特效类型需要实现的处理方法
	 */
	public interface EffectHandler {
		/**
		 * 分割视觉对象以实现时间特效
		 *
		 * @param videoObject 待处理的媒体对象
		 * @param fps        视频帧率
		 * @param visuals    待分割的视觉对象列表
		 * @param startTime  特效开始时间
		 * @param endTime    特效结束时间
		 * @param args       可变信息参数
		 * @return 分割后的视觉对象列表
		 */
		List<VisualM> splitVisuals(MediaObject videoObject, float fps, List<VisualM> visuals,
		                           float startTime, float endTime, Object... args);
	}
}
