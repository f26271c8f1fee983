package com.alvaza.models;

/**
 * An image shown at the end of an export, faded in over fadeDuration (seconds) and then held for
 * trailerDuration.
 */
public class Trailer {
    private final String path;
    private final float trailerDuration;
    private final float fadeDuration;

    public Trailer(String path, float trailerDuration, float fadeDuration) {
        this.path = path;
        this.trailerDuration = trailerDuration;
        this.fadeDuration = fadeDuration;
    }

    public String getPath() {
        return path;
    }

    public float getTrailerDuration() {
        return trailerDuration;
    }

    public float getFadeDuration() {
        return fadeDuration;
    }
}
