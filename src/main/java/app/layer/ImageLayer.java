/*
 * Draws one image layer whose content is looked up by the layer's ref id on every draw: a bitmap
 * file, an MGroup, or whatever a per-layer draw callback paints. Its size comes from the
 * composition's image request for that id, falling back to the composition bounds. The drawing
 * logic lives in one RenderContext created in the constructor, which drawLayer hands to the matte
 * and effect paths before using a plain draw as the last resort. Every fetched ResourceResult is
 * released once its use ends, including on early returns.
 */
package app.layer;

import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Matrix;
import com.alvaza.graphics.Paint;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.internal.LayerInfoImpl;
import com.alvaza.utils.internal.PooledCanvasObject;

import anim.keyframe.core.model.content.RenderContext;
import lottie.engine.core.FragmentPlayer;
import lottie.player.resource.ResourceRequest;
import lottie.player.resource.result.impl.FileResourceResult;
import lottie.player.resource.result.impl.GroupResourceResult;
import sdk.anim.core.resource.ResourceResult;
import sdk.anim.core.util.ToSdCardHelper;

public class ImageLayer extends Layer {
    private final Paint paint = new Paint(3);

    /**
     * Destination size in pixels for drawing, bounds and the layer callback; fixed at
     * construction.
     */
    private final int width;
    private final int height;
    private RenderContext drawer;

    ImageLayer(FragmentPlayer composition, LayerModel layerModel) {
        super(composition, layerModel);
        ResourceRequest resourceRequest =
                layerModel.getComposition().getImages().get(layerModel.getRefId());
        if (resourceRequest != null) {
            width = resourceRequest.getWidth();
            height = resourceRequest.getHeight();
        } else {
            width = layerModel.getComposition().getBounds().width();
            height = layerModel.getComposition().getBounds().height();
        }
        // Must run after width and height are assigned, since the RenderContext constructor
        // receives them.
        createDrawer();
    }

    /**
     * Fetched anew on each call; every caller here releases the result when done with it.
     */
    private ResourceResult<?> getResource() {
        String refId = this.layerModel.getRefId();
        return this.player.getResource(refId);
    }

