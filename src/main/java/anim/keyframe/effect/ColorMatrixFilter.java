/*
 * Desaturates a layer, then maps its colors between two colors that are either fixed or animated.
 * The constructor scans the property's values by position: a float becomes the saturation
 * animation, and color values at positions 0 and 1 become the "from" and "to" ends. renderNode
 * works in two passes: it draws the content through a saturation matrix into contentNode, then
 * draws that node into colorMatrixNode through a matrix that scales each channel by the
 * to-minus-from difference and offsets it by the from color.
 */
package anim.keyframe.effect;

import android.graphics.ColorMatrix;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.ColorMatrixColorFilter;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import anim.keyframe.core.model.content.RenderContext;
import anim.keyframe.core.model.property.ColorKeyframes;
import anim.keyframe.core.model.property.NumberKeyframes;
import anim.keyframe.animation.PairKeyframeAnimation;
import app.layer.LayerModel;

class ColorMatrixFilter extends EffectChain.Effect {

    private RenderNode contentNode;
    private RenderNode colorMatrixNode;
    private final ColorMatrix saturationMatrix = new ColorMatrix();
    private final ColorMatrixColorFilter saturationFilter = new ColorMatrixColorFilter(saturationMatrix);
    private final ColorMatrix colorMatrix = new ColorMatrix();
    private final ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
    private Paint contentPaint;
    private Paint matrixPaint;

    private PairKeyframeAnimation<Float, Float> saturation;
    private float[] fromValues;
    private float[] toValues;
    private PairKeyframeAnimation<float[], float[]> fromKeyframes;
    private PairKeyframeAnimation<float[], float[]> toKeyframes;

    ColorMatrixFilter(LayerModel.Property list) {
        super(list, 1);
        colorMatrixNode = RenderNode.create("colorMatrix");
        contentNode = RenderNode.create("content");
        contentPaint = new Paint();
        matrixPaint = new Paint();
        // i counts every value, so only positions 0 and 1 can supply colors; a float at any
        // position sets the saturation, and a later float replaces an earlier one.
        int i = 0;
        for (LayerModel.Value item : list.getValues()) {
            if (item instanceof LayerModel.FloatValue) {
                NumberKeyframes animation = (NumberKeyframes) ((LayerModel.FloatValue) item).getValue();
                saturation = animation.createKeyframe();
            } else if (item instanceof LayerModel.ColorValue) {
                if (i == 0)
                    fromValues = ((LayerModel.ColorValue) item).getValue();
                else if (i == 1)
                    toValues = ((LayerModel.ColorValue) item).getValue();
            } else if (item instanceof LayerModel.KeyframedColorValue) {
                if (i == 0) {
                    ColorKeyframes shapeAnimation = (ColorKeyframes) ((LayerModel.KeyframedColorValue) item).getValue();
                    fromKeyframes = shapeAnimation.createKeyframe();
                } else if (i == 1) {
                    ColorKeyframes shapeAnimation = (ColorKeyframes) ((LayerModel.KeyframedColorValue) item).getValue();
                    toKeyframes = shapeAnimation.createKeyframe();
                }
            }
            i++;
        }
    }

    /**
     * Returns the animated color when position 0 held keyframes and the fixed one otherwise; both
     * may be null.
     */
    private float[] getFromValues() {
        return fromKeyframes != null ? fromKeyframes.getValue() : fromValues;
    }

    private float[] getToValues() {
        return toKeyframes != null ? toKeyframes.getValue() : toValues;
    }

    @Override
    public void setProgress(float progress) {
        if (saturation != null)
            saturation.setProgress(progress);
        if (fromKeyframes != null)
            fromKeyframes.setProgress(progress);
        if (toKeyframes != null)
            toKeyframes.setProgress(progress);
    }

    @Override
    public RenderNode renderNode(RenderContext context, boolean force) {
        // Saturation is stored as a percentage: 40 gives s = 0.4, so setSaturation(0.6) keeps 60
        // percent of the color.
        float s = saturation.getValue() / 100;
        context.prepare(force);
        Canvas canvas = contentNode.start(context.getWidth(), context.getHeight());
        saturationMatrix.setSaturation(1 - s);
        saturationFilter.setColorMatrix(saturationMatrix);
        contentPaint.setColorFilter(saturationFilter);
        boolean result = context.draw(canvas, contentPaint);
        contentNode.end(canvas);
        // When the content draw fails, the second pass is skipped and null is returned.
        if (!result)
            return null;
        canvas = colorMatrixNode.start(context.getWidth(), context.getHeight());
        float[] from = getFromValues();
        float[] to = getToValues();
        // reset makes the matrix the identity, so if either end color is missing the second pass
        // leaves colors unchanged.
        colorMatrix.reset();
        if (from != null && to != null) {
            float rScale = to[0] - from[0];
            float gScale = to[1] - from[1];
            float bScale = to[2] - from[2];
            // Each channel becomes (to - from) * c + from * 255, so with a red from of 0.2 and a
            // red to of 1.0, red 100 maps to 0.8 * 100 + 51 = 131. Alpha is scaled by s.
            colorMatrix.setScale(rScale, gScale, bScale, s);
            float[] values = colorMatrix.getArray();
            // Indices 4, 9 and 14 are the offset column of the R, G and B rows in the 4x5 array;
            // from 0.2 gives an offset of 51.
            values[4] = from[0] * 255;
            values[9] = from[1] * 255;
            values[14] = from[2] * 255;
        }
        colorMatrixFilter.setColorMatrix(colorMatrix);
        // Below full strength, the saturated content is drawn again into this node, beneath the
        // color-mapped copy drawn next.
        if (s < 1f) {
            context.draw(canvas, contentPaint);
        }
        matrixPaint.setColorFilter(colorMatrixFilter);
        // contentNode holds the desaturated pass, so the color matrix is applied on top of it.
        canvas.drawNode(contentNode, matrixPaint);
        colorMatrixNode.end(canvas);
        return colorMatrixNode;
    }
}
