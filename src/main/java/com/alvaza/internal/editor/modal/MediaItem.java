package com.alvaza.internal.editor.modal;

/**
 * An item the editor's media list holds and hands to the native side: audio, visuals and
 * transitions all extend it.
 */
public abstract class MediaItem extends M {

    protected MediaItem() {
    }

    protected MediaItem(MediaItem item) {
        super(item);
    }
}
