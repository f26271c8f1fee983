/*
 * A short example of the editing SDK's drawing jobs on the native engine's stand-in: doodle strokes
 * with undo, redo, copy and clear, a custom shader filter, the engine's text requests and wrapped
 * text, and a waveform as the engine reports it. Run it with
 *     mvn -B -q test -Dtest=SdkDrawingExample
 */
package org.cocos2dx.lib;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Parcel;

import com.alvaza.CoreHelper;
import com.alvaza.doodle.Doodle;
import com.alvaza.doodle.DoodleConfig;
import com.alvaza.filter.effect.AudioWaveData;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ShaderParams;
import com.alvaza.models.TextLayout;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.utils.internal.TextBitmapRenderer;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

/**
 * Runs SDK drawing jobs after CoreHelper.initialize and prints each result: two doodle strokes
 * with undo, redo, copy and clear; registering and then unregistering a shader filter; a
 * text-metrics request (event 1002) sent as a marshalled Parcel and its reply read back as two
 * floats; a wrapped text bitmap; and a waveform built from five marshalled ints. CoreHelper's
 * static initialized flag is reset last.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkDrawingExample {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        CoreHelper.initialize(app, new File(app.getFilesDir(), "sdk").getPath(), "app-id", "app-key", false);

        Doodle doodle = new Doodle();
        doodle.setConfig(new Gson().fromJson("{\"rootPath\":\"/brushes\",\"gbrBrush\":{\"fileName\":\"pencil.gbr\"}}",
                DoodleConfig.class));
        doodle.setPreviewSize(1080, 1920);
        doodle.refreshConfig(false);
        for (int stroke = 0; stroke < 2; stroke++) {
            doodle.startPaint(0.1f, 0.1f * stroke, 1, 0);
            doodle.painting(0.5f, 0.5f, 0.8f, 16);
            doodle.endPaint();
        }
        System.out.println("doodle: " + doodle.getDoodleItemList().size() + " strokes");
        doodle.revoke();
        System.out.println("undo: " + doodle.getDoodleItemList().size() + " stroke, redo possible " + doodle.isReduction());
        doodle.reduction();
        Doodle copy = doodle.copy();
        System.out.println("redo and copy: " + copy.getDoodleItemList().size() + " strokes of "
                + copy.getDoodleItemList().get(0).getPointList().size() + " points");
        doodle.clear();
        System.out.println("clear: " + doodle.getDoodleItemList().size() + " strokes");

        ShaderParams filter = EnhanceVideoEditor.newShaderParams().setArgument("glow.frag")
                .setFloats("strength", new float[]{0.5f});
        int id = CoreHelper.registerCustomFilter(app, new VisualCustomFilter(filter));
        System.out.println("shader filter: id " + id + ", " + filter.toBytes().length + " bytes for the engine");
        CoreHelper.unregisterCustomFilter(id);

        Parcel request = Parcel.obtain();
        request.writeString(null);
        request.writeFloat(40);
        Parcel metrics = Parcel.obtain();
        byte[] reply = ReflectionHelpers.callStaticMethod(EnhanceVideoEditor.class, "postEventFromNative",
                ClassParameter.from(Object.class, null), ClassParameter.from(int.class, 1002),
                ClassParameter.from(int.class, 1), ClassParameter.from(int.class, 0),
                ClassParameter.from(Object.class, request.marshall()));
        metrics.unmarshall(reply, 0, reply.length);
        metrics.setDataPosition(0);
        System.out.println("text metrics at 40 px: spacing " + metrics.readFloat() + ", ascent " + metrics.readFloat());

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap text = TextBitmapRenderer.getInstance().renderTextToBitmap(
                new TextLayout("wrapped text", 80, 100, null, 20, TextLayout.Alignment.center, false),
                "wrapped text", null, paint, null);
        System.out.println("wrapped text: " + text.getWidth() + "x" + text.getHeight() + " bitmap");

        Parcel wave = Parcel.obtain();
        for (int value : new int[]{1, -120, -100, 130, 110}) {
            wave.writeInt(value);
        }
        System.out.println("waveform: " + new AudioWaveData(wave.marshall()).getWavePoints());
        ReflectionHelpers.setStaticField(CoreHelper.class, "initialized", false);
    }
}
