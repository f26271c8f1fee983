/*
 * Stand-in for the SDK's native side of com.alvaza.recorder.Recorder (the recorder's encoder):
 * setup sets the native context, release clears it, and every other native call is accepted as
 * done (0, false or nothing). No camera, codec or file is touched. Video encryption only remembers
 * the paths it was given: an existing file is "encrypted" (1, else -1), and a remembered path
 * answers 1 to the encrypted-video check (else 0).
 */
package alvaza.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@Implements(className = "com.alvaza.recorder.Recorder", isInAndroidSdk = false)
public class ShadowRecorder {
    private static final Set<String> encrypted = new HashSet<>();

    @RealObject
    private Object real;

    @Implementation
    protected void native_setup(Object recorderRef, boolean debug, int failureQuality) {
        ReflectionHelpers.setField(real, "m_lNativeContext", 1L);
    }

    @Implementation
    protected void native_release() {
        ReflectionHelpers.setField(real, "m_lNativeContext", 0L);
    }

    @Implementation
    protected static int apiRDVideoEncypt(String inPath) {
        if (inPath == null || !new File(inPath).isFile()) {
            return -1;
        }
        encrypted.add(inPath);
        return 1;
    }

    @Implementation
    protected static int apiIsRDEncyptVideo(String inPath) {
        return encrypted.contains(inPath) ? 1 : 0;
    }

    @Resetter
    public static void reset() {
        encrypted.clear();
    }
}
