/*
 * Describes one theme through the MVInfo interface: a name, a resource key, head and tail
 * durations, and an optional ThemeInfo2 payload that supplies the icon path and the effect files.
 * The id comes from the resource key's hash. The aspect ratio is worked out lazily from the first
 * usable effect file and cached in a field.
 */
package com.alvaza.models.theme;

import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MVInfo;
import com.alvaza.models.VideoConfig;

import java.util.List;

public class ThemeInfo implements MVInfo {

    private String name;

    private String resourceKey;
    private float headDuration = 0;
    private float lastDuration = 0;
    /**
     * -1 marks the ratio as not yet computed; getAspectRatio overwrites it once a matching effect
     * file is probed.
     */
    private float aspectRatio = -1;

    public String getResourceKey() {
        return resourceKey;
    }

    public void setLastDuration(float lastDuration) {
        this.lastDuration = lastDuration;
    }

    /**
     * Walks the effect infos in order and stops at the first whose file exists, reports a positive
     * duration and uses the mask or screen filter; effects with any other filter are skipped.
     */
    @Override
    public float getAspectRatio() {
        if (aspectRatio != -1)
            return aspectRatio;
        if (null != data) {
            List<ThemeEffectInfo> effectInfos = data.getEffectInfos();
            if (null != effectInfos) {
                for (int i = 0; i < effectInfos.size(); i++) {
                    ThemeEffectInfo effectInfo = effectInfos.get(i);
                    String filePath = effectInfo.getPath();
                    if (FileUtils.isExist(filePath)) {
                        // A fresh config is passed in for each file, and its width and height are
                        // read only when the returned duration is positive.
                        VideoConfig config = new VideoConfig();
                        float durationFromFile = BaseVirtual.getMediaInfo(filePath, config);
                        if (durationFromFile > 0) {
                            String filter = effectInfo.getFilter();
                            if (TextUtils.equals("mask", filter)) {
                                // Mask halves the width: a 1920x1080 file gives 960 / 1080, about
                                // 0.889, while screen gives 1920 / 1080, about 1.778.
                                return aspectRatio = config.getVideoWidth() / 2f / config.getVideoHeight();
                            } else if (TextUtils.equals("screen", filter)) {
                                return aspectRatio = config.getVideoWidth() * 1.0f / config.getVideoHeight();
                            }
                        }
                    }
                }
            }
        }
        // This fallback of 1 is not cached, so the effect files are probed again on the next call.
        return 1;
    }

    private ThemeInfo2 data;

    @Override
    public float getHeadDuration() {
        return headDuration;
    }

    @Override
    public String getIcon() {
        return null != data ? data.getIconPath() : null;
    }

    @Override
    public int getId() {
        // A null or empty key yields -1; otherwise String.hashCode is used, so equal keys share an
        // id and distinct keys may collide.
        return TextUtils.isEmpty(resourceKey) ? -1 : resourceKey.hashCode();
    }

    @Override
    public float getLastDuration() {
        return lastDuration;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setResourceKey(String resourceKey) {
        this.resourceKey = resourceKey;
    }

    public void setName(String name){
        this.name = name;
    }

    public void setHeadDuration(float headDuration) {
        this.headDuration = headDuration;
    }

    public ThemeInfo2 getData() {
        return data;
    }

    public void setData(ThemeInfo2 data) {
        this.data = data;
    }

}
