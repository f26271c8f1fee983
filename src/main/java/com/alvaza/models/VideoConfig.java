package com.alvaza.models;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import com.alvaza.internal.editor.modal.AudioEncodeConfig;
import com.alvaza.internal.editor.modal.VideoConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * Export settings of a video: size, aspect ratio, bit rate, frame rate, codecs, background and the
 * audio stream. The size lives in the VideoConfiguration the engine reads and, when a file is
 * probed (getMediaInfo), fills.
 */
public class VideoConfig {

    private static final Map<String, MediaCodecInfo.VideoCapabilities> ENCODER_CAPABILITIES = new HashMap<>();

    private final VideoConfiguration videoConfiguration = new VideoConfiguration();
    private final AudioEncodeConfig audioConfiguration = new AudioEncodeConfig();
    private float aspectRatio;
    private int frameRate = 30;
    private int bitRate = 4000 * 1000;
    private boolean hwEncoder = true;
    private boolean hwDecoder = true;
    private int backgroundColor = 0xFF000000;
    private String videoDescription;

    public VideoConfig() {
        setVideoSize(640, 360);
    }

    /**
     * Looks up the AVC encoder once, so later exports find its limits at hand.
     */
    public static void checkEncoderProfile() {
        getEncoderVideoCapabilities("video/avc");
    }

    /**
     * The video limits of the first encoder for mimeType, or null when the device has none.
     */
    public static synchronized MediaCodecInfo.VideoCapabilities getEncoderVideoCapabilities(String mimeType) {
        if (ENCODER_CAPABILITIES.containsKey(mimeType)) {
            return ENCODER_CAPABILITIES.get(mimeType);
        }
        MediaCodecInfo.VideoCapabilities found = null;
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (!info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        found = info.getCapabilitiesForType(type).getVideoCapabilities();
                        break;
                    }
                }
                if (found != null) {
                    break;
                }
            }
        } catch (RuntimeException e) {
            found = null;
        }
        ENCODER_CAPABILITIES.put(mimeType, found);
        return found;
    }

    public VideoConfiguration getVideoConfiguration() {
        videoConfiguration.setBitrate(bitRate);
        return videoConfiguration;
    }

    public AudioEncodeConfig getAudioConfiguration() {
        return audioConfiguration;
    }

    public int getVideoWidth() {
        return videoConfiguration.getWidth();
    }

    public int getVideoHeight() {
        return videoConfiguration.getHeight();
    }

    public void setVideoSize(int width, int height) {
        videoConfiguration.setDimensions(width, height);
    }

    /**
     * 0 or less lets the media decide the shape.
     */
    public float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Sets the ratio and a size whose shorter side is minSide: 720 at 16:9 gives 1280x720, at 9:16
     * 720x1280.
     */
    public void setAspectRatio(int minSide, float aspectRatio) {
        this.aspectRatio = aspectRatio;
        if (aspectRatio > 0 && minSide > 0) {
            if (aspectRatio >= 1) {
                setVideoSize(Math.round(minSide * aspectRatio), minSide);
            } else {
                setVideoSize(minSide, Math.round(minSide / aspectRatio));
            }
        }
    }

    public void setVideoEncodingBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setVideoFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void enableHWEncoder(boolean enable) {
        hwEncoder = enable;
    }

    public boolean isEnableHWEncoder() {
        return hwEncoder;
    }

    public void enableHWDecoder(boolean enable) {
        hwDecoder = enable;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * The engine's description of a probed file, or the format hint handed to an export.
     */
    public String getVideoDescription() {
        return videoDescription;
    }

    public void setVideoDescription(String description) {
        videoDescription = description;
    }

    /**
     * Writes the audio stream settings (the layout of AudioEncodeConfig.getData()).
     */
    public void setAudioEncodingParameters(int channels, int sampleRate, int bitRate) {
        int[] data = audioConfiguration.getData();
        data[0] = sampleRate;
        data[1] = channels;
        data[2] = bitRate;
    }

    @Override
    public String toString() {
        return "VideoConfig{" + getVideoWidth() + "x" + getVideoHeight() + ", ratio=" + aspectRatio
                + ", fps=" + frameRate + ", bitRate=" + bitRate + ", hwEncoder=" + hwEncoder + ", hwDecoder=" + hwDecoder
                + ", background=" + Integer.toHexString(backgroundColor) + "}";
    }
}
