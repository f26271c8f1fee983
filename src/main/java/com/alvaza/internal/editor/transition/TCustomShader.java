/*
 * Public entry point for a transition with any shader type and effect params. The constructor
 * passes them straight to TCustomShaderBase, and the public addParam lets callers replace the
 * active shader afterward.
 */
package com.alvaza.internal.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;

/**
 * 在分组中，动态添加转场效果的配置
 */
public class TCustomShader extends TCustomShaderBase {
    private TCustomShader() {
    }

    /**
     * @param first            第一个分组的内容
     * @param second           第二个分组的内容
     * @param shaderType       转场样式的编号
     * @param shaderParams     用于调节转场效果的配置
     * @param transitionDuration 转场的时长
     */
    public TCustomShader(MGroup first, MGroup second, int shaderType, VisualM.EffectParams shaderParams,
                         int transitionDuration) {
        super(first, second, shaderType, shaderParams, transitionDuration);
    }

    @Override
    public void addParam(int type, VisualM.EffectParams params) {
        // Each call replaces the encoded params in native data and puts type at the front of the
        // stored list; for example, an instance built with type 5 and then given addParam(2, p)
        // holds [2, 5] and pushes 2.
        super.addParam(type, params);
    }

    public static final Parcelable.Creator<TCustomShader> CREATOR = new Parcelable.Creator<TCustomShader>() {
        public TCustomShader createFromParcel(Parcel source) {
            TCustomShader visual = new TCustomShader();
            visual.readFromParcel(source);
            return visual;
        }

        public TCustomShader[] newArray(int size) {
            return new TCustomShader[size];
        }
    };
}
