package com.alvaza.models;

import java.util.List;

/**
 * The loudness points of an audio track, as the editor reports them.
 */
public interface AudioWavePointInfo {
    int getCount();

    List<AudioWavePoint> getWavePoints();

    /**
     * The sample range of each channel over one slice of the track.
     */
    interface AudioWavePoint {
        int getLeftCHMinimum();

        int getLeftCHMaximum();

        int getRightCHMinimum();

        int getRightCHMaximum();
    }
}
