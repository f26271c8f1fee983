package com.dalrivio.publik.model;

import com.alvaza.models.MediaObject;

/**
 * A picture-in-picture media (collage) of a draft; a watermark is one too.
 */
public class CollageInfo {
    private final MediaObject mMediaObject;

    public CollageInfo(MediaObject mediaObject) {
        mMediaObject = mediaObject;
    }

    public MediaObject getMediaObject() {
        return mMediaObject;
    }

    /**
     * Places the media on the timeline from start to end (s).
     */
    public void fixMediaLine(float start, float end) {
        mMediaObject.setTimelineRange(start, end);
    }
}
