package anim.keyframe.long_.for_.const_;

import android.graphics.PointF;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import anim.engine.core.animation.keyframe.PairKeyframeAnimation;
import anim.engine.core.model.animatable.PointAnimation;
import anim.engine.core.model.animatable.property.Property;
import anim.engine.core.model.content.RenderContext;
import anim.engine.core.utils.mesh.BezierMeshHelper;

/**
 * Warps the content over a mesh whose control points come from twelve point properties.
 */
class BezierMeshFilter extends EffectChain.Effect {

    private BezierMeshHelper helper;

    private PairKeyframeAnimation<PointF, PointF>[] pointKeyframes;

    private RenderNode renderNode;

    BezierMeshFilter(Property.PropertyList list) {
        super(list, 0);
        // Needs at least twelve items and reads only the first twelve. A non-point item leaves its
        // slot null.
        if (list.getItems().size() >= 12) {
            int count = 0;
            pointKeyframes = new PairKeyframeAnimation[12];
            for (int i = 0; i < pointKeyframes.length; i++) {
                if (list.getItems().get(i) instanceof Property.PointProperty) {
                    PointAnimation animation = (PointAnimation) ((Property.PointProperty) list.getItems().get(i)).getAnimation();
                    PairKeyframeAnimation<PointF, PointF> animation1 = animation.getKeyframes();
                    pointKeyframes[i] = animation1;
                    count++;
                }
            }
            // The helper exists only when at least four slots are points; otherwise render returns
            // false.
            if (count >= 4) {
                helper = new BezierMeshHelper();
            }
        }
    }

    @Override
    public void setProgress(float progress) {
        if (pointKeyframes == null)
            return;
        for (PairKeyframeAnimation<PointF, PointF> point : pointKeyframes) {
            if (point != null)
                point.setProgress(progress);
        }
    }

    @Override
    RenderNode renderNode(RenderContext context, boolean force) {
        if (!context.isVisible())
            return null;
        // The node is created on the first visible render.
        if (renderNode == null)
            renderNode = RenderNode.create("BezierMesh");
        context.setFlag(force);
        Canvas canvas = renderNode.start(context.getWidth(), context.getHeight());
        boolean result = false;
        try {
            // No paint is passed, so the mesh is drawn unfiltered.
            result = render(canvas, context, null);
        } finally {
            // Ends the node even if drawing throws.
            renderNode.end(canvas);
        }
        return result ? renderNode : null;
    }

    @Override
    boolean render(Canvas canvas, RenderContext context, Paint paint) {
        if (context == null || helper == null || !context.isVisible())
            return false;
        // Slot order is fixed: 0, 3, 9, 6 for the first curve and 1, 11, 2, 4, 8, 10, 7, 5 for the
        // second. Reordering the properties reshapes the mesh.
        helper.setCurve1(pointKeyframes[0].getValue(), pointKeyframes[3].getValue(), pointKeyframes[9].getValue(), pointKeyframes[6].getValue());
        helper.setCurve2(pointKeyframes[1].getValue(), pointKeyframes[11].getValue(), pointKeyframes[2].getValue(), pointKeyframes[4].getValue(), pointKeyframes[8].getValue(), pointKeyframes[10].getValue(), pointKeyframes[7].getValue(), pointKeyframes[5].getValue());
        // Must run after both curves are set and before the vertex, texture and index arrays are
        // read.
        helper.build();
        return context.draw(canvas, helper.getVertices(), helper.getTexCoords(), helper.getIndices(), paint);
    }
}
