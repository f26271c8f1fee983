/*
 * Value holder for a Lottie thumbnail entry: a start/end time pair, a key, and either a
 * MediaObject or a Lottie file path, each read back through getters.
 */
package com.alvaza.utils.internal;

import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.MediaObject;

public class LottieThumb {
    private float mStart;
    private float mEnd;
    private String mLottieKey;

    private String mLottiePath;


    private MediaObject mMediaObject;

    /**
     * The layerInfo argument is not stored. This form leaves mLottiePath null, while the other
     * constructor leaves mMediaObject null.
     */
    public LottieThumb(float start, float end, String lottieKey, MediaObject object, AEFragmentInfo.LayerInfo layerInfo) {
        mStart = start;
        mEnd = end;
        mLottieKey = lottieKey;
        mMediaObject = object;
    }

    public LottieThumb(float start, float end, String lottieKey, String lottiePath, AEFragmentInfo.LayerInfo layerInfo) {
        mStart = start;
        mEnd = end;
        mLottieKey = lottieKey;
        mLottiePath = lottiePath;
    }


    public float getEnd() {
        return mEnd;
    }

    public String getLottiePath() {
        return mLottiePath;
    }

    public String getLottieKey() {
        return mLottieKey;
    }

    public MediaObject getMediaObject() {
        return mMediaObject;
    }

    public float getStart() {
        return mStart;
    }

    @Override
    public String toString() {
        return "LottieThumb{" +
                "mStart=" + mStart +
                ", mEnd=" + mEnd +
                ", mLottieKey='" + mLottieKey + '\'' +
                ", mMediaObject=" + mMediaObject +
                '}';
    }
}
