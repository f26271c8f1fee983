package app.layer;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.PointF;
import android.graphics.RectF;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Matrix;
import com.alvaza.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import anim.engine.core.AnimationComposition;
import anim.engine.core.model.animatable.AnimatableProperty;
import anim.engine.core.value.Vector2;
import anim.keyframe.core.model.content.RenderContext;
import anim.keyframe.animation.FloatKeyframeInterpolator;
import anim.keyframe.animation.PairKeyframeAnimation;
import anim.keyframe.effect.EffectChain;
import lottie.engine.core.FragmentPlayer;

/**
 * A layer of a playing composition: it follows its model's transform and in/out points over time
 * and draws through drawLayer with its full matrix (own transform, then its parent layers', then
 * the matrix passed in).
 */
public abstract class Layer implements PairKeyframeAnimation.AnimationListener {
    final FragmentPlayer player;
    final LayerModel layerModel;
    /**
     * The full matrix of the last draw or bounds computation.
     */
    final Matrix layerMatrix = new Matrix();
    /**
     * The layer whose visible area masks this layer; it is not drawn on its own.
     */
    Layer matte;
    /**
     * The layer this one is the matte of.
     */
    private Layer matted;
    private Layer parentLayer;

    private final List<PairKeyframeAnimation<?, ?>> animations = new ArrayList<>();
    private final PairKeyframeAnimation<PointF, PointF> anchorPoint;
    private final PairKeyframeAnimation<PointF, PointF> position;
    private final PairKeyframeAnimation<Vector2, Vector2> scale;
    private final PairKeyframeAnimation<Float, Float> rotation;
    private final PairKeyframeAnimation<Integer, Integer> opacity;
    private final PairKeyframeAnimation<Float, Float> inOut;
    private final EffectChain effects;

    private final Matrix transformMatrix = new Matrix();
    private boolean transformDirty = true;
    private final Matrix parentMatrix = new Matrix();
    private final Matrix matteMatrix = new Matrix();
    private final Paint mattePaint = new Paint();

    Layer(FragmentPlayer player, LayerModel layerModel) {
        this.player = player;
        this.layerModel = layerModel;
        LayerModel.Transform transform = layerModel.getTransform();
        anchorPoint = transform == null ? null : animate(transform.getAnchorPoint());
        position = transform == null ? null : animate(transform.getPosition());
        scale = transform == null ? null : animate(transform.getScale());
        rotation = transform == null ? null : animate(transform.getRotation());
        opacity = transform == null ? null : animate(transform.getOpacity());
        inOut = new FloatKeyframeInterpolator(layerModel.getInOutKeyframes());
        addAnimation(inOut);
        List<LayerModel.Property> properties = layerModel.getProperties();
        effects = properties == null || properties.isEmpty() ? null : new EffectChain(layerModel);
    }

    private <K, A> PairKeyframeAnimation<K, A> animate(AnimatableProperty<K, A> property) {
        if (property == null) {
            return null;
        }
        PairKeyframeAnimation<K, A> animation = property.createKeyframe();
        animation.addUpdateListener(this);
        addAnimation(animation);
        return animation;
    }

    /**
     * The layer for a model: images and pre-compositions are drawn; other kinds give null.
     */
    static Layer create(LayerModel layerModel, FragmentPlayer player, AnimationComposition composition) {
        switch (layerModel.getLayerType()) {
            case IMAGE:
                return new ImageLayer(player, layerModel);
            case PRE_COMP:
                List<LayerModel> layers = composition.getPrecomps(layerModel.getRefId());
                return layers == null ? null : new GroupLayer(player, layerModel, layers, composition);
            default:
                return null;
        }
    }

    public LayerModel getLayerModel() {
        return layerModel;
    }

    void setMatte(Layer matte) {
        this.matte = matte;
        matte.matted = this;
        // The matte type is the matted layer's: INVERT keeps what the matte leaves out.
        matte.mattePaint.setXfermode(new PorterDuffXfermode(
                layerModel.getMatteType() == LayerModel.MatteType.INVERT ? PorterDuff.Mode.DST_OUT : PorterDuff.Mode.DST_IN));
    }

    void setParentLayer(Layer parentLayer) {
        this.parentLayer = parentLayer;
    }

