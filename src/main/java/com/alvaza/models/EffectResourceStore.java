package com.alvaza.models;

/**
 * Holds the data an effect animator keeps between builds.
 */
public interface EffectResourceStore {
    Object getData();

    void setData(Object data);
}
