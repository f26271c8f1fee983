package anim.engine.core;

import android.graphics.Rect;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.layer.LayerModel;
import lottie.player.resource.ResourceRequest;

/**
 * A parsed animation: its size, frame range and rate, top-level layers, pre-compositions by id
 * and image assets by id.
 */
public class AnimationComposition {
    final Rect bounds = new Rect();
    float startFrame;
    float endFrame;
    float frameRate;
    int version;
    List<LayerModel> layers;
    final Map<String, List<LayerModel>> precomps = new HashMap<>();
    final Map<String, ResourceRequest> images = new HashMap<>();

    public Rect getBounds() {
        return bounds;
    }

    public float getStartFrame() {
        return startFrame;
    }

    public float getDurationFrames() {
        return endFrame - startFrame;
    }

    /**
     * Moves the end frame so that the composition lasts frames.
     */
    public void setDurationFrames(float frames) {
        endFrame = startFrame + frames;
    }

    public float getFrameRate() {
        return frameRate;
    }

    /**
     * The template format version ("ver"; 0 when absent). From 2 on, editable layers are the ones
     * named "replaceable..." or holding "fromPic".
     */
    public int getVersion() {
        return version;
    }

    /**
     * In milliseconds: 150 frames at 30 fps give 5000.
     */
    public float getDuration() {
        return getDurationFrames() / frameRate * 1000;
    }

    public List<LayerModel> getLayers() {
        return layers;
    }

    /**
     * The layers of the pre-composition with this id; null if there is none.
     */
    public List<LayerModel> getPrecomps(String id) {
        return precomps.get(id);
    }

    public Map<String, ResourceRequest> getImages() {
        return images;
    }

    @Override
    public String toString() {
        return "AnimationComposition{" + bounds + ", frames " + startFrame + ".." + endFrame + " @" + frameRate + '}';
    }
}
