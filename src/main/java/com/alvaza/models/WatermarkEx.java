package com.alvaza.models;

/**
 * A watermark made of a media (image or video), laid over the output like the title media.
 */
public class WatermarkEx {
    private final MediaObject mediaObject;

    public WatermarkEx(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }
}
