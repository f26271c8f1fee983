package com.alvaza.utils.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;

import com.alvaza.CoreHelper;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.models.TextLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

/**
 * Text for the engine: the requests its renderer sends to the text source CoreHelper registers
 * (event 1002: 1 font metrics, 2 a glyph bitmap, 3 contour points), and TextLayout's wrapped text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextRendererTest {

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(CoreHelper.class, "initialized", false);
    }

    /** The engine's call: event 1000 + the text source's id, the request in a parcel. */
    private static Object nativeEvent(int procId, float size, Integer channel, String text) {
        Parcel p = Parcel.obtain();
        p.writeString(null); // the default font
        p.writeFloat(size);
        if (channel != null) {
            p.writeInt(channel);
            p.writeString(text);
        }
        byte[] request = p.marshall();
        p.recycle();
        return ReflectionHelpers.callStaticMethod(EnhanceVideoEditor.class, "postEventFromNative",
                ClassParameter.from(Object.class, null), ClassParameter.from(int.class, 1002),
                ClassParameter.from(int.class, procId), ClassParameter.from(int.class, 0),
                ClassParameter.from(Object.class, request));
    }

    private static Parcel reply(byte[] bytes) {
        Parcel p = Parcel.obtain();
        p.unmarshall(bytes, 0, bytes.length);
        p.setDataPosition(0);
        return p;
    }

    @Test
    public void answersTheEnginesTextRequests() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CoreHelper.initialize(app, new File(app.getFilesDir(), "sdk").getPath(), "app-id", "app-key", false);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

        // 1: line spacing, then ascent, for each size asked
        for (float size : new float[]{40, 20}) {
            paint.setTextSize(size);
            Parcel metrics = reply((byte[]) nativeEvent(1, size, null, null));
            assertEquals(paint.getFontSpacing(), metrics.readFloat(), 0.01f);
            assertEquals(-paint.ascent(), metrics.readFloat(), 0.01f);
        }

        // 2: the glyphs as an alpha bitmap, with its size, ink bounds and advance
        paint.setTextSize(40);
        Object[] glyph = (Object[]) nativeEvent(2, 40, 1, "Hi");
        Bitmap bitmap = (Bitmap) glyph[0];
        Parcel info = reply((byte[]) glyph[1]);
        Rect bounds = new Rect();
        paint.getTextBounds("Hi", 0, 2, bounds);
        int w = info.readInt();
        int h = info.readInt();
        assertEquals(Math.max(Math.round(paint.measureText("Hi")), bounds.width()), w);
        assertEquals(Math.round(paint.getFontSpacing()), h);
        assertEquals(bounds.left, info.readInt());
        assertEquals(bounds.top, info.readInt());
        assertEquals(bounds.width(), info.readInt());
        assertEquals(bounds.height(), info.readInt());
        assertEquals(paint.measureText("Hi"), info.readFloat(), 0.01f);
        assertEquals(Bitmap.Config.ALPHA_8, bitmap.getConfig());
        assertEquals(w, bitmap.getWidth());
        assertEquals(h, bitmap.getHeight());
        assertTrue(inkRows(bitmap, w) > bounds.height() / 2);
        // a colour glyph bitmap too large to cache still comes back whole
        Object[] big = (Object[]) nativeEvent(2, 150, 0, "Hello");
        assertFalse(((Bitmap) big[0]).isRecycled());
        // text that starts with a blank is drawn on its baseline, not at the top
        Bitmap lead = (Bitmap) ((Object[]) nativeEvent(2, 40, 1, " Hi"))[0];
        assertTrue(inkRows(lead, lead.getWidth()) > bounds.height() / 2);

        // 3: an "O" outline is two contours, points 1 px apart inside the ink box
        float[][] contours = (float[][]) nativeEvent(3, 40, 1, "O");
        paint.getTextBounds("O", 0, 1, bounds);
        assertEquals(2, contours.length);
        for (float[] contour : contours) {
            assertTrue(contour.length > 20);
            for (int i = 0; i < contour.length; i += 2) {
                assertTrue(contour[i] > -1 && contour[i] < bounds.width() + 1);
                assertTrue(contour[i + 1] > -1 && contour[i + 1] < bounds.height() + 1);
            }
            assertEquals(1, Math.hypot(contour[2] - contour[0], contour[3] - contour[1]), 0.15);
        }
        // contours are made for alpha requests only; a request that is not bytes gets nothing
        assertNull(nativeEvent(3, 40, 0, "O"));
        assertNull(ReflectionHelpers.callStaticMethod(EnhanceVideoEditor.class, "postEventFromNative",
                ClassParameter.from(Object.class, null), ClassParameter.from(int.class, 1002),
                ClassParameter.from(int.class, 1), ClassParameter.from(int.class, 0),
                ClassParameter.from(Object.class, "text")));
    }

    @Test
    public void textLayoutWrapsInsideItsPadding() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
        // room for all but the last letter on one line
        int width = 20 + (int) Math.ceil(paint.measureText("abcdefghk")) + 1;
        Rect padding = new Rect(10, 10, 10, 10);
        Bitmap bitmap = TextBitmapRenderer.getInstance().renderTextToBitmap(
                new TextLayout("abcde fghkm", width, 120, padding, 20, TextLayout.Alignment.left, false),
                "abcde fghkm", null, paint, null);
        assertEquals(2, inkBands(bitmap, width));
        assertEquals(0, inkRows(Bitmap.createBitmap(bitmap, width - 10, 0, 10, 120), 10));

        // a letter wider than the line still gets a line of its own
        Bitmap narrow = TextBitmapRenderer.getInstance().renderTextToBitmap(
                new TextLayout("WW", 24, 120, padding, 20, TextLayout.Alignment.left, false),
                "WW", null, paint, null);
        assertEquals(2, inkBands(narrow, 24));
        // explicit line breaks, empty lines dropped; vertical text stacks the letters
        assertEquals(2, inkBands(TextBitmapRenderer.getInstance().renderTextToBitmap(
                new TextLayout("a\n\nb", 100, 120, padding, 20, TextLayout.Alignment.center, false),
                "a\n\nb", null, paint, null), 100));
        assertEquals(3, inkBands(TextBitmapRenderer.getInstance().renderTextToBitmap(
                new TextLayout("abc", 40, 150, padding, 20, TextLayout.Alignment.right, true),
                "abc", null, paint, null), 40));
    }

    private static boolean rowInked(Bitmap bitmap, int width, int y) {
        for (int x = 0; x < width; x++) {
            if (Color.alpha(bitmap.getPixel(x, y)) > 0) {
                return true;
            }
        }
        return false;
    }

    private static int inkRows(Bitmap bitmap, int width) {
        int rows = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            rows += rowInked(bitmap, width, y) ? 1 : 0;
        }
        return rows;
    }

    private static int inkBands(Bitmap bitmap, int width) {
        int bands = 0;
        boolean previous = false;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            boolean inked = rowInked(bitmap, width, y);
            bands += inked && !previous ? 1 : 0;
            previous = inked;
        }
        return bands;
    }
}
