package com.alvaza.models;

/**
 * Effect kinds. Callers compare ordinals: SLOW..REVERSE are the speed effects and
 * TREMBLE..SPOTLIGHT the animated ones, so each group must stay contiguous.
 */
public enum EffectType {
    SLOW,
    REPEAT,
    REVERSE,
    TREMBLE,
    HEARTBEAT,
    AWAKENE,
    SPOTLIGHT
}
