/*
 * Adapts KeyedControllerCache to blend effects: createController builds a BlendEffectObjectEx
 * bound to the preview for a BlendEffectObject, and the add, remove and clear methods pass
 * straight to the cache's getOrCreate, removeController and removeAll.
 */
package com.alvaza.recorder;

import com.alvaza.models.BlendEffectObject;
import com.alvaza.recorder.api.RecorderBlendEffectCtrl;

import java.io.IOException;

class BlendEffectManager extends KeyedControllerCache<BlendEffectObject, BlendEffectObjectEx, RecorderBlendEffectCtrl> {

    BlendEffectManager(RecorderPreviewUtil preview) {
        super(preview);
    }

    RecorderBlendEffectCtrl addBlendEffect(BlendEffectObject object) {
        return getOrCreate(object);
    }

    @Override
    protected RecorderBlendEffectCtrl createController(BlendEffectObject key) throws IOException {
        return new BlendEffectObjectEx(previewUtil, key);
    }

    boolean removeBlendEffect(BlendEffectObject effect) {
        return removeController(effect);
    }

    boolean clearAll() {
        return removeAll();
    }
}
