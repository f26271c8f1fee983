package com.ds.widget.transparentview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays one video, from a file path or a URL, through a MediaPlayer onto a non-opaque texture, so
 * the game shows through where the video's frames are transparent. The end of the video goes to
 * the OnVideoEndedListener; a source that can't be opened, or fails while playing, goes to the
 * MediaPlayer.OnErrorListener (and, as MediaPlayer does, an error the listener does not handle
 * also ends the video).
 */
public class MxVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface OnVideoEndedListener {
        void onVideoEnded();
    }

    private MediaPlayer player;
    private Surface surface;
    private OnVideoEndedListener onVideoEndedListener;
    private MediaPlayer.OnErrorListener onErrorListener;

    public MxVideoView(Context context) {
        this(context, null);
    }

    public MxVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOpaque(false);
        setSurfaceTextureListener(this);
    }

    public void setOnVideoEndedListener(OnVideoEndedListener listener) {
        onVideoEndedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setVideoFromSD(String path) {
        play(path);
    }

    public void setVideoByUrl(String url) {
        play(url);
    }

    private void play(String source) {
        reset();
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(MediaPlayer::start);
        mp.setOnCompletionListener(p -> {
            if (onVideoEndedListener != null) {
                onVideoEndedListener.onVideoEnded();
            }
        });
        mp.setOnErrorListener((p, what, extra) -> onErrorListener != null && onErrorListener.onError(p, what, extra));
        if (surface != null) {
            mp.setSurface(surface);
        }
        try {
            mp.setDataSource(source);
            mp.prepareAsync();
        } catch (IOException | RuntimeException e) {
            if (onErrorListener == null
                    || !onErrorListener.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO)) {
                if (onVideoEndedListener != null) {
                    onVideoEndedListener.onVideoEnded();
                }
            }
        }
    }

    /** Stops playback; the player is kept until reset() or the next video. */
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    /** Releases the player. */
    public void reset() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
