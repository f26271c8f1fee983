package com.alvaza.internal.editor.modal;

/**
 * What a media file holds, or what an export should write: kept in one int array that the native
 * side reads and fills in place (getData). The layout, by index:
 * 0 width, 1 height, 2 rotation in degrees, 3 bit rate, 4 duration in ms, 5 has audio (0/1),
 * 6 option (0/1), 7 level, then the audio stream as AudioEncodeConfig.getInfo() lists it:
 * 8 sample rate, 9 channel count, 10 bit rate.
 */
public class MediaInfo {

    private static final int WIDTH = 0;
    private static final int HEIGHT = 1;
    private static final int ROTATION = 2;
    private static final int BITRATE = 3;
    private static final int DURATION = 4;
    private static final int HAS_AUDIO = 5;
    private static final int OPTION = 6;
    private static final int LEVEL = 7;
    private static final int AUDIO = 8;
    private static final int AUDIO_CHANNELS = AUDIO + 1;

    private final int[] data = new int[AUDIO + 3];

    /**
     * The backing array itself, so that a native call can fill it.
     */
    public int[] getData() {
        return data;
    }

    /**
     * Takes the audio stream facts (sample rate, channel count, bit rate), as
     * AudioEncodeConfig.getInfo() gives them. A stream with channels means the media has audio.
     */
    public void setData(int[] audioInfo) {
        if (audioInfo != null) {
            System.arraycopy(audioInfo, 0, data, AUDIO, Math.min(audioInfo.length, data.length - AUDIO));
            if (data[AUDIO_CHANNELS] > 0) {
                setHasAudio(true);
            }
        }
    }

    public int getWidth() {
        return data[WIDTH];
    }

    public int getHeight() {
        return data[HEIGHT];
    }

    public void setDimensions(int width, int height) {
        data[WIDTH] = width;
        data[HEIGHT] = height;
    }

    public int getRotation() {
        return data[ROTATION];
    }

    public void setRotation(int degrees) {
        data[ROTATION] = degrees;
    }

    public void setBitrate(int bitrate) {
        data[BITRATE] = bitrate;
    }

    public void setDuration(int ms) {
        data[DURATION] = ms;
    }

    public void setHasAudio(boolean hasAudio) {
        data[HAS_AUDIO] = hasAudio ? 1 : 0;
    }

    public boolean isAudioEnabled() {
        return data[HAS_AUDIO] != 0;
    }

    /**
     * Audio with no picture: the media has audio and no width or height.
     */
    public boolean isAudioOnly() {
        return isAudioEnabled() && (data[WIDTH] <= 0 || data[HEIGHT] <= 0);
    }

    public void setOption(boolean option) {
        data[OPTION] = option ? 1 : 0;
    }

    public void setLevel(int level) {
        data[LEVEL] = level;
    }
}
