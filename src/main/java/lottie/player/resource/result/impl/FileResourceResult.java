/*
 * Wraps a bitmap decoded for a single fetch, and release() recycles it.
 */
package lottie.player.resource.result.impl;

import com.alvaza.graphics.BitmapEx;
import com.alvaza.models.AEFragmentInfo;

import sdk.anim.core.resource.ResourceResult;

/**
 * A bitmap decoded for one fetch; releasing the result recycles it.
 */
public class FileResourceResult extends ResourceResult<BitmapEx> {

    private FileResourceResult(BitmapEx bitmap, AEFragmentInfo.LayerInfo layerInfo) {
        super(bitmap, layerInfo);
    }

    public static FileResourceResult of(BitmapEx bitmap, AEFragmentInfo.LayerInfo layerInfo) {
        return new FileResourceResult(bitmap, layerInfo);
    }

    @Override
    public void release() {
        BitmapEx bitmap = getContent();
        if (bitmap != null) {
            // Locking the bitmap makes the check and the recycle one step against any other
            // release locking the same bitmap. A second release then finds it recycled and does
            // nothing.
            synchronized (bitmap) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    @Override
    public String toString() {
        return "FileResourceResult{" + getContent() + '}';
    }
}
