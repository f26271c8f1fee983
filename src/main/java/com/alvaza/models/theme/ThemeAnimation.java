/*
 * Parses a camera-move animation from theme JSON and turns it into timed MOVE effects for the
 * editor timeline. fromJson reads the animation's start time, duration and frame size, then builds
 * one ThemeKeyframe per track entry. Each keyframe holds a frame rectangle normalized to fractions
 * of the width and height, plus a normalized mask rectangle when both scales exceed 1.
 * toMediaObjects later pairs each keyframe with the next one to make a MOVE effect, taking gray
 * mode from the theme's "buildin" effect. Keyframe parsing uses the matrix shared through
 * ThemeLoader.getInstance() and resets it before each use.
 */
package com.alvaza.models.theme;

import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.MediaItem;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ThemeAnimation {
    /**
     * Both are in milliseconds. Keyframe times are relative to startTime and are clamped to
     * duration when effects are built.
     */
    final int startTime, duration;
    final List<ThemeKeyframe> keyframes;

    private ThemeAnimation(final int begin, final int duration, final int w, final int h, final String type,
                           List<ThemeKeyframe> frames) {
        this.startTime = begin;
        this.duration = duration;
        if (!TextUtils.isEmpty(type)) {
        }
        this.keyframes = frames;
    }

    /**
     * Returns null when there are no keyframes. With one keyframe, or when no later keyframe has a
     * time above 0, the list is empty, because each effect needs a pair.
     */
    public List<MediaItem> toMediaObjects(final ThemeInfo2 themeInfo) {
        if (keyframes.size() > 0) {
            List<MediaItem> mlist = new ArrayList<>();
            boolean gray = false;
            // Only the first effect whose filter type is "buildin" decides gray mode; later ones
            // are ignored.
            for (ThemeEffectInfo effectInfo : themeInfo.getEffectInfos()) {
                if ("buildin".equalsIgnoreCase(effectInfo.getFilterType())) {
                    gray = effectInfo.isBuildinGray() == 1;
                    break;
                }
            }
            ThemeKeyframe firstframe, lastframe;
            AnimationEffects currentEffect;
            for (int i = 0; i < keyframes.size(); i++) {
                // Keyframes i and i + 1 form one effect, which is skipped when the next keyframe's
                // time is 0 or less. Example: startTime 2000, duration 3000 and keyframe times 0,
                // 1500 and 4000 give ranges 2000–3500 and 3500–5000, because 4000 is clamped to
                // 3000.
                if (i + 1 < keyframes.size() && keyframes.get(i + 1).startTime > 0) {
                    firstframe = keyframes.get(i);
                    lastframe = keyframes.get(i + 1);
                    currentEffect = new AnimationEffects(VisualM.AnimationType.MOVE,
                            startTime + Math.min(firstframe.startTime, duration),
                            startTime + Math.min(lastframe.startTime, duration));
                    currentEffect.setRectsF(firstframe.rect, lastframe.rect);
                    currentEffect.setMaskRects(firstframe.baseRect, lastframe.baseRect);
                    currentEffect.setGrayMode(gray ? 1 : 0);
                    // The fade-in comes from the first keyframe of the pair and the fade-out from
                    // the second.
                    currentEffect.setOffset(firstframe.fadeInTime, lastframe.fadeOutTime);
                    mlist.add(currentEffect);
                }
            }
            return mlist;
        }
        return null;
    }

    /**
     * Any JSONException, including one thrown while reading a single track, is printed and makes
     * the whole animation null rather than a partial one.
     */
    public static ThemeAnimation fromJson(final JSONObject jsonObject) {
        try {
            JSONArray tracks = jsonObject.getJSONArray("tracks");
            int w = jsonObject.getInt("w");
            int h = jsonObject.getInt("h");
            List<ThemeKeyframe> mTrackList = new ArrayList<>();
            for (int i = 0; tracks != null && i < tracks.length(); i++) {
                ThemeKeyframe keyframe = ThemeKeyframe.fromJson(w, h, tracks.getJSONObject(i));
                if (keyframe != null) {
                    mTrackList.add(keyframe);
                }
            }
            // Times arrive in seconds and are truncated to whole milliseconds, so 1.5 becomes
            // 1500.
            int startime = (int) (jsonObject.getDouble("begintime") * 1000);
            int duration = (int) (jsonObject.getDouble("duration") * 1000);
            final String type = jsonObject.getString("type");

            return new ThemeAnimation(startime, duration, w, h,
                    type, mTrackList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static class ThemeKeyframe {
        int startTime;
        int centerX, centerY;
        float offsetX, offsetY;
        float scaleX, scaleY;
        int fadeInTime, fadeOutTime;
        RectF rect;
        RectF baseRect;

        /**
         * rect is a w-by-h box centered on (x, y), found by subtracting half the frame size from x
         * and y. Example: w 720, h 1280, x 360 and y 640 give offset 0, 0 and, unscaled, the
         * normalized rect 0, 0, 1, 1.
         */
        static ThemeKeyframe fromJson(final int w, final int h, final JSONObject jsonObject) throws JSONException {
            ThemeKeyframe keyframe = new ThemeKeyframe();
            keyframe.startTime = (int) (jsonObject.getDouble("tp") * 1000);
            keyframe.offsetX = (float) jsonObject.getDouble("x") - (float) w / 2.f;
            keyframe.offsetY = (float) jsonObject.getDouble("y") - ((float) h / 2.f);
            keyframe.centerX = jsonObject.getInt("cx");
            keyframe.centerY = jsonObject.getInt("cy");
            keyframe.scaleX = (float) jsonObject.getDouble("sw");
            // A scale of 0 is read as 1, meaning no scaling on that axis.
            keyframe.scaleX = keyframe.scaleX == 0 ? 1 : keyframe.scaleX;
            keyframe.scaleY = (float) jsonObject.getDouble("sh");
            keyframe.scaleY = keyframe.scaleY == 0 ? 1 : keyframe.scaleY;
            keyframe.rect = new RectF(keyframe.offsetX, keyframe.offsetY,
                    keyframe.offsetX + w, keyframe.offsetY + h);
            // When both scales exceed 1, rect is left unscaled and baseRect holds the full frame
            // shrunk by 1/scale about (cx, cy). Example: w 720, h 1280, scale 2 and center 360,
            // 640 give 180, 320, 540, 960, which normalizes to 0.25, 0.25, 0.75, 0.75.
            if (keyframe.scaleX > 1 && keyframe.scaleY > 1) {
                RectF initrect = new RectF(0f, 0f, w, h);
                keyframe.baseRect = new RectF(initrect);
                ThemeLoader.getInstance().matrix.reset();
                ThemeLoader.getInstance().matrix.setScale(1 / keyframe.scaleX, 1 / keyframe.scaleY, keyframe.centerX, keyframe.centerY);
                ThemeLoader.getInstance().matrix.mapRect(keyframe.baseRect, initrect);
                keyframe.baseRect.left /= w;
                keyframe.baseRect.right /= w;
                keyframe.baseRect.top /= h;
                keyframe.baseRect.bottom /= h;
            } else if (keyframe.scaleX != 1 || keyframe.scaleY != 1) {
                RectF initrect = new RectF(keyframe.rect);
                ThemeLoader.getInstance().matrix.reset();
                ThemeLoader.getInstance().matrix.setScale(keyframe.scaleX, keyframe.scaleY, keyframe.centerX, keyframe.centerY);
                ThemeLoader.getInstance().matrix.mapRect(keyframe.rect, initrect);
            }
            // Normalization comes after scaling, so both branches yield fractions of the frame
            // size.
            keyframe.rect.left /= w;
            keyframe.rect.right /= w;
            keyframe.rect.top /= h;
            keyframe.rect.bottom /= h;

            keyframe.fadeInTime = (int) (jsonObject.getDouble("fi") * 1000);
            keyframe.fadeOutTime = (int) (jsonObject.getDouble("fo") * 1000);
            return keyframe;
        }
    }
}
