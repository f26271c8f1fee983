package com.alvaza.recorder.api;

import android.graphics.Bitmap;

/**
 * Result of a shot taken to a bitmap; the bitmap belongs to the receiver.
 */
public interface ShotPictureCallBack {

    void onShotPicture(Bitmap bitmap);

    void onShotFailed(int result, String msg);
}
