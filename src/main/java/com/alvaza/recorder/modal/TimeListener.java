/*
 * Callback for play-state and time changes; AEFragmentFrame implements it.
 */
package com.alvaza.recorder.modal;

public interface TimeListener {
    void onPlayStateChanged(boolean isPlaying, boolean isUserAction);

    void onTimeChanged(double current);
}
