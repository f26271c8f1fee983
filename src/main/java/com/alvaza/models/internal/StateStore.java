package com.alvaza.models.internal;

import com.alvaza.models.MusicFilterType;

/**
 * The audio state of a timeline shared by the build: the music filter (type, custom reverb and
 * pitch settings), the pulsator depth and the ffmpeg filter applied to the music.
 */
public class StateStore {
    private MusicFilterType musicFilterType = MusicFilterType.MUSIC_FILTER_NORMAL;
    private float reverbMixFactor;
    private MusicFilterType.MusicReverbOption[] reverbOptions;
    private MusicFilterType.MusicReverbOption[] reverbOptions2;
    private int[] pitch;
    private float[] pitchFactor;
    private float apulsatorDB;
    private String ffmpegFilter;

    public MusicFilterType getMusicFilterType() {
        return musicFilterType;
    }

    public void setMusicFilterType(MusicFilterType musicFilterType) {
        this.musicFilterType = musicFilterType;
    }

    /**
     * The settings of MUSIC_FILTER_CUSTOM: the reverb mix (0..1), two reverb option sets and the
     * pitch shifts with their factors.
     */
    public void setCustomMusicFilter(float reverbMixFactor,
                                     MusicFilterType.MusicReverbOption[] reverbOptions,
                                     MusicFilterType.MusicReverbOption[] reverbOptions2,
                                     int[] pitch, float[] pitchFactor) {
        this.reverbMixFactor = reverbMixFactor;
        this.reverbOptions = reverbOptions;
        this.reverbOptions2 = reverbOptions2;
        this.pitch = pitch;
        this.pitchFactor = pitchFactor;
    }

    public float getReverbMixFactor() {
        return reverbMixFactor;
    }

    public MusicFilterType.MusicReverbOption[] getReverbOptions() {
        return reverbOptions;
    }

    public MusicFilterType.MusicReverbOption[] getReverbOptions2() {
        return reverbOptions2;
    }

    public int[] getPitch() {
        return pitch;
    }

    public float[] getPitchFactor() {
        return pitchFactor;
    }

    public float getApulsatorDB() {
        return apulsatorDB;
    }

    public void setApulsatorDB(float apulsatorDB) {
        this.apulsatorDB = apulsatorDB;
    }

    public String getFFmpegFilter() {
        return ffmpegFilter;
    }

    public void setFFmpegFilter(String ffmpegFilter) {
        this.ffmpegFilter = ffmpegFilter;
    }

    /**
     * Back to no filter.
     */
    public void clear() {
        musicFilterType = MusicFilterType.MUSIC_FILTER_NORMAL;
        setCustomMusicFilter(0, null, null, null, null);
        apulsatorDB = 0;
        ffmpegFilter = null;
    }
}
