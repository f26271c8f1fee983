package com.dalrivio.publik.undo.handler;

import android.content.Context;

import com.dalrivio.publik.model.MediaCoverInfo;

/**
 * Keeps the edit's state across the edit screens, for the app's lifetime.
 */
public class EditUndoHandler {
    private static EditUndoHandler sInstance;
    private MediaCoverInfo mCoverInfo;

    public static synchronized EditUndoHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EditUndoHandler();
        }
        return sInstance;
    }

    /** The cover of the edit, or null before one was set. */
    public MediaCoverInfo getCoverInfo() {
        return mCoverInfo;
    }

    /** Sets the cover the edit starts with. */
    public void setCoverInfo(MediaCoverInfo info) {
        mCoverInfo = info;
    }

    /** Records a changed cover: a copy, so later changes to info don't reach it. */
    public void addCoverInfo(MediaCoverInfo info) {
        MediaCoverInfo copy = new MediaCoverInfo();
        copy.setData(info);
        mCoverInfo = copy;
    }
}
