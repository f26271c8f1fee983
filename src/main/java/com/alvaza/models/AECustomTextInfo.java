package com.alvaza.models;

/**
 * A text of an AE template and the time (seconds) by which it must have been shown: the template
 * is stretched so that its text focus ends there.
 */
public class AECustomTextInfo {
    private final float endTime;

    public AECustomTextInfo(float endTime) {
        this.endTime = endTime;
    }

    public float getEndTime() {
        return endTime;
    }
}
