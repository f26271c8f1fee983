/*
 * Registers custom shader filters through CoreHelper and checks, field by field, the Parcel that
 * ShaderEffect.toBytes produces. The first test fills ShaderParams through every setter, registers
 * it and reads the bytes back in order, ending with dataAvail 0 so that no trailing field goes
 * unchecked. The second test registers a shader file, takes its ShaderEffect from
 * EnhanceVideoEditor's static fileFilters array and checks that the path travels as the prefix.
 * Both tests unregister in a finally block, so a failed assertion does not leave an id registered
 * for later tests.
 */
package com.alvaza.filter.effect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;
import android.util.SparseArray;

import com.alvaza.CoreHelper;
import com.alvaza.customFilter.TextureResource;
import com.alvaza.customFilter.UniformValue;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ShaderParams;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.VisualCustomFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A custom shader filter registered as an app does it, and the bytes the editor hands the engine
 * for it (EnhanceVideoEditor.addFilter sends ShaderEffect.toBytes()).
 */
@RunWith(RobolectricTestRunner.class)
public class ShaderEffectTest {

    private static Parcel parcel(byte[] bytes) {
        Parcel p = Parcel.obtain();
        p.unmarshall(bytes, 0, bytes.length);
        // Rewinds to position 0 so that reads start at the first field.
        p.setDataPosition(0);
        return p;
    }

    @Test
    public void registeredFilterBytesKeepTheFieldOrder() {
        // The child is never registered, so its nested bytes begin with id -1, as asserted further
        // down.
        ShaderParams child = EnhanceVideoEditor.newShaderParams().setArgument("child.frag");
        ShaderParams filter = EnhanceVideoEditor.newShaderParams()
                .setTexture("glow").setFloat(2.5f).setArgument("glow.frag").setTarget("glow.vert")
                .setSource("camera").setVector("tint", new float[]{1, 0.5f})
                .setInt("mode", 3)
                .setUniforms("mix", new UniformValue[]{new UniformValue(0, 1000, new float[]{0.2f}),
                        new UniformValue(1000, 2000, VisualM.Interpolation.values()[1], new float[]{0.8f, 0.1f})}, true)
                .setTextures(new TextureResource[]{new TextureResource("inputImageTexture"),
                        new TextureResource("lut", "/sdcard/lut.png").addResourcePathAtTime("/sdcard/b.png", 500)})
                .setChildren(Collections.singletonList(child))
                .setSize(1920, 1080).setName("extra");
        // The id comes from registration, and toBytes writes it as the first field.
        int id = CoreHelper.registerCustomFilter(RuntimeEnvironment.getApplication(), new VisualCustomFilter(filter));
        try {
            assertTrue(id >= 512);
            Parcel p = parcel(filter.toBytes());
            assertEquals(id, p.readInt());
            assertEquals("glow", p.readString());
            assertEquals(2.5f, p.readFloat(), 0);
            assertEquals("glow.frag", p.readString());
            assertEquals("glow.vert", p.readString());
            assertEquals("camera", p.readString());
            assertEquals(0, p.readInt()); // no prefix
            // readValue reads back the typed map that holds the vectors.
            Map<?, ?> vectors = (Map<?, ?>) p.readValue(getClass().getClassLoader());
            assertArrayEquals(new float[]{1, 0.5f}, (float[]) vectors.get("tint"), 0);

            // Two uniforms are written: "mode" from setInt and "mix" from setUniforms. The loop
            // collects them by key rather than relying on their order.
            assertEquals(2, p.readInt());
            Map<String, float[][]> uniforms = new HashMap<>();
            for (int i = 0; i < 2; i++) {
                String key = p.readString();
                boolean enabled = p.readBoolean();
                // Only "mix" was set with the enabled flag true.
                assertEquals("mix".equals(key), enabled);
                int count = p.readInt();
                float[][] values = new float[count][];
                for (int v = 0; v < count; v++) {
                    float from = p.readFloat();
                    float to = p.readFloat();
                    int interpolation = p.readInt();
                    float[] value = p.createFloatArray();
                    // Each value is flattened to from, to, interpolation and then its floats; for
                    // example, the second mix value becomes {1000, 2000, 1, 0.8, 0.1}.
                    values[v] = new float[value.length + 3];
                    values[v][0] = from;
                    values[v][1] = to;
                    values[v][2] = interpolation;
                    System.arraycopy(value, 0, values[v], 3, value.length);
                }
                uniforms.put(key, values);
            }
            // an int uniform travels as a one-element float array
            assertArrayEquals(new float[]{0, 0, 0, 3}, uniforms.get("mode")[0], 0);
            // The UniformValue made without an interpolation is written with 0; values()[1] in the
            // second one is written as 1.
            assertArrayEquals(new float[]{0, 1000, 0, 0.2f}, uniforms.get("mix")[0], 0);
            assertArrayEquals(new float[]{1000, 2000, 1, 0.8f, 0.1f}, uniforms.get("mix")[1], 0);

            // The two textures follow in the order they were given.
            assertEquals(2, p.readInt());
            assertEquals("inputImageTexture", p.readString());
            assertEquals(TextureResource.TEXTURE_RES_TYPE_INTERNAL, p.readInt());
            assertEquals(-1, p.readInt());
            assertEquals(0, p.readInt());
            assertEquals(1, p.readInt());
            assertEquals("lut", p.readString());
            assertEquals(TextureResource.TEXTURE_RES_TYPE_PATH, p.readInt());
            assertEquals(-1, p.readInt());
            // Warp and filter modes are written as enum ordinals. The test sets neither, so these
            // are the values this path texture gets when none is set.
            assertEquals(TextureResource.TextureWarpMode.ClampToEdge.ordinal(), p.readInt());
            assertEquals(TextureResource.TextureFilterMode.Linear.ordinal(), p.readInt());
            assertEquals(1, p.readInt()); // the timed path replaces the plain one
            // The timed entry writes its time in ms first, then its path.
            assertEquals(500L, p.readLong());
            assertEquals("/sdcard/b.png", p.readString());

            assertEquals(0, p.readInt()); // no extra children
            assertEquals(1, p.readInt());
            // The child is written as its own marshalled byte array, so it is parsed as a nested
            // Parcel.
            Parcel nested = parcel(p.createByteArray());
            assertEquals(-1, nested.readInt());
            // The child's texture name and float are skipped here.
            nested.readString();
            nested.readFloat();
            assertEquals("child.frag", nested.readString());
            // 0x0438 is 1080 and 0x0780 is 1920, so setSize(1920, 1080) is packed with the height
            // in the high 16 bits and the width in the low 16.
            assertEquals(0x04380780, p.readInt());
            assertEquals("extra", p.readString());
            // Nothing is left, which shows that the name is the last field.
            assertEquals(0, p.dataAvail());
        } finally {
            CoreHelper.unregisterCustomFilter(id);
        }
    }

