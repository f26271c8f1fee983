/*
 * Lets the caller read a recording's blend effect, show or hide it, and set when it plays: a start
 * and end plus flexible timing.
 */
package com.alvaza.recorder.api;

import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;

/**
 * Control of a blend effect shown while recording.
 */
public interface RecorderBlendEffectCtrl {

    BlendEffectObject getBlendEffect();

    boolean isVisibility();

    void setVisibility(boolean visible);

    void setTimelineRange(float startTime, float endTime);

    void setFlexibleParam(AEFragmentInfo.FlexibleTimeParam param);
}
