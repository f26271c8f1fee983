package com.alvaza.recorder.api;

import com.alvaza.internal.editor.modal.ParticleEffect;

/**
 * Control of a particle effect shown while recording.
 */
public interface RecorderParticleEffectCtrl {

    ParticleEffect getParticleEffect();

    boolean isVisibility();

    void setVisibility(boolean visible);
}
