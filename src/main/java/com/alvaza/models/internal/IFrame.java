package com.alvaza.models.internal;

/**
 * One frame of an animated caption: the image file shown from atTime (ms) on.
 */
public class IFrame {
    private final int atTime;
    private final String path;

    public IFrame(int atTime, String path) {
        this.atTime = atTime;
        this.path = path;
    }

    public int getAtTime() {
        return atTime;
    }

    public String getPath() {
        return path;
    }
}
