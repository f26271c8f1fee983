/*
 * Adapts a library canvas to the CanvasObject interface and reuses instances through a static pool
 * created with a size of 10. obtain attaches a canvas and recycle detaches it, so one instance can
 * serve many canvases in turn. Most calls forward to the wrapped canvas behind a null check. Text
 * drawn with char, String, CharSequence, Layout or path overloads goes to an offscreen bitmap
 * instead, so it shows only when drawn between lockDrawText and unLockDrawText; the TextLayout
 * overloads draw straight onto the canvas. Media objects are drawn through a matrix built from
 * their flip type, crop rect and angle.
 */
package com.alvaza.utils.internal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;

import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.DrawFilter;
import com.alvaza.graphics.Matrix;
import com.alvaza.graphics.Path;
import com.alvaza.graphics.PorterDuff;
import com.alvaza.graphics.Region;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.CanvasObject;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.TextLayout;

/**
 * Wraps a com.alvaza.graphics.Canvas behind CanvasObject. Get instances with obtain() and hand
 * them back with recycle(). When no canvas is set, draw calls do nothing, clip calls return false,
 * sizes and save counts return 0, and getters return null.
 */
public class PooledCanvasObject implements CanvasObject {

	/**
	 * Set by obtain, setCanvas or the constructor and cleared by recycle; while it is null, every
	 * forwarding call takes its fallback.
	 */
	private com.alvaza.graphics.Canvas canvas;

	/**
	 * ARGB_8888 buffer sized to the clip bounds at lock time and recycled at unlock or at the next
	 * lock.
	 */
	private Bitmap cacheBitmap;
	/**
	 * Non-null only from a successful lockDrawText until unLockDrawText, and the text overloads
	 * draw only while it is set.
	 */
	private Canvas bitmapCanvas;
	/**
	 * Copy of the clip rect taken at lock time, used as the destination when the buffer is drawn
	 * back.
	 */
	private Rect cacheBound;

	/**
	 * Text is drawn into an offscreen bitmap until {@link #unLockDrawText()}
	 * draws it onto the canvas.
	 */
	@Override
	public void lockDrawText() {
		// A buffer left over from an earlier lock that was never unlocked is freed before a new
		// one is made.
		if (cacheBitmap != null) {
			cacheBitmap.recycle();
			cacheBitmap = null;
		}
		if (canvas != null) {
			long time = System.currentTimeMillis();
			Rect clipBound = canvas.getClipBounds();
			// The buffer covers only the clip area: a clip of (100, 50, 400, 250) gives a 300 by
			// 200 bitmap. An empty clip asks for a zero-size bitmap, which Bitmap.createBitmap
			// rejects with an exception.
			cacheBitmap = Bitmap.createBitmap(clipBound.width(),
					clipBound.height(), Bitmap.Config.ARGB_8888);
			bitmapCanvas = new Canvas(cacheBitmap);
			// Shifting by the clip origin lets callers keep using canvas coordinates, so text
			// drawn at (100, 50) lands at the buffer's (0, 0).
			bitmapCanvas.translate(-clipBound.left, -clipBound.top);
			// Copied so that later changes to the clip result do not move where the buffer is
			// drawn back.
			cacheBound = new Rect(clipBound);
		}
	}

	@Override
	public void unLockDrawText() {
		if (bitmapCanvas != null) {
			// Detaches the buffer from the offscreen canvas before the buffer is recycled below.
			bitmapCanvas.setBitmap(null);
			try {
				if (cacheBitmap != null) {
					// If the canvas was detached in the meantime, the buffered text is discarded
					// without being drawn.
					if (canvas != null) {
						// The whole buffer is drawn back over the clip bounds it was made from, at
						// the same position and size.
						canvas.drawBitmap(
								cacheBitmap,
								new Rect(0, 0, cacheBitmap.getWidth(),
										cacheBitmap.getHeight()),
								new RectF(cacheBound), null);
					}
					cacheBitmap.recycle();
					cacheBitmap = null;
				}
			} finally {
				// Cleared even if the draw throws, so later text calls become no-ops instead of
				// writing into a recycled bitmap.
				bitmapCanvas = null;
			}
		}
	}

