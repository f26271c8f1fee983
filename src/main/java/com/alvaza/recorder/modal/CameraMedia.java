/*
 * Presents a camera filter frame as a video media object and keeps that frame's crop and region in
 * step with a layer. attach acts only when the frame has a group whose internal visual is present:
 * it adds that group to the main track, tags it with the layer id and computes the clip. refresh
 * re-reads the frame's dimensions and duration and recomputes the clip. After detach clears the
 * layer, updateClip does nothing.
 */
package com.alvaza.recorder.modal;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.internal.FragmentTimeLine;
import com.alvaza.models.internal.LayerInfoImpl;
import com.alvaza.recorder.RecorderConfig2;
import com.alvaza.utils.MiscUtils;

public class CameraMedia extends MediaObject {
    private PreviewFrame.FilterFrame config;
    private LayerInfoImpl layer;

    public CameraMedia(PreviewFrame.FilterFrame config) {
        applyMediaObjectParams(MediaType.MEDIA_VIDEO_TYPE, Float.MAX_VALUE, config.getDuration(), config.getHeight(), config.getWidth());
        this.config = config;
    }


    public synchronized void attach(FragmentTimeLine mainTrack, LayerInfoImpl overlay) {
        MGroup group;
        if (config.getGroup() != null && ((group = (MGroup) config.getGroup().getInternalFrame()) != null)) {
            layer = overlay;
            mainTrack.addGroup(group);
            group.setTag(layer.getRefId());
            updateClip();
        }
    }

    /**
     * Uses the media's clip rect when it is set and not empty. Otherwise it fits a clip to the
     * layer aspect with MiscUtils.fixClipRect. Either way the rect is mapped into the frame's
     * rotated coordinates and set as the crop. The region is reset to the full configured video
     * size only when the angle is a multiple of 180. Nothing happens without a layer.
     */
    private void updateClip() {
        Rect clip;
        if (layer != null) {
            if (getClipRectF() != null && !getClipRectF().isEmpty()) {
                // The int casts truncate each float edge toward zero.
                clip = new Rect((int) getClipRectF().left, (int) getClipRectF().top, (int) getClipRectF().right, (int) getClipRectF().bottom);
                applyActualRect(clip);
                config.setCrop(clip);
            } else {
                clip = new Rect();
                MiscUtils.fixClipRect(layer.getAspectRatio(), getWidth(), getHeight(), clip);
                Log.d("RecorderCore(CameraMedia)", String.format("fixClipRect , layer aspect:%f,size(%d,%d),clip:%s", layer.getAspectRatio(), getWidth(), getHeight(), clip.toString()));
                applyActualRect(clip);
                config.setCrop(clip);
            }

            if (getAngleInternal() % 180 == 0) {
                clip = new Rect(0, 0, RecorderConfig2.getInstance().getRecorderConfig().getVideoWidth(), RecorderConfig2.getInstance().getRecorderConfig().getVideoHeight());
                config.setRegion(clip);
            }
        }

    }

    public synchronized void refresh() {
        applyMediaObjectParams(MediaType.MEDIA_VIDEO_TYPE, Float.MAX_VALUE, config.getDuration(), config.getHeight(), config.getWidth());
        updateClip();
    }

    public synchronized void detach() {
        layer = null;
    }

    /**
     * For angles that are not a multiple of 180, rotates the clip by 360 minus the angle and
     * shifts it back into positive space: by the internal height when that gives 270, otherwise by
     * the internal width. Example: angle 90, height 720 and clip (0,0,100,50) rotate to
     * (0,-100,50,0), then shift to (0,620,50,720). The result is rounded back into the same Rect.
     */
    private void applyActualRect(Rect clip) {
        Log.d("RecorderCore(CameraMedia)", "applyActualRect angle: " + getAngleInternal());
        if (getAngleInternal() % 180 != 0) {
            Matrix matrix = new Matrix();
            float angle = 360 - getAngleInternal();
            matrix.preRotate(angle);
            if (angle == 270) {
                matrix.postTranslate(0, getHeightInternal());
            } else {
                matrix.postTranslate(getWidthInternal(), 0);
            }
            RectF rectF = new RectF(clip);
            matrix.mapRect(rectF);
            rectF.round(clip);
            Log.d("RecorderCore(CameraMedia)", String.format("applyActualRect  clip:%s,size internal(%d,%d)", clip, getWidthInternal(), getHeightInternal()));
        }
    }
}
