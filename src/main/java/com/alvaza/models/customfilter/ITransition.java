package com.alvaza.models.customfilter;

import com.alvaza.models.TransitionType;

/**
 * A transition: a built-in type or a custom filter id.
 */
public interface ITransition {
    int getId();

    TransitionType getTransitionType();
}