	@Override
	public void drawText(char[] chars, int start, int length, float x, float y,
			Paint paint) {
		if (bitmapCanvas != null) {
			bitmapCanvas.drawText(chars, start, length, x, y, paint);
		}
	}

	/**
	 * Returns the offscreen canvas, so callers get null when no lock is active.
	 */
	@Override
	public Canvas drawText(String text, float x, float y, Paint paint) {
		if (bitmapCanvas != null) {
			bitmapCanvas.drawText(text, x, y, paint);
		}
		return bitmapCanvas;
	}

	@Override
	public void drawText(String text, int start, int end, float x, float y,
			Paint paint) {
		if (bitmapCanvas != null) {
			bitmapCanvas.drawText(text, start, end, x, y, paint);
		}
	}

	@Override
	public void drawText(CharSequence text, int start, int end, float x,
			float y, Paint paint) {
		if (bitmapCanvas != null) {
			bitmapCanvas.drawText(text, start, end, x, y, paint);
		}
	}

	@Override
	public void drawText(Layout mlayout, int x, int y) {
		if (bitmapCanvas == null || mlayout == null) {
			return;
		}
		// The save and restore around the translate keep the layout offset from piling onto the
		// clip-origin shift set at lock time.
		bitmapCanvas.save();
		bitmapCanvas.translate(x, y);
		mlayout.draw(bitmapCanvas);
		bitmapCanvas.restore();
	}

	@Override
	public void drawText(TextLayout layout, int x, int y, Paint paint) {
		// Unlike the other text overloads, this draws directly onto the wrapped canvas and so does
		// not need a lock.
		if (layout != null && paint != null) {
			layout.draw(canvas, x, y, paint);
		}
	}

	@Override
	public void drawText(TextLayout layout, int x, int y, Paint paint,
			Paint paint1) {
		if (layout != null && paint != null) {
			layout.draw(canvas, x, y, paint, paint1);
		}
	}

	@Override
	public void drawTextOnPath(char[] chars, int index, int count,
			android.graphics.Path mpath, float hOffset, float vOffset, Paint paint) {
		if (bitmapCanvas != null) {
			bitmapCanvas.drawTextOnPath(chars, index, count, mpath, hOffset,
					vOffset, paint);
		}
	}

	@Override
	public void drawTextOnPath(String chars, android.graphics.Path mpath, float hOffset,
			float vOffset, Paint paint) {
		if (bitmapCanvas != null) {
			bitmapCanvas.drawTextOnPath(chars, mpath, hOffset, vOffset, paint);
		}
	}

	/**
	 * A null canvas is rejected here, so a freshly obtained instance always has a canvas attached.
	 */
	public static PooledCanvasObject obtain(com.alvaza.graphics.Canvas canvas) {

		if (canvas == null) {
			throw new IllegalArgumentException("Canvas cannot be null");
		}
		// A null from the pool is treated as an empty pool, and a new instance is created instead.
		PooledCanvasObject pooledCanvas = pool.acquire();
		if (pooledCanvas == null) {
			pooledCanvas = new PooledCanvasObject(canvas);
		}
		// Assigned on both paths, so a pooled instance gets the new canvas in place of the null
		// left by recycle.
		pooledCanvas.canvas = canvas;
		return pooledCanvas;
	}

	/**
	 * Package-private and unchecked; passing null turns every forwarding call into its fallback.
	 */
	void setCanvas(com.alvaza.graphics.Canvas canvas) {
		this.canvas = canvas;
	}

	public PooledCanvasObject(com.alvaza.graphics.Canvas canvas) {
		new Paint();
		this.canvas = canvas;
	}

	public PooledCanvasObject() {
		new Paint();
	}

