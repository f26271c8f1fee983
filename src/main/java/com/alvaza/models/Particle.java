package com.alvaza.models;

import android.graphics.PointF;

import com.alvaza.internal.editor.modal.ParticleEffect;

/**
 * A particle emitter laid over the video: its settings and the point it is centred on (or pulled
 * towards), in output pixels. The editor effect is made on first use and dropped by recycle().
 */
public class Particle {
    private final ParticleEffect.ParticleConfig config;
    private final PointF gravityOrCenterPoint;
    private ParticleEffect effect;

    public Particle(ParticleEffect.ParticleConfig config, PointF gravityOrCenterPoint) {
        this.config = config;
        this.gravityOrCenterPoint = gravityOrCenterPoint != null ? gravityOrCenterPoint : new PointF();
    }

    public PointF getGravityOrCenterPoint() {
        return gravityOrCenterPoint;
    }

    public ParticleEffect getEffect() {
        return getEffect(false);
    }

    /**
     * @param refresh whether an existing effect takes the settings again
     */
    public ParticleEffect getEffect(boolean refresh) {
        if (effect == null) {
            effect = new ParticleEffect().setAnimation(config).setSize(gravityOrCenterPoint);
        } else if (refresh) {
            refreshConfig();
        }
        return effect;
    }

    /**
     * Hands the settings to the effect again, after they were changed.
     */
    public void refreshConfig() {
        if (effect != null) {
            effect.setAnimation(config).setSize(gravityOrCenterPoint);
        }
    }

    public void recycle() {
        if (effect != null) {
            effect.release();
            effect = null;
        }
    }

    public Particle copy() {
        return new Particle(new ParticleEffect.ParticleConfig(config),
                new PointF(gravityOrCenterPoint.x, gravityOrCenterPoint.y));
    }
}
