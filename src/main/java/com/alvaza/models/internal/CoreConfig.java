/*
 * Holds five initialization values and carries them across a Parcel: writeToParcel writes the four
 * strings and then the flag, and the Parcel constructor reads them back in the same order, so the
 * two must change together.
 */
package com.alvaza.models.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The arguments the SDK was initialized with, saved so that it can be initialized again after the
 * process restarts (CoreConfigStore).
 */
public class CoreConfig implements Parcelable {
    private final String rootPath;
    private final String appId;
    private final String appKey;
    private final String appName;
    /**
     * Parcelled as one byte, 1 for true and 0 for false; any nonzero byte reads back as true.
     */
    private final boolean forceSWDecoder;

    /**
     * Values are kept as given, with no checks, so null strings are stored and parcelled as null.
     */
    public CoreConfig(String rootPath, String appId, String appKey, String appName,
                      boolean forceSWDecoder) {
        this.rootPath = rootPath;
        this.appId = appId;
        this.appKey = appKey;
        this.appName = appName;
        this.forceSWDecoder = forceSWDecoder;
    }

    protected CoreConfig(Parcel in) {
        rootPath = in.readString();
        appId = in.readString();
        appKey = in.readString();
        appName = in.readString();
        forceSWDecoder = in.readByte() != 0;
    }

    /**
     * Parcel looks up this field by name to rebuild a CoreConfig; newArray serves typed array
     * reads.
     */
    public static final Creator<CoreConfig> CREATOR = new Creator<CoreConfig>() {
        @Override
        public CoreConfig createFromParcel(Parcel in) {
            return new CoreConfig(in);
        }

        @Override
        public CoreConfig[] newArray(int size) {
            return new CoreConfig[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rootPath);
        dest.writeString(appId);
        dest.writeString(appKey);
        dest.writeString(appName);
        dest.writeByte((byte) (forceSWDecoder ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0, since no file descriptors are written.
        return 0;
    }

    public String getRootPath() {
        return rootPath;
    }

    /**
     * The app id (CoreHelper.initialize's appId).
     */
    public String getAppKey() {
        return appId;
    }

    /**
     * The app key (CoreHelper.initialize's appKey).
     */
    public String getAppSecret() {
        return appKey;
    }

    /**
     * The app name (CoreHelper.initialize's appName).
     */
    public String getLicenseKey() {
        return appName;
    }

    public boolean isForceSWDecoder() {
        return forceSWDecoder;
    }

    @Override
    public String toString() {
        // Prints rootPath, appName and the flag only; appId and appKey are left out of the text.
        return "CoreConfig{rootPath='" + rootPath + "', appName='" + appName + "', forceSWDecoder="
                + forceSWDecoder + '}';
    }
}
