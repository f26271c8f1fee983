package com.alvaza.listener;

import com.alvaza.models.ExtraDrawFrame;

/**
 * Draws extra content into a frame while it is rendered.
 */
public interface ExtraDrawFrameListener {

    /**
     * @param frame     the frame to draw into
     * @param timestamp the frame's time
     * @param tag       what the caller passes along, or null
     * @return the texture drawn into, or 0 for none
     */
    long onDrawFrame(ExtraDrawFrame frame, long timestamp, Object tag);
}
