/*
 * Contract for a rendering view: it hands out the Android View to place in a layout and reports
 * its Surface's creation, size changes and destruction to registered callbacks.
 */
package com.ds.aliyun.player.alivcplayerexpand.widget;

import android.view.Surface;
import android.view.View;

public interface IRenderView {

    /**
     * 增加Surface回调，包含生命周期和大小变化
     */
    void addRenderCallback(IRenderCallback callback);

    /**
     * 返回渲染视图
     */
    View getView();

    /**
     * Surface生命周期回调接口
     */
    interface IRenderCallback {

        /**
         * Surface创建的时候回调
         */
        void onSurfaceCreate(Surface surface);

        /**
         * Surface大小改变的时候回调
         */
        void onSurfaceChanged(int w, int h);

        /**
         * Surface被销毁的时候回调
         */
        void onSurfaceDestroyed();
    }
}
