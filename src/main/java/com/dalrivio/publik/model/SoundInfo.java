package com.dalrivio.publik.model;

import com.alvaza.Music;

/**
 * A sound effect or music track of a draft.
 */
public class SoundInfo {
    private final Music mMusic;

    public SoundInfo(Music music) {
        mMusic = music;
    }

    public Music getmMusic() {
        return mMusic;
    }
}
