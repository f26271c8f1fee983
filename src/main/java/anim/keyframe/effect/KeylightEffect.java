/*
 * Keys out a color from the incoming content. The key color is either fixed or comes from a color
 * track, and the tolerance comes from an optional number track. renderNode turns both into a mask
 * filter that is applied through the node's layer paint. The context draws without a paint, so the
 * keying happens when the node itself is drawn with keyPaint. The filter is cached in keyMask and
 * rebuilt only when its inputs change.
 */
package anim.keyframe.effect;

import android.graphics.Color;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;
import com.alvaza.graphics.TypedMaskFilter;
import com.alvaza.models.VisualFilterConfig;

import anim.keyframe.core.model.content.RenderContext;
import anim.keyframe.core.model.property.ColorKeyframes;
import anim.keyframe.core.model.property.NumberKeyframes;
import anim.keyframe.core.util.ColorUtils;
import anim.keyframe.animation.PairKeyframeAnimation;
import app.layer.LayerModel;

class KeylightEffect extends EffectChain.Effect {
    private Paint keyPaint = new Paint();
    private RenderNode keyNode = RenderNode.create("Keylight");
    private float[] keyColor;
    private PairKeyframeAnimation<float[], float[]> colorTrack;
    private PairKeyframeAnimation<Float, Float> toleranceTrack;
    private TypedMaskFilter keyMask;
    private int lastKeyColor = -1;
    /**
     * NaN compares unequal to every float, so the first renderNode call always builds the filter,
     * even if the key color happens to equal the initial -1.
     */
    private float lastTolerance = Float.NaN;

    KeylightEffect(LayerModel.Property property) {
        super(property, 1);

        // With one value or none, neither the color nor the tolerance is read, and renderNode
        // later returns null.
        if (property.getValues().size() <= 1) {
            return;
        }

        LayerModel.Value value;
        value = property.findValue("Keylight 906-0004");
        if (value instanceof LayerModel.ColorValue) {
            keyColor = ((LayerModel.ColorValue) value).getValue();
        } else if (value instanceof LayerModel.KeyframedColorValue) {
            colorTrack = ((ColorKeyframes) ((LayerModel.KeyframedColorValue) value).getValue()).createKeyframe();
        }


        value = property.findValue("Keylight 906-0005");
        if (value instanceof LayerModel.FloatValue) {
            toleranceTrack = ((NumberKeyframes) ((LayerModel.FloatValue) value).getValue()).createKeyframe();
        }
    }

    private float currentTolerance() {
        if (toleranceTrack != null) {
            return toleranceTrack.getValue();
        } else {
            // Without a tolerance track, the default 50 becomes 0.5 once it is divided by 100
            // below.
            return 50f;
        }
    }

    @Override
    public void setProgress(float progress) {
        if (colorTrack != null) {
            colorTrack.setProgress(progress);
        }
        if (toleranceTrack != null) {
            toleranceTrack.setProgress(progress);
        }
    }

    private int currentKeyColor() {
        if (colorTrack != null) {
            float[] c = colorTrack.getValue();
            // The color arrays hold red, green, blue and alpha in that order, so alpha is moved to
            // the front for argb.
            return ColorUtils.argb(c[3], c[0], c[1], c[2]);
        } else if (keyColor != null) {
            return ColorUtils.argb(keyColor[3], keyColor[0], keyColor[1], keyColor[2]);
        } else {
            return Color.GREEN;
        }
    }

    @Override
    public RenderNode renderNode(RenderContext tar, boolean last) {
        if (colorTrack == null && keyColor == null) {
            return null;
        }

        int keyColor = currentKeyColor();
        float tolerance = currentTolerance();

        // The mask filter is only rebuilt when the key color or the tolerance changed
        if (currentKeyColor() != lastKeyColor || tolerance != lastTolerance) {

            // Pure black gets a filter built from the type code alone, with no chroma key
            // configuration.
            if (keyColor == Color.BLACK) {
                keyMask = new TypedMaskFilter(65561);
            } else {
                // The tolerance is a percentage, so 25 becomes 0.25, which is passed as both
                // parameters of mode 2.
                float p = tolerance / 100f;
                keyMask = new TypedMaskFilter(65560, new VisualFilterConfig.ChromaKey(keyColor)
                        .setMode(2, p, p).build());
            }

            lastKeyColor = keyColor;
            lastTolerance = tolerance;
        }

        keyPaint.setMaskFilter(keyMask);

        tar.prepare(last);
        Canvas target = keyNode.start(tar.getWidth(), tar.getHeight());
        boolean good;
        try {
            good = tar.draw(target, null);
        } catch (Throwable e) {
            keyNode.end(target);
            keyNode.setLayerPaint(keyPaint);
            throw e;
        }
        if (!good) {
            keyNode.end(target);
            keyNode.setLayerPaint(keyPaint);
            return null;
        }
        keyNode.end(target);
        keyNode.setLayerPaint(keyPaint);
        return keyNode;
    }
}
