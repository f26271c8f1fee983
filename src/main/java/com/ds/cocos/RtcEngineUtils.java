package com.ds.cocos;

/**
 * The game's voice-room engine holder. No voice engine is part of this app's code, so it holds
 * only what the Java side sets on it: whether the local microphone stream is muted.
 */
public class RtcEngineUtils {
    private static final RtcEngineUtils INSTANCE = new RtcEngineUtils();
    private volatile boolean localAudioMuted;

    public static RtcEngineUtils getInstance() {
        return INSTANCE;
    }

    /** Stops (true) or restarts (false) sending the local microphone; 0 means done. */
    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public boolean isLocalAudioStreamMuted() {
        return localAudioMuted;
    }
}
