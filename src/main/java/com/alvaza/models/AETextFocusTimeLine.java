/*
 * Holds the start and end frame of a text-focus span, both changeable; either setter moves one
 * bound alone, and nothing here checks that the start stays at or before the end.
 */
package com.alvaza.models;

/**
 * The frames over which an AE template's text is in focus.
 */
public class AETextFocusTimeLine {
    private float startFrame;
    private float endFrame;

    public AETextFocusTimeLine(float startFrame, float endFrame) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public float getStartFrame() {
        return startFrame;
    }

    public void setStartFrame(float startFrame) {
        this.startFrame = startFrame;
    }

    public float getEndFrame() {
        return endFrame;
    }

    public void setEndFrame(float endFrame) {
        this.endFrame = endFrame;
    }
}
