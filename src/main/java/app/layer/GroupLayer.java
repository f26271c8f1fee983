/*
 * Builds child layers from a list of layer models, making the layer listed just before each ADD or
 * INVERT matted layer its matte instead of a child, then links parents by id. Bounds are the union
 * of the group's own bounds and each child's. Drawing clips the children to the group's mapped
 * size. Time is optionally remapped, stretched and offset by the start time before it reaches
 * every child.
 */
package app.layer;

import android.graphics.RectF;
import android.util.LongSparseArray;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

import anim.engine.core.AnimationComposition;
import anim.keyframe.core.model.property.NumberKeyframes;
import anim.keyframe.animation.PairKeyframeAnimation;
import lottie.engine.core.FragmentPlayer;

public class GroupLayer extends Layer {
    private final List<Layer> children = new ArrayList<>();
    private final RectF tempBounds = new RectF();
    private final RectF clipBounds = new RectF();
    /**
     * Set only when the model has a time remap; updateTime then derives the children's time from
     * its value instead of the incoming time.
     */
    private PairKeyframeAnimation<Float, Float> timeRemap;

    public GroupLayer(FragmentPlayer player, LayerModel layerModel,
                      List<LayerModel> layerModels,
                      AnimationComposition composition) {
        super(player, layerModel);
        NumberKeyframes timeRemapping = layerModel.getTimeRemap();
        if (timeRemapping != null) {
            this.timeRemap = timeRemapping.createKeyframe();
            addAnimation(this.timeRemap);
            this.timeRemap.addUpdateListener(this);
        } else {
            this.timeRemap = null;
        }
        // Holds matte layers too, not only children, so a parent id can resolve to any layer
        // created here.
        LongSparseArray<Layer> layerMap =
                new LongSparseArray<>(composition.getLayers().size());
        Layer mattedLayer = null;
        // Walking the models backwards while inserting at index 0 keeps children in model order.
        // An ADD or INVERT layer claims the next layer processed, which is the model just before
        // it, as its matte. For example, models [A, B] with B typed ADD give children [B], with A
        // as B's matte. Layers for which Layer.create returns null are skipped without breaking
        // this pairing.
        for (int i = layerModels.size() - 1; i >= 0; i--) {
            LayerModel lm = layerModels.get(i);
            Layer layer = Layer.create(lm, player, composition);
            if (layer == null) {
                continue;
            }
            layerMap.put(layer.getLayerModel().getId(), layer);
            if (mattedLayer != null) {
                mattedLayer.setMatte(layer);
                mattedLayer = null;
            } else {
                children.add(0, layer);
                switch (lm.getMatteType()) {
                    case ADD:
                    case INVERT:
                        mattedLayer = layer;
                        break;
                    default:
                        break;
                }
            }
        }

        // Runs only after all layers exist, so a parent created later in the first loop can still
        // be found; an id missing from the map leaves the layer without a parent.
        for (int i = 0; i < layerMap.size(); i++) {
            long key = layerMap.keyAt(i);
            Layer layerView = layerMap.get(key);
            if (layerView == null) {
                continue;
            }

            Layer parentLayer = layerMap.get(layerView.getLayerModel().getParentId());
            if (parentLayer != null) {
                layerView.setParentLayer(parentLayer);
            }
        }
    }

    @Override
    public void computeBounds(RectF outBounds, Matrix parentMatrix,
                              boolean applyParents) {
        super.computeBounds(outBounds, parentMatrix, applyParents);
        for (int i = children.size() - 1; i >= 0; i--) {
            tempBounds.set(0, 0, 0, 0);
            children.get(i).computeBounds(tempBounds, layerMatrix, true);
            outBounds.union(tempBounds);
        }
    }

    @Override
    void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        canvas.save();
        clipBounds.set(0, 0, layerModel.getWidth(), layerModel.getHeight());
        parentMatrix.mapRect(clipBounds);
        // The last child is drawn first, so the first child ends on top. A child is skipped when
        // clipRect returns false, an empty mapped rect turns clipping off, and restore removes the
        // clip afterwards.
        for (int i = children.size() - 1; i >= 0; i--) {
            boolean clip = clipBounds.isEmpty() || canvas.clipRect(clipBounds);
            if (clip) {
                children.get(i).draw(canvas, parentMatrix, parentAlpha);
            }
        }
        canvas.restore();
    }

    @Override
    public void updateTime(float time) {
        super.updateTime(time);
        if (timeRemap != null) {
            float frameRate = player.getComposition().getFrameRate();
            // The remapped value (seconds) is truncated to milliseconds and divided by the length
            // of a frame. For example, 1.2345 at 25 fps gives 1234 / 40 = 30.85.
            time = (long) (timeRemap.getValue() * 1000) / (1000f / frameRate);
        }
        float stretch;
        // A zero stretch is skipped to avoid dividing by zero. With time 50, stretch 2 and start
        // time 10, children receive 50 / 2 - 10 = 15.
        if (layerModel.getTimeStretch() != 0.0f) {
            stretch = layerModel.getTimeStretch();
            time /= stretch;
        }
        stretch = time - layerModel.getStartTime();

        for (int i = children.size() - 1; i >= 0; i--) {
            children.get(i).updateTime(stretch);
        }
    }
}
