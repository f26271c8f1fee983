package com.dalrivio.publik.model;

import com.alvaza.models.DewatermarkObject;

/**
 * A de-watermark (blur/mosaic) area of a draft.
 */
public class MOInfo {
    private final DewatermarkObject mObject;

    public MOInfo(DewatermarkObject object) {
        mObject = object;
    }

    public DewatermarkObject getObject() {
        return mObject;
    }
}
