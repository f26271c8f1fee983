/*
 * Checks that EffectChain turns a layer's effect properties into drawing steps. Warps such as
 * corner pin and bezier warp reshape the layer onto a mesh, a colour matrix tints it, and blurs
 * and keys put a mask filter on a render node. Each test builds a one-layer LayerModel through
 * chain and renders a red RenderContext onto a canvas whose drawNode records every node's paint.
 * It then reads pixels back from the target bitmap. A false result from render means the chain
 * added nothing. Keyframed points move over frames 0 to 10, so setProgress values are frames.
 */
package anim.keyframe.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.PointF;
import android.graphics.Rect;

import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.BlurMaskFilter;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;
import com.alvaza.graphics.TypedMaskFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import anim.engine.core.value.Keyframe;
import anim.keyframe.core.model.content.RenderContext;
import anim.keyframe.core.model.property.NumberKeyframes;
import anim.keyframe.core.model.property.PointKeyframes;
import app.layer.LayerModel;

/**
 * A layer's effects, built from its effect properties and run in priority order (warps first)
 * over a 100x100 red layer onto the SDK's canvas.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectChainTest {
    private static final int RED = Color.RED;

    /** The paints the chain's last node was drawn with, in order. */
    private final List<Paint> nodePaints = new ArrayList<>();
    private final BitmapEx target = BitmapEx.createBitmap(100, 100, BitmapEx.Config.ARGB_8888);
    /**
     * Recording the layer paint before drawing lets the tests see which mask filter and alpha the
     * final node carried, even where the filter has no visible effect on the pixels.
     */
    private final Canvas canvas = new Canvas(target) {
        @Override
        public void drawNode(RenderNode node) {
            nodePaints.add(node.getLayerPaint());
            super.drawNode(node);
        }
    };

    private int pixel(int x, int y) {
        // Pixels come from the Android Bitmap behind BitmapEx, fetched by reflection through its
        // getBitmap method.
        Bitmap bitmap = ReflectionHelpers.callInstanceMethod(target, "getBitmap");
        return bitmap.getPixel(x, y);
    }

    /** The layer's content: a red square filling the 100x100 context. */
    private static RenderContext redLayer() {
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(RED);
        BitmapEx content = BitmapEx.createBitmap(red);
        // draw serves the plain case and drawMesh the warp case, which passes the mesh vertices
        // through to drawBitmapMesh. Both return true.
        return new RenderContext(new Rect(0, 0, 100, 100), 100, 100) {
            @Override
            public boolean draw(Canvas canvas, Paint paint) {
                canvas.drawBitmap(content, 0, 0, paint);
                return true;
            }

            @Override
            public boolean drawMesh(Canvas canvas, int meshWidth, int meshHeight, float[] verts, Paint paint) {
                canvas.drawBitmapMesh(content, meshWidth, meshHeight, verts, 0, null, 0, paint);
                return true;
            }
        };
    }

    private static EffectChain chain(LayerModel.Property... effects) {
        // Only the effect list varies between tests; every other argument is fixed.
        return new EffectChain(new LayerModel(null, "layer", 1, -1, LayerModel.LayerType.IMAGE, "image_0",
                LayerModel.MatteType.NONE, 100, 100, 0, 1, 0, 100, null, null, Arrays.asList(effects)));
    }

    private static LayerModel.Property effect(int type, int subType, String name, LayerModel.Value... values) {
        return new LayerModel.Property(type, subType, name, name, Arrays.asList(values));
    }

    /**
     * A single keyframe from frame 0 to 0 with equal ends, so the value holds whatever the
     * progress.
     */
    private static LayerModel.FloatValue number(float value) {
        return new LayerModel.FloatValue("", "", new NumberKeyframes(Collections.singletonList(
                new Keyframe<>(value, value, null, null, 0, 0))));
    }

    private static LayerModel.PointValue point(float x, float y) {
        return movingPoint(x, y, x, y);
    }

    /** A point moving from (x0, y0) at frame 0 to (x1, y1) at frame 10. */
    private static LayerModel.PointValue movingPoint(float x0, float y0, float x1, float y1) {
        return new LayerModel.PointValue("", "", new PointKeyframes(Collections.singletonList(
                new Keyframe<>(new PointF(x0, y0), new PointF(x1, y1), null, null, 0, 10))));
    }

    /** Corner pins that squeeze the layer into its left half by frame 10. */
    private static LayerModel.Property cornerPinToLeftHalf() {
        // The points are the corners upper-left, upper-right, lower-left and lower-right. Only the
        // two right corners move, from x 100 to x 50.
        return effect(5, 6, "ADBE Corner Pin", point(0, 0), movingPoint(100, 0, 50, 0),
                point(0, 100), movingPoint(100, 100, 50, 100));
    }

    @Test
    public void runsTheLayersEffectsInPriorityOrderAndDrawsTheLastWithTheCallersAlpha() {
        // listed blur first: the corner pin (a warp, priority 0) still runs first, on the layer
        // itself, and the blur draws its result
        EffectChain effects = chain(effect(29, 1, "Gaussian Blur", number(4)), cornerPinToLeftHalf());
        // Frame 10 is where the right corners reach x 50, so the pin has squeezed the layer into x
        // 0..50 before the blur runs.
        effects.setProgress(10);
        Paint paint = new Paint();
        paint.setAlpha(128);

        assertTrue(effects.render(canvas, redLayer(), paint));

        // getPixel returns unpremultiplied colour, so a pixel in the pinned half shows the paint's
        // half alpha yet full red. The right half stays fully transparent.
        assertEquals(128, Color.alpha(pixel(25, 50)), 2);
        assertEquals(255, Color.red(pixel(25, 50)), 2);
        assertEquals(0, pixel(75, 50));
        // Only one node is drawn, the last step, and it carries both the blur's mask filter and
        // the caller's alpha 128.
        assertEquals(1, nodePaints.size());
        assertTrue(nodePaints.get(0).getMaskFilter() instanceof BlurMaskFilter);
        assertEquals(128, nodePaints.get(0).getAlpha());
    }

    @Test
    public void aLoneWarpDrawsTheLayerOntoItsMeshFollowingTheKeyframes() {
        EffectChain pin = chain(cornerPinToLeftHalf());
        // At frame 0 the right corners are still at x 100, so the pin leaves the layer whole and
        // (75, 50) is red.
        pin.setProgress(0);
        assertTrue(pin.render(canvas, redLayer(), null));
        assertEquals(RED, pixel(75, 50));

        // Clearing keeps the earlier full-width red from satisfying the checks on the right half
        // that follow.
        canvas.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR);
        pin.setProgress(10);
        assertTrue(pin.render(canvas, redLayer(), null));
        assertEquals(RED, pixel(25, 50));
        assertEquals(0, pixel(75, 50));
        // drawn straight onto the canvas, with no intermediate node
        assertTrue(nodePaints.isEmpty());

        // a bezier mesh whose edges are the straight sides of the left half: corners in slots 0,
        // 3, 9, 6 and edge handles at a third and two thirds in the others
        canvas.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR);
        float t = 100 / 3f;
        EffectChain mesh = chain(effect(5, 15, "ADBE Bezier Warp", point(0, 0), point(50 / 3f, 0),
                point(t, 0), point(50, 0), point(50, t), point(50, 2 * t), point(50, 100),
                point(t, 100), point(50 / 3f, 100), point(0, 100), point(0, 2 * t), point(0, t)));
        // No progress is set, but every point here is constant, so the mesh covers the left half
        // at any frame.
        assertTrue(mesh.render(canvas, redLayer(), null));
        assertEquals(RED, pixel(25, 50));
        assertEquals(0, pixel(75, 50));
    }

    @Test
    public void theColourMatrixGreysTheLayerThenMapsItFromOneColourToAnother() {
        // saturation 100 %: grey (luminance of red = 54), then r = 54 * (1 - 0.2) + 0.2 * 255
        EffectChain tint = chain(effect(20, 3, "Tint",
                new LayerModel.ColorValue("", "", new float[]{0.2f, 0, 0, 1}),
                new LayerModel.ColorValue("", "", new float[]{1, 1, 1, 1}), number(100)));
        // Green and blue are 0 in the colour mapped from black, so each stays at the grey: 54 * (1
        // - 0) + 0 = 54. Alpha is left at 255.
        assertTrue(tint.render(canvas, redLayer(), null));
        int c = pixel(50, 50);
        assertEquals(94, Color.red(c), 2);
        assertEquals(54, Color.green(c), 2);
        assertEquals(54, Color.blue(c), 2);
        assertEquals(255, Color.alpha(c));
    }

    @Test
    public void blursAndKeysSetTheirMaskFilterOnTheNodeAndDropItAtZero() {
        Class<?>[] expected = {BlurMaskFilter.class, BlurMaskFilter.class, BlurMaskFilter.class,
                BlurMaskFilter.class, TypedMaskFilter.class, TypedMaskFilter.class};
        // Each effect is paired by index with expected. The four blur kinds, mosaic included, give
        // a BlurMaskFilter. Both keys give a TypedMaskFilter, whether the screen colour is green
        // or black.
        LayerModel.Property[] effects = {
                effect(5, 5, "Mosaic", number(12.7f), number(8)),
                effect(5, 4, "Directional Blur", number(90), number(50)),
                effect(5, 7, "Radial Blur", number(0), number(40), point(50, 50), new LayerModel.BooleanValue("", "", false)),
                effect(29, 1, "Gaussian Blur", number(4)),
                effect(5, 81, "Keylight (1.2)", new LayerModel.ColorValue("Screen Colour", "Keylight 906-0004",
                        new float[]{0, 1, 0, 1}), number(30)),
                effect(5, 81, "Keylight (1.2)", new LayerModel.ColorValue("Screen Colour", "Keylight 906-0004",
                        new float[]{0, 0, 0, 1}), number(30))};
        for (int i = 0; i < effects.length; i++) {
            // Cleared per effect, so index 0 is the node of the effect under test.
            nodePaints.clear();
            assertTrue(effects[i].toString(), chain(effects[i]).render(canvas, redLayer(), null));
            MaskFilter mask = nodePaints.get(0).getMaskFilter();
            assertEquals(expected[i], mask.getClass());
            // the filters are the native renderer's: here the content passes unfiltered
            assertEquals(RED, pixel(50, 50));
        }

        nodePaints.clear();
        // A zero blur radius, and a directional blur whose second value is 0, are expected to
        // leave any node they draw without a mask filter.
        assertTrue(chain(effect(29, 1, "Gaussian Blur", number(0))).render(canvas, redLayer(), null));
        assertTrue(chain(effect(5, 4, "Directional Blur", number(90), number(0))).render(canvas, redLayer(), null));
        for (Paint paint : nodePaints) {
            assertNull(paint.getMaskFilter());
        }

        // a twirl and a lone unmatched effect add nothing: the layer draws itself
        assertFalse(chain(effect(5, 4, "ADBE Twirl", number(1), number(2))).render(canvas, redLayer(), null));
        // A key whose name matches no known effect adds nothing either, so render returns false.
        assertFalse(chain(effect(5, 81, "Other key", number(1), number(2))).render(canvas, redLayer(), null));
    }
}