    private void createDrawer() {
        this.drawer = new RenderContext(
                this.layerModel.getComposition().getBounds(), width, height) {
            private final Rect rect = new Rect();

            @Override
            public boolean draw(Canvas canvas, Paint paint) {
                final ResourceResult<?> resourceResult = ImageLayer.this.getResource();
                if (resourceResult == null) {
                    LogUtil.w("ImageLayer", "onDraw: resource is null ," + ImageLayer.this.toString());
                    return false;
                }
                // This try/finally releases the resource on every path below, including the early
                // returns.
                try {
                    // A layer callback gets the first chance to draw, through a pooled canvas
                    // wrapper that is recycled even if onDraw throws. Only a true result ends the
                    // draw; otherwise the built-in rendering below runs.
                    AEFragmentInfo.LayerInfo layerInfo = resourceResult.getLayerInfo();
                    if (layerInfo != null) {
                        AEFragmentInfo.LayerCallBack callBack = ((LayerInfoImpl) layerInfo).getCallBack();
                        if (callBack != null) {
                            PooledCanvasObject obtain = PooledCanvasObject.obtain(canvas);
                            boolean isDraw = false;
                            try {
                                isDraw = callBack.onDraw(obtain, layerInfo, ImageLayer.this.width,
                                        ImageLayer.this.height, null);
                            } finally {
                                obtain.recycle();
                            }
                            if (isDraw) {
                                return true;
                            }
                        }
                    }
                    // A file result counts as drawn even when the bitmap is missing or recycled;
                    // those cases are only logged. The bitmap is scaled into a width by height
                    // rect at the origin.
                    if (resourceResult instanceof FileResourceResult) {
                        FileResourceResult fileResourceResult = (FileResourceResult) resourceResult;
                        BitmapEx bitmap = fileResourceResult.getContent();
                        if (bitmap != null) {
                            // The recycled check and the draw both run under the bitmap's monitor,
                            // so code that recycles it while holding the same lock cannot slip in
                            // between them.
                            synchronized (bitmap) {
                                if (!bitmap.isRecycled()) {
                                    this.rect.set(0, 0, ImageLayer.this.width, ImageLayer.this.height);
                                    canvas.drawBitmap(bitmap, null, this.rect, paint);
                                } else {
                                    LogUtil.w("ImageLayer", "onDraw: isRecycled!");
                                }
                            }
                        } else {
                            LogUtil.w("ImageLayer", "onDraw: bmp: " + fileResourceResult);
                        }
                        return true;
                    } else if (resourceResult instanceof GroupResourceResult) {
                        canvas.drawMGroupLayer((MGroup) resourceResult.getContent(),
                                ImageLayer.this.width, ImageLayer.this.height, paint);
                        return true;
                    } else {
                        // Unknown result types are logged and reported as not drawn.
                        LogUtil.w("ImageLayer", "onDraw: other ");
                    }
                } finally {
                    resourceResult.release();
                }
                return false;
            }

            @Override
            public boolean drawMesh(Canvas canvas, int meshWidth, int meshHeight, float[] verts, Paint paint) {
                // Same lookup and release as draw, but the layer callback is not consulted and the
                // content is warped over the mesh vertices; a file result again returns true even
                // when nothing could be drawn.
                final ResourceResult<?> resourceResult = ImageLayer.this.getResource();
                if (resourceResult == null) {
                    LogUtil.w("ImageLayer", "onDrawMesh: resource is null, " + ImageLayer.this.toString());
                    return false;
                }
                try {
                    if (resourceResult instanceof FileResourceResult) {
                        FileResourceResult fileResourceResult = (FileResourceResult) resourceResult;
                        BitmapEx bitmap = fileResourceResult.getContent();
                        if (bitmap != null) {
                            synchronized (bitmap) {
                                if (!bitmap.isRecycled()) {
                                    canvas.drawBitmapMesh(bitmap, meshWidth, meshHeight, verts, 0, null, 0, paint);
                                } else {
                                    LogUtil.w("ImageLayer", "onDrawMesh: isRecycled!");
                                }
                            }
                        } else {
                            LogUtil.w("ImageLayer", "onDrawMesh: bmp: " + fileResourceResult);
                        }
                        return true;
                    } else if (resourceResult instanceof GroupResourceResult) {
                        canvas.drawMGroupLayerMesh((MGroup) resourceResult.getContent(), 0, 0, meshWidth, meshHeight,
                                verts, 0, null, 0, paint);
                        return true;
                    } else {
                        LogUtil.w("ImageLayer", "onDrawMesh: other ");
                    }
                } finally {
                    resourceResult.release();
                }

                return false;
            }

            @Override
            public void release() {
                // nothing to release
            }
        };
    }

    @Override
    public String toString() {
        return "ImageLayer{" +
                "layerModel.getRefId() =" + layerModel.getRefId() +
                " ,hashCode()=" + hashCode() +
                " dst:" + width + "*" + height +
                '}';
    }

    @Override
    public void computeBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        // When the resource is available, the base bounds are replaced (not unioned) by the scaled
        // width and height mapped through layerMatrix; when it is not, the base result stands. For
        // example, 100 by 50 at scale 2 gives a 200 by 100 rect before mapping.
        super.computeBounds(outBounds, parentMatrix, applyParents);
        ResourceResult<?> result = getResource();
        if (result != null) {
            outBounds.set(0, 0, width * ToSdCardHelper.getScale(), height * ToSdCardHelper.getScale());
            layerMatrix.mapRect(outBounds);
            result.release();
        }
    }

    @Override
    public void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        // The paint carries the inherited alpha into every drawing path below, including the matte
        // and effect paths.
        this.paint.setAlpha(parentAlpha);
        // This fetch only picks the save mode: a group result gets a full-canvas saveLayer, and
        // any other result, or none, gets a plain save. It is held until the finally block.
        final ResourceResult<?> resource = getResource();
        if (resource instanceof GroupResourceResult) {
            canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null);
        } else {
            canvas.save();
        }
        // Content is drawn in layer space from here on; the restore in the finally block undoes
        // this together with the save.
        canvas.concat(parentMatrix);
        try {
            // A matte that reports it drew the layer ends drawing here. Otherwise effects are
            // tried, and the drawer paints directly only if drawEffects returns false.
            if (matte != null) {
                if (matte.drawMatte(canvas, drawer, paint)) {
                    return;
                }
            }
            if (!drawEffects(canvas, drawer, paint)) {
                this.drawer.draw(canvas, this.paint);
            }
        } finally {
            canvas.restore();
            if (resource != null) {
                resource.release();
            }
        }
    }
}
