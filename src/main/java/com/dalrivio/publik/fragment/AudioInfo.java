package com.dalrivio.publik.fragment;

import com.alvaza.Music;

/**
 * A voice-over recording of a draft.
 */
public class AudioInfo {
    private final Music mAudio;

    public AudioInfo(Music audio) {
        mAudio = audio;
    }

    public Music getAudio() {
        return mAudio;
    }
}
