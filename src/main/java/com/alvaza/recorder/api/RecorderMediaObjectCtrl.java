package com.alvaza.recorder.api;

import com.alvaza.models.MediaObject;

/**
 * Control of a picture or video shown while recording.
 */
public interface RecorderMediaObjectCtrl {

    MediaObject getMediaObject();

    boolean isBackground();

    boolean isVisibility();

    void setVisibility(boolean visible);

    MediaObject setTimelineRange(float startTime, float endTime);
}
