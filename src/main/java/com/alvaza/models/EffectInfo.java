package com.alvaza.models;

import com.alvaza.internal.editor.modal.VisualM;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A filter effect over part of a media or of the whole video: a filter id (or -1 with an effect
 * type), its config, and a time range in seconds.
 */
public class EffectInfo {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger(1);

    private final int key = NEXT_KEY.getAndIncrement();
    private int filterId = -1;
    private VisualFilterConfig filterConfig;
    private EffectType effectType;
    private float startTime, endTime;
    private float duration;
    private int applyRange = 1;
    private MediaObject pipMediaObject;

    public EffectInfo(VisualFilterConfig filterConfig) {
        this.filterConfig = filterConfig;
        if (filterConfig != null) {
            filterId = filterConfig.getId();
        }
    }

    /**
     * Tells this effect apart from others, also once copied into resources.
     */
    public int getKey() {
        return key;
    }

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public VisualFilterConfig getFilterConfig() {
        return filterConfig;
    }

    public EffectInfo setFilterConfig(VisualFilterConfig filterConfig) {
        this.filterConfig = filterConfig;
        if (filterConfig != null) {
            filterId = filterConfig.getId();
        }
        return this;
    }

    public EffectType getEffectType() {
        return effectType;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public EffectInfo setTimelineRange(float startTime, float endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        return this;
    }

    /**
     * Length of one cycle in seconds (0: the whole range).
     */
    public float getDuration() {
        return duration;
    }

    /**
     * 1: applied within the media, 0: over the output.
     */
    public int getApplyRange() {
        return applyRange;
    }

    public MediaObject getPIPMediaobject() {
        return pipMediaObject;
    }

    /**
     * The editor params of the filter, tagged with the filter id.
     */
    public VisualM.EffectParams build() {
        VisualM.EffectParams params = filterConfig != null ? filterConfig.build()
                : new VisualM.EffectParams();
        params.effectType = filterId;
        return params;
    }
}
