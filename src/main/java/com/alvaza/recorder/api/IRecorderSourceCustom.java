package com.alvaza.recorder.api;

import com.alvaza.internal.view.GL2ViewBase;

/**
 * A recording source fed by the caller: the render view's frames and the audio it mixes in.
 */
public interface IRecorderSourceCustom {

    boolean initialize(GL2ViewBase renderView, int width, int height);

    void recycle();

    boolean videoEncodeAndTransmitBegin();

    boolean videoEncodeAndTransmitEnd();

    boolean audioEncodeAndTransmit(byte[] data);

    boolean audioMixEncodeAndTransmit(int type, byte[] data, float volume, int offset, int dataSize);
}
