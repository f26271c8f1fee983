package com.alvaza.models;

/**
 * A scene's transition into the next: its type, custom filter id and length in seconds.
 */
public class Transition {
    private final TransitionType type;
    private final int filterId;
    private final float duration;

    public Transition(TransitionType type, int filterId, float duration) {
        this.type = type;
        this.filterId = filterId;
        this.duration = duration;
    }

    public TransitionType getType() {
        return type;
    }

    public int getFilterId() {
        return filterId;
    }

    public float getDuration() {
        return duration;
    }
}
