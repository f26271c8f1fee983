/*
 * Holds an effect's id, duration and color through setters; the field named effectId stores the
 * value from setDuration that getDuration returns, and the field named duration stores the id.
 */
package com.alvaza.models.internal;

import com.alvaza.models.customfilter.IEffect;

public class EffectImpl implements IEffect {
    private int duration ;
    private int color;
    private float effectId;

    public void setDuration(float time) {
        effectId = time;
    }

    public void setEffectId(int effectId) {
        duration = effectId;
    }

    @Override
    public int getColor() {
        return color ;
    }

    @Override
    public float getDuration() {
        return effectId ;
    }

    @Override
    public int getId() {
        return duration;
    }

    public void setColor(int color) {
        this.color = color ;
    }
}
