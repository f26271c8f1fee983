/*
 * Reads and sets whether a resource shown while recording is visible.
 */
package com.alvaza.recorder.api;

public interface RecorderResourceCtrlBase {

    boolean isVisibility();

    void setVisibility(boolean visible);
}
