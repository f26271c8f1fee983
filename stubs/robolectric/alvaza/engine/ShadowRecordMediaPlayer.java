/*
 * Stand-in for the SDK's native side of com.alvaza.recorder.RecordMediaPlayer (the player that
 * plays music while recording): setup sets the native context, release clears it, and every other
 * native call is accepted as done (0, false or nothing). No camera, codec or file is touched.
 */
package alvaza.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = "com.alvaza.recorder.RecordMediaPlayer", isInAndroidSdk = false)
public class ShadowRecordMediaPlayer {
    @RealObject
    private Object real;

    @Implementation
    protected void native_setup(Object playerRef, boolean debug) {
        ReflectionHelpers.setField(real, "m_nNativeContext", 1L);
    }

    @Implementation
    protected void native_release() {
        ReflectionHelpers.setField(real, "m_nNativeContext", 0L);
    }
}
