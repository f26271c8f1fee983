package com.alvaza.models;

import com.alvaza.internal.editor.modal.AudioEncodeConfig;

/**
 * Export settings of an audio file: the encoded stream (44100 Hz, stereo, 128 kbit/s unless set).
 */
public class AudioConfig {

    private final AudioEncodeConfig audioConfiguration = new AudioEncodeConfig();

    public AudioEncodeConfig getAudioConfiguration() {
        return audioConfiguration;
    }
}
