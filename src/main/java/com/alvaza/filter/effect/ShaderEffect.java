/*
 * Collects the parameters of one shader filter through the ShaderParams setters and serializes
 * them into a byte array with toBytes. Uniforms live in a map from name to a set of timed
 * UniformValue entries, and float vectors live in a separate map. Textures are held in an array
 * that starts as a single input texture. toBytes writes id, name, duration, fragment, vertex and
 * source names, prefix, vectors, uniform sets, textures, nested extra and child effects, packed
 * size flags and extra, in that order, so a reader must follow the same layout. Several setters
 * write to fields named unlike the setter, as noted at each one.
 */
package com.alvaza.filter.effect;

import android.renderscript.Matrix4f;

import com.alvaza.customFilter.TextureResource;
import com.alvaza.customFilter.UniformValue;
import com.alvaza.internal.editor.modal.ShaderParams;
import com.alvaza.internal.editor.utils.ParcelWriter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于设置滤镜的shader参数
 *
 */
public class ShaderEffect implements ShaderParams {

    /**
     * Set by setTexture and written second by toBytes.
     */
    private String name;
    private float duration;
    /**
     * Set by setArgument and returned by both getArgument and getKey.
     */
    private String fragmentName;
    private String vertexName;
    /**
     * Set by setName, returned by getName, and written last by toBytes.
     */
    private String extra;
    private String sourceName;
    private String prefix;
    /**
     * When zero, toBytes writes no prefix string after the type.
     */
    private int prefixType = 0;
    private List<ShaderParams> extraChildren;
    private List<ShaderParams> children;
    private Map<String, float[]> vectors;
    /**
     * By default holds one texture named inputImageTexture. Calling setNames with no names
     * replaces it with null.
     */
    private TextureResource[] textures = new TextureResource[]{new TextureResource("inputImageTexture")};
    private int id = -1;
    /**
     * Packed image size from setSize; nothing else writes it.
     */
    private int flags;

    private Map<String, UniformSet> uniformSets;

    /**
     * Pairs the uniform values stored for one name with the updateAllTime flag passed to
     * setUniforms, which is written as its enabled flag.
     */
    private static class UniformSet {
        public final boolean enabled;
        public final UniformValue[] values;

        public UniformSet(boolean enabled, UniformValue[] vls) {
            this.enabled = enabled;
            this.values = vls;
        }
    }

    public ShaderEffect() {
        vectors = new HashMap<>();
        uniformSets = new HashMap<>();
    }

    /**
     * Per entry, writes the key, the enabled flag, and the value count, then for each value:
     * timeline from, timeline to, interpolation ordinal, float array (an int uniform as a
     * one-element array, see ParcelWriter.writeFloatArray). A null or empty array is
     * written as count -1 with no values.
     */
    private void writeUniformSets(ParcelWriter parcelWriter) {
        // HashMap order is not fixed, so each entry carries its key and a reader should not depend
        // on entry order.
        parcelWriter.writeInt(uniformSets.size());
        for (Map.Entry<String, UniformSet> entry : uniformSets.entrySet()) {
            parcelWriter.writeString(entry.getKey());

            UniformSet set = entry.getValue();
            UniformValue[] values = set.values;
            parcelWriter.writeBoolean(set.enabled);
            if (values != null && values.length > 0) {
                parcelWriter.writeInt(values.length);
                for (UniformValue value : values) {
                    if (value == null) {
                        // A null element is written as an int uniform of 0, so the count written
                        // above still matches the number of values that follow.
                        value = new UniformValue(0);
                    }
                    parcelWriter.writeFloat(value.getTimelineFrom());
                    parcelWriter.writeFloat(value.getTimelineTo());
                    parcelWriter.writeInt(value.getInterpolation().ordinal());
                    parcelWriter.writeFloatArray(value.getValue());
                }
            } else {
                parcelWriter.writeInt(-1);
            }
        }
    }

    private void writeTextures(ParcelWriter writer) {
        if (textures != null && textures.length > 0) {
            // Each texture writes its own fields after the count. A null or empty array writes -1
            // instead, unlike the child lists, which write 0.
            writer.writeInt(textures.length);
            for (TextureResource texture : textures) {
                texture.writeParcel(writer);
            }
        } else {
            writer.writeInt(-1);
        }
    }

    /**
     * 设置id
     *
     * @param id id
     */
    public ShaderEffect setId(int id) {
        this.id = id;
        return this;
    }

    @Override
    public ShaderParams setFloat(float value) {
        // setFloat sets the duration, not a uniform.
        this.duration = value;
        return this;
    }

    @Override
    public ShaderParams setSize(int width, int height) {
        // Width goes in the low 16 bits and height in the high 16, so 1920x1080 gives 0x04380780.
        // Each call replaces any size set by an earlier call.
        flags = (width & 0xffff);
        flags |= ((height << 16) & 0xffff0000);
        return this;
    }

    @Override
    public ShaderParams setName(String name) {
        // setName fills extra, not name; the name field comes from setTexture.
        this.extra = name;
        return this;
    }

    @Override
    public ShaderParams setInt(String name, int value) {
        // Single values are wrapped in a one-element array and stored with updateAllTime false,
        // replacing any earlier entry for the same name.
        return putUniforms(name, new UniformValue[]{new UniformValue(value)});
    }

    @Override
    public ShaderParams setMatrix(String name, Matrix4f mat) {
        return putUniforms(name, new UniformValue[]{new UniformValue(mat.getArray())});
    }

    @Override
    public ShaderParams setFloats(String name, float[] value) {
        return putUniforms(name, new UniformValue[]{new UniformValue(value)});
    }

