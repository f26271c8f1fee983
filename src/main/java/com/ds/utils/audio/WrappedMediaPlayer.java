package com.ds.utils.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;

import com.ds.cocos.AudioPlayer;
import com.ds.utils.LogUtil;

import java.io.IOException;

/**
 * A Player on a MediaPlayer, prepared asynchronously. It tells AudioPlayer when it is playing,
 * its duration once prepared, a finished seek and the end of the sound. The MediaPlayer is made
 * on the first play or url and freed on release (and on stop or at the end in RELEASE mode).
 */
public class WrappedMediaPlayer extends Player implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener {

    private final AudioPlayer ref;
    private final String playerId;
    private Context context;
    private MediaPlayer player;

    private String url;
    private double volume = 1.0;
    private boolean respectSilence;
    private boolean stayAwake;
    private ReleaseMode releaseMode = ReleaseMode.RELEASE;
    private String playingRoute = "speakers";

    private boolean released = true;
    private boolean prepared;
    private boolean playing;
    private int shouldSeekTo = -1;

    public WrappedMediaPlayer(AudioPlayer ref, String playerId) {
        this.ref = ref;
        this.playerId = playerId;
    }

    @Override
    public String getPlayerId() {
        return playerId;
    }

    @Override
    public void configAttributes(boolean respectSilence, boolean stayAwake, Context context) {
        // Attributes can only be set on an idle MediaPlayer: they apply from the next source on.
        this.respectSilence = respectSilence;
        this.stayAwake = stayAwake;
        this.context = context;
    }

    @Override
    public void setVolume(double volume) {
        this.volume = volume;
        if (!released) {
            player.setVolume((float) volume, (float) volume);
        }
    }

    @Override
    public void setUrl(String url, boolean isLocal, Context context) {
        this.context = context;
        if (url.equals(this.url)) {
            return;
        }
        this.url = url;
        if (released) {
            newPlayer();
        } else {
            player.reset();
            prepared = false;
        }
        prepareSource();
    }

    private void newPlayer() {
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnSeekCompleteListener(this);
        released = false;
    }

    /** Sets the idle player up for url and prepares it; playback starts in onPrepared if asked. */
    private void prepareSource() {
        boolean earpiece = "earpiece".equals(playingRoute);
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(earpiece ? AudioAttributes.USAGE_VOICE_COMMUNICATION
                        : respectSilence ? AudioAttributes.USAGE_NOTIFICATION_RINGTONE : AudioAttributes.USAGE_MEDIA)
                .setContentType(earpiece ? AudioAttributes.CONTENT_TYPE_SPEECH : AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        if (stayAwake) {
            player.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        }
        player.setVolume((float) volume, (float) volume);
        player.setLooping(releaseMode == ReleaseMode.LOOP);
        try {
            // Takes a file path (isLocal) and a URL alike.
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException e) {
            LogUtil.e("WrappedMediaPlayer", "cannot open " + url + ": " + e);
            release();
        }
    }

    @Override
    public void play(Context context) {
        this.context = context;
        if (playing) {
            return;
        }
        playing = true;
        if (released) {
            newPlayer();
            prepareSource();
        } else if (prepared) {
            player.start();
            ref.handleIsPlaying(this);
        }
    }

    @Override
    public void pause() {
        if (playing) {
            playing = false;
            if (prepared) {
                player.pause();
            }
        }
    }

    @Override
    public void stop() {
        if (released) {
            return;
        }
        if (releaseMode != ReleaseMode.RELEASE) {
            if (playing) {
                playing = false;
                if (prepared) {
                    player.pause();
                }
            }
            if (prepared) {
                player.seekTo(0);
            }
        } else {
            release();
        }
    }

    @Override
    public void release() {
        if (released) {
            return;
        }
        player.reset();
        player.release();
        player = null;
        prepared = false;
        released = true;
        playing = false;
    }

    @Override
    public void seek(int position) {
        if (prepared) {
            player.seekTo(position);
        } else {
            shouldSeekTo = position;
        }
    }

    @Override
    public int setRate(double rate) {
        if (!prepared || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }
        // A non-zero speed also starts a paused player, which is then paused again.
        player.setPlaybackParams(player.getPlaybackParams().setSpeed((float) rate));
        if (!playing && rate != 0) {
            player.pause();
        }
        return 1;
    }

    @Override
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public void setReleaseMode(ReleaseMode releaseMode) {
        this.releaseMode = releaseMode;
        if (!released) {
            player.setLooping(releaseMode == ReleaseMode.LOOP);
        }
    }

    /** The earpiece plays as a call (from the next source on); the speakerphone follows the route. */
    @Override
    public void setPlayingRoute(String playingRoute, Context context) {
        this.playingRoute = playingRoute;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(!"earpiece".equals(playingRoute));
    }

    @Override
    public boolean isActuallyPlaying() {
        return playing && prepared;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        ref.handleDuration(this);
        if (playing) {
            player.start();
            ref.handleIsPlaying(this);
        }
        if (shouldSeekTo >= 0) {
            player.seekTo(shouldSeekTo);
            shouldSeekTo = -1;
        }
    }

    /** Also called after an error, as no error listener is set. */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (releaseMode != ReleaseMode.LOOP) {
            stop();
        }
        ref.handleCompletion(this);
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        ref.handleSeekComplete(this);
    }
}
