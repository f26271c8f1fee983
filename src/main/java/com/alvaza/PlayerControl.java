package com.alvaza;

/**
 * Callbacks of the SDK's players (VirtualVideoView, VirtualAudio).
 */
public class PlayerControl {

    /**
     * A class, not an interface: listeners call super.onPlayerError.
     */
    public abstract static class PlayerListener {

        public abstract void onPlayerPrepared();

        /**
         * @return true when the error was handled; here it is not
         */
        public boolean onPlayerError(int what, int extra) {
            return false;
        }

        public abstract void onPlayerCompletion();

        /**
         * @param position the playback position in seconds
         */
        public abstract void onGetCurrentPosition(float position);
    }

    public interface OnInfoListener {

        /**
         * @return true when the info was handled
         */
        boolean onInfo(int what, int extra, Object obj);
    }
}
