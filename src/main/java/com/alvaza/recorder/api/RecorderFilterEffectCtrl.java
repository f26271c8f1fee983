/*
 * Lets the caller read a recording's filter effect and change its visibility, filter config or id,
 * and time range; two setters return an EffectInfo.
 */
package com.alvaza.recorder.api;

import com.alvaza.models.EffectInfo;
import com.alvaza.models.VisualFilterConfig;

/**
 * Control of a filter effect shown while recording.
 */
public interface RecorderFilterEffectCtrl {

    EffectInfo getEffectInfo();

    boolean isVisibility();

    void setVisibility(boolean visible);

    EffectInfo setFilterConfig(VisualFilterConfig config);

    void setFilterId(int filterId);

    EffectInfo setTimelineRange(float startTime, float endTime);
}
