/*
 * Pairs the key-frame flag, fixed at construction, with a RectResult that stays null until
 * setResult is called.
 */
package com.alvaza.utils.internal.result;

/**
 * @brief 预览媒体对象当前时刻渲染节点封装类
 */
public class MediaResult {
    private RectResult result;
    private boolean hasKeyFrame;

    public MediaResult(boolean hasKeyFrame) {
        this.hasKeyFrame = hasKeyFrame;
    }

    /**
     * @return 媒体位置/坐标信息
     */
    public RectResult getResult() {
        return result;
    }


    /**
     * @return 媒体是否有关键帧动画
     */
    public boolean getHasKeyFrame() {
        return hasKeyFrame;
    }

    @Override
    public String toString() {
        // Prints the rectangle under the label mResult.
        return "MediaResult{" +
                "mResult=" + result +
                ", hasKeyFrame=" + hasKeyFrame +
                '}';
    }

    public void setResult(RectResult result) {
        this.result = result;
    }
}
