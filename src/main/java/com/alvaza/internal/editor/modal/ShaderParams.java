/*
 * Declares a set of shader parameters: scalar settings, nested child lists, textures, and float
 * arrays, uniforms, matrices and vectors looked up by name, plus a byte form through toBytes.
 * Every setter returns ShaderParams, so calls can be chained.
 */
package com.alvaza.internal.editor.modal;

import android.renderscript.Matrix4f;

import com.alvaza.customFilter.TextureResource;
import com.alvaza.customFilter.UniformValue;

import java.util.List;

public interface ShaderParams {

    ShaderParams setName(String value);

    ShaderParams setFloat(float duration);

    ShaderParams setSize(int horizontal, int longitudinal);

    ShaderParams setArgument(String argument);

    ShaderParams setInt(String start, int end);

    ShaderParams setSource(String src);

    /**
     * addChildren and setChildren both take lists of ShaderParams, so parameter sets can nest.
     */
    ShaderParams addChildren(List<ShaderParams> childs);

    ShaderParams setTarget(String destination);

    String getKey();

    String getArgument();

    String getTarget();

    float getDuration();

    String getType();

    String getName();

    int getId();

    ShaderParams setChildren(List<ShaderParams> list);

    int getIndex(String name);

    ShaderParams setTextures(TextureResource[] textures);

    /**
     * setFloats, setUniforms, setMatrix and setVector each have a getter that takes the same name
     * parameter.
     */
    ShaderParams setFloats(String name, float[] values);

    TextureResource[] getTextures();

    ShaderParams setNames(String[] names);

    ShaderParams setUniforms(String name, UniformValue[] uniforms, boolean change);

    float[] getFloats(String name);

    UniformValue[] getUniforms(String name);

    ShaderParams setMatrix(String name, Matrix4f value);

    Matrix4f getMatrix(String name);

    String[] getNames();

    ShaderParams setVector(String name, float[] v);

    float[] getVector(String name);

    ShaderParams setTexture(String name);

    byte[] toBytes();
}
