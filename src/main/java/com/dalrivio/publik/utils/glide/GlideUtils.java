package com.dalrivio.publik.utils.glide;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class GlideUtils {

    /**
     * Shows the picture at path in view, or clears view when path is empty.
     *
     * @param cache      false to read the file anew (an edited picture may keep its path)
     * @param width      wanted width in px; with height, used when both are positive
     * @param downsample the picture is decoded at width / downsample by height / downsample
     */
    public static void setCover(RequestManager manager, ImageView view, String path, boolean cache,
                                int width, int height, int downsample) {
        if (TextUtils.isEmpty(path)) {
            manager.clear(view);
            view.setImageDrawable(null);
            return;
        }
        RequestOptions options = new RequestOptions().centerCrop();
        if (!cache) {
            options = options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        if (width > 0 && height > 0 && downsample > 0) {
            options = options.override(width / downsample, height / downsample);
        }
        manager.load(path).apply(options).into(view);
    }
}
