/*
 * Decides whether a project amounts to one unchanged media item, returning that MediaObject, or
 * null when it does not. The checks run in three stages. First, project-wide features rule it out.
 * Next, the scene list must hold exactly one scene with exactly one plain media. Last, that media
 * must match the output width, aspect ratio and duration, and every caption, eraser, effect and
 * fragment list must be empty.
 */
package com.alvaza.utils.internal;

import com.alvaza.Music;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.WatermarkBuilder;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.EffectResource;
import com.alvaza.models.internal.FragmentTimeLine;

import java.util.List;

public class SingleMediaFinder {


    /**
     * Returns the single media object when the project can be output from it directly, or null
     * otherwise. Any theme effect, custom draw, MV, group mode, music,
     * watermark or trailer rules this out at once.
     */
    public static MediaObject findSingleMedia(float aspectRatio, int outputWidth, int mvId, boolean useGroup, List<Music> musicList, WatermarkBuilder watermark,
                                              Trailer trailer, List<Scene> sceneList, int totalDuration,
                                              List<CaptionLiteObject> captionLiteList,
                                              List<CaptionLiteObject> fullSubtitleList,
                                              List<CaptionObject> captionObjectList,
                                              List<DewatermarkObject> eraserList,
                                              List<BlendEffectObject> mvBlendEffectList,
                                              List<AnimationEffects> aEffectList,
                                              List<EffectResource> mColorEffectList,
                                              List<FragmentTimeLine> fragmentTimeLineList,
                                              List<CustomDrawObject> customDrawObjects,
                                              List<EffectResource> mThemeEffectList) {
        // The variable stays null through every early exit, so each return before the scene check
        // returns null.
        MediaObject mediaObject = null;
        if ((mThemeEffectList != null && mThemeEffectList.size() > 0) ||
                (customDrawObjects != null && customDrawObjects.size() > 0)) {
            return mediaObject;
        }
        if (mvId != 0) {
            return mediaObject;
        }
        if (useGroup) return mediaObject;

        if (musicList != null && musicList.size() > 0) {
            return mediaObject;
        }
        if (watermark != null) {
            return mediaObject;
        }
        if (trailer != null) {
            return mediaObject;
        }
        // sceneList must be non-null. Zero scenes, several scenes, or a scene whose media list is
        // null or does not hold exactly one item all leave the result null.
        if (sceneList.size() == 1) {
            List<MediaObject> mediaObjectList = sceneList.get(0).getAllMedia();
            if (mediaObjectList != null && mediaObjectList.size() == 1) {
                MediaObject media = mediaObjectList.get(0);
                // The media qualifies only when its internal object reports isPlainMedia;
                // otherwise the output checks below are skipped and null is returned.
                if (media.getInternalObj().isPlainMedia()) {
                    mediaObject = media;
                }
            }
        }
        if (mediaObject != null) {
            // Width must equal outputWidth exactly, and width over height must equal aspectRatio
            // under an exact float comparison. A 1280x720 media matches outputWidth 1280 with
            // ratio 1280f/720f, but not a ratio written as 1.78f.
            if (mediaObject.getWidth() != outputWidth || (float) mediaObject.getWidth() / mediaObject.getHeight() != aspectRatio)
                return null;
            // A totalDuration of 0 skips this check; any other value must equal the intrinsic
            // duration exactly.
            if (totalDuration != 0 && totalDuration != mediaObject.getIntrinsicDuration())
                return null;

            // Each remaining list passes only when it is null or empty; a single entry in any of
            // them returns null.
            if (captionLiteList != null && captionLiteList.size() > 0)
                return null;
            if (fullSubtitleList != null && fullSubtitleList.size() > 0)
                return null;
            if (captionObjectList != null && captionObjectList.size() > 0)
                return null;
            if (eraserList != null && eraserList.size() > 0)
                return null;
            if (mvBlendEffectList != null && mvBlendEffectList.size() > 0)
                return null;
            if (aEffectList != null && aEffectList.size() > 0)
                return null;
            if (mColorEffectList != null && mColorEffectList.size() > 0)
                return null;

            if (fragmentTimeLineList != null && fragmentTimeLineList.size() > 0)
                return null;
        }
        return mediaObject;
    }
}
