/*
 * Warps a layer through a Bezier mesh whose control points are twelve animated point properties.
 * The constructor turns each point property into an animation, setProgress advances them all, and
 * render feeds their current values into BezierMeshHelper, builds the mesh, and draws the
 * context's content through its vertices and texture coordinates. renderNode records that draw
 * into a reused RenderNode and returns the node only when drawing succeeded.
 */
package anim.keyframe.effect;

import android.graphics.PointF;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import anim.engine.core.utils.mesh.BezierMeshHelper;
import anim.keyframe.core.model.content.RenderContext;
import anim.keyframe.core.model.property.PointKeyframes;
import anim.keyframe.animation.PairKeyframeAnimation;
import app.layer.LayerModel;

class BezierMeshFilter extends EffectChain.Effect {

    private BezierMeshHelper helper;

    private PairKeyframeAnimation<PointF, PointF>[] pointKeyframes;

    private RenderNode renderNode;

    BezierMeshFilter(LayerModel.Property list) {
        super(list, 0);
        // With fewer than twelve values, pointKeyframes stays null, so setProgress does nothing
        // and render returns false.
        if (list.getValues().size() >= 12) {
            int count = 0;
            // Only the first twelve values are read; slots whose value is not a point stay null.
            pointKeyframes = new PairKeyframeAnimation[12];
            for (int i = 0; i < pointKeyframes.length; i++) {
                if (list.getValues().get(i) instanceof LayerModel.PointValue) {
                    PointKeyframes animation = (PointKeyframes) ((LayerModel.PointValue) list.getValues().get(i)).getValue();
                    PairKeyframeAnimation<PointF, PointF> animation1 = animation.createKeyframe();
                    pointKeyframes[i] = animation1;
                    count++;
                }
            }
            // render reads all twelve slots, so the helper exists only when every one is a point;
            // otherwise render returns false.
            if (count == 12) {
                helper = new BezierMeshHelper();
            }
        }
    }

    @Override
    public void setProgress(float progress) {
        if (pointKeyframes == null)
            return;
        // Null slots are skipped; with any null slot the helper is absent anyway.
        for (PairKeyframeAnimation<PointF, PointF> point : pointKeyframes) {
            if (point != null)
                point.setProgress(progress);
        }
    }

    @Override
    RenderNode renderNode(RenderContext context, boolean force) {
        if (!context.isReady())
            return null;
        // Created once on first use and reused on later frames.
        if (renderNode == null)
            renderNode = RenderNode.create("BezierMesh");
        context.prepare(force);
        Canvas canvas = renderNode.start(context.getWidth(), context.getHeight());
        boolean result = false;
        try {
            result = render(canvas, context, null);
        } finally {
            renderNode.end(canvas);
        }
        return result ? renderNode : null;
    }

    @Override
    boolean render(Canvas canvas, RenderContext context, Paint paint) {
        if (context == null || helper == null || !context.isReady())
            return false;
        // The slot-to-argument order is fixed: slots 0, 3, 9 and 6 go to the first curve and the
        // remaining eight slots to the second.
        helper.setCurve1(pointKeyframes[0].getValue(), pointKeyframes[3].getValue(), pointKeyframes[9].getValue(), pointKeyframes[6].getValue());
        helper.setCurve2(pointKeyframes[1].getValue(), pointKeyframes[11].getValue(), pointKeyframes[2].getValue(), pointKeyframes[4].getValue(), pointKeyframes[8].getValue(), pointKeyframes[10].getValue(), pointKeyframes[7].getValue(), pointKeyframes[5].getValue());
        helper.build();
        return context.draw(canvas, helper.getVertices(), helper.getTexCoords(), helper.getIndices(), paint);
    }
}
