package anim.keyframe.long_.for_.const_;

import android.graphics.PointF;

import com.alvaza.graphics.BlurMaskFilter;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import anim.engine.core.animation.keyframe.PairKeyframeAnimation;
import anim.engine.core.model.animatable.FloatAnimation;
import anim.engine.core.model.animatable.PointAnimation;
import anim.engine.core.model.animatable.property.Property;
import anim.engine.core.model.content.RenderContext;

/**
 * Reads items 1 to 3 as radius, center and a flag; item 0 is not read. With fewer than four items,
 * radius and center stay null and nothing renders.
 */
class RadialBlurFilter extends EffectChain.Effect {

    private RenderNode renderNode;
    private Paint paint;

    private PairKeyframeAnimation<Float, Float> radius;
    private PairKeyframeAnimation<PointF, PointF> center;

    private boolean invert = false;

    RadialBlurFilter(Property.PropertyList list) {
        super(list, 1);
        paint = new Paint();
        renderNode = RenderNode.create("RadialBlur");
        if (list.getItems().size() >= 4) {
            Property.PropertyItem item = list.getItems().get(1);
            if (item instanceof Property.FloatProperty) {
                FloatAnimation animation = (FloatAnimation) ((Property.FloatProperty) item).getAnimation();
                radius = animation.getKeyframes();
            }
            item = list.getItems().get(2);
            if (item instanceof Property.PointProperty) {
                PointAnimation animation = (PointAnimation) ((Property.PointProperty) item).getAnimation();
                center = animation.getKeyframes();
            }
            item = list.getItems().get(3);
            if (item instanceof Property.BooleanProperty)
                invert = !((Property.BooleanProperty) item).getValue();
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
        // Only in inverted mode is the radius rescaled from 0..100: 100 becomes 0.55. Otherwise it
        // is used as read.
        if (invert)
            r = (r / 100) * 0.55f;
        if (r > 0) {
            PointF center = this.center.getValue();
            // The center is passed as a fraction of the canvas size: x 540 on a 1080-wide canvas
            // gives 0.5.
            paint.setMaskFilter(new BlurMaskFilter(r, invert, center.x / context.getWidth(), center.y / context.getHeight()));
        } else {
            paint.setMaskFilter(null);
        }
        context.setFlag(force);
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
