/*
 * Holds one theme effect as filled in by its setters and converts it into a timeline media item.
 * The filter and filter type pick the kind of item. "png" filters or "image" types become a
 * frame-sequence SEO built from numbered PNG files, "screen" or "chroma" videos become a
 * BlendVisualM, and "acv" becomes a BlendVisualM with zero size. toMediaObjectFull also handles
 * "mask" videos. The two conversion methods differ in frame file naming ("%s%d.png" versus
 * zero-padded "%s%05d.png") and in how the video end time is chosen. Both can write back to
 * duration, and toMediaObjectFull also to beginTime, so repeated calls on one object can give
 * different ranges.
 */
package com.alvaza.models.theme;

import android.graphics.BitmapFactory;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.MediaInfo;
import com.alvaza.internal.editor.modal.MediaItem;
import com.alvaza.internal.editor.modal.SEO;

import java.io.File;
import java.util.Locale;

class ThemeEffectInfo {
    private boolean fromEnd;
    private int frameCount;
    private String prefix;
    private String path;  // 存放特效的路径
    private int duration;
    private int beginTime;
    private String maskPath, filter, filterType;

    /**
     * With the default 0, 0 no clip range is applied; trimming takes effect only when trimEnd is
     * greater than trimStart.
     */
    private int trimStart, trimEnd;

    public void setTrim(int trimStart, int trimEnd) {
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
    }

    /**
     * Key color handed to setColorKey for "chroma" effects, unless setChromaColor replaces it.
     */
    private int chromaColor = (int) 0xff00FF00;

