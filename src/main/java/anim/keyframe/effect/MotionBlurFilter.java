/*
 * Blurs a layer with a mask filter driven by two animated numbers taken from the first two
 * property values. setProgress advances both, and renderNode turns their current values into a
 * BlurMaskFilter, draws the context's content into a reused RenderNode, and sets the same paint as
 * the node's layer paint.
 */
package anim.keyframe.effect;

import com.alvaza.graphics.BlurMaskFilter;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import anim.keyframe.core.model.content.RenderContext;
import anim.keyframe.core.model.property.NumberKeyframes;
import anim.keyframe.animation.PairKeyframeAnimation;
import app.layer.LayerModel;

class MotionBlurFilter extends EffectChain.Effect {

    private RenderNode renderNode;
    private Paint paint;

    private PairKeyframeAnimation<Float, Float> xBlur;
    private PairKeyframeAnimation<Float, Float> yBlur;

    MotionBlurFilter(LayerModel.Property list) {
        super(list, 1);
        paint = new Paint();
        renderNode = RenderNode.create("MotionBlur");
        if (list.getValues().size() > 1) {
            LayerModel.Value item = list.getValues().get(0);
            if (item instanceof LayerModel.FloatValue) {
                NumberKeyframes animation = (NumberKeyframes) ((LayerModel.FloatValue) item).getValue();
                xBlur = animation.createKeyframe();
            }
            item = list.getValues().get(1);
            if (item instanceof LayerModel.FloatValue) {
                NumberKeyframes animation = (NumberKeyframes) ((LayerModel.FloatValue) item).getValue();
                yBlur = animation.createKeyframe();
            }
        }

    }

    @Override
    public void setProgress(float progress) {
        if (yBlur != null)
            yBlur.setProgress(progress);
        if (xBlur != null)
            xBlur.setProgress(progress);
    }

    @Override
    public RenderNode renderNode(RenderContext context, boolean force) {
        // Both animations must exist; otherwise no node is produced.
        if (xBlur == null || yBlur == null)
            return null;
        // The second value is the blur amount as a percentage, and the first, floored to an int,
        // is the other filter argument; at 50 percent the amount is 0.5 * 0.21 = 0.105.
        float blur = yBlur.getValue();
        if (blur > 0) {
            blur = blur > 0 ? ((blur / 100) * 0.21f) : 0;
            paint.setMaskFilter(new BlurMaskFilter(blur, (int) Math.floor(xBlur.getValue())));
        } else {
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
