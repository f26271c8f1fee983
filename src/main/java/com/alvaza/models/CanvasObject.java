/*
 * Declares the drawing surface that custom draw code receives: text drawing with a lock pair and
 * the editor's TextLayout, clipping, shape, bitmap and media drawing, and the save, restore and
 * transform stack. Text and text-on-path calls take Android's Paint and Path. Shapes, bitmaps and
 * media take the SDK's own Paint, Path, Matrix and Region types. A caller must therefore use the
 * matching type for each call, since the two families are distinct classes.
 */
package com.alvaza.models;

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

/**
 * A canvas handed to custom drawing code (custom draw objects and AE layer callbacks): the
 * android.graphics.Canvas calls plus text layouts and media, on the SDK's graphics types.
 */
public interface CanvasObject {
    /**
     * Paired by name with unLockDrawText; what the lock covers is left to the implementation, as
     * the interface states no rule.
     */
    void lockDrawText();

    void unLockDrawText();

    /**
     * The plain-text overloads give a range differently by their parameter names: this one takes a
     * start and a length, while the String and CharSequence ones below take start and end indexes.
     */
    void drawText(char[] chars, int start, int length, float x, float y, Paint paint);

    /**
     * The only drawText overload that returns something: an android.graphics.Canvas rather than
     * void.
     */
    Canvas drawText(String text, float x, float y, Paint paint);

    void drawText(String text, int start, int end, float x, float y, Paint paint);

    void drawText(CharSequence text, int start, int end, float x, float y, Paint paint);

    /**
     * Takes Android's own Layout, whereas the next two take the SDK's TextLayout with explicit
     * paints.
     */
    void drawText(Layout mlayout, int x, int y);

    void drawText(TextLayout layout, int x, int y, Paint paint);

    /**
     * Takes a second Paint; the interface does not say how the two paints are combined.
     */
    void drawText(TextLayout layout, int x, int y, Paint paint, Paint paint1);

    /**
     * Both drawTextOnPath overloads take android.graphics.Path, not the SDK Path that clipPath and
     * drawPath use.
     */
    void drawTextOnPath(char[] chars, int index, int count, android.graphics.Path mpath, float hOffset, float vOffset, Paint paint);

    void drawTextOnPath(String chars, android.graphics.Path mpath, float hOffset, float vOffset, Paint paint);

    boolean clipPath(Path arg0);

    /**
     * Op here is the SDK Region's nested type, not Android's Region.Op.
     */
    boolean clipPath(Path arg0, Region.Op arg1);

    boolean clipRect(Rect arg0);

    boolean clipRect(RectF arg0);

    boolean clipRect(Rect arg0, Region.Op arg1);

    boolean clipRect(RectF arg0, Region.Op arg1);

    boolean clipRect(float arg0, float arg1, float arg2, float arg3);

    boolean clipRect(float arg0, float arg1, float arg2, float arg3, Region.Op arg4);

    /**
     * The int overload has no Region.Op variant, unlike the Rect, RectF and float forms.
     */
    boolean clipRect(int arg0, int arg1, int arg2, int arg3);

    boolean clipRegion(Region arg0);

    boolean clipRegion(Region arg0, Region.Op arg1);

    void concat(Matrix arg0);

    void drawARGB(int arg0, int arg1, int arg2, int arg3);

    /**
     * From here the drawing calls take com.alvaza.graphics.Paint, not the android.graphics.Paint
     * the text calls use.
     */
    void drawArc(RectF arg0, float arg1, float arg2, boolean arg3, com.alvaza.graphics.Paint arg4);

    void drawArc(float arg0, float arg1, float arg2, float arg3, float arg4, float arg5, boolean arg6, com.alvaza.graphics.Paint arg7);

    /**
     * The only drawBitmap overload that accepts a plain Android Bitmap; every other one needs a
     * BitmapEx.
     */
    void drawBitmap(Bitmap arg0, Rect arg1, RectF arg2, com.alvaza.graphics.Paint arg3);

    void drawBitmap(BitmapEx arg0, Rect arg1, RectF arg2, com.alvaza.graphics.Paint arg3);

    void drawBitmap(BitmapEx arg0, float arg1, float arg2, com.alvaza.graphics.Paint arg3);

