package com.alvaza.graphics;

/**
 * Offscreen content drawn once and then drawn onto canvases with {@link Canvas#drawNode}. Over
 * android.graphics it is a bitmap: {@link #start} gives a canvas over it, cleared, at the size
 * asked for.
 */
public final class RenderNode {

    private BitmapEx content;
    private Paint layerPaint;

    private RenderNode() {
    }

    public static RenderNode create(String name) {
        return new RenderNode();
    }

    public static RenderNode createRootNode() {
        return new RenderNode();
    }

    /**
     * Starts recording; pair with {@link #end}. The bitmap is kept while the size stays the same.
     */
    public Canvas start(int width, int height) {
        width = Math.max(1, width);
        height = Math.max(1, height);
        if (content == null || content.isRecycled() || content.getBitmap().getWidth() != width
                || content.getBitmap().getHeight() != height) {
            destroy();
            content = BitmapEx.createBitmap(width, height, BitmapEx.Config.ARGB_8888);
        } else {
            content.getBitmap().eraseColor(0);
        }
        return new Canvas(content);
    }

    /**
     * Ends recording: what was drawn on the canvas stays in the node.
     */
    public void end(Canvas canvas) {
    }

    BitmapEx getContent() {
        return content;
    }

    public Paint getLayerPaint() {
        return layerPaint;
    }

    /**
     * The paint the node is drawn with when drawNode gets none.
     */
    public void setLayerPaint(Paint paint) {
        layerPaint = paint;
    }

    public void destroy() {
        if (content != null) {
            content.recycle();
            content = null;
        }
    }
}
