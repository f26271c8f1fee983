package com.alvaza;

/**
 * Callbacks of the SDK's players (VirtualVideoView, VirtualAudio).
 */
public class PlayerControl {

    public interface PlayerListener {

        void onPlayerPrepared();

        /**
         * @return true when the error was handled
         */
        boolean onPlayerError(int what, int extra);

        void onPlayerCompletion();

        /**
         * @param position the playback position in seconds
         */
        void onGetCurrentPosition(float position);
    }

    public interface OnInfoListener {

        /**
         * @return true when the info was handled
         */
        boolean onInfo(int what, int extra, Object obj);
    }
}
