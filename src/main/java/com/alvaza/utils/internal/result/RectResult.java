/*
 * Holds a rectangle and its four corner points for a preview media object at one moment. The
 * fields are set only by the constructors and have no setters.
 */
package com.alvaza.utils.internal.result;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * @brief 预览媒体对象当前时刻位置/坐标信息封装类
 */
public class RectResult {
    private RectF rectF;
    private PointF lt;
    private PointF lb;
    private PointF rt;
    private PointF rb;

    /**
     * @return 媒体对象当前时刻左下角坐标
     */
    public PointF getLeftBottom() {
        return lb;
    }


    /**
     * @return 媒体对象当前时刻左上角坐标
     */
    public PointF getLeftTop() {
        return lt;
    }


    /**
     * @return 媒体对象当前时刻右下角坐标
     */
    public PointF getRightBottom() {
        return rb;
    }


    /**
     * @return 媒体对象当前时刻矩形坐标
     */
    public RectF getRectF() {
        return rectF;
    }


    /**
     * @return 媒体对象当前时刻右上角坐标
     */
    public PointF getRightTop() {
        return rt;
    }


    /**
     * This rectangle-only constructor leaves all four corner points null.
     */
    public RectResult(RectF rectF) {
        this.rectF = rectF;
    }

    @Override
    public String toString() {
        return "RectResult{" +
                "mRectF=" + rectF +
                ", lt=" + lt +
                ", rt=" + rt +
                ", lb=" + lb +
                ", rb=" + rb +
                '}';
    }

    /**
     * Corners are passed in the order left-top, right-top, left-bottom, right-bottom. This differs
     * from the field declaration order but matches the order toString prints them in.
     */
    public RectResult(RectF rectF, PointF leftTop, PointF rightTop, PointF leftBottom,
                      PointF rightBottom) {
        super();
        this.rectF = rectF;
        this.lt = leftTop;
        this.rt = rightTop;
        this.lb = leftBottom;
        this.rb = rightBottom;
    }
}
