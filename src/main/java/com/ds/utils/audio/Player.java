package com.ds.utils.audio;

import android.content.Context;

/**
 * One sound player of AudioPlayer, keyed by its player id. Times are in milliseconds.
 */
public abstract class Player {

    public abstract String getPlayerId();

    /** respectSilence plays as a ringtone (muted in silent mode); stayAwake holds a wake lock while playing. */
    public abstract void configAttributes(boolean respectSilence, boolean stayAwake, Context context);

    /** 0.0 to 1.0. */
    public abstract void setVolume(double volume);

    /** A file path when isLocal, else a URL; the player prepares it. */
    public abstract void setUrl(String url, boolean isLocal, Context context);

    public abstract void play(Context context);

    public abstract void pause();

    public abstract void stop();

    public abstract void release();

    public abstract void seek(int position);

    /** Returns 1 when the rate was applied, 0 when it could not be. */
    public abstract int setRate(double rate);

    public abstract int getDuration();

    public abstract int getCurrentPosition();

    public abstract void setReleaseMode(ReleaseMode releaseMode);

    /** "earpiece" or "speakers". */
    public abstract void setPlayingRoute(String playingRoute, Context context);

    /** True while the sound is really sounding, not only asked to play. */
    public abstract boolean isActuallyPlaying();
}
