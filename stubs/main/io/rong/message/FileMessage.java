/* Stand-in for RongCloud's file message: the address of an uploaded file. */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class FileMessage extends MessageContent {
    private final Uri mediaUrl;

    public FileMessage(Uri mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public Uri getMediaUrl() {
        return mediaUrl;
    }
}
