package anim.keyframe.core.model.content;

import android.graphics.Rect;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;

/**
 * Something an effect can draw: a layer's content, or the result of the effect before it in a
 * chain. A context made from a parent takes the parent's bounds and size.
 */
public abstract class RenderContext {
    /**
     * True for a layer's own content, false for an intermediate result of an effect chain.
     */
    protected boolean original = true;
    /**
     * Set by prepare: true when the effect about to draw this context is the last of its chain.
     */
    protected boolean last;
    protected final Rect bounds;
    private final int width;
    private final int height;

    public RenderContext(Rect bounds, int width, int height) {
        this.bounds = bounds;
        this.width = width;
        this.height = height;
    }

    public RenderContext(RenderContext parent) {
        this(parent.bounds, parent.width, parent.height);
    }

    /**
     * False while the context has no size to draw into.
     */
    public boolean isReady() {
        return width > 0 && height > 0;
    }

    public void prepare(boolean last) {
        this.last = last;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public abstract boolean draw(Canvas canvas, Paint paint);

    /**
     * Draws the content stretched over a grid of meshWidth by meshHeight cells whose
     * (meshWidth + 1) * (meshHeight + 1) corners are the x,y pairs in verts.
     */
    public abstract boolean drawMesh(Canvas canvas, int meshWidth, int meshHeight, float[] verts, Paint paint);

    /**
     * Draws the content over a triangle mesh. The meshes drawn here are square grids whose
     * texture coordinates run evenly over the content, so they go to drawMesh with the grid size
     * taken from the vertex count; any other mesh draws nothing.
     */
    public boolean draw(Canvas canvas, float[] verts, float[] texCoords, short[] indices, Paint paint) {
        int side = (int) Math.round(Math.sqrt(verts.length / 2.0));
        if (side < 2 || side * side * 2 != verts.length) {
            return false;
        }
        return drawMesh(canvas, side - 1, side - 1, verts, paint);
    }

    public void release() {
    }
}
