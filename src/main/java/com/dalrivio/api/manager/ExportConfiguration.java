package com.dalrivio.api.manager;

import android.graphics.RectF;
import android.os.Environment;

/**
 * Output settings of an export: size, bit rate, frame rate, where the video goes, and the
 * optional watermark image.
 */
public class ExportConfiguration {
    /** Frames per second of the exported video. */
    public int exportVideoFrameRate = 30;
    /** Whether the video is added to the device's album. */
    public boolean saveToAlbum;
    /** Folder of the exported file when it is not written straight into MediaStore. */
    public String saveDir;
    private int mVideoMinSide = 720;
    private int mVideoBitratebps = 4 * 1000 * 1000;
    private String mArtist = "";
    private String mRelativePath = Environment.DIRECTORY_MOVIES;
    private String mWatermarkPath;
    private RectF mWatermarkShowRectF;

    public ExportConfiguration() {
    }

    public ExportConfiguration(int videoMinSide, int videoBitratebps, String saveDir, boolean saveToAlbum) {
        mVideoMinSide = videoMinSide;
        mVideoBitratebps = videoBitratebps;
        this.saveDir = saveDir;
        this.saveToAlbum = saveToAlbum;
    }

    /** Shorter side of the output in pixels. */
    public int getVideoMinSide() {
        return mVideoMinSide;
    }

    public int getVideoBitratebps() {
        return mVideoBitratebps;
    }

    /** Artist column of the album entry. */
    public String getArtist() {
        return mArtist;
    }

    /** MediaStore RELATIVE_PATH of the album entry (Android Q and later). */
    public String getRelative_path() {
        return mRelativePath;
    }

    /**
     * Sets the watermark image and where it shows, as fractions (0..1) of the output frame.
     */
    public void setWatermark(String path, RectF showRectF) {
        mWatermarkPath = path;
        mWatermarkShowRectF = showRectF;
    }

    public String getWatermarkPath() {
        return mWatermarkPath;
    }

    public RectF getWatermarkShowRectF() {
        return mWatermarkShowRectF;
    }
}
