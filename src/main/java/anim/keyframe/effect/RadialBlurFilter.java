/*
 * Applies a radial blur around an animated center point. The constructor needs at least four
 * values: position 1 is the radius animation, position 2 the center, and position 3 a boolean
 * whose negation becomes invert; position 0 is not read. renderNode builds a BlurMaskFilter with
 * the center normalized by the context size, draws the content into a reused RenderNode, and sets
 * the paint as that node's layer paint.
 */
package anim.keyframe.effect;

import android.graphics.PointF;

import com.alvaza.graphics.BlurMaskFilter;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import anim.keyframe.core.model.content.RenderContext;
import anim.keyframe.core.model.property.NumberKeyframes;
import anim.keyframe.core.model.property.PointKeyframes;
import anim.keyframe.animation.PairKeyframeAnimation;
import app.layer.LayerModel;

class RadialBlurFilter extends EffectChain.Effect {

    private RenderNode renderNode;
    private Paint paint;

    private PairKeyframeAnimation<Float, Float> radius;
    private PairKeyframeAnimation<PointF, PointF> center;

    /**
     * Stays false unless position 3 holds a boolean.
     */
    private boolean invert = false;

    RadialBlurFilter(LayerModel.Property list) {
        super(list, 1);
        paint = new Paint();
        renderNode = RenderNode.create("RadialBlur");
        if (list.getValues().size() >= 4) {
            LayerModel.Value item = list.getValues().get(1);
            if (item instanceof LayerModel.FloatValue) {
                NumberKeyframes animation = (NumberKeyframes) ((LayerModel.FloatValue) item).getValue();
                radius = animation.createKeyframe();
            }
            item = list.getValues().get(2);
            if (item instanceof LayerModel.PointValue) {
                PointKeyframes animation = (PointKeyframes) ((LayerModel.PointValue) item).getValue();
                center = animation.createKeyframe();
            }
            item = list.getValues().get(3);
            if (item instanceof LayerModel.BooleanValue)
                invert = !((LayerModel.BooleanValue) item).getValue();
        }
    }

    @Override
    public void setProgress(float progress) {
        if (radius != null)
            radius.setProgress(progress);
        if (center != null)
            center.setProgress(progress);
    }

    @Override
    public RenderNode renderNode(RenderContext context, boolean force) {
        if (radius == null || center == null)
            return null;
        float r = radius.getValue();
        // The radius is read as a percentage only when invert is set, so 50 becomes 0.5 * 0.55 =
        // 0.275; otherwise it is passed unchanged.
        if (invert)
            r = (r / 100) * 0.55f;
        if (r > 0) {
            PointF center = this.center.getValue();
            // The center is in pixels, so dividing by width and height gives fractions: (540, 960)
            // in a 1080 by 1920 context gives (0.5, 0.5).
            paint.setMaskFilter(new BlurMaskFilter(r, invert, center.x / context.getWidth(), center.y / context.getHeight()));
        } else {
            // A radius of zero or less removes any filter left from an earlier frame.
            paint.setMaskFilter(null);
        }
        context.prepare(force);
        Canvas canvas = renderNode.start(context.getWidth(), context.getHeight());
        boolean result;
        try {
            result = context.draw(canvas, paint);
        } finally {
            renderNode.end(canvas);
            renderNode.setLayerPaint(paint);
        }
        return result ? renderNode : null;
    }
}
