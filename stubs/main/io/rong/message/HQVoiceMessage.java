/* Stand-in for RongCloud's high-quality voice message: a local audio file and its length in seconds. */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class HQVoiceMessage extends MessageContent {
    private final Uri localPath;
    private final int duration;

    private HQVoiceMessage(Uri localPath, int duration) {
        this.localPath = localPath;
        this.duration = duration;
    }

    public static HQVoiceMessage obtain(Uri localPath, int duration) {
        return new HQVoiceMessage(localPath, duration);
    }

    public Uri getLocalPath() {
        return localPath;
    }

    public int getDuration() {
        return duration;
    }
}
