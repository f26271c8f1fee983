/*
 * Holds video settings in a twenty-slot int array, each accessor bound to a fixed slot, plus a
 * width/height pair kept in step with the video size. Preview width and height fall back to the
 * video size while their slots are 0. Equality and hashing cover video and preview size, frame
 * rate, level and bitrate, so rotation and the enabled flag do not affect them.
 */
package com.alvaza.recorder.modal;

import com.alvaza.recorder.RecorderConfig2;

import java.io.Serializable;

public class VideoProfile implements Serializable {

    private int[] values = new int[20];
    /**
     * Mirrors slots 5 and 6. Only the array constructor and setVideoSize update it, so writes
     * through getValues do not reach it.
     */
    private RecorderConfig2.IntPair size = new RecorderConfig2.IntPair(0, 0);

    public VideoProfile() {
    }

    /**
     * Copies up to twenty values, and a longer array throws. The size pair is then filled from
     * slots 5 and 6.
     */
    public VideoProfile(int[] values) {
        System.arraycopy(values, 0, this.values, 0, values.length);
        size.a = getVideoWidth();
        size.b = getVideoHeight();
    }

    /**
     * Returns the live backing array, so writes through it change this profile.
     */
    public int[] getValues() {
        return values;
    }


    /**
     * Negative values are ignored and the previous rotation is kept.
     */
    public void setRotation(int r) {
        if (r > 0) {
            values[11] = r;
        } else if (r == 0) {
            values[11] = r;
        }
    }

    public void setBitrate(int bitrate) {
        values[3] = bitrate;
    }

    public void setFrameRate(int fps) {
        values[4] = fps;
    }

    /**
     * Example: slot 8 at 0 with a video height of 960 gives 960.
     */
    public int getPreviewHeight() {
        return values[8] == 0 ? getVideoHeight() : values[8];
    }

    public int getPreviewWidth() {
        return values[7] == 0 ? getVideoWidth() : values[7];
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof VideoProfile) {
            VideoProfile profile = (VideoProfile) obj;
            return (getVideoWidth() == profile.getVideoWidth() && getVideoHeight() == profile.getVideoHeight()
                    && getPreviewWidth() == profile.getPreviewWidth() && getPreviewHeight() == profile.getPreviewHeight()
                    && getFrameRate() == profile.getFrameRate() && getLevel() == profile.getLevel() && getBitrate() == profile.getBitrate());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = getVideoWidth();
        result = 31 * result + getVideoHeight();
        result = 31 * result + getPreviewWidth();
        result = 31 * result + getPreviewHeight();
        result = 31 * result + getFrameRate();
        result = 31 * result + getLevel();
        result = 31 * result + getBitrate();
        return result;
    }

    /**
     * Float division, so a video height of 0 gives infinity or NaN instead of throwing.
     */
    public float getAspectRatio() {

        return getVideoWidth() / (float) getVideoHeight();
    }

    public int getBitrate() {
        return values[3];
    }

    public int getFrameRate() {
        return values[4];
    }

    public int getVideoHeight() {
        return values[6];
    }

    public int getLevel() {
        return values[10];
    }

    public int getVideoWidth() {
        return values[5];
    }

    public void setVideoSize(int vw, int vh) {
        values[5] = vw;
        values[6] = vh;
        size.a = vw;
        size.b = vh;
    }

    public int getRotation() {
        return values[11];
    }

    @Override
    public String toString() {
        return String.format("vw:%d,vh:%d,pw:%d,ph:%d,bitrate:%d,frame rate:%d ,id:%d", getVideoWidth(), getVideoHeight(), getPreviewWidth(), getPreviewHeight(), getBitrate(), getFrameRate(), hashCode());
    }

    public void setPreviewSize(int width, int height) {
        setPreviewSizeAdjusted(width, height, false);
    }

    /**
     * When {@code change} is true and the video size is larger than the preview size,
     * the video size is set to the preview size.
     */
    public void setPreviewSizeAdjusted(int width, int height, boolean change) {
        values[7] = width;
        values[8] = height;
        // Compares the larger side of each size after the preview slots are written. Example:
        // video 720x960 and a new preview of 480x640 give 960 > 640, so the video becomes 480x640.
        if (change && Math.max(getVideoWidth(), getVideoHeight()) > Math.max(getPreviewWidth(), getPreviewHeight())) {
            setVideoSize(width, height);
        }
    }

    /**
     * Goes through the setters, so the size pair updates too. The rotation values are stored as
     * given.
     */
    public void setPreset(boolean isLow) {
        if (isLow) {
            setBitrate(512 * 1024);
            setFrameRate(15);
            setVideoSize(480, 640);
            setRotation(5);
        } else {
            setBitrate(2 * 1024 * 1024);
            setFrameRate(30);
            setVideoSize(720, 960);
            setRotation(1);

        }
    }

    /**
     * default is false;
     */
    public void setEnabled(boolean enabled) {
        values[9] = enabled ? 1 : 0;
    }

    /**
     * Only the exact value 1 counts as enabled; any other value copied in reads as disabled.
     */
    public boolean isEnabled() {
        return values[9] == 1;
    }


}