    @Test
    public void fileFilterCarriesItsPathAsPrefix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File shader = new File(app.getFilesDir(), "wave.frag");
        Files.write(shader.toPath(), "void main(){}".getBytes());
        // A path with no file behind it is refused with -1.
        assertEquals(-1, CoreHelper.registerCustomFilter(app, new File(app.getFilesDir(), "none.frag").getPath()));
        int id = CoreHelper.registerCustomFilter(app, shader.getPath());
        try {
            // File filters take ids from 256 up to 511, below the 512-and-up range checked in the
            // first test.
            assertTrue(id >= 256 && id < 512);
            // The static registry is read by reflection to reach the ShaderEffect that
            // registration created.
            SparseArray<ShaderEffect> registered = ReflectionHelpers.getStaticField(EnhanceVideoEditor.class, "fileFilters");
            ShaderEffect effect = registered.get(id);
            Parcel p = parcel(effect.toBytes());
            assertEquals(id, p.readInt());
            // A file filter has no texture name, so the first string is null.
            assertNull(p.readString());
            p.readFloat();
            // The argument, target and source strings are skipped.
            p.readString();
            p.readString();
            p.readString();
            // The prefix count is 1, followed by the shader file's path.
            assertEquals(1, p.readInt());
            assertEquals(shader.getPath(), p.readString());
        } finally {
            assertTrue(CoreHelper.unregisterCustomFilter(id));
            // A second unregister of the same id returns false, which confirms the first call
            // removed it.
            assertFalse(CoreHelper.unregisterCustomFilter(id));
        }
    }
}
