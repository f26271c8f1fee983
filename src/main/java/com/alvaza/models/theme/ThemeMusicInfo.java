/*
 * Turns one theme music entry into an AudioObject that spans the whole file and is placed on the
 * timeline by beginTime and duration. Returns null when the file's length can't be read.
 */
package com.alvaza.models.theme;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.MediaInfo;
import com.alvaza.internal.editor.modal.MediaItem;

class ThemeMusicInfo {

    private String path;
    private int beginTime, duration;

    public void setPath(String str) {
        path = str;
    }

    public void setDuration(int dur) {
        duration = dur;
    }

    @Override
    public String toString() {
        return "ThemeMusicInfo [path=" + path + ", begintime=" + beginTime + ", duration=" + duration + "]";
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public MediaItem toMediaObject(final ThemeInfo2 themeInfo) {
        MediaInfo mediaInfo = new MediaInfo();
        final int lengthMS = EnhanceVideoEditor.getMediaInfo(path, mediaInfo, null);
        if (lengthMS > 0) {
            AudioObject ao = new AudioObject(path, lengthMS);
            ao.setClipRange(0, lengthMS);
            // A duration of -1 plays the full length, a positive duration ends at beginTime +
            // duration, and any other value passes 0 as the end. Example: beginTime 1000 and an
            // 8000 ms file give 1000–9000; duration 3000 gives 1000–4000; duration 0 gives 1000–0.
            if (duration == -1) {
                ao.setTimelineRange(beginTime, beginTime + lengthMS);
            } else {
                ao.setTimelineRange(beginTime, duration > 0 ? (beginTime + duration) : 0);
            }
            ao.setFactor(50);  //设置主题音频默认50%
            return ao;
        }
        return null;
    }
}