	/**
	 * The canvas is cleared before the instance returns to the pool, so the pool holds no canvas
	 * reference. A caller must not keep using the instance after this, because a later obtain may
	 * hand it out with another canvas.
	 */
	public void recycle() {
		canvas = null;
		pool.release(this);
	}

	@Override
	public boolean clipPath(Path arg0) {

		// Each clip overload returns false when no canvas is attached; otherwise it returns the
		// canvas's own result.
		return canvas != null && canvas.clipPath(arg0);
	}

	@Override
	public boolean clipPath(Path arg0, Region.Op arg1) {

		return canvas != null && canvas.clipPath(arg0, arg1);
	}

	@Override
	public boolean clipRect(Rect arg0) {

		return canvas != null && canvas.clipRect(arg0);
	}

	@Override
	public boolean clipRect(RectF arg0) {

		return canvas != null && canvas.clipRect(arg0);
	}

	@Override
	public boolean clipRect(Rect arg0, Region.Op arg1) {

		return canvas != null && canvas.clipRect(arg0, arg1);
	}

	@Override
	public boolean clipRect(RectF arg0, Region.Op arg1) {

		return canvas != null && canvas.clipRect(arg0, arg1);
	}

	@Override
	public boolean clipRect(float arg0, float arg1, float arg2, float arg3) {

		return canvas != null && canvas.clipRect(arg0, arg1, arg2, arg3);
	}

	@Override
	public boolean clipRect(float arg0, float arg1, float arg2, float arg3,
			Region.Op arg4) {

		return canvas != null && canvas.clipRect(arg0, arg1, arg2, arg3, arg4);
	}

	@Override
	public boolean clipRect(int arg0, int arg1, int arg2, int arg3) {

		return canvas != null && canvas.clipRect(arg0, arg1, arg2, arg3);
	}

	@Override
	public boolean clipRegion(Region arg0) {

		return canvas != null && canvas.clipRegion(arg0);
	}

	@Override
	public boolean clipRegion(Region arg0, Region.Op arg1) {

		return canvas != null && canvas.clipRegion(arg0, arg1);
	}

	@Override
	public void concat(Matrix arg0) {

		if (canvas != null) {
			canvas.concat(arg0);
		}
	}

	@Override
	public void drawARGB(int arg0, int arg1, int arg2, int arg3) {

		if (canvas != null) {
			canvas.drawARGB(arg0, arg1, arg2, arg3);
		}
	}

	@Override
	public void drawArc(RectF arg0, float arg1, float arg2, boolean arg3,
			com.alvaza.graphics.Paint arg4) {

		if (canvas != null) {
			canvas.drawArc(arg0, arg1, arg2, arg3, arg4);
		}
	}

