/*
 * Builds waveform bytes as a Parcel of ints, a count followed by four ints per point, and checks
 * that AudioWaveData parses them into AudioWavePointInfo points in order.
 */
package com.alvaza.filter.effect;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.alvaza.models.AudioWavePointInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The waveform the engine reports for a track (EnhanceVideoEditor.getAudioWavePoints): a count,
 * then per point the minimum left, minimum right, maximum left and maximum right sample.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioWaveDataTest {

    /**
     * Marshalling the ints gives the byte layout the parser reads.
     */
    private static byte[] wave(int... ints) {
        Parcel p = Parcel.obtain();
        for (int value : ints) {
            p.writeInt(value);
        }
        byte[] bytes = p.marshall();
        p.recycle();
        return bytes;
    }

    @Test
    public void parsesEachPointsChannelRanges() {
        // The count is 2, followed by the points (-100, -90, 120, 110) and (-5, -6, 7, 8).
        AudioWavePointInfo info = new AudioWaveData(wave(2, -100, -90, 120, 110, -5, -6, 7, 8));
        assertEquals(2, info.getCount());
        AudioWavePointInfo.AudioWavePoint second = info.getWavePoints().get(1);
        assertEquals(-5, second.getLeftCHMinimum());
        assertEquals(-6, second.getRightCHMinimum());
        assertEquals(7, second.getLeftCHMaximum());
        assertEquals(8, second.getRightCHMaximum());
        assertEquals(120, info.getWavePoints().get(0).getLeftCHMaximum());

        // A count of 0 with nothing after it parses to zero points.
        assertEquals(0, new AudioWaveData(wave(0)).getCount());
    }
}
