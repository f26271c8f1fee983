/*
 * Loads a real PNG from the cache directory through GlideUtils into an ImageView, once plain and
 * once with rounded corners. Each case polls the main looper until a drawable appears. It then
 * draws that drawable into a fresh bitmap to sample single pixels. Native graphics mode makes
 * Bitmap.compress and Canvas draw real pixels, so the colour and transparency checks test real
 * output.
 */
package com.ds.utils.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** GlideUtils: the banner pictures MarqueePlay loads (plain and with rounded corners). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideUtilsTest {

    /**
     * Writes a 200×200 solid red PNG, then gives the target view a 200×200 layout so the load has
     * a sized view to fill. round picks loadRoundImage, otherwise intoNoDefault.
     */
    private static Drawable load(boolean round) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getCacheDir(), "gift.png");
        Bitmap red = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(200, 200));
        if (round) {
            GlideUtils.loadRoundImage(activity, file.getAbsolutePath(), view);
        } else {
            GlideUtils.intoNoDefault(activity, file.getAbsolutePath(), view);
        }
        // Glide decodes away from the test thread, so this waits up to 500 tries of 10 ms, about 5
        // s. Each try idles the main looper so a result posted there can be set on the view.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails with a clear message, rather than a null pointer later, when nothing arrived
        // within the wait.
        assertNotNull("no picture loaded", view.getDrawable());
        return view.getDrawable();
    }

    /**
     * Renders at the drawable's intrinsic size. A zero intrinsic width or height would make
     * createBitmap throw before any pixel is read.
     */
    private static int pixel(Drawable drawable, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void loadsALocalPicture() throws Exception {
        Drawable drawable = load(false);
        // With no rounding, the top-left corner keeps the source colour.
        assertEquals(Color.RED, pixel(drawable, 0, 0));
    }

    @Test
    public void roundImageHasTransparentCorners() throws Exception {
        Drawable drawable = load(true);
        int w = drawable.getIntrinsicWidth();
        // Rounding clears the corner to alpha 0 while the centre pixel, at w/2, stays solid red.
        assertEquals(0, Color.alpha(pixel(drawable, 0, 0)));
        assertEquals(Color.RED, pixel(drawable, w / 2, w / 2));
        assertTrue(w > 0);
    }
}
