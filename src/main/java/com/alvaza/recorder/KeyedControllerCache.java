/*
 * Keeps one controller per data item, building it on first request through the subclass's
 * createController and caching it. It then passes frame times and playback events to every cached
 * controller through each Provider's get(). All methods are synchronized on the cache, so lookups,
 * inserts and the event loops do not interleave.
 */
package com.alvaza.recorder;

import android.util.SparseArray;

import com.alvaza.recorder.modal.TimeListener;

import java.io.IOException;

abstract class KeyedControllerCache<T, TEX extends RecorderResourceCtrl.Provider, CTRL>
        implements TimeListener {
    /**
     * Entries are keyed by data.hashCode(), so two items with equal hashes share one slot, and the
     * second item gets the first item's controller.
     */
    private SparseArray<TEX> controllers;
    final RecorderPreviewUtil previewUtil;

    KeyedControllerCache(RecorderPreviewUtil previewUtil) {
        this.previewUtil = previewUtil;
        controllers = new SparseArray<>();
    }

    synchronized void updateTime(long time) {
        for (int i = 0; i < controllers.size(); i++) {
            RecorderResourceCtrl.Provider item = controllers.valueAt(i);
            if (item != null) {
                item.get().onFrame(time);
            }
        }
    }

    /**
     * Returns false for null or an unknown key. On a hit, the entry is removed from the array
     * first, and then onStart is called on its controller.
     */
    protected synchronized boolean removeController(T s) {
        if (s == null) return false;
        RecorderResourceCtrl.Provider pre = controllers.get(s.hashCode());
        if (pre != null) {
            controllers.remove(s.hashCode());
            pre.get().onStart();
            return true;
        }
        return false;
    }

    /**
     * Calls onStop on every cached controller.
     */
    public synchronized void releaseAll() {
        // Entries stay cached after onStop; only removeController and removeAll take them out of
        // the array.
        for (int i = 0; i < controllers.size(); i++) {
            controllers.valueAt(i).get().onStop();
        }
    }

    protected abstract CTRL createController(T data) throws IOException;

    /**
     * Returns the cached controller when one exists, otherwise builds one and stores it under the
     * hash. An IOException from createController gives null and caches nothing, so the next call
     * tries to build again.
     */
    protected synchronized CTRL getOrCreate(T data) {
        if (data == null) return null;
        CTRL pre = (CTRL) controllers.get(data.hashCode());
        if (pre != null) return pre;
        try {
            CTRL controller = createController(data);
            controllers.put(data.hashCode(), (TEX) controller);
            return controller;
        } catch (IOException e) {
        }
        return null;
    }


    /**
     * True while any controller is held.
     */
    synchronized boolean isActive() {
        return controllers.size() > 0;
    }

    protected synchronized boolean removeAll() {
        // The result is taken before the loop and the clear, so it reports whether anything was
        // held.
        boolean ret = controllers.size() > 0;
        for (int i = 0; i < controllers.size(); i++) {
            controllers.valueAt(i).get().onStart();
        }
        controllers.clear();

        return ret;
    }


    @Override
    public synchronized void onPlayStateChanged(boolean state, boolean pause) {
        for (int i = 0; i < controllers.size(); i++) {
            controllers.valueAt(i).get().onPlayStateChanged(state, pause);
        }
    }

    @Override
    public synchronized void onTimeChanged(double speed) {
        for (int i = 0; i < controllers.size(); i++) {
            controllers.valueAt(i).get().onTimeChanged(speed);
        }
    }

}
