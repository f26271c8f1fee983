package lottie.engine.core;

import android.content.Context;
import android.graphics.Rect;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Matrix;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.utils.internal.LottieThumb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import anim.engine.core.AnimationComposition;
import app.layer.GroupLayer;
import app.layer.LayerModel;
import lottie.player.resource.ResourceLoader;
import lottie.player.resource.ResourceRequest;
import sdk.anim.core.resource.ResourceResult;

/**
 * Plays a composition frame by frame as its owner sets the progress, and draws it scaled to the
 * canvas. Image content comes from the resource loader: assets of the secondary tracks through
 * fetchBitmap, all others through fetchResource.
 */
public class FragmentPlayer {
    private AnimationComposition composition;
    private GroupLayer compositionLayer;
    private ResourceLoader resourceLoader;
    private AEFragmentInfoImpl fragmentInfo;
    private String imagesFolder;
    private boolean looping;
    private float progress;
    private final Set<String> secondaryRefIds = new HashSet<>();
    private final Matrix matrix = new Matrix();

    public FragmentPlayer(Context context) {
    }

    /**
     * The owner drives the progress through setProgress and seekTo, so the player has no clock of
     * its own to start.
     */
    public void setAutoPlay(boolean autoPlay) {
    }

    /**
     * With looping, seekTo past the end starts over; without, it stops at the end.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setFragmentInfo(AEFragmentInfoImpl fragmentInfo) {
        this.fragmentInfo = fragmentInfo;
    }

    public void setImagesFolder(String imagesFolder) {
        this.imagesFolder = imagesFolder;
    }

    public void setResourceLoader(ResourceLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

    /**
     * Builds the layers of the composition and shows the current progress.
     */
    public void setComposition(AnimationComposition composition) {
        this.composition = composition;
        if (composition == null) {
            compositionLayer = null;
            return;
        }
        Rect bounds = composition.getBounds();
        LayerModel root = new LayerModel(composition, "__root__", -1, -1, LayerModel.LayerType.PRE_COMP,
                null, LayerModel.MatteType.NONE, bounds.width(), bounds.height(), 0, 1,
                -Float.MAX_VALUE, Float.MAX_VALUE, null, null, Collections.<LayerModel.Property>emptyList());
        List<LayerModel> layers = composition.getLayers() == null ? new ArrayList<LayerModel>() : composition.getLayers();
        compositionLayer = new GroupLayer(this, root, layers, composition);
        compositionLayer.updateTime(toFrame(progress));
    }

    public AnimationComposition getComposition() {
        return composition;
    }

    /**
     * Remembers which assets belong to the secondary (fixed) tracks.
     */
    public void setTracks(List<LottieThumb> primaryTracks, List<LottieThumb> secondaryTracks, AEFragmentInfoImpl fragmentInfo) {
        this.fragmentInfo = fragmentInfo;
        secondaryRefIds.clear();
        if (secondaryTracks != null) {
            for (LottieThumb thumb : secondaryTracks) {
                secondaryRefIds.add(thumb.getLottieKey());
            }
        }
    }

    /**
     * Content for the image asset refId, or null when there is no loader, no such asset or
     * nothing to show yet. The caller releases it.
     */
    public ResourceResult<?> getResource(String refId) {
        if (resourceLoader == null || composition == null || refId == null) {
            return null;
        }
        ResourceRequest request = composition.getImages().get(refId);
        if (request == null) {
            return null;
        }
        return secondaryRefIds.contains(refId) ? resourceLoader.fetchBitmap(request)
                : resourceLoader.fetchResource(request);
    }

    private float toFrame(float progress) {
        return composition.getStartFrame() + progress * composition.getDurationFrames();
    }

    /**
     * progress runs 0..1 over the composition's frames.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        if (compositionLayer != null) {
            compositionLayer.updateTime(toFrame(this.progress));
        }
    }

    /**
     * Moves to time ms of the composition.
     */
    public void seekTo(float ms) {
        if (composition == null || composition.getDuration() <= 0) {
            return;
        }
        float duration = composition.getDuration();
        if (looping) {
            ms %= duration;
            if (ms < 0) {
                ms += duration;
            }
        }
        setProgress(ms / duration);
    }

    /**
     * Draws the composition at the current progress, scaled to fill the canvas.
     */
    public void draw(Canvas canvas) {
        if (compositionLayer == null) {
            return;
        }
        Rect bounds = composition.getBounds();
        matrix.reset();
        if (bounds.width() > 0 && bounds.height() > 0) {
            matrix.postScale(canvas.getWidth() / (float) bounds.width(), canvas.getHeight() / (float) bounds.height());
        }
        compositionLayer.draw(canvas, matrix, 255);
    }

    /**
     * Goes back to the start.
     */
    public void stop() {
        setProgress(0);
    }

    /**
     * Drops the layers and lets the loader forget its state.
     */
    public void release() {
        if (resourceLoader != null) {
            resourceLoader.recycle();
        }
        compositionLayer = null;
        composition = null;
    }
}
