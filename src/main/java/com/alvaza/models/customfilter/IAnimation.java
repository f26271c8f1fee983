package com.alvaza.models.customfilter;

/**
 * A registered custom animation, named by its id.
 */
public interface IAnimation {
    int getId();
}
