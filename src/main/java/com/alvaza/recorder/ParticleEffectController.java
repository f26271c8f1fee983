/*
 * Shows one particle effect as a preview layer. It maps the recording position onto the effect's
 * timeline window to set the renderer's progress. updatePlayback switches playing mode, and the
 * first visible call syncs to the record duration. updateTime then shows or hides the layer and
 * sets progress.
 */
package com.alvaza.recorder;

import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.models.Particle;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;
import com.alvaza.recorder.modal.PreviewFrame;

import java.io.IOException;

class ParticleEffectController implements RecorderParticleEffectCtrl {
    private ParticleEffect particleEffect;
    private Particle particle;
    private PreviewFrame renderer;
    private int startTime, endTime;
    private long position;
    private boolean playing;
    private boolean visible = true;

    public ParticleEffectController(RecorderPreviewUtil util, ParticleEffect particleEffect, Particle particle) throws
            IOException {
        this.particleEffect = particleEffect;
        this.particle = particle;
        this.renderer = PreviewFrame.createParticleFrame(particleEffect, util);
        // The renderer is inserted at layer index 0 as soon as the controller is built.
        util.insertLayer(renderer, 0);
    }

    void updatePlayback(boolean visible, boolean first) {
        playing = visible;
        // Only a call that is both visible and first reads the record duration; other calls only
        // change playing.
        if (visible && first) {
            //first,update position
            position = RecorderConfig2.getInstance().getRecordDuration();
            updateTime(position);
        }
    }


    public PreviewFrame getRenderer() {
        return renderer;
    }

    public void release() {
        particle.recycle();
    }

    public void reset() {
        position = 0;
        playing = false;
        //重置也要暂停
        renderer.setMirror(false);
    }


    @Override
    public ParticleEffect getParticleEffect() {
        return particleEffect;
    }

    @Override
    public synchronized boolean isVisibility() {

        return visible;
    }

    @Override
    public synchronized void setVisibility(boolean show) {
        this.visible = show;
    }


    void updateTime(long pos) {
        // While playing, position stays at the value that updatePlayback set, and incoming pos
        // values are ignored.
        if (!playing) {
            this.position = pos;
        }
        if (visible) {
            if (!renderer.isActive()) {
                renderer.setMirror(true);
            }
            // Progress runs over the effect's own timeline window, in ms, read here: the effect is
            // made new when added, so its window is set through getParticleEffect() afterwards.
            startTime = particleEffect.getTimelineStart();
            endTime = particleEffect.getTimelineEnd();
            // Example: a window of 1000 to 5000 ms with position 3000 gives 2000 / 4000 = 0.5.
            // Progress is not clamped, so position 6000 gives 1.25. An empty or reversed window
            // sets progress to 0.
            long time = position - startTime;
            long duration = endTime - startTime;
            if (duration > 0) {
                renderer.setProgress(time * 1.0f / duration);
            } else {
                renderer.setProgress(0);
            }
        } else {
            if (renderer.isActive()) {
                renderer.setMirror(false);
            }
        }
    }

}
