package com.alvaza.models.customfilter;

/**
 * A custom effect: its id, colour and length (seconds).
 */
public interface IEffect {
    int getId();

    int getColor();

    float getDuration();
}
