/*
 * Stand-in for RongCloud's image message: a local image and its thumbnail; sending it sets the
 * remote address the image was uploaded to.
 */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
    private final Uri localUri;
    private final Uri thumUri;
    private Uri remoteUri;

    private ImageMessage(Uri localUri, Uri thumUri) {
        this.localUri = localUri;
        this.thumUri = thumUri;
    }

    /** full (send the original, not a compressed copy) makes no difference here: files go as they are. */
    public static ImageMessage obtain(Uri localUri, Uri thumUri, boolean full) {
        return new ImageMessage(localUri, thumUri);
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public Uri getLocalPath() {
        return localUri;
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }
}
