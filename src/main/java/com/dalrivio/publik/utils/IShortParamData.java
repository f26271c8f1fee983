package com.dalrivio.publik.utils;

import com.alvaza.models.caption.CaptionLiteObject;

/**
 * Data of a short video that an export reads besides its timeline.
 */
public interface IShortParamData {
    /** The cover picture, or null for none. */
    CaptionLiteObject getCoverCaption();
}
