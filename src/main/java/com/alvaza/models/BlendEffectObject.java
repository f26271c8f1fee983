package com.alvaza.models;

/**
 * A video blended over the output (an MV effect): as a screen blend, a chroma key (one colour
 * keyed out) or through a mask video, over a timeline span and a trimmed part of the source
 * (seconds).
 */
public class BlendEffectObject {

    public enum EffectObjectType {
        SCREEN,
        CHROMA,
        MASK
    }

    /**
     * How a mask video holds its mask: MASK_CLIP_TB has the picture above the mask.
     */
    public enum EffectMaskClipType {
        MASK_CLIP_NONE,
        MASK_CLIP_TB
    }

    private final String mediaPath;
    private final EffectObjectType effectObjectType;
    private final EffectMaskClipType maskClipType;
    private String maskMediaPath;
    private String filterType;
    private int chromaColor;
    private float timelineFrom, timelineTo;
    private float trimStart, trimEnd;
    private boolean repeat;
    private boolean forceSWDecoder;

    public BlendEffectObject(String mediaPath, EffectObjectType effectObjectType,
                             EffectMaskClipType maskClipType) {
        this.mediaPath = mediaPath;
        this.effectObjectType = effectObjectType;
        this.maskClipType = maskClipType;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public EffectObjectType getEffectObjectType() {
        return effectObjectType;
    }

    public EffectMaskClipType getMaskClipType() {
        return maskClipType;
    }

    public String getMaskMediaPath() {
        return maskMediaPath;
    }

    public String getFilterType() {
        return filterType;
    }

    /**
     * The colour keyed out by a CHROMA effect.
     */
    public int getChromaColor() {
        return chromaColor;
    }

    public void setChromaColor(int chromaColor) {
        this.chromaColor = chromaColor;
    }

    public float getTimelineFrom() {
        return timelineFrom;
    }

    public float getTimelineTo() {
        return timelineTo;
    }

    public void setTimelineRange(float startTime, float endTime) {
        timelineFrom = startTime;
        timelineTo = endTime;
    }

    public float getDuration() {
        return timelineTo - timelineFrom;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public boolean isForceSWDecoder() {
        return forceSWDecoder;
    }
}
