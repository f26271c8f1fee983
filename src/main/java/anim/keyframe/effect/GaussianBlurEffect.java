/*
 * Blurs the incoming content by an animated radius. setProgress moves the radius track. renderNode
 * records the context's drawing into a reusable node, blurred through a paint whose mask filter
 * follows the current radius. The same paint is used for drawing and is also attached as the
 * node's layer paint on every exit path.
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

class GaussianBlurEffect extends EffectChain.Effect {
    private Paint blurPaint = new Paint();
    private RenderNode blurNode = RenderNode.create("GaussianBlur");
    private PairKeyframeAnimation<Float, Float> radius;

    @SuppressWarnings("unchecked")
    GaussianBlurEffect(LayerModel.Property property) {
        super(property, 1);

        // If there are several float values, the last one becomes the radius track.
        for (LayerModel.Value value : property.getValues()) {
            if (value instanceof LayerModel.FloatValue) {
                radius = ((NumberKeyframes) ((LayerModel.FloatValue) value).getValue()).createKeyframe();
            }
        }
    }

    @Override
    public void setProgress(float progress) {
        if (radius != null) {
            radius.setProgress(progress);
        }
    }

    @Override
    public RenderNode renderNode(RenderContext tar, boolean last) {
        // Without a float value there is no radius, and no node.
        if (this.radius == null) {
            return null;
        }
        float radius = this.radius.getValue();
        // A radius of 0 or below clears the filter, so the node holds the content unblurred rather
        // than being skipped.
        if (radius > 0) {
            blurPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        } else {
            blurPaint.setMaskFilter(null);
        }

        tar.prepare(last);
        Canvas target = blurNode.start(tar.getWidth(), tar.getHeight());
        boolean good;
        try {
            good = tar.draw(target, blurPaint);
        } catch (Throwable e) {
            blurNode.end(target);
            blurNode.setLayerPaint(blurPaint);
            throw e;
        }
        // A failed draw still ends the node but returns null, so the chain feeds the previous
        // context on to the next effect.
        if (!good) {
            blurNode.end(target);
            blurNode.setLayerPaint(blurPaint);
            return null;
        }
        blurNode.end(target);
        blurNode.setLayerPaint(blurPaint);
        return blurNode;
    }
}
