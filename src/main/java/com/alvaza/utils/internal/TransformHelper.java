package com.alvaza.utils.internal;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.MediaObject;

/**
 * The static transform of a media's group, for media without keyframes.
 */
public class TransformHelper {

    /**
     * Gives the group the media's opacity and mirroring.
     */
    public static void applyDefault(MediaObject media, MGroup group) {
        ClipLayoutHelper.applyAlphaToGroup(media, group);
        group.setDuration(FlipTypeUtils.toCode(media.getFlipType()));
    }
}
