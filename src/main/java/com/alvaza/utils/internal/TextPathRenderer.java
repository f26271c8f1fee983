/*
 * Each request unpacks its byte[] into a pooled parcel, reads its fields in a fixed order, then
 * resets the same parcel and writes the reply into it. Metrics are cached by font and size, and
 * rendered bitmaps are reused from an LRU keyed by dimensions and config. A bitmap returned by one
 * render is therefore cleared and redrawn by the next render of the same size, and recycled once
 * evicted. Its pixels must be consumed before either happens. clearCache empties both caches.
 */
package com.alvaza.utils.internal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;

import com.alvaza.CoreHelper;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.ParcelWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves byte[] parcel requests through onNativeEvent: 1 returns font metrics, 2 renders text to a
 * bitmap, 3 returns contour points. The paint, canvas, path and caches are shared, so all requests
 * go through the synchronized onNativeEvent.
 */
public class TextPathRenderer implements EnhanceVideoEditor.FileDescriptorSource {
    private Paint paint;
    private Path textPath;
    /**
     * Static, so every instance shares it; points taken while sampling contours go back once
     * copied into float arrays.
     */
    static ObjectPool<PointF> pointPool = new ObjectPool<PointF>(500);
    private PathMeasure pathMeasure;
    /**
     * Only when true is unionPath allocated and glyph outlines merged before measuring.
     */
    private boolean pathOpsSupported = ClipLayoutHelper.isHarmonyOs();
    private Path unionPath;
    private Rect textBounds = new Rect();
    /**
     * Grows until clearCache; one entry per distinct font and size.
     */
    private HashMap<String, FontMetrics> metricsCache = new HashMap<>();
    private Canvas canvas = new Canvas();
    /**
     * The budget counts bytes, because sizeOf returns getByteCount; null or recycled entries count
     * as zero.
     */
    private LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(196000) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return null == value || value.isRecycled() ? 0 : value.getByteCount();
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            // Evicted or replaced bitmaps are recycled here, including through clearCache's
            // evictAll.
            super.entryRemoved(evicted, key, oldValue, newValue);
            if (null != oldValue) {
                oldValue.recycle();
            }
        }
    };

    private Bitmap getCachedBitmap(int width, int height, Bitmap.Config config) {
        // Key is width, height and config ordinal joined by underscores, so any same-sized request
        // with the same config shares one bitmap.
        String key = String.format("%d_%d_%d", width, height, config.ordinal());
        Bitmap bitmap = bitmapCache.get(key);
        if (null == bitmap) {
            bitmap = Bitmap.createBitmap(width, height, config);
            // A bitmap larger than the whole budget is not cached; a new one is created on every
            // such call.
            if (bitmap.getByteCount() <= bitmapCache.maxSize()) {
                bitmapCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    private Object renderText(ParcelWriter params) {
        String font = params.readString();
        float textSize = params.readFloat();
        int channelByte = params.readInt();
        boolean isAlpha = channelByte == 1;
        String text = params.readString();
        if (null == text) {
            return null;
        }
        // getTextMetrics sets the paint's typeface and size itself, so it runs before the setters
        // below.
        FontMetrics metrics = getTextMetrics(font, textSize);
        Typeface tf = CoreHelper.getTTFace(font);
        paint.setTypeface(tf);
        paint.setTextSize(textSize);
        final float advanceX = paint.measureText(text);
        textBounds.setEmpty();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // Text of blanks only has empty glyph bounds and would be rejected below. It gets the
        // advance by line spacing instead.
        if (textBounds.isEmpty() && (text.charAt(0) == (char) 12288 || text.charAt(0) == ' ')) {
            textBounds.set(0, 0, (int) advanceX, (int) metrics.spacing);
        }
        if (textBounds.width() <= 0 || textBounds.height() <= 0) {
            return null;
        }
        // All fields are read by now, so the parcel can be cleared to carry the reply.
        params.reset();
        // Width covers both advance and ink, e.g. advance 30.4 and bounds width 32 give 32; height
        // is the line spacing rounded.
        final int w = Math.max(Math.round(advanceX), textBounds.width());
        final int h = Math.round(metrics.spacing);
        Bitmap bitmap = getCachedBitmap(w, h, isAlpha ? Bitmap.Config.ALPHA_8 : Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        // A cached bitmap still holds the previous text, so it is cleared before drawing.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        // Shifts the ink's left edge to x=0 and puts the baseline at -top, e.g. bounds top -18
        // draws at y=18.
        canvas.drawText(text, -textBounds.left, Math.abs(textBounds.top), paint);
        params.writeInt(w);
        params.writeInt(h);
        params.writeInt(textBounds.left);
        params.writeInt(textBounds.top);
        params.writeInt(textBounds.width());
        params.writeInt(textBounds.height());
        params.writeFloat(advanceX);

        return new Object[]{bitmap, params.marshall()};
    }

    private void ensurePaint() {
        if (null == paint) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            paint.setColor(Color.WHITE);
        }
    }

    /**
     * Reuses the path objects across calls; reset drops the previous text's outline.
     */
    private void resetPathBuffers() {
        ensurePaint();
        if (null == textPath) {
            textPath = new Path();
        }
        textPath.reset();
        if (null == pathMeasure) {
            pathMeasure = new PathMeasure();
        }
        if (pathOpsSupported) {
            if (null == unionPath) {
                unionPath = new Path();
            }
            unionPath.reset();
        }

    }

    @Override
    public synchronized Object onNativeEvent(int procId, int flag, Object extra) {
        // Obtained before the type check so the finally block recycles it on every path.
        ParcelWriter params = ParcelWriter.obtain();
        try {
            if (!(extra instanceof byte[])) {
                return null;
            }
            byte[] data = (byte[]) extra;
            ensurePaint();
            params.unmarshallAndRewind(data, 0, data.length);

            // Replies with spacing then ascent.
            if (procId == 1) {
                String font = params.readString();
                float textSize = params.readFloat();
                FontMetrics metrics = getTextMetrics(font, textSize);
                params.reset();
                params.writeFloat(metrics.spacing);
                params.writeFloat(metrics.ascent);
                return params.marshall();
            } else if (procId == 2) {
                return renderText(params);
            } else if (procId == 3) {
                return textToContourPoints(params);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            params.recycle();
        }
        return null;
    }

    public synchronized void clearCache() {
        metricsCache.clear();
        bitmapCache.evictAll();
    }

    /**
     * For a non-default typeface, metrics of the default typeface at the same size are taken first
     * and the larger value of each is kept. Spacing and ascent therefore never fall below the
     * default font's. The paint is left with the requested typeface and size.
     */
    private FontMetrics getTextMetrics(String font, float textSize) {
        // keyed by font and size: the metrics scale with the size
        String k = (TextUtils.isEmpty(font) ? "" : font) + "@" + textSize;
        FontMetrics metrics = metricsCache.get(k);
        if (null == metrics) {
            metrics = new FontMetrics();
            Typeface typeface = CoreHelper.getTTFace(font);
            paint.setTextSize(textSize);
            if (null != typeface && typeface != Typeface.DEFAULT) {
                paint.setTypeface(null);
                metrics.spacing = paint.getFontSpacing();
                metrics.ascent = Math.abs(paint.ascent());
            }
            paint.setTypeface(typeface);
            metrics.spacing = Math.max(metrics.spacing, paint.getFontSpacing());
            metrics.ascent = Math.max(metrics.ascent, Math.abs(paint.ascent()));
            metricsCache.put(k, metrics);
        }
        return metrics;
    }

    private Object textToContourPoints(ParcelWriter params) {
        String font = params.readString();
        float textSize = params.readFloat();
        int channelByte = params.readInt();
        boolean isAlpha = channelByte == 1;
        String text = params.readString();
        // Contours are produced only for alpha-channel requests.
        if (null == text || !isAlpha) {
            return null;
        }
        resetPathBuffers();
        paint.setTypeface(CoreHelper.getTTFace(font));
        paint.setTextSize(textSize);
        textBounds.setEmpty();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // Uses the same origin shift as renderText, so points line up with the rendered bitmap.
        paint.getTextPath(text, 0, text.length(), -textBounds.left, Math.abs(textBounds.top), textPath);
        if (textPath.isEmpty()) {
            // no glyph outline: fall back to a zigzag path across the text bounds
            textPath.lineTo(0, 0);
            float step = 10;
            // Bounds 25×15 run each loop once: (0,10),(10,0), then (10,15),(25,10), ending at
            // (25,15).
            for (float i = 10, j = 10; i < textBounds.width() && j < textBounds.height(); i += step, j += step) {
                textPath.lineTo(0, i);
                textPath.lineTo(j, 0);
            }
            for (float i = 10, j = 10; i < textBounds.width() && j < textBounds.height(); i += step, j += step) {
                textPath.lineTo(i, textBounds.height());
                textPath.lineTo(textBounds.width(), j);
            }
            textPath.lineTo(textBounds.width(), textBounds.height());
            // The fallback path is measured open; glyph outlines below are measured as closed
            // contours.
            pathMeasure.setPath(textPath, false);
        } else if (Build.VERSION.SDK_INT >= 19 && pathOpsSupported) {
            // Merges overlapping glyph outlines so shared areas are traced once.
            unionPath.op(textPath, Path.Op.UNION);
            pathMeasure.setPath(unionPath, true);
        } else {
            pathMeasure.setPath(textPath, true);
        }

        List<List<PointF>> contours = new ArrayList<>();
        float[] pos = new float[2];
        float[] tan = new float[2];
        do {
            List<PointF> c = new ArrayList<>();
            float last = pathMeasure.getLength();
            // Samples one point per unit of length from 0 up to the length: length 3.5 gives
            // points at x=0..3, and x=4 breaks. A zero-length contour still yields one point at 0.
            int n = (int) (2.0f + last);
            for (int i = 0; i < n; i++) {
                float x = i * 1f;
                if (x > last) {
                    break;
                }
                pathMeasure.getPosTan(x, pos, tan);
                // The pool may return null, in which case a new point is allocated.
                PointF p = pointPool.acquire();
                if (null == p) {
                    p = new PointF(pos[0], pos[1]);
                } else {
                    p.set(pos[0], pos[1]);
                }
                c.add(p);
            }
            if (n > 0) {
                contours.add(c);
            }
        } while (pathMeasure.nextContour());
        // Each contour becomes a flat x,y array, and every point is released to the pool after
        // copying.
        float[][] ret = new float[contours.size()][];
        for (int i = 0; i < contours.size(); i++) {
            List<PointF> p = contours.get(i);
            float[] arr = new float[p.size() * 2];
            ret[i] = arr;
            for (int j = 0; j < p.size(); j++) {
                PointF pf = p.get(j);
                arr[j * 2] = pf.x;
                arr[j * 2 + 1] = pf.y;
                pointPool.release(pf);
            }
        }
        return ret;
    }

    @Override
    public int getId() {
        return 2;
    }

    /**
     * Both values are stored as positive numbers, and only the larger of two measurements is kept.
     */
    private static class FontMetrics {
        float spacing;
        float ascent;
    }
}
