/*
 * Stand-in for the SDK's native GL renderer behind com.alvaza.internal.editor.SurfaceRenderer:
 * setup sets the native context (events are dropped without one), each frame asked for counts as
 * rendered (2, which also clears the renderer's dirty mark), and release clears the context.
 * Nothing is drawn. A frame asked for with flag 0x1 (a snapshot) hands back the viewport's pixels as
 * the GL read-back would, bottom row first: a plain pattern, white above and black below.
 */
package alvaza.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;

@Implements(className = "com.alvaza.internal.editor.SurfaceRenderer", isInAndroidSdk = false)
public class ShadowSurfaceRenderer {
    @RealObject
    private Object real;
    private Object rendererRef;

    @Implementation
    protected static void native_init() {
    }

    @Implementation
    protected void native_setup(Object rendererRef) {
        ReflectionHelpers.setField(real, "m_lNativeContext", 1L);
        this.rendererRef = rendererRef;
    }

    @Implementation
    protected long native_renderFrame(int drawFlags) {
        if ((drawFlags & 0x1) != 0) {
            int width = ReflectionHelpers.callInstanceMethod(real, "getViewportWidth");
            int height = ReflectionHelpers.callInstanceMethod(real, "getViewportHeight");
            ByteBuffer pixels = ByteBuffer.allocate(width * height * 4);
            for (int row = 0; row < height; row++) {
                // rows run bottom-up, so the lower half of the frame comes first
                byte level = row < height / 2 ? 0 : (byte) 255;
                byte[] rgba = {level, level, level, (byte) 255};
                for (int x = 0; x < width; x++) {
                    pixels.put(rgba);
                }
            }
            ReflectionHelpers.callStaticMethod(real.getClass(), "postEventFromNative",
                    ClassParameter.from(Object.class, rendererRef), ClassParameter.from(int.class, 8),
                    ClassParameter.from(int.class, width), ClassParameter.from(int.class, height),
                    ClassParameter.from(Object.class, pixels));
        }
        return 2;
    }

    @Implementation
    protected void native_release() {
        ReflectionHelpers.setField(real, "m_lNativeContext", 0L);
    }
}