    public ShaderParams putUniforms(String key, UniformValue[] vls) {
        return setUniforms(key, vls, false);
    }

    @Override
    public ShaderParams setUniforms(String key, UniformValue[] vls, boolean updateAllTime) {
        // A null or empty array is ignored, leaving any earlier entry for key in place, so stored
        // value arrays are never null.
        if (vls != null && vls.length > 0)
            uniformSets.put(key, new UniformSet(updateAllTime, vls));
        return this;
    }

    @Override
    public ShaderParams setChildren(List<ShaderParams> children) {
        // Stores the list itself; toBytes serializes its effects after extraChildren.
        this.children = children;
        return this;
    }

    @Override
    public ShaderParams setTextures(TextureResource[] textures) {
        this.textures = textures;
        return this;
    }

    @Override
    public ShaderParams setNames(String[] names) {
        // Creates one TextureResource per name, in order; for example, two names give a
        // two-element array. Null or empty names leave textures null, which toBytes writes as -1.
        if (names != null && names.length > 0) {
            textures = new TextureResource[names.length];
            int i = 0;
            for (String name : names) {
                textures[i++] = new TextureResource(name);
            }
        }else textures = null;
        return this;
    }

    public void setPrefix(int type, String value) {
        this.prefixType = type;
        this.prefix = value;
    }

    @Override
    public byte[] toBytes() {
        ParcelWriter parcelWriter = ParcelWriter.obtain();

        try {
            parcelWriter.writeInt(id);
            parcelWriter.writeString(name);
            parcelWriter.writeFloat(duration); // duration
            parcelWriter.writeString(fragmentName);
            parcelWriter.writeString(vertexName);
            parcelWriter.writeString(sourceName);
            parcelWriter.writeInt(prefixType);
            // The prefix string appears only for a nonzero type, so a reader must check prefixType
            // before reading it.
            if (prefixType != 0) {
                parcelWriter.writeString(prefix);
            }
            parcelWriter.writeValue(vectors);
            writeUniformSets(parcelWriter);

            writeTextures(parcelWriter);

            if (extraChildren != null) {
                parcelWriter.writeInt(extraChildren.size());
                // Each nested effect is serialized by its own toBytes and embedded as a byte
                // array, with extra children before regular children. A null list is written as
                // count 0.
                for (ShaderParams param : extraChildren) {
                    parcelWriter.writeByteArray(param.toBytes());
                }
            } else {
                parcelWriter.writeInt(0);
            }
            if (children != null) {
                parcelWriter.writeInt(children.size());
                for (ShaderParams param : children) {
                    parcelWriter.writeByteArray(param.toBytes());
                }
            } else {
                parcelWriter.writeInt(0);
            }

            parcelWriter.writeInt(flags);

            parcelWriter.writeString(extra);

            // The bytes are taken before the finally block recycles the writer.
            return parcelWriter.marshall();
        } finally {
            parcelWriter.recycle();
        }
    }

    @Override
    public ShaderParams addChildren(List<ShaderParams> children) {
        // Replaces any earlier extra list instead of appending to it.
        this.extraChildren = children;
        return this;
    }

    @Override
    public ShaderParams setVector(String name, float[] value) {
        vectors.put(name, value);
        return this;
    }

    @Override
    public ShaderParams setSource(String sourceName) {
        this.sourceName = sourceName;
        return this;
    }

    @Override
    public String getArgument() {

        return fragmentName;
    }

    @Override
    public ShaderParams setTarget(String vertexName) {
        this.vertexName = vertexName;
        return this;
    }

    @Override
    public String getTarget() {

        return vertexName;
    }

    @Override
    public ShaderParams setTexture(String name) {
        this.name = name;
        return this;
    }

    @Override
    public TextureResource[] getTextures() {
        return textures;
    }

    @Override
    public int getIndex(String key) {
        // Reads the integer of the first stored value, or 0 when the name has none.
        UniformValue[] vls = getUniforms(key);
        return vls != null && vls.length > 0 ? vls[0].getIntegerValue() : 0;
    }

    @Override
    public String getKey() {
        return fragmentName;
    }

    @Override
    public UniformValue[] getUniforms(String key) {
        // Returns the stored array itself, so changing its elements changes what toBytes later
        // writes.
        if (uniformSets.containsKey(key)) {
            UniformSet set = uniformSets.get(key);
            if (set != null) {
                return set.values;
            }
        }
        return null;
    }

    @Override
    public String[] getNames() {
        if (textures != null && textures.length > 0) {
            String[] names = new String[textures.length];
            int i = 0;
            for (TextureResource texture : textures) {
                names[i++] = texture.getTextureName();
            }
            return names;
        }
        return null;
    }

    @Override
    public String getType() {
        return sourceName;
    }

    @Override
    public float[] getFloats(String key) {
        return vectors.get(key);
    }

    @Override
    public float getDuration() {
        return duration;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return extra;
    }

    @Override
    public Matrix4f getMatrix(String key) {
        UniformValue[] vls = getUniforms(key);
        // Returns the first value as a matrix, or null when the name has none.
        return vls != null && vls.length > 0 ? vls[0].getMat4Value() : null;
    }

    @Override
    public float[] getVector(String key) {
        // Reads the uniform sets, not the vectors map filled by setVector; getFloats reads that
        // map.
        if (uniformSets.containsKey(key)) {
            UniformSet set = uniformSets.get(key);
            if (set != null && set.values.length > 0)
                return set.values[0].getFloatArrayValue();
        }
        return null;
    }

    @Override
    public ShaderParams setArgument(String argument) {
        fragmentName = argument;
        return this;
    }
}