	@Override
	public void drawArc(float arg0, float arg1, float arg2, float arg3,
			float arg4, float arg5, boolean arg6, com.alvaza.graphics.Paint arg7) {

		if (canvas != null) {
			canvas.drawArc(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
		}
	}

	@Override
	public void drawBitmap(Bitmap arg0, Rect arg1, RectF arg2, com.alvaza.graphics.Paint arg3) {

		if (canvas != null) {
			canvas.drawBitmap(arg0, arg1, arg2, arg3);
		}
	}

	@Override
	public void drawBitmap(BitmapEx arg0, Rect arg1, RectF arg2, com.alvaza.graphics.Paint arg3) {

		if (canvas != null) {
			canvas.drawBitmap(arg0, arg1, arg2, arg3);
		}
	}

	@Override
	public void drawBitmap(BitmapEx arg0, float arg1, float arg2, com.alvaza.graphics.Paint arg3) {

		if (canvas != null) {
			canvas.drawBitmap(arg0, arg1, arg2, arg3);
		}
	}

	@Override
	public void drawBitmap(BitmapEx arg0, Matrix arg1, com.alvaza.graphics.Paint arg2) {

		if (canvas != null) {
			canvas.drawBitmap(arg0, arg1, arg2);
		}
	}

	@Override
	public void drawBitmap(BitmapEx arg0, Rect arg1, Rect arg2, com.alvaza.graphics.Paint arg3) {

		if (canvas != null) {
			canvas.drawBitmap(arg0, arg1, arg2, arg3);
		}
	}

	@Override
	public void drawBitmapMesh(BitmapEx arg0, int arg1, int arg2, float[] arg3,
			int arg4, int[] arg5, int arg6, com.alvaza.graphics.Paint arg7) {

		if (canvas != null) {
			canvas.drawBitmapMesh(arg0, arg1, arg2, arg3, arg4, arg5, arg6,
					arg7);
		}
	}

	@Override
	public void drawCircle(float arg0, float arg1, float arg2, com.alvaza.graphics.Paint arg3) {

		if (canvas != null) {
			canvas.drawCircle(arg0, arg1, arg2, arg3);
		}
	}

	@Override
	public void drawColor(int arg0) {

		if (canvas != null) {
			canvas.drawColor(arg0);
		}
	}

	@Override
	public void drawColor(int arg0, PorterDuff.Mode arg1) {

		if (canvas != null) {
			canvas.drawColor(arg0, arg1);
		}
	}

	@Override
	public void drawLine(float arg0, float arg1, float arg2, float arg3,
			com.alvaza.graphics.Paint arg4) {

		if (canvas != null) {
			canvas.drawLine(arg0, arg1, arg2, arg3, arg4);
		}
	}

	@Override
	public void drawLines(float[] arg0, int arg1, int arg2, com.alvaza.graphics.Paint arg3) {

		if (canvas != null) {
			canvas.drawLines(arg0, arg1, arg2, arg3);
		}
	}

	@Override
	public void drawLines(float[] arg0, com.alvaza.graphics.Paint arg1) {

		if (canvas != null) {
			canvas.drawLines(arg0, arg1);
		}
	}

	@Override
	public void drawMediaObject(MediaObject mediaObject, com.alvaza.graphics.Paint paint) {
		// Nothing is drawn unless the canvas, the media object and the paint are all present.
		if (canvas == null || mediaObject == null || paint == null) {
			return;
		}
		// Only objects whose internal object carries a group are drawn; the others are skipped
		// silently.
		MGroup s = mediaObject.getInternalObj().getMGroup();
		if (s != null) {
			drawMediaObjectLayer(mediaObject, s, paint);
		}
	}

	@Override
	public void drawOval(RectF arg0, com.alvaza.graphics.Paint arg1) {

		if (canvas != null) {
			canvas.drawOval(arg0, arg1);
		}
	}

	@Override
	public void drawOval(float arg0, float arg1, float arg2, float arg3,
			com.alvaza.graphics.Paint arg4) {

		if (canvas != null) {
			canvas.drawOval(arg0, arg1, arg2, arg3, arg4);
		}
	}

	@Override
	public void drawPaint(com.alvaza.graphics.Paint arg0) {

		if (canvas != null) {
			canvas.drawPaint(arg0);
		}
	}

	@Override
	public void drawPath(Path arg0, com.alvaza.graphics.Paint arg1) {

		if (canvas != null) {
			canvas.drawPath(arg0, arg1);
		}
	}

	@Override
	public void drawPoint(float arg0, float arg1, com.alvaza.graphics.Paint arg2) {

		if (canvas != null) {
			canvas.drawPoint(arg0, arg1, arg2);
		}
	}

	@Override
	public void drawPoints(float[] arg0, int arg1, int arg2, com.alvaza.graphics.Paint arg3) {

		if (canvas != null) {
			canvas.drawPoints(arg0, arg1, arg2, arg3);
		}
	}

	@Override
	public void drawPoints(float[] arg0, com.alvaza.graphics.Paint arg1) {

		if (canvas != null) {
			canvas.drawPoints(arg0, arg1);
		}
	}

	@Override
	public void drawRGB(int arg0, int arg1, int arg2) {

		if (canvas != null) {
			canvas.drawRGB(arg0, arg1, arg2);
		}
	}

	@Override
	public void drawRect(Rect arg0, com.alvaza.graphics.Paint arg1) {

		if (canvas != null) {
			canvas.drawRect(arg0, arg1);
		}
	}

	@Override
	public void drawRect(RectF arg0, com.alvaza.graphics.Paint arg1) {

		if (canvas != null) {
			canvas.drawRect(arg0, arg1);
		}
	}

	@Override
	public void drawRect(float arg0, float arg1, float arg2, float arg3,
			com.alvaza.graphics.Paint arg4) {

		if (canvas != null) {
			canvas.drawRect(arg0, arg1, arg2, arg3, arg4);
		}
	}

	@Override
	public void drawRoundRect(RectF arg0, float arg1, float arg2, com.alvaza.graphics.Paint arg3) {

		if (canvas != null) {
			canvas.drawRoundRect(arg0, arg1, arg2, arg3);
		}
	}

	@Override
	public void drawRoundRect(float arg0, float arg1, float arg2, float arg3,
			float arg4, float arg5, com.alvaza.graphics.Paint arg6) {

		if (canvas != null) {
			canvas.drawRoundRect(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
		}
	}

	@Override
	public int getHeight() {

		// The size getters report 0 rather than failing when no canvas is attached.
		return canvas != null ? canvas.getHeight() : 0;
	}

	@Override
	public DrawFilter getDrawFilter() {

		return canvas != null ? canvas.getDrawFilter() : null;
	}

	@Override
	public boolean getClipBounds(Rect arg0) {

		return canvas != null && canvas.getClipBounds(arg0);
	}

	@Override
	public Rect getClipBounds() {

		return canvas != null ? canvas.getClipBounds() : null;
	}

	@Override
	public int getSaveCount() {
		return canvas != null ? canvas.getSaveCount() : 0;
	}

	@Override
	public int getWidth() {
		return canvas != null ? canvas.getWidth() : 0;
	}

	@Override
	public void restore() {
		if (canvas != null) {
			canvas.restore();
		}
	}

	@Override
	public void restoreToCount(int arg0) {
		if (canvas != null) {
			canvas.restoreToCount(arg0);
		}
	}

	@Override
	public void rotate(float arg0) {
		if (canvas != null) {
			canvas.rotate(arg0);
		}
	}

	@Override
	public void rotate(float arg0, float arg1, float arg2) {
		if (canvas != null) {
			canvas.rotate(arg0, arg1, arg2);
		}
	}

	@Override
	public int save() {
		// The save variants return 0 when no canvas is attached, and restoreToCount is then a
		// no-op as well.
		return canvas != null ? canvas.save() : 0;
	}

	@Override
	public int save(int arg0) {
		return canvas != null ? canvas.save(arg0) : 0;
	}

	@Override
	public int saveLayer(float arg0, float arg1, float arg2, float arg3,
			com.alvaza.graphics.Paint arg4, int arg5) {
		return canvas != null ? canvas
				.saveLayer(arg0, arg1, arg2, arg3, arg4, arg5) : 0;
	}

	@Override
	public int saveLayer(float arg0, float arg1, float arg2, float arg3,
			com.alvaza.graphics.Paint arg4) {

		return canvas != null ? canvas
				.saveLayer(arg0, arg1, arg2, arg3, arg4) : 0;
	}

	@Override
	public int saveLayer(RectF arg0, com.alvaza.graphics.Paint arg1, int arg2) {

		return canvas != null ? canvas.saveLayer(arg0, arg1, arg2) : 0;
	}

	@Override
	public int saveLayer(RectF arg0, com.alvaza.graphics.Paint arg1) {

		return canvas != null ? canvas.saveLayer(arg0, arg1) : 0;
	}

	@Override
	public int saveLayerAlpha(float arg0, float arg1, float arg2, float arg3,
			int arg4, int arg5) {

		return canvas != null ? canvas.saveLayerAlpha(arg0, arg1, arg2, arg3,
				arg4, arg5) : 0;
	}

	@Override
	public int saveLayerAlpha(float arg0, float arg1, float arg2, float arg3,
			int arg4) {

		return canvas != null ? canvas.saveLayerAlpha(arg0, arg1, arg2, arg3,
				arg4) : 0;
	}

	@Override
	public int saveLayerAlpha(RectF arg0, int arg1, int arg2) {

		return canvas != null ? canvas.saveLayerAlpha(arg0, arg1, arg2) : 0;
	}

	@Override
	public int saveLayerAlpha(RectF arg0, int arg1) {

		return canvas != null ? canvas.saveLayerAlpha(arg0, arg1) : 0;
	}

	@Override
	public void scale(float arg0, float arg1) {
		if (canvas != null) {
			canvas.scale(arg0, arg1);
		}
	}

	@Override
	public void scale(float arg0, float arg1, float arg2, float arg3) {

		if (canvas != null) {
			canvas.scale(arg0, arg1, arg2, arg3);
		}
	}

	@Override
	public void setDrawFilter(DrawFilter arg0) {

		if (canvas != null) {
			canvas.setDrawFilter(arg0);
		}
	}

	@Override
	public void setMatrix(Matrix arg0) {

		if (canvas != null) {
			canvas.setMatrix(arg0);
		}
	}

	@Override
	public void skew(float arg0, float arg1) {

		if (canvas != null) {
			canvas.skew(arg0, arg1);
		}
	}

	@Override
	public void translate(float arg0, float arg1) {

		if (canvas != null) {
			canvas.translate(arg0, arg1);
		}
	}


	/**
	 * Shared by all instances: obtain takes from it and recycle puts back into it.
	 */
	private static final ObjectPool<PooledCanvasObject> pool = new ObjectPool<PooledCanvasObject>(10);

	private void drawMediaObjectLayer(MediaObject mo, MGroup s, com.alvaza.graphics.Paint paint) {
		// The canvas size is read once and used both for the flip offsets and to turn the crop
		// fractions into pixels.
		final int width = canvas.getWidth();
		final int height = canvas.getHeight();
		// Brackets the setMatrix below so the canvas's previous matrix and clip come back after
		// the layer is drawn.
		canvas.save();
		Matrix m = new Matrix();
		if (mo.getFlipType() == FlipType.FLIP_TYPE_VERTICAL || mo.getFlipType() == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
			// Mirroring y and then shifting by the height maps content back into the canvas: y = 0
			// goes to height, and y = height goes to 0.
			m.postScale(1.0f, -1.0f);
			m.postTranslate(0.0f, height);
		}
		if (mo.getFlipType() == FlipType.FLIP_TYPE_HORIZONTAL || mo.getFlipType() == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
			// Same idea on the x axis; when both flips are set the matrix mirrors both axes before
			// cropping is applied.
			m.postScale(-1.0f, 1.0f);
			m.postTranslate(width, 0.0f);
		}
		RectF cropRect = mo.getShowRectF();
		// The crop rect holds fractions of the canvas size: with a 1000 by 500 canvas, (0.1, 0.2,
		// 0.6, 0.8) becomes (100, 100, 600, 400).
		RectF visualRect = new RectF(cropRect.left * width, cropRect.top * height, cropRect.right * width, cropRect.bottom * height);
		// Shrinks the full canvas to the visual rect; in the example above that is a scale of
		// 500/1000 = 0.5 by 300/500 = 0.6.
		m.postScale(visualRect.width() / (float) width, visualRect.height() / (float) height);
		// Moves the scaled content so its top-left corner sits at the visual rect's corner, (100,
		// 100) in the example.
		m.postTranslate(visualRect.left, visualRect.top);
		// The rotation comes last, around the visual rect's center, (350, 250) in the example,
		// using the negated show angle.
		m.postRotate(-mo.getShowAngle(), visualRect.centerX(), visualRect.centerY());
		// Replaces the canvas matrix rather than concatenating with it, so any transform the
		// caller set before this call does not apply to the layer.
		canvas.setMatrix(m);
		canvas.drawMGroupLayer(s, 0, 0, paint);
		canvas.restore();
	}
}
