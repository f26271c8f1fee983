/*
 * Collects a loaded theme's video, title, animation, effect and music entries with its metadata
 * and size, and flattens them into one list of timeline media items. The list getters create an
 * empty list on first call so loaders can add to it. toMediaObjects reads the fields directly and
 * skips lists that were never created. Items are appended in the order videos, titles, animations,
 * effects, music. The theme itself is passed to animations, effects and music so they can read its
 * effects, width and height.
 */
package com.alvaza.models.theme;

import android.util.Log;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeInfo2 {

    private ArrayList<ThemeVideoInfo> videoInfos;
    private ArrayList<ThemeMusicInfo> musicInfos;
    private ArrayList<ThemeEffectInfo> effectInfos;
    private ArrayList<ThemeTitles> titleInfos;
    private ArrayList<ThemeAnimation> animationInfos;
    private String directory;
    private String name, description, iconPath;
    private ArrayList<String> tags;
    /**
     * frameRate defaults to 30 until setFrameRate is called.
     */
    private int width, height, frameRate = 30;

    public void setDelay(long delay) {
    }

    public void setFrameRate(int sourceFrameRate) {
        frameRate = sourceFrameRate;
    }

    /**
     * The theme's AE template (its config.json, or the "data" file of an older theme), which the
     * timeline loads as the theme's AE fragment.
     */
    public void setDescription(String str) {
        description = str;
    }

    public void setName(String str) {
        name = str;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getWidth() {
        return width;
    }

    /**
     * The path is computed once from the directory and cached. setDirectory clears it so the next
     * call uses the new directory.
     */
    public String getIconPath() {
        if (iconPath == null) {
            iconPath = new File(getDirectory(), "icon.png").getAbsolutePath();
        }
        return iconPath;
    }

    public ArrayList<ThemeVideoInfo> getVideoInfos() {
        if (videoInfos == null) {
            videoInfos = new ArrayList<>();
        }
        return videoInfos;
    }

    public int getHeight() {
        return height;
    }

    public String getDirectory() {
        return directory;
    }

    public String getDescription() {
        return description;
    }

    public List<ThemeMusicInfo> getMusicInfos() {
        if (musicInfos == null) {
            musicInfos = new ArrayList<>();
        }
        return musicInfos;
    }

    public String getName() {
        return name;
    }

    public List<ThemeTitles> getTitleInfos() {
        if (titleInfos == null) {
            titleInfos = new ArrayList<>();
        }
        return titleInfos;
    }

    /**
     * Unlike the other list getters, this returns null when setTags was never called.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    public List<ThemeAnimation> getAnimationInfos() {
        if (animationInfos == null) {
            animationInfos = new ArrayList<>();
        }
        return animationInfos;
    }

    public List<ThemeEffectInfo> getEffectInfos() {
        if (effectInfos == null) {
            effectInfos = new ArrayList<>();
        }
        return effectInfos;
    }

    /**
     * 设置标签
     *
     * @param tag 标签
     */
    public void setTags(ArrayList<String> tag) {
        this.tags = tag;
    }

    /**
     * @hide
     */
    public void setDirectory(String str) {
        directory = str;
        iconPath = null;
    }

    /**
     * hasEffect selects the full effect conversion, and muteOriginal and audioFactor set every
     * music item's volume factor. Videos, titles and effects that fail to convert are logged and
     * left out; music that fails is left out without a log.
     */
    public ArrayList<MediaItem> toMediaObjects(boolean hasEffect, boolean muteOriginal,
                                               final int audioFactor) {
        ArrayList<MediaItem> mlist = new ArrayList<>();
        if (videoInfos != null) {
            // Main-track videos are numbered downward so they sort first in list order. Example:
            // three main tracks get weights -3, -2 and -1.
            int totalMainIndex = 0;
            for (final ThemeVideoInfo videoInfo : videoInfos) {
                if (videoInfo.isMainTrack()) {
                    totalMainIndex++;
                }
            }
            for (final ThemeVideoInfo videoInfo : videoInfos) {
                MediaItem mediaObject = videoInfo.toMediaObject();
                if (mediaObject != null) {
                    if (videoInfo.isMainTrack()) {
                        mediaObject.setSortWeight(-(totalMainIndex--));
                    }
                    // Overlay videos are still converted and weighted, but they are never added to
                    // the list.
                    if (!videoInfo.isOverlay()) {
                        mlist.add(mediaObject);
                    }
                } else {
                    Log.e("ThemeInfo", "Theme image video:"
                            + videoInfo.toString() + ",toMediaObjects failed");
                }
            }
        }

        if (titleInfos != null) {
            int totalIndex = 0;
            for (final ThemeTitles singleTitle : titleInfos) {
                // Titles with a loop count of 0 are weighted the same way as main-track videos.
                if (singleTitle.getLoopCount() == 0) {
                    totalIndex++;
                }
            }
            for (final ThemeTitles singleTitle : titleInfos) {
                MediaItem mediaObject = singleTitle.toMGroup();
                if (mediaObject != null) {
                    if (singleTitle.getLoopCount() == 0) {
                        mediaObject.setSortWeight(-(totalIndex--));
                    }
                    mlist.add(mediaObject);
                } else {
                    Log.e("ThemeInfo", "Theme title:" + singleTitle.toString()
                            + ",toMediaObjects failed");
                }
            }
        }

        if (animationInfos != null && animationInfos.size() > 0) {
            for (ThemeAnimation animation : animationInfos) {
                final List<MediaItem> animationEffects = animation.toMediaObjects(this);
                if (animationEffects != null) {
                    mlist.addAll(animationEffects);
                }
            }
        }

        if (effectInfos != null) {
            for (ThemeEffectInfo effectInfo : effectInfos) {
                // "buildin" effects produce no item; they only feed the gray flag that
                // ThemeAnimation reads.
                if ("buildin".equalsIgnoreCase(effectInfo.getFilterType())) {
                    continue;
                }
                MediaItem mediaObject;
                if (hasEffect) {
                    mediaObject = effectInfo.toMediaObjectFull(this);
                } else {
                    mediaObject = effectInfo.toMediaObject(this);
                }
                if (mediaObject != null) {
                    mlist.add(mediaObject);
                } else {
                    Log.e("ThemeInfo", "Theme effect:" + effectInfo
                            + ",toMediaObjects failed");
                }
            }
        }

        if (musicInfos != null && musicInfos.size() > 0) {
            for (ThemeMusicInfo musicInfo : musicInfos) {

                MediaItem mediaItem = musicInfo.toMediaObject(this);

                if (mediaItem != null) {
                    // This overrides the default factor set by ThemeMusicInfo: 0 when muteOriginal
                    // is true, otherwise audioFactor.
                    if (mediaItem instanceof AudioObject) {
                        ((AudioObject) mediaItem).setFactor(muteOriginal ? 0 : audioFactor);
                    }
                    mlist.add(mediaItem);
                }
            }
        }
        return mlist;
    }


    public void setWidth(int mWidth) {
        this.width = mWidth;
    }

    public void setHeight(int mHeight) {
        this.height = mHeight;
    }


}
