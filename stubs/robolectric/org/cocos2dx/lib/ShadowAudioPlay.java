/*
 * Stand-in for the engine's native side of org.cocos2dx.xn.AudioPlay: nativeCallNextFrame asks
 * the engine for the next PCM buffer. There is no engine here; each request is recorded, in
 * order, for the start runner and the tests.
 */
package org.cocos2dx.lib;

import org.cocos2dx.xn.AudioPlay;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(value = AudioPlay.class, isInAndroidSdk = false)
public class ShadowAudioPlay {
    /** The key of each buffer the engine was asked for. */
    public static final List<String> frameRequests = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    protected static void nativeCallNextFrame(String key) {
        frameRequests.add(key);
    }
}
