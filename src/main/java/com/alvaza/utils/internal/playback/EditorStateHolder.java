/*
 * Base for a playback host that forwards visual additions and removals to one EnhancePlaybackView
 * and queues data sources to add to it later. Add and remove calls pass straight to the view's
 * setter methods with the caller's update flag. Pending objects collect through addPending and
 * reach the view only when flushPending runs. flushPending leaves the queue intact, so
 * clearPending is needed to keep the next flush from adding them again. Subclasses supply how
 * groups are created and bound to scenes.
 */
package com.alvaza.utils.internal.playback;

import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.TransitionVisual;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.internal.PreviewHost;
import com.alvaza.utils.internal.preview.VisualCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class EditorStateHolder implements PreviewHost, VisualCallback {
    private List<M> pendingObjects = new ArrayList<M>();
    private final EnhancePlaybackView playbackView;

    public EditorStateHolder(EnhancePlaybackView view) {
        playbackView = view;
    }

    public void addPending(M assist) {
        pendingObjects.add(assist);
    }

    public abstract MGroup createGroup(com.alvaza.models.Scene scene, int index, boolean transOverlay);

    public abstract void bindGroup(com.alvaza.models.Scene scene, MGroup groupObject, boolean transOverlay);


    /**
     * A single visual is added with no paired group and the third flag false.
     */
    public boolean addSingleVisual(VisualM visual, boolean update) {
        return addVisual(visual, null, false, update);
    }

    public boolean addEffect(com.alvaza.internal.editor.modal.ParticleEffect effect, boolean update) {
        return addSingleVisual(effect, update);
    }

    public boolean removeEffect(com.alvaza.internal.editor.modal.ParticleEffect effect, boolean update) {
        return removeVisual(effect, update);
    }


    @Override
    public void refresh() {
        playbackView.canPlay();
    }

    public void flushPending() {
        // The whole batch is added inside one block synchronized on the view, so code locking the
        // same view cannot run between the additions.
        synchronized (playbackView) {
            for (M pendingObject : pendingObjects) {
                playbackView.addDataSource(pendingObject);
            }
        }
    }


    public boolean applyTracked(TransitionVisual trackedObject, boolean update) {
        return playbackView.setMediaObjectSimple(trackedObject, update);
    }


    public boolean removeTrackedObject(TransitionVisual trackedObject, boolean update) {
        // The tracked object is released in finally, so it is freed even if the view call throws.
        try {
            return playbackView.setCurrentMediaObject(trackedObject, update);
        } finally {
            trackedObject.release();
        }
    }

    public void clearPending() {
        pendingObjects.clear();
    }

    @Override
    public boolean removeVisual(VisualM visualObject, boolean update) {
        return playbackView.setVisualObject(visualObject, update);
    }

    @Override
    public boolean addVisual(VisualM object, VisualM groupObject, boolean isColse, boolean update) {
        return playbackView.setVisualObjectPair(object, groupObject, isColse, update);
    }

}
