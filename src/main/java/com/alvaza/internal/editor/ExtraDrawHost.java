package com.alvaza.internal.editor;

import com.alvaza.internal.editor.modal.M;

/**
 * What draws media with extra, app-drawn frames: the editor and its playback view.
 */
public interface ExtraDrawHost {

    void setExtraDrawListener(EnhanceVideoEditor.ExtraDrawListener listener);

    /**
     * Whether the extra-draw listener is called.
     */
    void setDrawEnabled(boolean enabled);

    /**
     * Adds a media item to what the host plays; false when it is not taken.
     */
    boolean addDataSource(M media);
}
