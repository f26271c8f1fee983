/*
 * Copies an edit's parts into a VirtualVideo in a fixed order: scenes, then the MV id, then
 * effects and captions when titling and effects are enabled, then stickers, de-watermark areas and
 * collage media. Each list may be null and then adds nothing. An effect the video rejects is
 * logged and skipped, so one bad effect does not stop the others.
 */
package com.dalrivio.pro.utils;

import android.util.Log;

import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.dalrivio.publik.model.CollageInfo;
import com.dalrivio.publik.utils.IShortParamData;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts an edit's parts into a VirtualVideo.
 */
public class DataHelper {
    private static final String TAG = "DataHelper";

    /**
     * Adds the scenes, MV, effects, captions, stickers, de-watermark areas and collages to
     * virtualVideo. Null lists add nothing; captions and effects only when titling and effects
     * are enabled.
     *
     * @param paramData the short video's other data (its cover is added by the caller)
     */
    public static void addDataSouce(VirtualVideo virtualVideo, List<Scene> scenes, ArrayList<EffectInfo> effects,
                                    int mvId, boolean enableTitlingAndEffect, List<CaptionObject> captions,
                                    List<CaptionLiteObject> stickers, List<DewatermarkObject> dewatermarks,
                                    List<CollageInfo> collages, IShortParamData paramData) {
        if (scenes != null) {
            for (Scene scene : scenes) {
                virtualVideo.addScene(scene);
            }
        }
        // The MV id is set even when scenes is null.
        virtualVideo.setMV(mvId);
        // This flag gates effects and captions only; stickers, de-watermark areas and collages
        // below are added regardless.
        if (enableTitlingAndEffect) {
            if (effects != null) {
                for (EffectInfo effect : effects) {
                    // The try sits inside the loop, so an InvalidArgumentException from one effect
                    // still lets the remaining effects be added.
                    try {
                        virtualVideo.addEffect(effect);
                    } catch (InvalidArgumentException e) {
                        Log.e(TAG, "addEffect: " + e.getMessage());
                    }
                }
            }
            if (captions != null) {
                for (CaptionObject caption : captions) {
                    virtualVideo.addCaption(caption);
                }
            }
        }
        if (stickers != null) {
            for (CaptionLiteObject sticker : stickers) {
                // Stickers go in through addSubtitle as CaptionLiteObject items, separate from
                // captions, which is why the titling flag does not hold them back.
                virtualVideo.addSubtitle(sticker);
            }
        }
        if (dewatermarks != null) {
            for (DewatermarkObject dewatermark : dewatermarks) {
                virtualVideo.addDewatermark(dewatermark);
            }
        }
        if (collages != null) {
            for (CollageInfo collage : collages) {
                // Each collage contributes only its MediaObject, added as picture-in-picture
                // media.
                virtualVideo.addPIPMediaObject(collage.getMediaObject());
            }
        }
    }
}
