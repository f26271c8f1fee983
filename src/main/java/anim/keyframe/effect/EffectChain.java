/*
 * Builds an ordered list of effects from a layer's properties and runs them as a chain.
 * setProgress forwards the timeline position to each effect. render passes the caller's context to
 * the first effect, wraps each resulting node in a ContentLayer as the next effect's input, and
 * draws the last node onto the caller's canvas. A lone effect of priority 0 skips the node steps
 * and draws straight onto the canvas. Property types other than the three handled add no effect.
 */
package anim.keyframe.effect;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import anim.keyframe.core.model.content.RenderContext;
import app.layer.LayerModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EffectChain {
    private final List<Effect> effects = new ArrayList<>();

    public EffectChain(LayerModel layer) {

        if (layer.getProperties() != null) {
            for (LayerModel.Property property : layer.getProperties()) {
                // Routing depends on type and subtype together; for subtypes 4 and 5 the name
                // decides between mosaic and motion blur, and the one excluded name adds nothing.
                switch (property.getType()) {
                    case 5:
                        if (property.getSubType() == 6) {
                            effects.add(new CornerPinEffect(property));
                        } else if (property.getSubType() == 15) {
                            effects.add(new BezierMeshFilter(property));
                        } else if (property.getSubType() == 5 || property.getSubType() == 4) {
                            if (property.getSubType() == 5 && property.hasName("mosaic")) {
                                effects.add(new MosaicEffect(property));
                            } else if (!property.hasName("ADBE Twirl")) {
                                effects.add(new MotionBlurFilter(property));
                            }
                        } else if (property.getSubType() == 7) {
                            effects.add(new RadialBlurFilter(property));
                        } else if (property.getSubType() == 81) {
                            if (property.hasName("Keylight")) {
                                effects.add(new KeylightEffect(property));
                            }
                        }
                        break;
                    case 20:
                        effects.add(new ColorMatrixFilter(property));
                        break;
                    case 29:
                        effects.add(new GaussianBlurEffect(property));
                        break;
                }
            }

            // Sorting is ascending by priority, so priority 0 effects run before priority 1 ones;
            // Collections.sort is stable, so equal priorities keep property order.
            Collections.sort(effects, new Comparator<Effect>() {
                @Override
                public int compare(Effect lhs, Effect rhs) {
                    return Float.compare(lhs.priority, rhs.priority);
                }
            });
        }
    }

    public void setProgress(float progress) {
        for (Effect effect : effects) {
            effect.setProgress(progress);
        }
    }

    public boolean render(Canvas canvas, RenderContext ctx, Paint paint) {
        if (effects.size() < 1) {
            return false;
        }
        if (effects.size() == 1 && effects.get(0).priority == 0) {
            return effects.get(0).render(canvas, ctx, paint);
        }

        RenderContext previous = ctx;
        boolean last;
        for (int i = 0; i < effects.size(); i++) {
            last = (i == effects.size() - 1);
            RenderNode node = effects.get(i).renderNode(previous, last);
            // Each context is released once an effect has built a node from it, or after the
            // last effect. On the first pass this releases the caller's ctx.
            if (node != null || last) {
                previous.release();
            }
            if (last) {
                if (node != null) {
                    // When the final node carries its own layer paint, only the caller's alpha is
                    // copied onto it, which keeps the effect's filter; otherwise the caller's
                    // paint is used as is.
                    Paint layerPaint = node.getLayerPaint();
                    if (layerPaint != null) {
                        if (paint != null) {
                            layerPaint.setAlpha(paint.getAlpha());
                            node.setLayerPaint(layerPaint);
                        }
                    } else {
                        node.setLayerPaint(paint);
                    }
                    canvas.drawNode(node);
                    return true;

                } else {
                    return false;
                }
            } else {
                // An effect that produced no node is skipped, and the next effect reads the same
                // context as before.
                if (node == null) {
                    continue;
                }
                // The wrapper's parent is always the caller's ctx, not the previous wrapper, while
                // its content is the node just built.
                previous = new ContentLayer(ctx, node);
            }
        }

        return false;
    }

    /**
     * Feeds the node rendered by one effect to the next effect of the chain.
     */
    private static class ContentLayer extends RenderContext {
        /**
         * Scratch node that the content is re-recorded into at the context's size, then drawn with
         * the requested paint.
         */
        private RenderNode middleNode = RenderNode.create("MiddleContent");
        private RenderNode content;

        public ContentLayer(RenderContext parent, RenderNode content) {
            super(parent);
            this.content = content;
            original = false;
        }

        @Override
        public boolean draw(Canvas canvas, Paint paint) {
            if (content == null) {
                return false;
            }
            Canvas content = middleNode.start(getWidth(), getHeight());
            try {
                content.drawNode(this.content);
            } finally {
                middleNode.end(content);
            }

            canvas.drawNode(middleNode, paint);

            return true;
        }

        @Override
        public void release() {
            // Only the scratch node is destroyed; the content node belongs to the effect that
            // built it, which reuses it on later frames.
            middleNode.destroy();
        }

        @Override
        public boolean drawMesh(Canvas canvas, int width, int height, float[] matrix, Paint paint) {
            return false;
        }
    }

    abstract static class Effect {
        final int priority;

        Effect(LayerModel.Property property, int priority) {
            this.priority = priority;
        }

        public abstract void setProgress(float progress);

        /**
         * These defaults draw nothing, so an effect that overrides neither method contributes
         * nothing to the chain.
         */
        boolean render(Canvas canvas, RenderContext ctx, Paint paint) {
            return false;
        }

        RenderNode renderNode(RenderContext tar, boolean last) {
            return null;
        }
    }
}
