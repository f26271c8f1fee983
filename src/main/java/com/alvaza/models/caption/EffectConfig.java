package com.alvaza.models.caption;

import com.alvaza.internal.editor.modal.LabelObject;

/**
 * 字幕视觉特效模型
 *
 */
public class EffectConfig extends LabelObject.ShadowStyle {

    public EffectConfig() {
    }

    /**
     * value is handed unchanged to the ShadowStyle constructor.
     */
    public EffectConfig(int value) {
        super(value);
    }

    /**
     * 带阴影的多描边的配置
     */
    public void addColorConfig(EffectColorConfig config) {
        // Each config goes into the inherited outlines list, so calling this repeatedly stacks
        // several outlines.
        EffectConfig.this.outlines.add(config);
    }

    /**
     * 填充颜色的设置
     * @param color 颜色值
     * @param factor 颜色的位置
     * @see #setNormalGradient(boolean)
     */
    public void addNormalColor(int color, float factor) {
        // These colors go to the normal fill only, not to outlines added through addColorConfig.
        normal.addColor(color, factor);
    }

    /**
     * 添加阴影层
     * @param radius 阴影模糊度
     * @param x 横向偏移位置
     * @param y 纵向偏移位置
     * @param config 阴影层配置
     * @see #setShadow(float, float, float, EffectConfig)
     */
    public void addShadow(float radius, float x, float y, EffectConfig config) {
        addShadowLayer(radius, x, y, config);
    }

    /**
     * 填充颜色是否使用渐变
     * @param gradient true:使用渐变
     *                 false:不使用渐变
     * @see #addNormalColor(int, float)
     */
    public void setNormalGradient(boolean gradient) {
        normal.setGradient(gradient);
    }

    /**
     * 设置Shadow参数
     * @param radius 阴影模糊度
     * @param x 横向偏移位置
     * @param y 纵向偏移位置
     * @see #addShadow(float, float, float, EffectConfig)
     */
    public void setShadow(float radius, float x, float y) {
        // Both setShadow overloads go through setShadowLayer, while addShadow uses addShadowLayer.
        setShadowLayer(radius, x, y);
    }

    /**
     * 阴影等效果设置
     * @param radius 阴影模糊度
     * @param x 横向偏移位置
     * @param y 纵向偏移位置
     * @param config 阴影层配置
     * @see #addShadow(float, float, float, EffectConfig)
     */
    public void setShadow(float radius, float x, float y, EffectConfig config) {
        setShadowLayer(radius, x, y, config);
    }
}
