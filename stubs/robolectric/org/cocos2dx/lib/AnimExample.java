/*
 * A short example of the editing SDK's keyframe and AE-fragment jobs: a keyframed value, a layer's
 * effects, and an AE fragment (a small composition made here) loaded, put on a timeline and drawn
 * at two times. The app reaches these only through VideoEdit, so this runs them through the SDK's
 * own API and prints what comes back. Run it with
 *     mvn -B -q test -Dtest=AnimExample
 */
package org.cocos2dx.lib;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.alvaza.CoreHelper;
import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.models.internal.FragmentTimeLine;
import com.alvaza.utils.AEFragmentUtils;
import com.alvaza.utils.internal.AETimelineHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import anim.engine.core.value.Keyframe;
import anim.keyframe.core.model.content.RenderContext;
import anim.keyframe.core.model.property.PointKeyframes;
import anim.keyframe.animation.FloatKeyframeInterpolator;
import anim.keyframe.effect.EffectChain;
import app.layer.LayerModel;

/**
 * Runs three SDK jobs under Robolectric with native graphics and prints what each returns. It
 * samples a two-keyframe float interpolator at frames 5, 10 and 15. It draws a red 100x100 layer
 * through an effect chain holding a corner pin at (0,0), (50,0), (0,100) and (50,100), then reads
 * the pixels at x 25 and 75. It loads an AE composition from inline JSON, puts it on a timeline
 * with a folder image and a replacement photo, and reads one pixel at progress 0.1 and 0.5.
 * CoreHelper is initialised before the fragment part, and its static initialized flag is cleared
 * at the end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimExample {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        FloatKeyframeInterpolator opacity = new FloatKeyframeInterpolator(Arrays.asList(
                new Keyframe<>(0f, 100f, null, null, 0, 10),
                new Keyframe<>(100f, 40f, new PointF(0.42f, 0), new PointF(0.58f, 1), 10, 20)));
        for (float frame : new float[]{5, 10, 15}) {
            opacity.setProgress(frame);
            System.out.println("opacity at frame " + frame + ": " + opacity.getValue());
        }

        // a corner pin that squeezes a red 100x100 layer into its left half
        EffectChain effects = new EffectChain(new LayerModel(null, "layer", 1, -1, LayerModel.LayerType.IMAGE,
                "image_0", LayerModel.MatteType.NONE, 100, 100, 0, 1, 0, 20, null, null,
                Collections.singletonList(new LayerModel.Property(5, 6, "Corner Pin", "ADBE Corner Pin", Arrays.asList(
                        pin(0, 0), pin(50, 0), pin(0, 100), pin(50, 100))))));
        BitmapEx frame = BitmapEx.createBitmap(100, 100, BitmapEx.Config.ARGB_8888);
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        BitmapEx content = BitmapEx.createBitmap(red);
        effects.render(new Canvas(frame), new RenderContext(new Rect(0, 0, 100, 100), 100, 100) {
            @Override
            public boolean draw(Canvas canvas, Paint paint) {
                canvas.drawBitmap(content, 0, 0, paint);
                return true;
            }

            @Override
            public boolean drawMesh(Canvas canvas, int meshWidth, int meshHeight, float[] verts, Paint paint) {
                canvas.drawBitmapMesh(content, meshWidth, meshHeight, verts, 0, null, 0, paint);
                return true;
            }
        }, null);
        System.out.println("corner pin: pixel (25,50) #" + hex(frame, 25, 50) + ", (75,50) #" + hex(frame, 75, 50));

        // an AE fragment of 4 s: a replaceable picture from 1 s on, over a background image
        CoreHelper.initialize(app, new File(app.getFilesDir(), "sdk").getPath(), "app-id", "app-key", false);
        String json = "{\"ver\":2,\"w\":100,\"h\":100,\"fr\":10,\"ip\":0,\"op\":40,\"assets\":["
                + "{\"id\":\"image_0\",\"w\":50,\"h\":50,\"u\":\"images/\",\"p\":\"img_0.png\"},"
                + "{\"id\":\"image_1\",\"w\":100,\"h\":100,\"u\":\"images/\",\"p\":\"img_1.png\"}],\"layers\":["
                + "{\"ty\":2,\"nm\":\"replaceable_pic\",\"ind\":1,\"refId\":\"image_0\",\"ip\":10,\"op\":40},"
                + "{\"ty\":2,\"nm\":\"background\",\"ind\":2,\"refId\":\"image_1\",\"ip\":0,\"op\":40}]}";
        AEFragmentInfoImpl info = (AEFragmentInfoImpl) AEFragmentUtils.loadSync(
                new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        System.out.println("fragment: " + info.getDuration() + " s");
        for (AEFragmentInfo.LayerInfo layer : info.getLayers()) {
            System.out.println("  layer " + layer.getName() + " " + layer.getLayerType() + " "
                    + layer.getStartTime() + ".." + layer.getEndTime() + " s");
        }
        File folder = new File(app.getFilesDir(), "fragment");
        png(new File(folder, "images/img_1.png"), Color.BLUE);
        info.setImagesFolder(folder.getPath());
        info.getLayers().get(1).setPath(png(new File(app.getFilesDir(), "photo.png"), Color.GREEN).getPath());
        FragmentTimeLine timeLine = new FragmentTimeLine(info, 0, 0, 0, false);
        new AETimelineHandler().applyTimelines(app, Collections.singletonList(timeLine), 720, false, null);
        for (float progress : new float[]{0.1f, 0.5f}) {
            timeLine.drawFrame(new Canvas(frame), progress);
            System.out.println("fragment at " + progress * info.getDuration() + " s: pixel (25,25) #" + hex(frame, 25, 25));
        }
        ReflectionHelpers.setStaticField(CoreHelper.class, "initialized", false);
    }

    private static LayerModel.PointValue pin(float x, float y) {
        return new LayerModel.PointValue("", "", new PointKeyframes(Collections.singletonList(
                new Keyframe<>(new PointF(x, y), new PointF(x, y), null, null, 0, 0))));
    }

    private static File png(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String hex(BitmapEx bitmap, int x, int y) {
        Bitmap b = ReflectionHelpers.callInstanceMethod(bitmap, "getBitmap");
        return Integer.toHexString(b.getPixel(x, y));
    }
}
