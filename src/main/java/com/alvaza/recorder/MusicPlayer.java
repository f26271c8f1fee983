/*
 * Plays a Music track through RecordMediaPlayer with its mix factor and trim range applied. The
 * constructor installs the base player's listeners once, and each one forwards to the matching
 * MusicPlayer listener field when that field is set, passing this wrapper as the player. Custom
 * messages go to the error listener, while base errors go to the info listener and are reported as
 * unhandled. load must run before the accessors, which read the stored Music.
 */
package com.alvaza.recorder;

import com.alvaza.Music;

import java.io.IOException;

final class MusicPlayer extends RecordMediaPlayer {
    private CompletionListener completionListener2;
    private InfoListener infoListener2;
    private ErrorListener errorListener2;
    private PreparedListener preparedListener2;
    private Music music;
    boolean ready;

    public MusicPlayer() {
        super();
        TAG = "RecorderCore(Music)";
        initPlayer();
    }

    private void initPlayer() {
        super.setOnCustomMessageListener(new OnCustomMessageListener() {
            @Override
            public boolean onCustomMessage(RecordMediaPlayer player, int i, int i1) {
                return null != errorListener2 && errorListener2.onError(MusicPlayer.this, i, i1);
            }
        });
        super.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(RecordMediaPlayer player) {
                if (null != preparedListener2)
                    preparedListener2.onPrepared(MusicPlayer.this);
            }
        });
        super.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(RecordMediaPlayer player) {
                if (null != completionListener2)
                    completionListener2.onCompletion(MusicPlayer.this);
            }
        });
        super.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(RecordMediaPlayer player, int nError, int extra) {
                if (null != infoListener2)
                    infoListener2.onInfo(MusicPlayer.this, nError, extra);
                return false;
            }
        });
    }

    @Override
    public final void release() {
        // Clears the forwarding targets after the base release, so a late callback from the base
        // player finds them null and does nothing.
        super.release();
        completionListener2 = null;
        infoListener2 = null;
        errorListener2 = null;
        preparedListener2 = null;
    }

    /**
     * Returns the Music from the last load, or null before any load.
     */
    public Music pausePlayback() {
        return music;
    }

    public int startPlayback() {
        // Converts the timeline end from seconds to milliseconds, so 12.5 becomes 12500; an end of
        // zero or less means no end and maps to Integer.MAX_VALUE.
        int endMs = (int) (music.getTimelineEnd() * 1000);
        if (endMs <= 0)
            endMs = Integer.MAX_VALUE;//no set
        return endMs;
    }

    public int resetVideoSize() {
        // Timeline start in milliseconds, so 1.25 seconds gives 1250.
        return (int) (music.getTimelineStart() * 1000);
    }

    public MusicPlayer load(Music music) throws IOException {
        this.music = music;
        setDataSource(music.getMusicPath());
        // The mix factor is a percentage, so 80 becomes 0.8.
        native_setMixFactor(music.getMixFactor() / 100f);
        setAutoRepeat(false);
        setTimeRange(music.getTrimStart(), music.getTrimEnd());
        // Prepared synchronously and then paused, so the track is ready but not playing until it
        // is started.
        prepare();
        pause();
        return this;
    }

    public interface CompletionListener {
        public void onCompletion(MusicPlayer mp);
    }

    public interface ErrorListener {

        public boolean onError(MusicPlayer mp, int what, int extra);

    }

    public interface InfoListener {
        public boolean onInfo(MusicPlayer mp, int what, int extra);
    }

    public interface PreparedListener {
        public void onPrepared(MusicPlayer player);
    }
}
