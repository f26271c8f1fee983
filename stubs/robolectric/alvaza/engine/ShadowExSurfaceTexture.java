/*
 * Stand-in for the SDK's native side of com.alvaza.internal.editor.ExSurfaceTexture (the texture
 * the renderer reads decoded frames from): setup sets the native context, release clears it, and
 * the frame transforms it is handed are accepted.
 */
package alvaza.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = "com.alvaza.internal.editor.ExSurfaceTexture", isInAndroidSdk = false)
public class ShadowExSurfaceTexture {
    @RealObject
    private Object real;

    @Implementation
    protected static void native_init() {
    }

    @Implementation
    protected void native_setup(Object textureRef) {
        ReflectionHelpers.setField(real, "m_lNativeContext", 1L);
    }

    @Implementation
    protected void native_setTransformMatrix(float[] matrix) {
    }

    @Implementation
    protected void native_release() {
        ReflectionHelpers.setField(real, "m_lNativeContext", 0L);
    }
}
