package com.alvaza;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.internal.StateStore;
import com.alvaza.utils.internal.AudioSettings;

/**
 * A music track: a file, the part of it used (trim, seconds), where it sits on the timeline
 * (seconds; 0..0 means from the start for the whole trim), its volume (mix factor 0..100), speed
 * and sound filter. Once added to a VirtualVideo or VirtualAudio it is bound to the AudioObject
 * that plays it, and later volume and filter changes reach that object.
 */
public class Music {

    private final String musicPath;
    private float trimStart;
    private float trimEnd;
    private float timelineStart;
    private float timelineEnd;
    private int mixFactor = 100;
    private float speed = 1.0f;
    private MusicFilterType musicFilterType = MusicFilterType.MUSIC_FILTER_NORMAL;
    private float filterFactor;
    private MusicFilterType.MusicReverbOption[] reverbOptions;
    private MusicFilterType.MusicReverbOption[] reverbOptions2;
    private float apulsatorDB;
    private String ffmpegFilter;
    private AudioObject audioObject;

    public Music(String musicPath) {
        this.musicPath = musicPath;
    }

    public String getMusicPath() {
        return musicPath;
    }

    /**
     * The part of the file used, in seconds; an end of 0 or less uses the file to its end.
     */
    public void setTimeRange(float start, float end) {
        trimStart = start;
        trimEnd = end;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    public void setTimelineRange(float start, float end) {
        timelineStart = start;
        timelineEnd = end;
    }

    public float getTimelineStart() {
        return timelineStart;
    }

    public float getTimelineEnd() {
        return timelineEnd;
    }

    public void setMixFactor(int mixFactor) {
        this.mixFactor = mixFactor;
        if (audioObject != null) {
            audioObject.setFactor(mixFactor);
        }
    }

    public int getMixFactor() {
        return mixFactor;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    public void setMusicFilter(MusicFilterType type) {
        setMusicFilter(type, 0);
    }

    /**
     * @param factor the strength of MUSIC_FILTER_CUSTOM, 0..1
     */
    public void setMusicFilter(MusicFilterType type, float factor) {
        setMusicFilter(type, null, null, factor);
    }

    public void setMusicFilter(MusicFilterType type, MusicFilterType.MusicReverbOption[] wetDry,
                               MusicFilterType.MusicReverbOption[] gain, float factor) {
        musicFilterType = type != null ? type : MusicFilterType.MUSIC_FILTER_NORMAL;
        reverbOptions = wetDry;
        reverbOptions2 = gain;
        filterFactor = factor;
        applyFilter();
    }

    public void setApulsatorDB(float apulsatorDB) {
        this.apulsatorDB = apulsatorDB;
        applyFilter();
    }

    public void setFFmpegFilter(String ffmpegFilter) {
        this.ffmpegFilter = ffmpegFilter;
        applyFilter();
    }

    /**
     * Binds (or, with null, unbinds) the object that plays this music, and gives it the current
     * volume and filter.
     */
    public void setAudioObject(AudioObject audioObject) {
        this.audioObject = audioObject;
        if (audioObject != null) {
            audioObject.setFactor(mixFactor);
            applyFilter();
        }
    }

    public AudioObject getAudioObject() {
        return audioObject;
    }

    private void applyFilter() {
        if (audioObject == null) {
            return;
        }
        StateStore state = new StateStore();
        state.setMusicFilterType(musicFilterType);
        state.setCustomMusicFilter(filterFactor, reverbOptions, reverbOptions2, null, null);
        state.setApulsatorDB(apulsatorDB);
        state.setFFmpegFilter(ffmpegFilter);
        audioObject.setCurve(musicFilterType.ordinal(), AudioSettings.createCurve(state));
    }
}
