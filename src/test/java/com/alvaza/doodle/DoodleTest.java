/*
 * Initialises CoreHelper before each test and resets its static flag afterwards, then builds
 * Doodles on a 1000x500 preview and checks what they send to their DoodleObject. lastBlock reads
 * the object's byte array as an outer Parcel holding a key and a byte array; that inner array is
 * itself a marshalled Parcel carrying the block's fields. Block 2 carries one stroke step: sub-key
 * 1 for startPaint, 2 for painting and 3 for endPaint, followed by x and y in preview pixels and
 * the third argument. Block 9 carries the whole stroke list and is sent by revoke, reduction,
 * clear and revert. firstStrokePaint reads block 9 in its exact field order, so it must change
 * whenever that layout changes.
 */
package com.alvaza.doodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Parcel;

import com.alvaza.CoreHelper;
import com.alvaza.internal.editor.modal.DoodleObject;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.Map;

/**
 * Doodle strokes as the editor draws them (start, paint, end, undo, redo, clear, copy) and the
 * brush a doodle's config hands to DoodleObject. What reaches the engine is read back from the
 * object's native data slot 0x20001 (the last block sent: a key, then its bytes).
 */
@RunWith(RobolectricTestRunner.class)
public class DoodleTest {
    /**
     * Sets every brush kind at once. The choice tests rename keys with String.replace to see which
     * brush is picked when some are missing.
     */
    private static final String BRUSHES = "{\"rootPath\":\"/brushes\",\"mSize\":2,\"mColor\":-65536,"
            + "\"mOpacity\":0.5,\"mHardness\":0.3,\"angleSensor\":true,\"blendFunc\":3,\"opacityValue\":0.8,"
            + "\"textureGrain\":{\"fileName\":\"grain.png\",\"blendMode\":2,\"offsetX\":1,\"offsetY\":2,"
            + "\"enabled\":true,\"strength\":0.6,\"scaleX\":2,\"scaleY\":3},"
            + "\"pngBrush\":{\"fileName\":\"p.png\",\"colorMode\":4,\"width\":64,\"height\":32,\"rotation\":2,"
            + "\"randomized\":true,\"seed\":7,\"minSize4\":0.2,\"maxSize\":0.9,\"antialias\":true,\"repeat\":true,"
            + "\"minSize\":0.1,\"pressureEnabled\":false,\"pressureScale\":2,\"blendMode\":5,\"opacity\":0.4,\"flow\":0.7},"
            + "\"gihBrush\":{\"fileName\":\"g.gih\",\"seed\":3},"
            + "\"gbrBrush\":{\"fileName\":\"b.gbr\",\"seed\":4}}";

