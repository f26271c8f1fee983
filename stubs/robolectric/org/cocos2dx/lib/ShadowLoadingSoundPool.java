/*
 * Stand-in for the device's SoundPool decoder: Robolectric's ShadowSoundPool never finishes a
 * load by itself. Here a load of a file that exists, or of an asset that opens, completes (on the
 * main looper, where the real pool reports it) and one that does not fails, so
 * Cocos2dxSoundWrapper's deferred plays run. An asset is registered under the path
 * "asset:OFFSET+LENGTH" of its descriptor.
 */
package org.cocos2dx.lib;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;

@Implements(SoundPool.class)
public class ShadowLoadingSoundPool extends ShadowSoundPool {
    @Implementation
    @Override
    protected int load(String path, int priority) {
        int id = super.load(path, priority);
        finishLoad(path, new File(path).isFile());
        return id;
    }

    @Implementation
    protected int load(AssetFileDescriptor afd, int priority) {
        String path = "asset:" + afd.getStartOffset() + "+" + afd.getLength();
        int id = super.load(path, priority);
        finishLoad(path, afd.getLength() > 0);
        return id;
    }

    private void finishLoad(String path, boolean loaded) {
        new Handler(Looper.getMainLooper()).post(() -> notifyPathLoaded(path, loaded));
    }
}
