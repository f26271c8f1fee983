package com.ds.utils;

/**
 * The video editor's recording options that VideoEdit hands to the SDK's camera configuration.
 * Times are in seconds; mRecordOrientation is the SDK's orientation value (0: automatic).
 */
public class ConfigData {
    /** Cloud music list addresses, used when enableNewApi is set. */
    public static String TYPE_URL = "";
    public static String SOUND_URL = "";

    public boolean enableMultiMerge = true;
    public boolean enableMultiRecordSaveToAlbum = false;
    public int cameraMinTime = 3;
    public int cameraMaxTime = 60;
    public boolean useMultiShoot = true;
    public boolean isSaveToAlbum = false;
    public boolean isDefaultFace = false;
    public boolean isDefaultRearCamera = false;
    public boolean enableAlbum = true;
    public boolean hideMV = true;
    public boolean hidePhoto = false;
    public boolean hideRec = false;
    public int cameraMVMinTime = 3;
    public int cameraMVMaxTime = 15;
    public boolean enableFrontMirror = false;
    public int mRecordOrientation = 0;
    public boolean enablePlayMusic = false;
    public boolean enableBeauty = true;
    public boolean enableNewApi = false;
    /** Cloud filter address, used when enableNewApi is set. */
    public String customApi = "";
}
