/*
 * Holds the recorder settings as public final fields that the private constructor copies from a
 * Builder, so code reading a built configuration sees fixed values. Each Builder setter stores one
 * value and returns the builder for chaining, and get() wraps the current values in a new
 * instance. Fields that are never set keep Java defaults: false, 0, 0f or null. Later setter calls
 * affect only configurations built after them, except that pack is the caller's array itself, not
 * a copy.
 */
package com.dalrivio.api.manager;

/**
 * Settings of the SDK's recorder screens, made with {@link Builder} and handed to
 * {@code BaseSdkEntry.getSdkService().initConfiguration}. Times are in seconds.
 */
public class CameraConfiguration {
    public final boolean enableMultiMerge;
    public final boolean enableMultiRecordSaveToAlbum;
    /**
     * Both times are in seconds and 0 unless set; neither the builder nor the constructor compares
     * min with max or rejects negatives.
     */
    public final float videoMinTime;
    public final float videoMaxTime;
    public final boolean useMultiShoot;
    public final int cameraUIType;
    public final boolean singleCameraSaveToAlbum;
    public final boolean audioMute;
    public final boolean enableFaceu;
    /**
     * This is the very array passed to setPack, so later changes the caller makes to it show
     * through here; null when unset.
     */
    public final byte[] pack;
    public final boolean defaultRearCamera;
    public final boolean enableAlbum;
    public final boolean hideMV;
    public final boolean hidePhoto;
    public final boolean hideRec;
    /**
     * MV recording limits in seconds, set separately from videoMinTime and videoMaxTime; 0 unless
     * set.
     */
    public final float cameraMVMinTime;
    public final float cameraMVMaxTime;
    public final boolean enableFrontMirror;
    /**
     * Any int passed to setOrientation is kept as is; no range is checked.
     */
    public final int orientation;
    public final boolean enablePlayMusic;
    public final boolean enableBeauty;
    public final String filterUrl;
    /** Cloud music: type URL, sound URL, artist, home title, home URL, sign, licence image URL. */
    public final String[] cloudMusic;

    /**
     * Only Builder.get() reaches this; every field is copied by value except pack and cloudMusic,
     * which share their arrays with the builder.
     */
    private CameraConfiguration(Builder b) {
        enableMultiMerge = b.enableMultiMerge;
        enableMultiRecordSaveToAlbum = b.enableMultiRecordSaveToAlbum;
        videoMinTime = b.videoMinTime;
        videoMaxTime = b.videoMaxTime;
        useMultiShoot = b.useMultiShoot;
        cameraUIType = b.cameraUIType;
        singleCameraSaveToAlbum = b.singleCameraSaveToAlbum;
        audioMute = b.audioMute;
        enableFaceu = b.enableFaceu;
        pack = b.pack;
        defaultRearCamera = b.defaultRearCamera;
        enableAlbum = b.enableAlbum;
        hideMV = b.hideMV;
        hidePhoto = b.hidePhoto;
        hideRec = b.hideRec;
        cameraMVMinTime = b.cameraMVMinTime;
        cameraMVMaxTime = b.cameraMVMaxTime;
        enableFrontMirror = b.enableFrontMirror;
        orientation = b.orientation;
        enablePlayMusic = b.enablePlayMusic;
        enableBeauty = b.enableBeauty;
        filterUrl = b.filterUrl;
        // Each setCloudMusicUrl call builds a fresh seven-element array, so reusing the builder
        // never alters this one; null when the setter was never called.
        cloudMusic = b.cloudMusic;
    }

    /**
     * Reusable after get(), which only reads these fields and never resets them, so settings carry
     * over to the next build.
     */
    public static class Builder {
        private boolean enableMultiMerge;
        private boolean enableMultiRecordSaveToAlbum;
        private float videoMinTime;
        private float videoMaxTime;
        private boolean useMultiShoot;
        private int cameraUIType;
        private boolean singleCameraSaveToAlbum;
        private boolean audioMute;
        private boolean enableFaceu;
        private byte[] pack;
        private boolean defaultRearCamera;
        private boolean enableAlbum;
        private boolean hideMV;
        private boolean hidePhoto;
        private boolean hideRec;
        private float cameraMVMinTime;
        private float cameraMVMaxTime;
        private boolean enableFrontMirror;
        private int orientation;
        private boolean enablePlayMusic;
        private boolean enableBeauty;
        private String filterUrl;
        private String[] cloudMusic;

        public Builder enableMultiMerge(boolean enable) {
            enableMultiMerge = enable;
            return this;
        }

        public Builder enableMultiRecordSaveToAlbum(boolean enable) {
            enableMultiRecordSaveToAlbum = enable;
            return this;
        }

        /**
         * Stored as given, e.g. 2.5f means 2.5 seconds; no conversion to ms happens here.
         */
        public Builder setVideoMinTime(float seconds) {
            videoMinTime = seconds;
            return this;
        }

        public Builder setVideoMaxTime(float seconds) {
            videoMaxTime = seconds;
            return this;
        }

        public Builder useMultiShoot(boolean multi) {
            useMultiShoot = multi;
            return this;
        }

        public Builder setCameraUIType(int type) {
            cameraUIType = type;
            return this;
        }

        public Builder setSingleCameraSaveToAlbum(boolean save) {
            singleCameraSaveToAlbum = save;
            return this;
        }

        public Builder setAudioMute(boolean mute) {
            audioMute = mute;
            return this;
        }

        public Builder enableFaceu(boolean enable) {
            enableFaceu = enable;
            return this;
        }

        /** The beauty engine's auth pack. */
        public Builder setPack(byte[] authPack) {
            // Keeps the reference, so passing null clears a pack set earlier.
            pack = authPack;
            return this;
        }

        public Builder setDefaultRearCamera(boolean rear) {
            defaultRearCamera = rear;
            return this;
        }

        public Builder enableAlbum(boolean enable) {
            enableAlbum = enable;
            return this;
        }

        public Builder hideMV(boolean hide) {
            hideMV = hide;
            return this;
        }

        public Builder hidePhoto(boolean hide) {
            hidePhoto = hide;
            return this;
        }

        public Builder hideRec(boolean hide) {
            hideRec = hide;
            return this;
        }

        public Builder setCameraMVMinTime(float seconds) {
            cameraMVMinTime = seconds;
            return this;
        }

        public Builder setCameraMVMaxTime(float seconds) {
            cameraMVMaxTime = seconds;
            return this;
        }

        public Builder enableFrontMirror(boolean enable) {
            enableFrontMirror = enable;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder enablePlayMusic(boolean enable) {
            enablePlayMusic = enable;
            return this;
        }

        public Builder enableBeauty(boolean enable) {
            enableBeauty = enable;
            return this;
        }

        /**
         * A later call replaces the earlier URL; null clears it.
         */
        public Builder setFilterUrl(String url) {
            filterUrl = url;
            return this;
        }

        public Builder setCloudMusicUrl(String typeUrl, String soundUrl, String artist, String homeTitle,
                                        String homeUrl, String sign, String licenceUrl) {
            // Arguments land at indexes 0 to 6 in parameter order, e.g. sign at index 5; a second
            // call replaces all seven at once.
            cloudMusic = new String[]{typeUrl, soundUrl, artist, homeTitle, homeUrl, sign, licenceUrl};
            return this;
        }

        public CameraConfiguration get() {
            // Each call returns a new instance of the current values; two calls give separate
            // objects that still share the pack and cloudMusic arrays.
            return new CameraConfiguration(this);
        }
    }
}