    /**
     * The animation then follows this layer's time.
     */
    public void addAnimation(PairKeyframeAnimation<?, ?> animation) {
        animations.add(animation);
    }

    @Override
    public void onValueChanged() {
        transformDirty = true;
    }

    /**
     * Moves the layer's animations to time, a frame of the parent composition.
     */
    public void updateTime(float time) {
        for (int i = 0; i < animations.size(); i++) {
            animations.get(i).setProgress(time);
        }
        if (effects != null) {
            effects.setProgress(time);
        }
        if (matte != null) {
            matte.updateTime(time);
        }
    }

    /**
     * Draws content through the layer's effects; false when the layer has none or they drew
     * nothing.
     */
    boolean drawEffects(Canvas canvas, RenderContext content, Paint paint) {
        return effects != null && effects.render(canvas, content, paint);
    }

    private boolean isVisible() {
        Float value = inOut.getValue();
        return value != null && value == 1f;
    }

    /**
     * The own transform: anchor point to the origin, scale, rotation, then to the position.
     */
    private Matrix getTransformMatrix() {
        if (transformDirty) {
            transformDirty = false;
            transformMatrix.reset();
            PointF anchor = anchorPoint == null ? null : anchorPoint.getValue();
            if (anchor != null) {
                transformMatrix.postTranslate(-anchor.x, -anchor.y);
            }
            Vector2 s = scale == null ? null : scale.getValue();
            if (s != null) {
                transformMatrix.postScale(s.getX() / 100f, s.getY() / 100f);
            }
            Float r = rotation == null ? null : rotation.getValue();
            if (r != null && r != 0) {
                transformMatrix.postRotate(r, 0, 0);
            }
            PointF p = position == null ? null : position.getValue();
            if (p != null) {
                transformMatrix.postTranslate(p.x, p.y);
            }
        }
        return transformMatrix;
    }

    private void buildMatrix(Matrix out, Matrix parentMatrix, boolean applyParents) {
        out.set(parentMatrix);
        if (applyParents) {
            List<Layer> parents = new ArrayList<>();
            for (Layer p = parentLayer; p != null; p = p.parentLayer) {
                parents.add(p);
            }
            for (int i = parents.size() - 1; i >= 0; i--) {
                out.preConcat(parents.get(i).getTransformMatrix());
            }
        }
        out.preConcat(getTransformMatrix());
    }

    /**
     * Empties outBounds and sets layerMatrix to the full matrix; subclasses then fill the bounds.
     */
    public void computeBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        outBounds.set(0, 0, 0, 0);
        buildMatrix(layerMatrix, parentMatrix, applyParents);
    }

    abstract void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha);

    /**
     * Draws the layer when the time is between its in and out points, its opacity applied to
     * parentAlpha (0..255).
     */
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        if (!isVisible()) {
            return;
        }
        this.parentMatrix.set(parentMatrix);
        buildMatrix(layerMatrix, parentMatrix, true);
        Integer o = opacity == null ? null : opacity.getValue();
        int alpha = o == null ? parentAlpha : (int) (parentAlpha * Math.max(0, Math.min(100, o)) / 100f);
        drawLayer(canvas, layerMatrix, alpha);
    }

    /**
     * Called on a matte: draws content (already placed by the matted layer's matrix on canvas)
     * through this layer's shape, keeping only what the matte covers (ADD) or what it leaves
     * out (INVERT). False, and nothing drawn, while the matte is out of its in/out range or the
     * content drew nothing.
     */
    boolean drawMatte(Canvas canvas, RenderContext content, Paint paint) {
        if (matted == null || !isVisible()) {
            return false;
        }
        canvas.saveLayer((RectF) null, null);
        boolean drawn = content.draw(canvas, paint);
        if (drawn) {
            // canvas holds the matted layer's full matrix; the matte is drawn with its own one
            // relative to it.
            buildMatrix(layerMatrix, matted.parentMatrix, true);
            matted.layerMatrix.invert(matteMatrix);
            matteMatrix.preConcat(layerMatrix);
            canvas.saveLayer((RectF) null, mattePaint);
            drawLayer(canvas, matteMatrix, 255);
            canvas.restore();
        }
        canvas.restore();
        return drawn;
    }
}
