package com.alvaza.utils.internal;

import android.graphics.PointF;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.utils.ParcelWriter;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.internal.StateStore;
import com.alvaza.utils.MiscUtils;

import java.util.List;

/**
 * Audio settings of the build: a media's volume (mix factor) curve in the bytes the editor reads,
 * and the timeline's music filter as the curve block of an audio or video item.
 */
public class AudioSettings {

    /**
     * Packs volume keyframes (x: time in seconds, y: factor) as a point count then, per point, the
     * time in ms and the factor. Null or no points gives null, which clears the curve.
     */
    public static byte[] buildMixFactorCurve(List<PointF> points) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        ParcelWriter writer = ParcelWriter.obtain();
        try {
            writer.writeInt(points.size());
            for (PointF point : points) {
                writer.writeInt(MiscUtils.s2ms(point.x));
                writer.writeFloat(point.y);
            }
            return writer.marshall();
        } finally {
            writer.recycle();
        }
    }

    /**
     * Writes the media's mix factor and volume curve on a video item, then the stored music
     * filter.
     */
    public static void applyMixFactor(VideoObject item, MediaObject media, StateStore state) {
        item.setRateFactor(media.getMixFactor());
        item.setCurveBytes(buildMixFactorCurve(media.getMixFactorPoints()));
        if (state != null) {
            item.setCurveValue(state.getMusicFilterType().ordinal(), createCurve(state));
        }
    }

    /**
     * Writes the media's mix factor and volume curve on an audio item, then the stored music
     * filter.
     */
    public static void applyMixFactor(AudioObject item, MediaObject media, StateStore state) {
        item.setFactor(media.getMixFactor());
        item.setCurveData(buildMixFactorCurve(media.getMixFactorPoints()));
        if (state != null) {
            item.setCurve(state.getMusicFilterType().ordinal(), createCurve(state));
        }
    }

    /**
     * The stored music filter as one curve block: reverb mix, wet/dry and gain reverb points,
     * pitch shifts with their factors, apulsator depth and ffmpeg filter.
     */
    public static AudioObject.AudioCurveBuilder createCurve(StateStore state) {
        return createCustomFilterParams(state.getReverbMixFactor(), state.getReverbOptions(),
                state.getReverbOptions2(), state.getApulsatorDB())
                .setIndices(state.getPitch())
                .setValues(state.getPitchFactor())
                .setName(state.getFFmpegFilter());
    }

    /**
     * MUSIC_FILTER_CUSTOM: the reverb mix (0..1), the wet/dry and gain reverb options (delay in
     * seconds, strength) and the apulsator depth.
     */
    public static AudioObject.AudioCurveBuilder createCustomFilterParams(float mixFactor,
                                                                         MusicFilterType.MusicReverbOption[] wetDry,
                                                                         MusicFilterType.MusicReverbOption[] gain,
                                                                         float apulsatorDB) {
        return new AudioObject.AudioCurveBuilder()
                .setTension(mixFactor)
                .setInPoints(toCurvePoints(wetDry))
                .setOutPoints(toCurvePoints(gain))
                .setDuration(apulsatorDB);
    }

    /**
     * A preset filter: only the apulsator depth and the ffmpeg filter string.
     */
    public static AudioObject.AudioCurveBuilder createFilterParams(float apulsatorDB, String ffmpegFilter) {
        return new AudioObject.AudioCurveBuilder()
                .setDuration(apulsatorDB)
                .setName(ffmpegFilter);
    }

    private static AudioObject.AudioCurveBuilder.CurvePoint[] toCurvePoints(MusicFilterType.MusicReverbOption[] options) {
        if (options == null) {
            return null;
        }
        AudioObject.AudioCurveBuilder.CurvePoint[] points = new AudioObject.AudioCurveBuilder.CurvePoint[options.length];
        for (int i = 0; i < options.length; i++) {
            points[i] = new AudioObject.AudioCurveBuilder.CurvePoint(options[i].getDelaySecond(), options[i].getAttenuation());
        }
        return points;
    }
}
