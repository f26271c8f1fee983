/*
 * Stand-in for the SDK's native side of com.alvaza.recorder.RecorderPreviewUtil (the camera
 * preview's frame compositor): setup sets the native context, release clears it, and every other
 * native call is accepted as done (0, false or nothing). No camera, codec or file is touched.
 */
package alvaza.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = "com.alvaza.recorder.RecorderPreviewUtil", isInAndroidSdk = false)
public class ShadowRecorderPreviewUtil {
    @RealObject
    private Object real;

    @Implementation
    protected void native_setup(Object editorRef, Object hwRenderer) {
        ReflectionHelpers.setField(real, "m_lNativeContext", 1L);
    }

    @Implementation
    protected void native_release() {
        ReflectionHelpers.setField(real, "m_lNativeContext", 0L);
    }
}
