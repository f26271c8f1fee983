/*
 * Stand-in for the SDK's native side of com.alvaza.recorder.RecorderPreviewUtil (the camera
 * preview's frame compositor): setup sets the native context, release clears it, applying a layer
 * (feature 1, param 0) hands back the layer's texture (the one the camera or a player writes into,
 * made on first use), and every other native call is accepted as done (0, false or nothing). No
 * camera, codec or file is touched.
 */
package alvaza.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.Map;

@Implements(className = "com.alvaza.recorder.RecorderPreviewUtil", isInAndroidSdk = false)
public class ShadowRecorderPreviewUtil {
    @RealObject
    private Object real;
    private final Map<Object, Object> textures = new HashMap<>();

    @Implementation
    protected void native_setup(Object editorRef, Object hwRenderer) {
        ReflectionHelpers.setField(real, "m_lNativeContext", 1L);
    }

    @Implementation
    protected void native_release() {
        ReflectionHelpers.setField(real, "m_lNativeContext", 0L);
    }

    @Implementation
    protected Object native_applyFeature(int feature, int param, int extra, Object object) {
        if (feature == 1 && param == 0 && object != null) {
            Object texture = textures.get(object);
            if (texture == null) {
                // ExSurfaceTexture is package-private in the SDK
                Class<?> type = ReflectionHelpers.loadClass(real.getClass().getClassLoader(),
                        "com.alvaza.internal.editor.ExSurfaceTexture");
                texture = ReflectionHelpers.callConstructor(type, ClassParameter.from(int.class, textures.size() + 1));
                textures.put(object, texture);
            }
            return texture;
        }
        return null;
    }
}
