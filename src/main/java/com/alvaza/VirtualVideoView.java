/*
 * Exposes a playback view (internalView) through a player API in seconds. Playback calls go
 * straight to internalView, and positions pass through MiscUtils in both directions. The
 * constructor builds the SceneGroupFactory extView around this view and internalView.
 * setBuildVirtualVideo then gives it the VirtualVideo, and setPlaybackSession lets a session bind
 * both views. The listener is stored so that build errors from notifyError reach the same listener
 * that hears the adapted playback callbacks.
 */
package com.alvaza;

import android.content.Context;
import android.util.AttributeSet;

import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.playback.PlaybackSession;
import com.alvaza.utils.internal.playback.SceneGroupFactory;

/**
 * The view a {@link VirtualVideo} is built onto for playback (VirtualVideo.build), inflated from
 * layouts. Positions are in seconds.
 */
public class VirtualVideoView extends BaseVirtualView<SceneGroupFactory> {

    /**
     * Null until a listener is set or after it is cleared, in which case notifyError only logs.
     */
    private PlayerControl.PlayerListener playerListener;

    public VirtualVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // extView works on internalView, so it cannot be built before the super call.
        extView = new SceneGroupFactory(this, internalView);
    }

    void setPlaybackSession(PlaybackSession session) {
        session.bindViews(this, internalView);
    }

    void setBuildVirtualVideo(VirtualVideo virtualVideo) {
        extView.setVideoHost(virtualVideo);
    }

    /**
     * Reports an error that stops a build to the playback listener.
     */
    void notifyError(int what, int extra, String message) {
        com.alvaza.utils.Log.e("AlvaZa(VirtualVideoView)", "notifyError: " + what + "," + extra + " " + message);
        if (playerListener != null) {
            // The listener's boolean result is ignored here, unlike in the adapter's onError.
            playerListener.onPlayerError(what, extra);
        }
    }

    /**
     * With replace, every audio object is dropped first (a null one then leaves none); otherwise
     * the object is appended.
     */
    boolean addAudio(AudioObject audioObject, boolean replace) {
        return internalView.setAudioObject(audioObject, replace);
    }

    public void start() {
        internalView.start();
    }

    public void pause() {
        internalView.pause();
    }

    public void stop() {
        internalView.stop();
    }

    public boolean isPlaying() {
        return internalView.isPlaying();
    }

    public void seekTo(float position) {
        // The position in seconds is converted with s2ms before the seek, and the seek uses
        // SEEK_OPTION_CLOSEST_SYNC.
        internalView.seekTo(MiscUtils.s2ms(position), SEEK_OPTION_CLOSEST_SYNC);
    }

    public float getCurrentPosition() {
        return MiscUtils.ms2s(internalView.getCurrentPosition());
    }

    /**
     * Null clears the listener.
     */
    public void setOnPlaybackListener(PlayerControl.PlayerListener listener) {
        playerListener = listener;
        if (listener == null) {
            // Passing null through leaves the internal view with no adapter still pointing at the
            // old listener.
            internalView.setOnPlaybackListener(null);
            return;
        }
        // Each internal callback is forwarded. Progress arrives as msec and is converted with
        // ms2s.
        internalView.setOnPlaybackListener(new EnhancePlaybackView.EnhancePlaybackListener() {
            @Override
            public void onPrepared(EnhancePlaybackView view) {
                listener.onPlayerPrepared();
            }

            @Override
            public void onProgress(EnhancePlaybackView view, int msec) {
                listener.onGetCurrentPosition(MiscUtils.ms2s(msec));
            }

            @Override
            public boolean onError(EnhancePlaybackView view, int what, int extra) {
                // The listener's answer becomes the result of onError.
                return listener.onPlayerError(what, extra);
            }

            @Override
            public void onCompletion(EnhancePlaybackView view) {
                listener.onPlayerCompletion();
            }
        });
    }
}
