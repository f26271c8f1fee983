/*
 * Caches one media-object controller per MediaObject through the raw form of KeyedControllerCache,
 * so keys and controllers are cast at the edges. createController takes only the key, so
 * addMediaObject stores keepAlive in a field just before getOrCreate, and createMediaCtrl reads
 * that field when it builds the MediaObjectEx.
 */
package com.alvaza.recorder;

import com.alvaza.models.MediaObject;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;

import java.io.IOException;

public class MediaObjectCtrlManager extends KeyedControllerCache {
    private boolean keepAlive;

    MediaObjectCtrlManager(RecorderPreviewUtil preview) {
        super(preview);
    }

    @Override
    protected Object createController(Object key) throws IOException {
        return createMediaCtrl((MediaObject) key);
    }

    boolean clearAll() {
        return removeAll();
    }

    protected RecorderMediaObjectCtrl createMediaCtrl(MediaObject object) throws IOException {
        return new MediaObjectEx(previewUtil, object, keepAlive);
    }

    RecorderMediaObjectCtrl addMediaObject(MediaObject object, boolean keepAlive) {
        this.keepAlive = keepAlive;
        return (RecorderMediaObjectCtrl) getOrCreate(object);
    }

    boolean removeMediaObject(MediaObject mediaObject) {
        return removeController(mediaObject);
    }

}
