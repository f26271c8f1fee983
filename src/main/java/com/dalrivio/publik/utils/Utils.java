package com.dalrivio.publik.utils;

import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.utils.MiscUtils;

public class Utils {

    public static float ms2s(int ms) {
        return MiscUtils.ms2s(ms);
    }

    public static int s2ms(float s) {
        return MiscUtils.s2ms(s);
    }

    /**
     * The cover picture as a caption of the export: the whole picture, centred and fitted into a
     * frame of aspect ratio asp (width / height), shown from 0 to {@link EditValueUtils#COVER_TIME}.
     *
     * @return null when the picture can't be read
     */
    public static CaptionLiteObject getCover(CaptionLiteObject cover, float asp) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cover.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, 1, 1);
        if (asp > 0) {
            float picAsp = options.outWidth / (float) options.outHeight;
            if (picAsp > asp) {
                // Wider than the frame: full width, bars above and below.
                float h = asp / picAsp;
                rect.set(0, (1 - h) / 2, 1, (1 + h) / 2);
            } else {
                float w = picAsp / asp;
                rect.set((1 - w) / 2, 0, (1 + w) / 2, 1);
            }
        }
        CaptionLiteObject object = new CaptionLiteObject(null, cover.getPath());
        object.setShowRectF(rect);
        object.setTimelineRange(0, EditValueUtils.COVER_TIME);
        return object;
    }
}
