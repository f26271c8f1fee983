/*
 * Parses a byte buffer of audio waveform samples into a list of points, each giving the minimum
 * and maximum level of the left and right channels. The constructor reads a sample count and then
 * four ints per sample. AudioWaveSample.readFrom takes those ints in the order minLeft, minRight,
 * maxLeft, maxRight.
 */
package com.alvaza.filter.effect;

import com.alvaza.internal.editor.utils.ParcelWriter;
import com.alvaza.models.AudioWavePointInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 音频波形数据源
 *
 */
public class AudioWaveData implements AudioWavePointInfo {
    private List<AudioWavePoint> points;

    @Override
    public int getCount() {
        // Counts the parsed samples; points is set only by the constructor.
        return points.size();
    }

    @Override
    public List<AudioWavePoint> getWavePoints() {
        return points;
    }

    public static class AudioWaveSample implements AudioWavePoint {
        private int minLeft;
        private int minRight;

        private int maxLeft;
        private int maxRight;

        /**
         * Reads both minimums before both maximums, which differs from the max-then-min order of
         * the getters.
         */
        public AudioWaveSample readFrom(ParcelWriter parcelWriter) {
            minLeft = parcelWriter.readInt();
            minRight = parcelWriter.readInt();
            maxLeft = parcelWriter.readInt();
            maxRight = parcelWriter.readInt();
            return this;
        }

        @Override
        public int getLeftCHMaximum() {
            return maxLeft;
        }

        @Override
        public int getLeftCHMinimum() {
            return minLeft;
        }

        @Override
        public int getRightCHMaximum() {
            return maxRight;
        }

        @Override
        public int getRightCHMinimum() {
            return minRight;
        }

        @Override
        public String toString() {
            return String.format(Locale.getDefault(), "AudioWavePoint: Minimum(%d,%d),Maximum(%d,%d)",
                    minLeft, minRight, maxLeft, maxRight);
        }
    }

    public AudioWaveData(byte[] data) {
        ParcelWriter parcelWriter = ParcelWriter.obtain();
        try {
            // data must not be null, because its length is read before parsing.
            parcelWriter.unmarshallAndRewind(data, 0, data.length);
            int count = parcelWriter.readInt();
            points = new ArrayList<>();
            // A count of zero or below yields an empty list.
            for (int i = 0; i < count; i++) {
                points.add(new AudioWaveSample().readFrom(parcelWriter));
            }
        } finally {
            // The finally block calls recycle even when reading throws.
            parcelWriter.recycle();
        }
    }
}
