/*
 * Stand-in for bravobit's FFmpeg wrapper (not served from Maven Central; it runs a bundled native
 * ffmpeg binary). There is no binary here: isSupported() is false and every command fails at once
 * (onStart, onFailure, onFinish on the main looper), so callers take their own fallback.
 */
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FFmpeg {
    private static FFmpeg instance;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    public boolean isSupported() {
        return false;
    }

    public void execute(String[] cmd, ExecuteBinaryResponseHandler handler) {
        main.post(() -> {
            handler.onStart();
            handler.onFailure("ffmpeg is not supported on this device");
            handler.onFinish();
        });
    }
}
