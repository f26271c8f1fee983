package com.alvaza.utils.internal;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;

/**
 * Mirroring of a visual: the editor keeps it as a code in the visual's slot 21 (setDuration /
 * getDuration2), bit 1 horizontal and bit 2 vertical.
 */
public class FlipTypeUtils {

    /**
     * NONE or null 0, HORIZONTAL 1, VERTICAL 2, VERTICAL_HORIZONTAL 3.
     */
    public static int toCode(FlipType flipType) {
        if (flipType == null) {
            return 0;
        }
        switch (flipType) {
            case FLIP_TYPE_HORIZONTAL:
                return 1;
            case FLIP_TYPE_VERTICAL:
                return 2;
            case FLIP_TYPE_VERTICAL_HORIZONTAL:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Mirrors the image as its media asks.
     */
    public static void applyFlipType(ImageObject image, MediaObject media) {
        image.setDuration(toCode(media.getFlipType()));
    }

    public static void applyToSeo(SEO seo, FlipType flipType) {
        seo.setDuration(toCode(flipType));
    }
}
