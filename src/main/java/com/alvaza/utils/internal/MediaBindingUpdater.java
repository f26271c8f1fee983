/*
 * Wires a media object's image into its render groups and applies layout and opacity. For flipped
 * type-1 media with no child group yet, the image is moved out of the parent into a new child
 * group, which is created only once. If an image exists, its layout comes from MediaRectResolver.
 * Types 0 and 1 with a child group are bound through MediaGroupBinder and NativeBinder on that
 * group; type 2 is bound directly on the image. Opacity is applied last, then the enabled flags of
 * image, child group and parent.
 */
package com.alvaza.utils.internal;

import android.graphics.Rect;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.internal.result.MediaResult;
import com.alvaza.utils.internal.result.RectResult;

import java.util.List;

public class MediaBindingUpdater {
    public static void updateBinding(MediaObject mediaObject, ImageObject image, List<ImageObject> imageList) {
        MGroup parent = mediaObject.getInternalObj().getParentGroup();
        MGroup imageParent = mediaObject.getInternalObj().getChildGroup();
        // Runs only while no child group exists, so later calls skip it and reuse the stored
        // group.
        if (imageParent == null && mediaObject.getFlipType() != FlipType.FLIP_TYPE_NONE) {
            if (mediaObject.getInternalObj().getMediaType() == 1) {
                if (image != null) {
                    // The image is detached and reset: duration, uniform scale and effect type go
                    // to 0 and the region to the media rect. The parent is disabled here and
                    // re-enabled at the end of the method.
                    parent.removeChild(image);
                    image.setDuration(0);

                    image.setRegion(mediaObject.getInternalObj().getMediaRect());

                    image.setUniformScale(0);
                    image.setEffectType(0);
                    parent.setEnabledFlag(false);
                }
                mediaObject.getInternalObj().setGroupCreated(true);
                imageParent = new MGroup();
                imageParent.addChild(image);
                mediaObject.getInternalObj().setChildGroup(imageParent);
                parent.addChild(imageParent);
            } else {
                mediaObject.getInternalObj().getMediaType();
            }
        }

        Rect imageSize = mediaObject.getInternalObj().getMediaRect();
        MediaResult result = null;
        RectResult rectResult = null;
        if (image != null) {
            // forAsset is false, so this also stores the normalized core show rect on the internal
            // object. It sets the image's region, crop and rotation as well. The returned rect
            // result is used only for type 2.
            rectResult = MediaRectResolver.computeLayout(false,mediaObject, image,
                    mediaObject.getInternalObj().isFlip(),
                    imageSize, mediaObject.getInternalObj().getSceneRect());
        }
        int duration = mediaObject.getInternalObj().getLineDuration();
        int type = mediaObject.getInternalObj().getMediaType();
        if (type == 1) {
            if (imageParent != null) {
                // The key-frame flag is stored before binding. The last NativeBinder argument is
                // true outside edit mode.
                result = MediaGroupBinder.bindLayout(mediaObject, imageParent, (ImageObject) mediaObject.getBindedImageObject(),
                        mediaObject.getInternalObj().getMediaRect(),
                        mediaObject.getInternalObj().getSceneRect());
                mediaObject.getInternalObj().setHasKeyFrame(
                        result.getHasKeyFrame());
                NativeBinder.applyBinding(mediaObject, duration, imageParent,
                        result.getResult(),
                        !mediaObject.getInternalObj().isEditMode());
            }
        } else if (type == 0) {
            // Type 0 follows the same group path as type 1.
            if (imageParent != null) {
                result = MediaGroupBinder.bindLayout(mediaObject, imageParent, (ImageObject) mediaObject.getBindedImageObject(),
                        mediaObject.getInternalObj().getMediaRect(),
                        mediaObject.getInternalObj().getSceneRect());
                mediaObject.getInternalObj().setHasKeyFrame(
                        result.getHasKeyFrame());
                NativeBinder.applyBinding(mediaObject, duration, imageParent,
                        result.getResult(),
                        !mediaObject.getInternalObj().isEditMode());
            }
        } else if (type == 2) {
            if (image != null) {
                // Type 2 has no group binding; the image is bound with the rect from
                // computeLayout.
                NativeBinder.applyBinding(mediaObject, duration, image,
                        rectResult,
                        !mediaObject.getInternalObj().isEditMode());
            }
        }
        // result stays null for type 2 or when no child group exists, which makes
        // applyResultEffects fall back to per-image alpha.
        applyResultEffects(result, mediaObject, imageParent, image, imageList);

        if (image != null) {
            if (type == 2) {
                // For type 2 the image stays enabled only if the child group or the parent is
                // missing. For other types it is disabled in favour of the group. Without an
                // image, every image in the list is disabled.
                image.setEnabledFlag(imageParent == null || parent == null);
            } else {
                image.setEnabledFlag(false);
            }
        } else if (imageList != null) {
            for (ImageObject imageObject : imageList) {
                imageObject.setEnabledFlag(false);
            }
        }
        if (imageParent != null) {
            imageParent.setEnabledFlag(true);
        }
        if (parent != null) {
            parent.setEnabledFlag(true);
        }
    }


    /**
     * With a key-frame result, opacity is set to 1 on the image (or each listed image) and the
     * group. A result without key frames takes group alpha from the media object. With no result,
     * alpha goes to the single image, or to each listed image when there is none. The list is used
     * only when image is null.
     */
    private static void applyResultEffects(MediaResult result, MediaObject mediaObject, MGroup imageParent, ImageObject image, List<ImageObject> imageList) {
        if (result != null) {
            if (result.getHasKeyFrame()) {
                if (image != null) {
                    ClipLayoutHelper.applyOpacity(image, 1);
                } else if (imageList != null) {
                    for (ImageObject imageObject : imageList) {
                        ClipLayoutHelper.applyOpacity(imageObject, 1);
                    }
                }
                if (imageParent != null) {
                    ClipLayoutHelper.applyOpacity(imageParent, 1);
                }
            } else if (imageParent != null) {
                ClipLayoutHelper.applyAlphaToGroup(mediaObject, imageParent);
            }
        } else if (image != null) {
            ClipLayoutHelper.applyAlphaToImage(mediaObject, image);
        } else if (imageList != null) {
            for (ImageObject imageObject : imageList) {
                ClipLayoutHelper.applyAlphaToImage(mediaObject, imageObject);
            }
        }

    }
}