    public void setChromaColor(int color) {
        chromaColor = color;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    private boolean invert;

    public void setInvert(boolean inv) {
        invert = inv;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * -1 marks an unset fade. The frame-sequence branches apply fadeIn only when it is 0 or more,
     * and apply fadeOut only when fadeIn is also applied.
     */
    private int fadeOut = -1, fadeIn = -1;

    public void setFadeIn(int timeIn) {
        fadeIn = timeIn;
    }

    public void setFadeOut(int timeOut) {
        fadeOut = timeOut;
    }

    private boolean forceSWDecoder;

    /**
     * Whether the theme asks for software decoding of this effect's media.
     */
    public void setForceSWDecoder(boolean forceSWDecoder) {
        this.forceSWDecoder = forceSWDecoder;
    }

    public void setFromEnd(boolean fromEnd) {
        this.fromEnd = fromEnd;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * Returns 1 only when the filter type is "buildin" and the filter is "gray", ignoring case;
     * otherwise returns 0. ThemeAnimation reads this flag for gray mode, and ThemeInfo2 makes no
     * item from such effects.
     */
    public int isBuildinGray() {
        if ("buildin".equalsIgnoreCase(filterType)) {
            if ("gray".equalsIgnoreCase(filter)) {
                return 1;
            }
        }
        return 0;
    }

    public MediaItem toMediaObject(ThemeInfo2 themeInfo) {
        MediaItem filterObj = null;
        if ("png".equalsIgnoreCase(getFilter()) || "image".equalsIgnoreCase(filterType)) {
            File file = new File(path, String.format(Locale.US, "%s%d.png", prefix, 0));
            // The first frame must exist and frameCount must be positive, which also keeps the
            // per-frame division below away from zero.
            if (file.exists() && frameCount > 0) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                // inJustDecodeBounds reads only the PNG's size, not its pixels. A file that can't
                // be decoded leaves a size that is not positive, so the result stays null.
                BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
                if (opt.outWidth > 0 && opt.outHeight > 0) {
                    // With no duration, each frame gets 100 ms and the total is stored back in the
                    // field. Example: 5 frames give 500 ms, with frames at 0, 100, 200, 300 and
                    // 400.
                    if (duration == 0) {
                        duration = frameCount * 100;
                    }
                    // This is integer division: 1000 ms over 3 frames gives a step of 333, so
                    // frames start at 0, 333 and 666.
                    long timestamp = duration / frameCount;
                    SEO seo = new SEO(opt.outWidth, opt.outHeight);
                    int begin = Math.max(themeInfo.getWidth(), beginTime);
                    seo.setTimelineRange(begin, begin + duration);
                    for (int i = 0; i < frameCount; i++) {
                        seo.setSourcePath(i * timestamp, new File(path, String.format(Locale.US, "%s%d.png",
                                prefix, i)).getAbsolutePath());
                    }
                    seo.setFullDuration(duration);
                    // Either fromEnd or a set fadeIn replaces the end set above with
                    // -themeInfo.getHeight(). With neither, the range stays begin to begin +
                    // duration.
                    if (fromEnd) {
                        seo.setTimelineRange(begin, -themeInfo.getHeight());
                        seo.setOpacity(0);
                    } else {
                        if (fadeIn >= 0) {
                            seo.setOpacity(fadeIn);
                            seo.setTimelineRange(begin, -themeInfo.getHeight());
                            if (fadeOut >= 0) {
                                seo.toBytes(fadeOut);
                            }
                        }
                    }
                    filterObj = seo;
                }
            }

        } else if ("screen".equalsIgnoreCase(getFilter()) || "chroma".equalsIgnoreCase(getFilter())) {
            if ("video".equalsIgnoreCase(filterType)) {

                MediaInfo mediaInfo = new MediaInfo();
                // A length of 0 or less from getMediaInfo yields null. Otherwise the probed width
                // and height size the blend.
                final int lengthMS = EnhanceVideoEditor.getMediaInfo(path, mediaInfo, null);
                if (lengthMS > 0) {
                    BlendVisualM blend;
                    // Chroma uses the five-argument constructor followed by setColorKey(chromaColor),
                    // while "screen" uses the four-argument one.
                    if ("chroma".equalsIgnoreCase(getFilter())) {
                        blend = new BlendVisualM(path, lengthMS, mediaInfo.getWidth(), mediaInfo.getHeight(), 8);
                        blend.setColorKey(chromaColor);
                    } else {
                        blend = new BlendVisualM(path, lengthMS, mediaInfo.getWidth(), mediaInfo.getHeight());
                    }
                    blend.setFitToBounds(invert);
                    // The full duration is at least the media length. Example: duration 3000 and a
                    // 5000 ms video give 5000.
                    blend.setFullDuration(Math.max(duration, lengthMS));
                    if (this.trimEnd > this.trimStart) {
                        blend.setClipRange(this.trimStart, this.trimEnd);
                    }
                    // A positive duration fixes the end at beginTime + duration. Otherwise fromEnd
                    // picks -themeInfo.getHeight(); without fromEnd the end is beginTime +
                    // duration, which is just beginTime when duration is 0.
                    if (duration > 0) {
                        blend.setTimelineRange(beginTime, duration + beginTime);
                    } else {
                        blend.setTimelineRange(beginTime, fromEnd ? -themeInfo.getHeight() : duration + beginTime);
                    }
                    filterObj = blend;
                }

            } else if ("image".equalsIgnoreCase(filterType)) {
                // not reached: filterType "image" is handled by the first branch
                File file = new File(path, String.format(Locale.getDefault(), "%s%d.png", prefix, 0));
                if (file.exists() && frameCount == 1) {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
                    if (opt.outWidth > 0 && opt.outHeight > 0) {
                        String pngpath = new File(path, String.format(Locale.getDefault(), "%s%d.png", prefix, 0))
                                .getAbsolutePath();
                        BlendVisualM bmo;
                        if ("chroma".equalsIgnoreCase(getFilter())) {
                            bmo = new BlendVisualM(pngpath, Math.max(duration, 1), opt.outWidth, opt.outHeight, 8);
                            bmo.setColorKey(chromaColor);
                        } else {
                            bmo = new BlendVisualM(pngpath, Math.max(duration, 1), opt.outWidth, opt.outHeight);
                        }
                        if (duration > 0) {
                            bmo.setTimelineRange(beginTime, duration + beginTime);
                        } else {
                            bmo.setTimelineRange(beginTime, fromEnd ? -themeInfo.getHeight() : duration + beginTime);
                        }
                        filterObj = bmo;
                    }
                }

            }
        } else if ("acv".equalsIgnoreCase(getFilter())) {
            // "acv" effects need a positive duration and are dropped otherwise. Their range runs
            // from beginTime to beginTime + duration.
            if (getDuration() > 0) {
                BlendVisualM blend = new BlendVisualM(path, getDuration(), 0, 0, 65536, null);
                blend.setTimelineRange(beginTime, getDuration() + beginTime);
                filterObj = blend;
            }
        }

        return filterObj;
    }

    public MediaItem toMediaObjectFull(ThemeInfo2 themeInfo) {
        MediaItem filterObj = null;
        if ("png".equalsIgnoreCase(getFilter()) || "image".equalsIgnoreCase(filterType)) {
            // Frame files here use a five-digit index, so frame 0 is prefix + "00000.png" rather
            // than the prefix + "0.png" used by toMediaObject.
            File file = new File(path, String.format(Locale.US, "%s%05d.png", prefix, 0));
            if (file.exists() && frameCount > 0) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
                if (opt.outWidth > 0 && opt.outHeight > 0) {
                    if (duration == 0) {
                        duration = frameCount * 100;
                    }

                    long timestamp = duration / frameCount;
                    SEO seo = new SEO(opt.outWidth, opt.outHeight);
                    int begin = Math.max(themeInfo.getWidth(), beginTime);
                    seo.setTimelineRange(begin, begin + duration);
                    for (int i = 0; i < frameCount; i++) {
                        seo.setSourcePath(i * timestamp, new File(path, String.format(Locale.US, "%s%05d.png",
                                prefix, i)).getAbsolutePath());
                    }
                    seo.setFullDuration(duration);
                    if (fromEnd) {
                        seo.setTimelineRange(begin, -themeInfo.getHeight());
                        seo.setOpacity(0);
                    } else {
                        if (fadeIn >= 0) {
                            seo.setOpacity(fadeIn);
                            seo.setTimelineRange(begin, -themeInfo.getHeight());
                            if (fadeOut >= 0) {
                                seo.toBytes(fadeOut);
                            }
                        }
                    }
                    filterObj = seo;
                }
            }
        } else if ("screen".equalsIgnoreCase(getFilter()) || "chroma".equalsIgnoreCase(getFilter())) {
            if ("video".equalsIgnoreCase(filterType)) {

                MediaInfo mediaInfo = new MediaInfo();
                final int lengthMS = EnhanceVideoEditor.getMediaInfo(path, mediaInfo, null);
                if (lengthMS > 0) {
                    BlendVisualM blend;
                    if ("chroma".equalsIgnoreCase(getFilter())) {
                        blend = new BlendVisualM(path, lengthMS, mediaInfo.getWidth(), mediaInfo.getHeight(), 8);
                        blend.setColorKey(chromaColor);
                    } else {
                        blend = new BlendVisualM(path, lengthMS, mediaInfo.getWidth(), mediaInfo.getHeight());
                    }
                    if (this.trimEnd > this.trimStart) {
                        blend.setClipRange(this.trimStart, this.trimEnd);
                    }
                    blend.setFitToBounds(invert);
                    blend.setFullDuration(Math.max(duration, lengthMS));
                    // This is true for a negative duration, and beginTime is then reset to 0 in
                    // the field itself. Example: beginTime 500 and duration -1 give a range of 0
                    // to -1 when fromEnd is false.
                    if (beginTime > beginTime + duration) {
                        beginTime = 0;
                    }
                    // Unlike toMediaObject, a positive duration does not override fromEnd here.
                    blend.setTimelineRange(beginTime, fromEnd ? -themeInfo.getHeight() : beginTime + duration);
                    filterObj = blend;
                }

            } else if ("image".equalsIgnoreCase(filterType)) {
                // not reached: filterType "image" is handled by the first branch
                File file = new File(path, String.format(Locale.getDefault(), "%s%05d.png", prefix, 0));
                if (file.exists() && frameCount == 1) {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
                    if (opt.outWidth > 0 && opt.outHeight > 0) {
                        String pngpath = new File(path, String.format(Locale.getDefault(), "%s%05d.png", prefix, 0))
                                .getAbsolutePath();
                        BlendVisualM bmo;
                        if ("chroma".equalsIgnoreCase(getFilter())) {
                            bmo = new BlendVisualM(pngpath, Math.max(duration, 1), opt.outWidth, opt.outHeight, 8);
                            bmo.setColorKey(chromaColor);
                        } else {
                            bmo = new BlendVisualM(pngpath, Math.max(duration, 1), opt.outWidth, opt.outHeight);
                        }
                        bmo.setTimelineRange(beginTime, fromEnd ? -themeInfo.getHeight() : beginTime + duration);
                        filterObj = bmo;
                    }
                }

            }
        } else if ("acv".equalsIgnoreCase(getFilter())) {
            if (getDuration() > 0) {
                BlendVisualM blend = new BlendVisualM(path, getDuration(), 0, 0, 65536, null);
                blend.setTimelineRange(beginTime, getDuration() + beginTime);
                filterObj = blend;
            }
        } else if ("mask".equalsIgnoreCase(getFilter())) {
            // Only this method handles "mask"; the mask file path goes to the blend along with the
            // video.
            MediaInfo mediaInfo = new MediaInfo();
            final int lengthMS = EnhanceVideoEditor.getMediaInfo(path, mediaInfo, null);
            if (lengthMS > 0) {
                BlendVisualM blend = new BlendVisualM(path, lengthMS, mediaInfo.getWidth(), mediaInfo.getHeight(),
                        4, maskPath);
                blend.setFitToBounds(invert);
                blend.setFullDuration(Math.max(duration, lengthMS));
                if (this.trimEnd > this.trimStart) {
                    blend.setClipRange(this.trimStart, this.trimEnd);
                }
                // With fromEnd the end is -getHeight(). Without fromEnd, a beginTime above the
                // end returns null.
                int endtime = fromEnd ? -themeInfo.getHeight() : beginTime + duration;
                if (!fromEnd && beginTime > endtime) {
                    return null;
                }
                blend.setTimelineRange(beginTime, endtime);
                filterObj = blend;
            }
        }
        return filterObj;
    }

    @Override
    public String toString() {
        return "ThemeEffectInfo{" +
                ", Hash=" + hashCode() +
                ", mChromaColor=" + chromaColor +
                ", mTrimStart=" + trimStart +
                ", mTrimEnd=" + trimEnd +
                ", filter='" + filter + '\'' +
                ", path='" + path + '\'' +
                ", maskPath='" + maskPath + '\'' +
                ", begintime=" + beginTime +
                ", duration=" + duration +
                ", filterType='" + filterType + '\'' +
                '}';
    }

}
