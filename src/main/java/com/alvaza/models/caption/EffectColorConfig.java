package com.alvaza.models.caption;

import com.alvaza.internal.editor.modal.LabelObject;

/**
 * 多描边对象
 *
 */
public class EffectColorConfig extends LabelObject.ColorGradient {

    /**
     * 单个多描边中填充颜色的设置
     * @param color 颜色值
     * @param factor 颜色的位置
     * @see #gradient(boolean)
     */
    @Override
    public LabelObject.ColorGradient addColor(int color, float factor) {
        return super.addColor(color, factor);
    }

    /**
     * 设置多描边中填充的颜色是否使用渐变
     * @param gradient true:使用渐变
     *                 false:不使用渐变
     * @see #addColor(int, float)
     */
    public void gradient(boolean gradient) {
        setGradient(gradient);
    }


    /**
     * 渐变起始点和终点角度
     * @param angle 渐变的角度
     * @see #setColorAngle(float, float, float) 详细设置
     */
    public void setColorAngle(float angle) {
        // This is the single-angle form. The three-argument overload instead defines the gradient
        // line as y = k(x - cx) + cy.
        setColorAngleFactor(angle);
    }

    /**
     * 多描边的外轮廓
     * @param width 外轮廓宽度
     */
    public void setOutline(float width) {
        setOutlineWidth(width);
    }

    /**
     * This adds straight to the inherited colors list. Unlike addColor(int, float), it does not
     * return the ColorGradient for chaining.
     */
    public void addColor(EffectColor effectColor) {
        colors.add(effectColor);
    }

    /**
     * 渐变起始点和终点角度
     * @param k     y = k(x- cx) + cy
     * @param cx    渐变中点的x坐标
     * @param cy    渐变中点的y坐标
     * @see #setColorAngle(float)
     */
    public void setColorAngle(float k, float cx, float cy) {

        // cx and cy give the gradient midpoint that the line passes through.
        setColorAngleFactor(k, cx, cy);

    }
}