    @Before
    public void setUp() throws Exception {
        // Each test starts from an initialised CoreHelper, with its SDK folder under the
        // application's files directory.
        CoreHelper.initialize(RuntimeEnvironment.getApplication(),
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "sdk").getPath(), "app-id", "app-key", false);
    }

    @After
    public void tearDown() {
        // The flag is static and would otherwise still be set when the next test's setUp
        // initialises again.
        ReflectionHelpers.setStaticField(CoreHelper.class, "initialized", false);
    }

    private static DoodleConfig config(String json) {
        // Gson fills DoodleConfig by field name and ignores unknown keys, so a key renamed to
        // "unused" simply drops that brush.
        return new Gson().fromJson(json, DoodleConfig.class);
    }

    /** A doodle on a 1000x500 preview, its native object made and configured. */
    private static Doodle doodle(DoodleConfig config) {
        Doodle doodle = new Doodle();
        doodle.setConfig(config);
        doodle.setPreviewSize(1000, 500);
        // A start of 1 s and an end of 2.5 s show up on the object as 1000 and 2500, as the first
        // test asserts.
        doodle.setTimeline(1, 2.5f);
        doodle.refreshConfig(false);
        return doodle;
    }

    /** The last block sent to the engine: its key, with the block's bytes ready to be read. */
    private static Parcel lastBlock(DoodleObject object, int expectedKey) {
        // The method is called through reflection. It returns the bytes of the last block the
        // doodle sent.
        byte[] data = ReflectionHelpers.callInstanceMethod(object, "native_getByteArray",
                ClassParameter.from(int.class, 0x20001));
        Parcel outer = Parcel.obtain();
        outer.unmarshall(data, 0, data.length);
        // Reading starts again from position 0 after unmarshall.
        outer.setDataPosition(0);
        // A wrong key fails here, before any of the block's bytes are read.
        assertEquals(expectedKey, outer.readInt());
        // createByteArray reads a length and then that many bytes: the block's own marshalled
        // Parcel.
        byte[] inner = outer.createByteArray();
        outer.recycle();
        Parcel block = Parcel.obtain();
        block.unmarshall(inner, 0, inner.length);
        block.setDataPosition(0);
        return block;
    }

    /** Reads block 9 up to the first stroke's paint map; returns that map or null with no strokes. */
    private static Map<?, ?> firstStrokePaint(Parcel strokes, float[] pointsOut) {
        // The first int is the stroke count. It is 0 after revoking the only stroke and after
        // clear, as the tests assert.
        if (strokes.readInt() == 0) {
            return null;
        }
        // Each point is three floats (x, y and the third stroke argument) followed by a long that
        // is skipped, so pointsOut needs three slots per point.
        int points = strokes.readInt();
        for (int i = 0; i < points; i++) {
            pointsOut[i * 3] = strokes.readFloat();
            pointsOut[i * 3 + 1] = strokes.readFloat();
            pointsOut[i * 3 + 2] = strokes.readFloat();
            strokes.readLong();
        }
        strokes.readInt(); // brush id
        // Three floats that the tests do not check are skipped here.
        strokes.readFloat();
        strokes.readFloat();
        strokes.readFloat();
        strokes.readInt(); // enabled
        strokes.readFloat(); // spacing
        strokes.readFloat(); // angle
        // After the paint map the stream goes on with size, colour and opacity, which the caller
        // reads next from the same parcel.
        return strokes.readHashMap(DoodleTest.class.getClassLoader());
    }

    private static void assertBlock2(DoodleObject object, int subKey, float x, float y, float z) {
        // The sub-key tells start (1), painting (2) and end (3) apart.
        Parcel block = lastBlock(object, 2);
        assertEquals(subKey, block.readInt());
        assertEquals(x, block.readFloat(), 1e-4);
        assertEquals(y, block.readFloat(), 1e-4);
        assertEquals(z, block.readFloat(), 1e-4);
    }

    @Test
    public void strokesPaintUndoRedoAndClear() {
        Doodle doodle = doodle(new DoodleConfig());
        DoodleObject object = doodle.getDoodleObject();
        assertEquals(1000, object.getTimelineStart());
        assertEquals(2500, object.getTimelineEnd());

        doodle.startPaint(0.1f, 0.2f, 0.5f, 10);
        // 0.1 of the width 1000 is 100 and 0.2 of the height 500 is 100; the third value passes
        // through unchanged.
        assertBlock2(object, 1, 100, 100, 0.5f);
        doodle.painting(0.3f, 0.4f, 0.75f, 20);
        assertBlock2(object, 2, 300, 200, 0.75f);
        doodle.endPaint();
        // The end step carries no point, so all three of its floats are zero.
        assertBlock2(object, 3, 0, 0, 0);
        assertEquals(1, doodle.getDoodleItemList().size());
        // startPaint and painting each add one point; endPaint adds none.
        assertEquals(2, doodle.getDoodleItemList().get(0).getPointList().size());
        assertTrue(doodle.isRevoke());
        assertFalse(doodle.isReduction());

        doodle.revoke();
        // revoke resends the whole list, which is now empty.
        assertEquals(0, lastBlock(object, 9).readInt());
        assertFalse(doodle.isRevoke());
        assertTrue(doodle.isReduction());

        doodle.reduction();
        float[] points = new float[6];
        Parcel strokes = lastBlock(object, 9);
        Map<?, ?> paint = firstStrokePaint(strokes, points);
        // size, colour and opacity follow the paint: size 1 x a sixth of the shorter side
        assertEquals(500 / 6f, strokes.readFloat(), 1e-3);
        assertEquals(Color.WHITE, strokes.readInt());
        // A default DoodleConfig paints white at full opacity.
        assertEquals(1f, strokes.readFloat(), 0);
        // After reduction the points come back in preview pixels, matching the values sent earlier
        // in block 2.
        assertEquals(100, points[0], 1e-4);
        assertEquals(100, points[1], 1e-4);
        assertEquals(300, points[3], 1e-4);
        assertEquals(200, points[4], 1e-4);
        assertEquals(0.75f, points[5], 1e-4);
        // no brush chosen: a round auto brush
        Map<?, ?> brush = (Map<?, ?>) paint.get("brushDefinition");
        assertEquals("auto_brush", brush.get("type"));
        assertEquals("circle", ((Map<?, ?>) brush.get("MaskGenerator")).get("type"));

        // a new stroke drops what could be redone
        doodle.revoke();
        doodle.startPaint(0.5f, 0.5f, 1, 30);
        doodle.endPaint();
        assertFalse(doodle.isReduction());

        doodle.clear();
        // clear sends an empty list and leaves nothing to revoke or redo.
        assertEquals(0, lastBlock(object, 9).readInt());
        assertFalse(doodle.isRevoke());
        assertFalse(doodle.isReduction());
    }

    @Test
    public void copyKeepsStrokesAndEveryBrushField() {
        Doodle doodle = doodle(config(BRUSHES));
        // The angle is set before painting; the copy must carry it over.
        doodle.setAngle(30);
        doodle.startPaint(0.1f, 0.2f, 0.5f, 10);
        doodle.painting(0.3f, 0.4f, 0.75f, 20);
        doodle.endPaint();

        Doodle copy = doodle.copy();
        assertEquals(30, copy.getAngle(), 0);
        assertEquals(1, copy.getDoodleItemList().size());
        DoodleItem item = copy.getDoodleItemList().get(0);
        assertEquals(2, item.getPointList().size());
        Gson gson = new Gson();
        // Comparing Gson trees checks every config field, including the nested brushes, without
        // relying on an equals method in DoodleConfig.
        assertEquals(gson.toJsonTree(config(BRUSHES)), gson.toJsonTree(item.getConfig()));
        // the copy draws what the original draws
        copy.setPreviewSize(1000, 500);
        copy.getDoodleObject();
        // revert makes each doodle resend block 9, so the two stroke lists can be compared.
        copy.revert();
        doodle.revert();
        float[] a = new float[6];
        float[] b = new float[6];
        // (the rotation sensor's SparseArray has no equals: compare the printed maps)
        assertEquals(firstStrokePaint(lastBlock(doodle.getDoodleObject(), 9), a).toString(),
                firstStrokePaint(lastBlock(copy.getDoodleObject(), 9), b).toString());
        // Index 3 is the second point's x, so this checks that the copy keeps point positions too.
        assertEquals(a[3], b[3], 0);
    }

    @Test
    public void brushChoiceAndPathHandedToDoodleObject() {
        // The brush paths are joined with the platform separator, so the expected values are built
        // the same way.
        String sep = File.separator;
        // auto wins over the others, png over gih and gbr, gih over gbr
        Map<?, ?> auto = strokeBrush(BRUSHES.replace("\"pngBrush\"",
                "\"autoBrush\":{\"shape\":\"square\",\"size\":50,\"roundness\":0.5},\"pngBrush\""));
        assertEquals("auto_brush", auto.get("type"));
        Map<?, ?> mask = (Map<?, ?>) auto.get("MaskGenerator");
        assertEquals("square", mask.get("type"));
        // Map values come back boxed from the parcel, so the expected literals must be floats
        // (50f, not 50) for equals to match.
        assertEquals(50f, mask.get("diameter"));
        assertEquals(0.3f, mask.get("fade")); // the config's hardness
        assertEquals(0.5f, mask.get("ratio"));

        Map<?, ?> png = strokeBrush(BRUSHES);
        assertEquals("png_brush", png.get("type"));
        assertEquals("/brushes" + sep + "p.png", png.get("filename"));
        // Built from pngBrush's colorMode 4, width 64 and height 32: ncells and rank0 are 4,
        // cellwidth is 64 and cellheight is 32.
        assertEquals("ncells:4 cellwidth:64 cellheight:32 step:0 dim:1 rank0:4 sel0:incremental",
                png.get("parasite"));
        assertEquals(true, png.get("randomized"));
        assertEquals(7, png.get("seed"));
        assertEquals(0.2f, png.get("randomMinSize"));
        assertEquals(0.9f, png.get("randomMaxSize"));
        assertEquals(true, png.get("antialias"));
        assertEquals(true, png.get("repeat"));
        assertEquals(0.1f, png.get("minSize"));
        assertEquals(false, png.get("pressure"));
        assertEquals(2f, png.get("pressureScale"));
        assertEquals(5, png.get("brushApplication"));
        assertEquals(0.4f, png.get("opacity"));
        assertEquals(0.7f, png.get("flow"));

        // With pngBrush renamed, the gih brush is the highest choice left.
        Map<?, ?> gih = strokeBrush(BRUSHES.replace("\"pngBrush\"", "\"unused\""));
        assertEquals("gih_brush", gih.get("type"));
        assertEquals("/brushes" + sep + "g.gih", gih.get("filename"));
        assertEquals(3, gih.get("seed"));

        Map<?, ?> gbr = strokeBrush(BRUSHES.replace("\"pngBrush\"", "\"unused\"")
                .replace("\"gihBrush\"", "\"unused2\""));
        assertEquals("gbr_brush", gbr.get("type"));
        assertEquals("/brushes" + sep + "b.gbr", gbr.get("filename"));
        assertEquals(4, gbr.get("seed"));
        // A gbr brush map has no parasite entry.
        assertNull(gbr.get("parasite"));
    }

    @Test
    public void paintCarriesGrainTextureAndRotationSensor() {
        Map<?, ?> paint = strokePaint(BRUSHES);
        assertEquals(3, paint.get("blendFunc"));
        assertEquals(0.8f, paint.get("OpacityValue"));
        Map<?, ?> grain = (Map<?, ?>) paint.get("grainTexture");
        assertEquals("/brushes" + File.separator + "grain.png", grain.get("fileName"));
        assertEquals(2, grain.get("mode"));
        assertEquals(2f, grain.get("scale"));
        // The ratio is scaleY 3 over scaleX 2, which is 1.5; scale itself is scaleX.
        assertEquals(1.5f, grain.get("ratio"));
        assertEquals(0f, grain.get("angle"));
        assertEquals(0.6f, grain.get("strength"));
        // Only the key's presence is checked; it appears because the config sets angleSensor to
        // true.
        assertTrue(paint.containsKey("RotationOption"));
    }

    private static Map<?, ?> strokePaint(String json) {
        Doodle doodle = doodle(config(json));
        // A single-point stroke is enough to carry the paint map; revert then sends block 9 so it
        // can be read back.
        doodle.startPaint(0.5f, 0.5f, 1, 0);
        doodle.endPaint();
        doodle.revert();
        return firstStrokePaint(lastBlock(doodle.getDoodleObject(), 9), new float[3]);
    }

    private static Map<?, ?> strokeBrush(String json) {
        return (Map<?, ?>) strokePaint(json).get("brushDefinition");
    }
}
