package app.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.alvaza.CoreHelper;
import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Matrix;
import com.alvaza.graphics.Paint;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.internal.LayerInfoImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import anim.engine.core.AnimationComposition;
import anim.engine.core.CompositionFactory;
import lottie.engine.core.FragmentPlayer;
import lottie.player.resource.ResourceLoader;
import lottie.player.resource.ResourceRequest;
import lottie.player.resource.result.impl.FileResourceResult;
import lottie.player.resource.result.impl.GroupResourceResult;
import sdk.anim.core.resource.ResourceResult;

/**
 * Group and image layers of a composition (10 fps, 100x100, frames 0..20) drawn by the player at
 * a progress: image_0 is a red 50x50 picture, image_1 a blue 100x100 one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayerDrawTest {
    private static final String ASSETS = "{\"id\":\"image_0\",\"w\":50,\"h\":50,\"u\":\"images/\",\"p\":\"img_0.png\"},"
            + "{\"id\":\"image_1\",\"w\":100,\"h\":100,\"u\":\"images/\",\"p\":\"img_1.png\"}";

    private final Map<String, Object> resources = new HashMap<>();
    private final List<Object[]> groupDraws = new ArrayList<>();
    private final BitmapEx target = BitmapEx.createBitmap(100, 100, BitmapEx.Config.ARGB_8888);
    private final Canvas canvas = new Canvas(target) {
        @Override
        public void drawMGroupLayer(MGroup group, int width, int height, Paint paint) {
            groupDraws.add(new Object[]{group, width, height});
        }
    };
    private FragmentPlayer player;

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(CoreHelper.class, "initialized", false);
    }

    /** Each fetch decodes a new picture, as the timeline's loader does: the result recycles it. */
    private final ResourceLoader loader = new ResourceLoader() {
        @Override
        public ResourceResult<?> fetchResource(ResourceRequest request) {
            Object content = resources.get(request.getRefId());
            if (content instanceof MGroup) {
                return GroupResourceResult.of((MGroup) content, null);
            }
            LayerInfoImpl info = content instanceof LayerInfoImpl ? (LayerInfoImpl) content : null;
            Bitmap bitmap = Bitmap.createBitmap(request.getWidth(), request.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(request.getRefId().equals("image_0") ? Color.RED : Color.BLUE);
            return FileResourceResult.of(BitmapEx.createBitmap(bitmap), info);
        }

        @Override
        public ResourceResult<?> fetchBitmap(ResourceRequest request) {
            return fetchResource(request);
        }

        @Override
        public void recycle() {
        }
    };

    private static String image(int ind, String refId, String extra) {
        return "{\"ty\":2,\"nm\":\"l" + ind + "\",\"ind\":" + ind + ",\"refId\":\"" + refId + "\"," + extra + "}";
    }

    /** Plays layers (with comp_0 holding comp0Layers) and draws them at progress. */
    private void draw(String layers, String comp0Layers, float progress) {
        String json = "{\"w\":100,\"h\":100,\"fr\":10,\"ip\":0,\"op\":20,\"assets\":[" + ASSETS
                + ",{\"id\":\"comp_0\",\"layers\":[" + comp0Layers + "]}],\"layers\":[" + layers + "]}";
        AnimationComposition composition = CompositionFactory.parseJsonSync(
                new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), null).getValue();
        player = new FragmentPlayer(RuntimeEnvironment.getApplication());
        player.setResourceLoader(loader);
        player.setComposition(composition);
        player.setProgress(progress);
        canvas.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR);
        player.draw(canvas);
    }

    private int pixel(int x, int y) {
        Bitmap bitmap = ReflectionHelpers.callInstanceMethod(target, "getBitmap");
        return bitmap.getPixel(x, y);
    }

    /** A picture moving right by 50 over frames 0..10, and a 50x50 group from frame 5 at (0, 50). */
    private static final String MOVER = image(1, "image_0",
            "\"ip\":0,\"op\":20,\"ks\":{\"p\":{\"k\":[{\"t\":0,\"s\":[0,0]},{\"t\":10,\"s\":[50,0]}]}}");
    private static final String GROUP_AT_5 = "{\"ty\":0,\"nm\":\"group\",\"ind\":2,\"refId\":\"comp_0\",\"w\":50,\"h\":50,"
            + "\"st\":5,\"ip\":0,\"op\":20,\"ks\":{\"p\":{\"k\":[0,50]}}}";
    private static final String INNER = image(1, "image_1", "\"ip\":1,\"op\":5");

    @Test
    public void anImageWithAKeyframedEffectCheckboxStillLoads() {
        String blur = "\"ef\":[{\"ty\":29,\"np\":3,\"nm\":\"Gaussian Blur\",\"ef\":[{\"ty\":0,\"v\":{\"k\":4}},"
                + "{\"ty\":4,\"nm\":\"Repeat Edge Pixels\",\"v\":{\"k\":[{\"t\":0,\"s\":[1],\"h\":1},{\"t\":10,\"s\":[0]}]}}]}]";
        draw(image(1, "image_0", "\"ip\":0,\"op\":20," + blur), "", 0);
        assertEquals(Color.RED, pixel(25, 25));
    }

    @Test
    public void drawsImageAndGroupLayersAtTheirTimeAndPlace() {
        draw(MOVER + "," + GROUP_AT_5, INNER, 0);
        assertEquals(Color.RED, pixel(25, 25));
        // the group's child starts at its frame 1, the group's frame 6
        assertEquals(0, pixel(25, 75));

        draw(MOVER + "," + GROUP_AT_5, INNER, 0.35f);
        assertEquals(0, pixel(25, 25));
        assertEquals(Color.RED, pixel(60, 25));
        assertEquals(Color.BLUE, pixel(25, 75));
        // the 100-wide child is clipped to the group's 50x50
        assertEquals(0, pixel(75, 75));

        // bounds: the union of the children (the picture at x 35, the child at (0, 50) unclipped)
        RectF bounds = new RectF();
        GroupLayer root = ReflectionHelpers.getField(player, "compositionLayer");
        root.computeBounds(bounds, new Matrix(), true);
        assertEquals(new RectF(0, 0, 100, 150), bounds);

        // after the child's out point (frame 5 of the group, 10 of the composition)
        draw(MOVER + "," + GROUP_AT_5, INNER, 0.6f);
        assertEquals(0, pixel(25, 75));
    }

    @Test
    public void aGroupsTimeIsRemappedOrStretched() {
        // remapped to 0.3 s = its frame 3, so the child shows at the end of the composition too
        String remapped = "{\"ty\":0,\"nm\":\"group\",\"ind\":2,\"refId\":\"comp_0\",\"w\":100,\"h\":100,"
                + "\"ip\":0,\"op\":20,\"tm\":{\"k\":0.3}}";
        draw(remapped, INNER, 0.95f);
        assertEquals(Color.BLUE, pixel(50, 50));

        // stretched twice as long: frame 9 of the composition is its frame 4.5 (child visible),
        // frame 12 its frame 6 (child gone)
        String stretched = "{\"ty\":0,\"nm\":\"group\",\"ind\":2,\"refId\":\"comp_0\",\"w\":100,\"h\":100,"
                + "\"ip\":0,\"op\":20,\"sr\":2}";
        draw(stretched, INNER, 0.45f);
        assertEquals(Color.BLUE, pixel(50, 50));
        draw(stretched, INNER, 0.6f);
        assertEquals(0, pixel(50, 50));
    }

    @Test
    public void mattesKeepWhatTheyCoverOrWhatTheyLeaveOutAndParentsMoveTheirChildren() {
        String matte = image(1, "image_0", "\"ip\":0,\"op\":20,\"td\":1");
        draw(matte + "," + image(2, "image_1", "\"ip\":0,\"op\":20,\"tt\":1"), "", 0);
        assertEquals(Color.BLUE, pixel(25, 25));
        assertEquals(0, pixel(75, 75));

        draw(matte + "," + image(2, "image_1", "\"ip\":0,\"op\":20,\"tt\":2"), "", 0);
        assertEquals(0, pixel(25, 25));
        assertEquals(Color.BLUE, pixel(75, 75));

        // the parent is out of its time range, but still places its child
        String parent = image(5, "image_1", "\"ip\":15,\"op\":20,\"ks\":{\"p\":{\"k\":[50,50]}}");
        draw(parent + "," + image(6, "image_0", "\"ip\":0,\"op\":20,\"parent\":5"), "", 0);
        assertEquals(0, pixel(25, 25));
        assertEquals(Color.RED, pixel(75, 75));
    }

    @Test
    public void anImageComesFromALayerCallbackOrAMediaGroup() throws Exception {
        LayerInfoImpl info = new LayerInfoImpl("l1", "image_0", 2);
        info.setCallBack((canvas, layerInfo, width, height, extra) -> {
            canvas.drawARGB(255, 0, 255, 0);
            return true;
        });
        resources.put("image_0", info);
        draw(image(1, "image_0", "\"ip\":0,\"op\":20"), "", 0);
        // the callback drew instead of the picture, over the whole (unclipped) canvas
        assertEquals(Color.GREEN, pixel(25, 25));
        assertEquals(Color.GREEN, pixel(75, 75));

        info.setCallBack((canvas, layerInfo, width, height, extra) -> false);
        draw(image(1, "image_0", "\"ip\":0,\"op\":20"), "", 0);
        assertEquals(Color.RED, pixel(25, 25));

        // a media group is the native engine's object: the SDK must be initialised first
        CoreHelper.initialize(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getFilesDir().getPath() + "/sdk", "app-id", "app-key", false);
        MGroup group = new MGroup();
        resources.put("image_1", group);
        draw(image(1, "image_1", "\"ip\":0,\"op\":20"), "", 0);
        assertEquals(1, groupDraws.size());
        assertSame(group, groupDraws.get(0)[0]);
        assertEquals(100, groupDraws.get(0)[1]);
        assertEquals(100, groupDraws.get(0)[2]);
    }
}
