/*
 * Describes one theme image or video source and converts it into an ImageObject for the timeline.
 * Its clip range comes from beginTime and duration, and cropMode can crop it to half the frame.
 * ThemeInfo2 uses isMainTrack and isOverlay to weight the result and to decide whether to keep it.
 */
package com.alvaza.models.theme;

import android.graphics.Rect;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MediaItem;
import com.alvaza.utils.Log;

class ThemeVideoInfo {

    private String src, music;
    private boolean overlay, mainTrack;
    private int beginTime, duration;

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public void setMainTrack(boolean mainTrack) {
        this.mainTrack = mainTrack;
    }

    public boolean isMainTrack() {
        return mainTrack;
    }

    private int cropMode;//图片裁切方式

    public MediaItem toMediaObject() {
        MediaItem mo = null;
        // The cast throws ClassCastException if createMediaItem returns a MediaItem of another
        // type. A null result is logged and returned as null.
        ImageObject io = (ImageObject) EnhanceVideoEditor.createMediaItem(src);
        if (io != null) {
            io.setFixedStart(true);
            io.setMode(2);
            // Only overlays get a timeline range, while every item gets the clip range beginTime
            // to beginTime + duration.
            if (overlay) {
                io.setTimelineRange(beginTime, beginTime + duration);
            }
            io.setClipRange(beginTime, beginTime + duration);
            // Mode 1 keeps the left half and mode 2 the right half of a box getHighWord() wide and
            // getLowWord() tall; other values leave the item uncropped. Example: 1920 and 1080
            // give 0, 0, 960, 1080 for mode 1 and 960, 0, 1920, 1080 for mode 2.
            if (cropMode == 1) {
                Rect rect = new Rect(0, 0, io.getHighWord() / 2, io.getLowWord());
                io.setCropRect(rect, rect);
            } else if (cropMode == 2) {
                Rect rect = new Rect(io.getHighWord() / 2, 0, io.getHighWord(), io.getLowWord());
                io.setCropRect(rect, rect);
            }
            mo = io;
        } else {
            Log.w("AlvaZa", "Media path" + src + " create object failed.");
        }
        return mo;
    }

    public void setSrc(String str) {
        src = str;
    }

    @Override
    public String toString() {
        return "ThemeVideoInfo [src=" + src + ", begintime=" + beginTime
                + ", duration=" + duration + ", music=" + music + "]";
    }

    public void setMusic(String str) {
        music = str;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int dur) {
        duration = dur;
    }

    public boolean isOverlay() {
        return overlay;
    }

    public void setOverlay(boolean ol) {
        overlay = ol;
    }


    public void setCropMode(int mode) {
        cropMode = mode;
    }
}
