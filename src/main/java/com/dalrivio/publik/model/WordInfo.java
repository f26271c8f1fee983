/*
 * Wraps one CaptionObject as a draft caption entry; the reference is kept and returned unchanged.
 */
package com.dalrivio.publik.model;

import com.alvaza.models.caption.CaptionObject;

/**
 * A caption (word) of a draft.
 */
public class WordInfo {
    private final CaptionObject mCaptionObject;

    public WordInfo(CaptionObject captionObject) {
        mCaptionObject = captionObject;
    }

    public CaptionObject getCaptionObject() {
        return mCaptionObject;
    }
}
