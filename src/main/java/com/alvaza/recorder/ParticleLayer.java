/*
 * Keeps the particle effects drawn on the recorder preview. Each effect is wrapped in a
 * ParticleEffectController and held in two places: a list that keeps insertion order for the
 * per-frame, play-state and reset loops, and a SparseArray keyed by the Particle's hashCode for
 * lookup. addParticleEffect sets up the particle's effect from the recorder config, then registers
 * a controller, or returns the one already held under that key. The preview calls updateEffects
 * with each frame timestamp. Removal takes a controller out of both collections, detaches its
 * renderer and releases it.
 */
package com.alvaza.recorder;

import android.util.SparseArray;

import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.models.Particle;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;
import com.alvaza.recorder.modal.TimeListener;

import java.io.IOException;
import java.util.ArrayList;

class ParticleLayer implements TimeListener {
	private RecorderPreviewUtil recorder;
	/**
	 * Must hold the same controllers as effectsById, because removal has to clear both.
	 */
	private ArrayList<ParticleEffectController> effects;
	/**
	 * Keyed by Particle.hashCode(), so any particle with an equal hash code maps to the same
	 * controller.
	 */
	private SparseArray<ParticleEffectController> effectsById;

	public ParticleLayer(final RecorderPreviewUtil recorderPreviewUtil) {
		this.recorder = recorderPreviewUtil;
		effects = new ArrayList<ParticleEffectController>();
		effectsById = new SparseArray<ParticleEffectController>();
	}

	synchronized void updateEffects(final long time) {
		for (ParticleEffectController effect : effects) {
			effect.updateTime(time);
		}
	}

	public synchronized boolean removeParticleEffect(Particle p) {
		if (null == p) {
			return false;
		}
		ParticleEffectController ctrl = effectsById.get(p.hashCode());
		if (null != ctrl) {
			effectsById.remove(p.hashCode());
			effects.remove(ctrl);
			// The renderer is detached from the preview before the controller is released.
			ctrl.getRenderer().removeFromPreview();
			ctrl.release();
			return true;
		}
		return false;
	}

	public synchronized boolean clearParticles() {
		// Taken before clearing, so the result tells whether anything was actually removed.
		boolean result = effects.size() > 0;
		for (ParticleEffectController effect : effects) {
			effect.getRenderer().removeFromPreview();
			effect.release();
		}
		effects.clear();
		effectsById.clear();
		return result;
	}

	/**
	 * True while any particle effect is held.
	 */
	synchronized boolean isActive() {
		return effects.size() > 0;
	}

	public synchronized void endEffects() {
		for (ParticleEffectController effect : effects) {
			effect.reset();
		}
	}

	RecorderParticleEffectCtrl addParticleEffect(Particle particle) {
		ExtendedRecorderConfig config = recorder.getConfig();
		// Recycled before getEffect, so the effect set up below is the one the particle holds
		// afterwards.
		particle.recycle();
		ParticleEffect effect = particle.getEffect();
		effect.setDimensions(config.getEncodeWidth(), config.getEncodeHeight());
		effect.setLooping(true);
		effect.setSize(particle.getGravityOrCenterPoint().x, particle.getGravityOrCenterPoint().y);
		// Starts looping but hidden, sized to the encode frame and placed at the particle's
		// gravity or center point.
		effect.setVisibleFlag(false);
		return obtainEffect(particle, effect);
	}

	private synchronized RecorderParticleEffectCtrl obtainEffect(Particle particle, ParticleEffect effect) {
		if (null == particle) {
			return null;
		}
		ParticleEffectController ctrl = effectsById.get(particle.hashCode());
		if (null != ctrl) {
			return ctrl;
		}
		try {
			ctrl = new ParticleEffectController(recorder, effect, particle);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		effectsById.put(particle.hashCode(), ctrl);
		effects.add(ctrl);
		return ctrl;
	}

	@Override
	public void onTimeChanged(double rate) {
	}

	@Override
	public synchronized void onPlayStateChanged(boolean playing, boolean gone) {
		for (ParticleEffectController effect : effects) {
			effect.updatePlayback(playing, gone);
		}
	}
}
