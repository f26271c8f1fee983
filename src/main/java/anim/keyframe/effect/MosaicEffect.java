/*
 * Pixelates the incoming content with two animated cell sizes. The constructor reads the first two
 * values as width and height tracks, and setProgress advances them. renderNode records the
 * context's drawing into a reusable node through a paint that carries a BlurMaskFilter built from
 * those sizes. That paint is also set as the node's layer paint whether drawing succeeds or not.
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

class MosaicEffect extends EffectChain.Effect {
    private Paint mosaicPaint = new Paint();
    private RenderNode mosaicNode = RenderNode.create("Mosaic");
    private PairKeyframeAnimation<Float, Float>[] sizes;

    @SuppressWarnings("unchecked")
    MosaicEffect(LayerModel.Property property) {
        super(property, 1);

        // A property with fewer than two values leaves sizes null, which makes renderNode return
        // null.
        if (property.getValues().size() <= 1) {
            return;
        }
        sizes = new PairKeyframeAnimation[2];

        LayerModel.Value value;
        for (int i = 0; i < 2; i++) {
            value = property.getValues().get(i);
            if (value instanceof LayerModel.FloatValue) {
                sizes[i] = ((NumberKeyframes) ((LayerModel.FloatValue) value).getValue()).createKeyframe();
            }
        }
    }

    @Override
    public void setProgress(float progress) {
        if (sizes != null) {
            for (PairKeyframeAnimation<Float, Float> size : sizes) {
                if (size != null) {
                    size.setProgress(progress);
                }
            }
        }
    }

    @Override
    public RenderNode renderNode(RenderContext tar, boolean last) {

        // Both tracks must exist; a non-float value at either index leaves its slot null and
        // disables the effect.
        if (sizes == null || sizes.length < 2 || sizes[0] == null || sizes[1] == null) {
            return null;
        }

        // Sizes are truncated to whole numbers before use, so 12.7 becomes 12.
        float w = sizes[0].getValue().intValue();
        float h = sizes[1].getValue().intValue();
        mosaicPaint.setMaskFilter(new BlurMaskFilter(false, w, h));

        tar.prepare(last);
        Canvas target = mosaicNode.start(tar.getWidth(), tar.getHeight());
        boolean good;
        try {
            good = tar.draw(target, mosaicPaint);
        } catch (Throwable e) {
            mosaicNode.end(target);
            mosaicNode.setLayerPaint(mosaicPaint);
            throw e;
        }
        if (!good) {
            mosaicNode.end(target);
            mosaicNode.setLayerPaint(mosaicPaint);
            return null;
        }
        mosaicNode.end(target);
        mosaicNode.setLayerPaint(mosaicPaint);
        return mosaicNode;
    }
}
