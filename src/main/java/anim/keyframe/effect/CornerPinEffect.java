/*
 * Warps a layer's content onto four animated corner points. The constructor builds one keyframe
 * track per corner, and setProgress moves those tracks along the timeline. render feeds the
 * tracks' current positions to a CornerPinSolver, whose mesh the render context then draws.
 * renderNode records that same drawing into a reusable node when the effect sits in a longer
 * chain. The solver exists only when all four corners are point values, so render returns false
 * and renderNode returns null otherwise.
 */
package anim.keyframe.effect;

import android.graphics.PointF;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import anim.keyframe.core.model.content.RenderContext;
import anim.keyframe.core.model.property.PointKeyframes;
import anim.keyframe.core.util.warp.CornerPinSolver;
import anim.keyframe.animation.PairKeyframeAnimation;
import app.layer.LayerModel;

class CornerPinEffect extends EffectChain.Effect {
    private RenderNode cornerPinNode;
    private PairKeyframeAnimation<PointF, PointF>[] pins;
    private CornerPinSolver warp;

    CornerPinEffect(LayerModel.Property property) {
        super(property, 0);

        // Counts how many of the first four values are point values; only these four are read,
        // even when the property holds more.
        int good = 0;
        if (property.getValues().size() >= 4) {
            pins = new PairKeyframeAnimation[4];
            if (property.getValues().get(0) instanceof LayerModel.PointValue) {
                pins[0] = ((PointKeyframes) ((LayerModel.PointValue) property.getValues().get(0)).getValue()).createKeyframe();
                good++;
            }
            if (property.getValues().get(1) instanceof LayerModel.PointValue) {
                pins[1] = ((PointKeyframes) ((LayerModel.PointValue) property.getValues().get(1)).getValue()).createKeyframe();
                good++;
            }
            if (property.getValues().get(2) instanceof LayerModel.PointValue) {
                pins[2] = ((PointKeyframes) ((LayerModel.PointValue) property.getValues().get(2)).getValue()).createKeyframe();
                good++;
            }
            if (property.getValues().get(3) instanceof LayerModel.PointValue) {
                pins[3] = ((PointKeyframes) ((LayerModel.PointValue) property.getValues().get(3)).getValue()).createKeyframe();
                good++;
            }
            // With fewer than four corners the solver stays null, so render returns false and
            // renderNode returns null, while setProgress still advances the corners that were
            // built.
            if (good == 4) {
                warp = new CornerPinSolver();
            }
        }
    }

    @Override
    public void setProgress(float progress) {
        if (pins == null) {
            return;
        }
        for (PairKeyframeAnimation<PointF, PointF> pin : pins) {
            if (pin != null) {
                pin.setProgress(progress);
            }
        }
    }

    @Override
    RenderNode renderNode(RenderContext tar, boolean last) {
        if (!tar.isReady()) {
            return null;
        }
        // The node is created on first use and then reused for every later frame.
        if (cornerPinNode == null) {
            cornerPinNode = RenderNode.create("CornerPin");
        }

        tar.prepare(last);
        Canvas target = cornerPinNode.start(tar.getWidth(), tar.getHeight());
        boolean good;
        try {
            // The node is ended on every path, including an exception, before it is returned,
            // discarded or the error is rethrown.
            good = render(target, tar, null);
        } catch (Throwable e) {
            cornerPinNode.end(target);
            throw e;
        }
        if (!good) {
            cornerPinNode.end(target);
            return null;
        }
        cornerPinNode.end(target);

        return cornerPinNode;
    }

    @Override
    boolean render(Canvas canvas, RenderContext ctx, Paint paint) {
        if (ctx == null || warp == null || !ctx.isReady()) {
            return false;
        }
        // Corners are passed in value order 0 to 3, so the order of the property's values decides
        // which corner each point pins.
        warp.setCorners(pins[0].getValue(), pins[1].getValue(), pins[2].getValue(), pins[3].getValue());
        warp.compute();
        return ctx.drawMesh(canvas, warp.getMeshWidth(), warp.getMeshHeight(), warp.getVertices(), paint);
    }
}
