package com.ds.utils.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.ds.cocos.AudioPlayer;

/**
 * A Player on a SoundPool, for short local sounds. A SoundPool tells neither the duration nor the
 * position of a sound and cannot seek or change route: those calls throw
 * UnsupportedOperationException. A play asked before the sound is loaded starts once it is.
 */
public class WrappedSoundPool extends Player implements SoundPool.OnLoadCompleteListener {

    private final AudioPlayer ref;
    private final String playerId;
    private SoundPool soundPool;
    private boolean respectSilence;

    private String url;
    private float volume = 1f;
    private float rate = 1f;
    private ReleaseMode releaseMode = ReleaseMode.RELEASE;
    private int soundId;
    private int streamId;
    private boolean loaded;
    private boolean playing;
    private boolean paused;

    public WrappedSoundPool(AudioPlayer ref, String playerId) {
        this.ref = ref;
        this.playerId = playerId;
    }

    @Override
    public String getPlayerId() {
        return playerId;
    }

    /** Takes effect when the pool is made, that is before the first url. */
    @Override
    public void configAttributes(boolean respectSilence, boolean stayAwake, Context context) {
        this.respectSilence = respectSilence;
    }

    @Override
    public void setVolume(double volume) {
        this.volume = (float) volume;
        if (playing) {
            soundPool.setVolume(streamId, this.volume, this.volume);
        }
    }

    /** Loads a file path; the pool cannot read a URL. */
    @Override
    public void setUrl(String url, boolean isLocal, Context context) {
        if (url.equals(this.url)) {
            return;
        }
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(respectSilence ? AudioAttributes.USAGE_NOTIFICATION_RINGTONE : AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()).build();
            soundPool.setOnLoadCompleteListener(this);
        } else {
            stopStream();
            soundPool.unload(soundId);
        }
        this.url = url;
        loaded = false;
        soundId = soundPool.load(url, 1);
    }

    @Override
    public void onLoadComplete(SoundPool pool, int sampleId, int status) {
        if (sampleId == soundId) {
            loaded = status == 0;
            if (loaded && playing) {
                start();
            }
        }
    }

    private void start() {
        streamId = soundPool.play(soundId, volume, volume, 0, releaseMode == ReleaseMode.LOOP ? -1 : 0, rate);
        ref.handleIsPlaying(this);
    }

    @Override
    public void play(Context context) {
        if (paused) {
            paused = false;
            playing = true;
            soundPool.resume(streamId);
            ref.handleIsPlaying(this);
        } else if (!playing || releaseMode != ReleaseMode.LOOP) {
            // A pool does not tell when a sound ends, so a sound that does not loop starts again.
            playing = true;
            if (loaded) {
                start();
            }
        }
    }

    @Override
    public void pause() {
        if (playing) {
            playing = false;
            paused = true;
            soundPool.pause(streamId);
        }
    }

    @Override
    public void stop() {
        stopStream();
        if (releaseMode == ReleaseMode.RELEASE) {
            release();
        }
    }

    private void stopStream() {
        if (playing || paused) {
            soundPool.stop(streamId);
            playing = false;
            paused = false;
        }
    }

    @Override
    public void release() {
        if (soundPool == null) {
            return;
        }
        stopStream();
        soundPool.release();
        soundPool = null;
        url = null;
        loaded = false;
    }

    @Override
    public void seek(int position) {
        throw new UnsupportedOperationException("SoundPool cannot seek");
    }

    @Override
    public int setRate(double rate) {
        this.rate = (float) rate;
        if (playing) {
            soundPool.setRate(streamId, this.rate);
        }
        return 1;
    }

    @Override
    public int getDuration() {
        throw new UnsupportedOperationException("SoundPool has no duration");
    }

    @Override
    public int getCurrentPosition() {
        throw new UnsupportedOperationException("SoundPool has no position");
    }

    @Override
    public void setReleaseMode(ReleaseMode releaseMode) {
        this.releaseMode = releaseMode;
        if (playing) {
            soundPool.setLoop(streamId, releaseMode == ReleaseMode.LOOP ? -1 : 0);
        }
    }

    @Override
    public void setPlayingRoute(String playingRoute, Context context) {
        throw new UnsupportedOperationException("SoundPool cannot change route");
    }

    /** A SoundPool does not tell when a sound ends: a started sound counts until paused or stopped. */
    @Override
    public boolean isActuallyPlaying() {
        return playing && loaded;
    }
}