    void drawBitmap(BitmapEx arg0, Matrix arg1, com.alvaza.graphics.Paint arg2);

    void drawBitmap(BitmapEx arg0, Rect arg1, Rect arg2, com.alvaza.graphics.Paint arg3);

    void drawBitmapMesh(BitmapEx arg0, int arg1, int arg2, float[] arg3, int arg4, int[] arg5, int arg6, com.alvaza.graphics.Paint arg7);

    void drawCircle(float arg0, float arg1, float arg2, com.alvaza.graphics.Paint arg3);

    void drawColor(int arg0);

    void drawColor(int arg0, PorterDuff.Mode arg1);

    void drawLine(float arg0, float arg1, float arg2, float arg3, com.alvaza.graphics.Paint arg4);

    void drawLines(float[] arg0, int arg1, int arg2, com.alvaza.graphics.Paint arg3);

    void drawLines(float[] arg0, com.alvaza.graphics.Paint arg1);

    /**
     * Draws a MediaObject from this package; it has no counterpart among the Canvas-style calls.
     */
    void drawMediaObject(MediaObject mediaObject, com.alvaza.graphics.Paint paint);

    void drawOval(RectF arg0, com.alvaza.graphics.Paint arg1);

    void drawOval(float arg0, float arg1, float arg2, float arg3, com.alvaza.graphics.Paint arg4);

    void drawPaint(com.alvaza.graphics.Paint arg0);

    void drawPath(Path arg0, com.alvaza.graphics.Paint arg1);

    void drawPoint(float arg0, float arg1, com.alvaza.graphics.Paint arg2);

    void drawPoints(float[] arg0, int arg1, int arg2, com.alvaza.graphics.Paint arg3);

    void drawPoints(float[] arg0, com.alvaza.graphics.Paint arg1);

    void drawRGB(int arg0, int arg1, int arg2);

    void drawRect(Rect arg0, com.alvaza.graphics.Paint arg1);

    void drawRect(RectF arg0, com.alvaza.graphics.Paint arg1);

    void drawRect(float arg0, float arg1, float arg2, float arg3, com.alvaza.graphics.Paint arg4);

    void drawRoundRect(RectF arg0, float arg1, float arg2, com.alvaza.graphics.Paint arg3);

    void drawRoundRect(float arg0, float arg1, float arg2, float arg3, float arg4, float arg5, com.alvaza.graphics.Paint arg6);

    int getHeight();

    DrawFilter getDrawFilter();

    boolean getClipBounds(Rect arg0);

    Rect getClipBounds();

    int getSaveCount();

    int getWidth();

    void restore();

    void restoreToCount(int arg0);

    void rotate(float arg0);

    void rotate(float arg0, float arg1, float arg2);

    /**
     * The save and saveLayer forms return an int, of the same kind restoreToCount takes and
     * getSaveCount reports.
     */
    int save();

    int save(int arg0);

    /**
     * Each saveLayer and saveLayerAlpha shape comes with and without a trailing int flags
     * argument.
     */
    int saveLayer(float arg0, float arg1, float arg2, float arg3, com.alvaza.graphics.Paint arg4, int arg5);

    int saveLayer(float arg0, float arg1, float arg2, float arg3, com.alvaza.graphics.Paint arg4);

    int saveLayer(RectF arg0, com.alvaza.graphics.Paint arg1, int arg2);

    int saveLayer(RectF arg0, com.alvaza.graphics.Paint arg1);

    int saveLayerAlpha(float arg0, float arg1, float arg2, float arg3, int arg4, int arg5);

    int saveLayerAlpha(float arg0, float arg1, float arg2, float arg3, int arg4);

    int saveLayerAlpha(RectF arg0, int arg1, int arg2);

    int saveLayerAlpha(RectF arg0, int arg1);

    void scale(float arg0, float arg1);

    void scale(float arg0, float arg1, float arg2, float arg3);

    void setDrawFilter(DrawFilter arg0);

    /**
     * setMatrix and concat both take the SDK Matrix, not Android's.
     */
    void setMatrix(Matrix arg0);

    void skew(float arg0, float arg1);

    void translate(float arg0, float arg1);
}
