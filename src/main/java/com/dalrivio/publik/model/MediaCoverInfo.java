/*
 * Holds a cover choice: a photo path, a caption picture, whether the cover is a video frame and at
 * what time, and a change flag. It can be passed across Parcel boundaries. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, so the two must change
 * together. setData copies field by field and shares the same CaptionLiteObject reference rather
 * than cloning it.
 */
package com.dalrivio.publik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.caption.CaptionLiteObject;

/**
 * The cover of a video: a frame of the video (at coverTime, s) or a photo, as the caption picture
 * shown at the start of the export; no cover when the caption is null.
 */
public class MediaCoverInfo implements Parcelable {
    private String mPhotoPath;
    private CaptionLiteObject mCover;
    private boolean mCoverVideo;
    private float mCoverTime;
    /**
     * Changed only through setChange and setData; it is also carried through the parcel.
     */
    private boolean mChange;

    public MediaCoverInfo() {
    }

    protected MediaCoverInfo(Parcel in) {
        mPhotoPath = in.readString();
        mCover = in.readParcelable(CaptionLiteObject.class.getClassLoader());
        // A boolean travels as one byte written as 1 or 0, and any non-zero byte reads back as
        // true.
        mCoverVideo = in.readByte() != 0;
        mCoverTime = in.readFloat();
        mChange = in.readByte() != 0;
    }

    /** Copies info's values; null leaves this as it is. */
    public void setData(MediaCoverInfo info) {
        if (info != null) {
            mPhotoPath = info.mPhotoPath;
            mCover = info.mCover;
            mCoverVideo = info.mCoverVideo;
            mCoverTime = info.mCoverTime;
            mChange = info.mChange;
        }
    }

    public String getPhotoPath() {
        return mPhotoPath;
    }

    public void setPhotoPath(String photoPath) {
        mPhotoPath = photoPath;
    }

    public CaptionLiteObject getCover() {
        return mCover;
    }

    public void setCover(CaptionLiteObject cover) {
        mCover = cover;
    }

    public boolean isCoverVideo() {
        return mCoverVideo;
    }

    public void setCoverVideo(boolean coverVideo) {
        mCoverVideo = coverVideo;
    }

    public float getCoverTime() {
        return mCoverTime;
    }

    public void setCoverTime(float coverTime) {
        mCoverTime = coverTime;
    }

    public void setChange(boolean change) {
        mChange = change;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPhotoPath);
        // The cover must be written as a Parcelable here, because the constructor reads it back
        // with readParcelable.
        dest.writeParcelable(mCover, flags);
        dest.writeByte((byte) (mCoverVideo ? 1 : 0));
        dest.writeFloat(mCoverTime);
        dest.writeByte((byte) (mChange ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no special objects such as file descriptors.
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays from a Parcel; Parcelable requires it.
     */
    public static final Creator<MediaCoverInfo> CREATOR = new Creator<MediaCoverInfo>() {
        @Override
        public MediaCoverInfo createFromParcel(Parcel in) {
            return new MediaCoverInfo(in);
        }

        @Override
        public MediaCoverInfo[] newArray(int size) {
            return new MediaCoverInfo[size];
        }
    };
}
