package com.alvaza.graphics;

import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.internal.editor.modal.MGroup;

/**
 * The SDK's canvas, over android.graphics.Canvas. Bitmaps come as BitmapEx and offscreen content
 * as RenderNode. MGroup layers are drawn by the SDK's native renderer, which is not here: those
 * calls are plain stand-ins that draw nothing.
 */
public class Canvas extends android.graphics.Canvas {

    public Canvas(BitmapEx bitmap) {
        super(bitmap.getBitmap());
    }

    /**
     * Sets up the native renderer's canvas support. No renderer here, so nothing to do.
     */
    public static void nativeInit() {
    }

    public void drawBitmap(BitmapEx bitmap, float left, float top, Paint paint) {
        drawBitmap(bitmap.getBitmap(), left, top, paint);
    }

    public void drawBitmap(BitmapEx bitmap, Matrix matrix, Paint paint) {
        drawBitmap(bitmap.getBitmap(), matrix, paint);
    }

    public void drawBitmap(BitmapEx bitmap, Rect src, Rect dst, Paint paint) {
        drawBitmap(bitmap.getBitmap(), src, dst, paint);
    }

    public void drawBitmap(BitmapEx bitmap, Rect src, RectF dst, Paint paint) {
        drawBitmap(bitmap.getBitmap(), src, dst, paint);
    }

    public void drawBitmapMesh(BitmapEx bitmap, int meshWidth, int meshHeight, float[] verts,
                               int vertOffset, int[] colors, int colorOffset, Paint paint) {
        drawBitmapMesh(bitmap.getBitmap(), meshWidth, meshHeight, verts, vertOffset, colors,
                colorOffset, paint);
    }

    /**
     * Draws what the node recorded between start and end, with the given paint, or with the
     * node's layer paint when none is given.
     */
    public void drawNode(RenderNode node, Paint paint) {
        BitmapEx content = node.getContent();
        if (content != null && !content.isRecycled()) {
            drawBitmap(content, 0f, 0f, paint != null ? paint : node.getLayerPaint());
        }
    }

    public void drawNode(RenderNode node) {
        drawNode(node, null);
    }

    /**
     * Renderer stand-in: the native renderer draws the group's layer; nothing is drawn here.
     */
    public void drawMGroupLayer(MGroup group, int width, int height, Paint paint) {
    }

    /**
     * Renderer stand-in: the native renderer draws the group's layer through the mesh; nothing is
     * drawn here.
     */
    public void drawMGroupLayerMesh(MGroup group, int left, int top, int meshWidth, int meshHeight,
                                    float[] verts, int vertOffset, int[] colors, int colorOffset,
                                    Paint paint) {
    }

    @Override
    public DrawFilter getDrawFilter() {
        return (DrawFilter) super.getDrawFilter();
    }
}
