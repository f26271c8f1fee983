/*
 * Holds the filter-effect controllers of the recorder preview, each kept twice: in a list that
 * fixes iteration order, and in a SparseArray keyed by the EffectInfo's hash code for lookup.
 * Every method that touches the list or map is synchronized on the manager, so adds and removals
 * cannot interleave with the broadcasts to each item. Play-state changes and timeline updates go
 * to every item in list order, and speed changes through onTimeChanged are ignored.
 */
package com.alvaza.recorder;

import android.util.SparseArray;

import com.alvaza.models.EffectInfo;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;
import com.alvaza.recorder.modal.TimeListener;

import java.util.ArrayList;

class FilterEffectManager implements TimeListener {
    private ArrayList<FilterEffectInfoEx> effectList;
    private SparseArray<FilterEffectInfoEx> effectMap;
    private RecorderPreviewUtil previewUtil;

    public FilterEffectManager(RecorderPreviewUtil previewUtil) {
        this.previewUtil = previewUtil;
        effectList = new ArrayList<>();
        effectMap = new SparseArray<>();
    }

    @Override
    public void onTimeChanged(double fun) {

    }

    @Override
    public synchronized void onPlayStateChanged(boolean pause, boolean force) {
        for (FilterEffectInfoEx item : effectList) {
            item.setTimeControl(pause, force);
        }
    }

    synchronized void updateTime(long timeMillis) {
        for (FilterEffectInfoEx item : effectList) {
            item.updateProgress(timeMillis);
        }
    }

    /**
     * Returns whether anything was held before clearing, so a second call in a row returns false.
     */
    public synchronized boolean clear() {
        boolean ret = effectList.size() > 0;

        for (FilterEffectInfoEx item : effectList) {
            // clear releases each underlying filter. removeFilterEffect only unlinks the item, and
            // releaseAll resets items but keeps them.
            item.getRecorderFilter().removeAndRelease();
        }
        effectList.clear();
        effectMap.clear();

        return ret;
    }

    /**
     * True while any filter effect is held.
     */
    synchronized boolean isActive() {
        return effectList.size() > 0;
    }

    public synchronized void releaseAll() {
        for (FilterEffectInfoEx item : effectList) {
            item.reset();
        }
    }

    public synchronized RecorderFilterEffectCtrl addFilterEffect(EffectInfo effectInfo, int layer) {
        if (effectInfo == null)
            return null;
        // Lookup is by hashCode alone, so an EffectInfo whose hash matches one already held gets
        // the existing controller rather than a new one.
        FilterEffectInfoEx item = effectMap.get(effectInfo.hashCode());
        if (item != null) {
            return item;
        } else {
            item = new FilterEffectInfoEx(previewUtil, effectInfo);
            effectMap.put(effectInfo.hashCode(), item);
            effectList.add(item);
            return item;
        }
    }

    public synchronized boolean removeFilterEffect(EffectInfo effectInfo) {
        if (effectInfo == null)
            return false;
        // The item is unlinked from both collections, but its filter is not released here.
        FilterEffectInfoEx item = effectMap.get(effectInfo.hashCode());
        if (item != null) {
            effectMap.remove(effectInfo.hashCode());
            effectList.remove(item);
            return true;
        }
        return false;
    }
}
