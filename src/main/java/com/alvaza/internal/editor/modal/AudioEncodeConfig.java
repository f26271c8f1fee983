package com.alvaza.internal.editor.modal;

import java.util.Arrays;

/**
 * Audio stream settings, kept in one int array that the native side reads for an export and fills
 * when it probes a file (getData). The layout, by index: 0 sample rate, 1 channel count, 2 bit
 * rate, 3 frames per buffer. A new config holds 44100 Hz, 2 channels, 128000 bit/s and 192 frames.
 */
public class AudioEncodeConfig {

    private static final int SAMPLE_RATE = 0;
    private static final int CHANNELS = 1;
    private static final int BIT_RATE = 2;
    private static final int FRAMES_PER_BUFFER = 3;

    private final int[] data = {44100, 2, 128000, 192};

    /**
     * The backing array itself, so that a native call can fill it.
     */
    public int[] getData() {
        return data;
    }

    /**
     * The stream facts a MediaInfo takes (MediaInfo.setData): sample rate, channel count, bit rate.
     */
    public int[] getInfo() {
        return new int[]{data[SAMPLE_RATE], data[CHANNELS], data[BIT_RATE]};
    }

    /**
     * Clears every value, so that after a probe the array holds only what the probe found.
     */
    public void reset() {
        Arrays.fill(data, 0);
    }

    public int getSampleRate() {
        return data[SAMPLE_RATE];
    }

    public void setSampleRate(int sampleRate) {
        data[SAMPLE_RATE] = sampleRate;
    }

    public int getChannelCount() {
        return data[CHANNELS];
    }

    public int getBitRate() {
        return data[BIT_RATE];
    }

    public void setFramesPerBuffer(int frames) {
        data[FRAMES_PER_BUFFER] = frames;
    }
}
