/*
 * Holds audio settings in a seven-slot int array, each getter and setter bound to one fixed slot.
 * No accessor uses slot 0. Equality and hashing use the six named values, so two profiles that
 * differ only in slot 0 are equal.
 */
package com.alvaza.recorder.modal;

import java.io.Serializable;

public class AudioProfile implements Serializable {
    private int[] bitDepth = new int[7]; //size 7

    public AudioProfile() {
    }

    /**
     * Copies the given array into the slots. A longer array makes System.arraycopy throw, a
     * shorter one leaves the remaining slots at 0, and the bitrate floor is not applied.
     */
    public AudioProfile(int[] astProfiles) {
        System.arraycopy(astProfiles, 0, bitDepth, 0, astProfiles.length);
    }

    public int getBitDepth() {
        return bitDepth[6];
    }

    public int getBitrate() {
        return bitDepth[5];
    }

    /**
     * Returns the live backing array, so writing through it changes this profile.
     */
    public int[] getValues() {
        return bitDepth;
    }

    public int getSampleRate() {
        return bitDepth[1];
    }

    public int getCodecFlags() {
        return bitDepth[4];
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AudioProfile) {
            AudioProfile profile = (AudioProfile) obj;
            return getSampleRate() == profile.getSampleRate()
                    && getChannels() == profile.getChannels()
                    && getBitDepth() == profile.getBitDepth()
                    && getBitrate() == profile.getBitrate()
                    && getCodecFlags() == profile.getCodecFlags()
                    && getVolume() == profile.getVolume();
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = getSampleRate();
        result = 31 * result + getChannels();
        result = 31 * result + getBitDepth();
        result = 31 * result + getBitrate();
        result = 31 * result + getCodecFlags();
        result = 31 * result + getVolume();
        return result;
    }

    public int getChannels() {
        return bitDepth[2];
    }

    public int getVolume() {
        return bitDepth[3];
    }

    /**
     * Applies the defaults through the setters. 65536 is above the bitrate floor, so it is stored
     * as given.
     */
    public void resetDefaults() {
        setSampleRate(44100);
        setBitrate(65536);
        setVolume(100);
        setChannels(1);
        setBitDepth(16);
        setCodecFlags(0);
    }

    public void setBitDepth(int depth) {
        bitDepth[6] = depth;
    }

    /**
     * Values below 8192 are raised to it; for example, 4000 stores 8192.
     */
    public void setBitrate(int bitrate) {
        bitDepth[5] = Math.max(8192, bitrate);
    }

    public void setSampleRate(int sampleRate) {
        bitDepth[1] = sampleRate;
    }

    public void setCodecFlags(int codecFlags) {
        bitDepth[4] = codecFlags;
    }

    public void setChannels(int channels) {
        bitDepth[2] = channels;
    }

    public void setVolume(int volume) {
        bitDepth[3] = volume;
    }

    @Override
    public String toString() {
        return String.format("bitrate:%d,sample rate:%d,channels:%d", getBitrate(), getSampleRate(), getChannels());
    }
}
