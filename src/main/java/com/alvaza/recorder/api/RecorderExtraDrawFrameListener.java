package com.alvaza.recorder.api;

import com.alvaza.listener.ExtraDrawFrameListener;

/**
 * An extra-draw listener that is also told where each rendered frame begins and ends, and when
 * the renderer goes away.
 */
public interface RecorderExtraDrawFrameListener extends ExtraDrawFrameListener {

    void onDrawFrameBegin();

    void onDrawFrameEnd();

    void onDestroyed();
}
