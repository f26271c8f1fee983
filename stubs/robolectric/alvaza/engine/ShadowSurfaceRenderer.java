/*
 * Stand-in for the SDK's native GL renderer behind com.alvaza.internal.editor.SurfaceRenderer:
 * setup sets the native context (events are dropped without one), each frame asked for counts as
 * rendered (2, which also clears the renderer's dirty mark), and release clears the context.
 * Nothing is drawn.
 */
package alvaza.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = "com.alvaza.internal.editor.SurfaceRenderer", isInAndroidSdk = false)
public class ShadowSurfaceRenderer {
    @RealObject
    private Object real;

    @Implementation
    protected static void native_init() {
    }

    @Implementation
    protected void native_setup(Object rendererRef) {
        ReflectionHelpers.setField(real, "m_lNativeContext", 1L);
    }

    @Implementation
    protected long native_renderFrame(int drawFlags) {
        return 2;
    }

    @Implementation
    protected void native_release() {
        ReflectionHelpers.setField(real, "m_lNativeContext", 0L);
    }
}
