/*
 * Adds size helpers on top of RecorderConfig, all reading the VideoProfile returned by
 * getVideoConfiguration. The encode dimensions come crosswise from the preview size: encode width
 * is the preview height and encode height is the preview width, so a 720 by 1280 preview gives a
 * 1280 by 720 encode size. setVideoSize2 is the package-private way to write the output size, and
 * CustomSourceRecorder uses it before applying the recorder configuration.
 */
package com.alvaza.recorder;

import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.modal.AudioProfile;
import com.alvaza.recorder.modal.VideoProfile;

/**
 * 该类提供辅助方法
 */
class ExtendedRecorderConfig extends RecorderConfig {
    @Override
    public void applyChange(RecorderConfig config) {
        super.applyChange(config);
    }

    public int getEncodeHeight() {
        return getVideoConfiguration().getPreviewWidth();
    }

    public int getEncodeWidth() {
        return getVideoConfiguration().getPreviewHeight();
    }

    @Override
    public int getVideoWidth() {
        return getVideoConfiguration().getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return getVideoConfiguration().getVideoHeight();
    }

    void setVideoSize2(int width, int height) {
        getVideoConfiguration().setVideoSize(width, height);
    }

    public float getAspectRatio() {
        return getVideoConfiguration().getAspectRatio();
    }

    /**
     * Largest side of the encode size; the crosswise mapping does not change it.
     */
    public int getMaxEncodeSize() {
        return Math.max(getEncodeWidth(), getEncodeHeight());
    }

    public int getMaxVideoSize() {
        return Math.max(getVideoWidth(), getVideoHeight());
    }

    @Override
    public VideoProfile getVideoConfiguration() {
        return super.getVideoConfiguration();
    }

    @Override
    public AudioProfile getAudioConfig() {
        return super.getAudioConfig();
    }
}
