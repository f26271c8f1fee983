/*
 * Maps each effect type to an animator in a static table filled when the class loads, and turns an
 * effect resource into a list of animation effects. When the resource's filter id is -1,
 * createEffects uses the animator registered for its effect type. Otherwise it builds a custom
 * animator from the resource's filter settings. Both paths animate only when the start time is
 * before the end time, and every other case returns null.
 */
package com.alvaza.utils.internal;

import android.graphics.Matrix;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.EffectType;
import com.alvaza.models.internal.EffectResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EffectAnimations {

    /**
     * Filled by the static block below and read only by createEffects; registering a type twice
     * keeps the last animator.
     */
    private static Map<EffectType, EffectAnimator> effectCreators = new HashMap<>();
    static Matrix matrix = new Matrix();


    static {
        register(EffectType.AWAKENE, new AnimationEffectsFactory());
        register(EffectType.HEARTBEAT, new ScaleEffectProvider());
        register(EffectType.TREMBLE, new TrembleEffectProvider());
        register(EffectType.SPOTLIGHT, new SegmentEffectBuilder());
    }

    /**
     * 注册动画创建工厂
     *
     * @param type    动画类型
     * @param creator 动画创造者
     */
    private static void register(EffectType type, EffectAnimator creator) {
        effectCreators.put(type, creator);
    }

    public static List<AnimationEffects> createEffects(EffectResource info) {

        // -1: no custom effect, use the animator registered for the effect type
        if (info.getEffectType() != null && info.getFilterId() == -1) {
            EffectAnimator creator = effectCreators.get(info.getEffectType());

            // An empty or reversed range, such as start 2.0 and end 2.0, returns null, and so does
            // a type with no registered animator.
            if (info.getTimeStart() < info.getTimeEnd() && creator != null)
                return creator.animate(info.getTimeStart(), info.getTimeEnd(), info);

        } else if (info.getFilterId() != -1) {
            // A new custom animator is built on every call from the resource's filter id, media
            // object, config, duration and extra arguments.
            EffectAnimator creator = new CustomEffectAnimator(info.getFilterId(), info.getMediaObject(), info
                    .getFilterConfig(), info.getDurationMs(), info.getExtraArgs());
            if (info.getTimeStart() < info.getTimeEnd())
                return creator.animate(info.getTimeStart(), info.getTimeEnd(), info);
        }
        // Callers get null rather than an empty list when no animator runs, including when the
        // type is null and the filter id is -1.
        return null;
    }

    public interface EffectAnimator {
        List<AnimationEffects> animate(float start, float end, EffectResourceStore info);
    }
}
