package com.dalrivio.publik.model;

import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;

/**
 * A sticker of a draft: its frames as caption pictures.
 */
public class StickerInfo {
    private final ArrayList<CaptionLiteObject> mList;

    public StickerInfo(ArrayList<CaptionLiteObject> list) {
        mList = list;
    }

    public ArrayList<CaptionLiteObject> getList() {
        return mList;
    }
}
