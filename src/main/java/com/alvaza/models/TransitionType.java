package com.alvaza.models;

/**
 * 转场类型. Other transitions are custom filters, named by Transition's filter id.
 */
public enum TransitionType {
    TRANSITION_NULL,
    TRANSITION_BLINK_BLACK,
    TRANSITION_BLINK_WHITE
}
