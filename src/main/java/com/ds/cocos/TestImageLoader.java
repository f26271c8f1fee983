/*
 * Connects the preview library's media loader to Glide: it loads GIFs and still images for a
 * fragment, reports success or failure back through the library's MySimpleTarget, and forwards its
 * lifecycle and memory calls to Glide.
 */
package com.ds.cocos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

public class TestImageLoader implements IZoomMediaLoader {
    @Override
    public void displayGifImage(@NonNull Fragment fragment, @NonNull String path, @NonNull ImageView imageView, final MySimpleTarget simpleTarget) {
        // Loads the GIF with only the decoded resource kept in the disk cache and without Glide's
        // transition animation.
        Glide.with(fragment).asGif()
                .load(path)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .dontAnimate())
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        // Failure reaches the preview callback with a null drawable. Returning
                        // false lets Glide carry on with its usual failure handling on the view.
                        simpleTarget.onLoadFailed(null);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide still place the GIF into imageView after the
                        // preview callback.
                        simpleTarget.onResourceReady();
                        return false;
                    }
                }).into(imageView);
    }

    @Override
    public void onStop(@NonNull Fragment fragment) {
        // Pauses this fragment's Glide requests.
        Glide.with(fragment).onStop();
    }
    /**
     * thumbnailView is unused. Success and failure reach simpleTarget, and the bitmap is set by hand.
     */
    @Override
    public void displayImage(@NonNull Fragment fragment, @NonNull String path, @NonNull final ImageView imageView, ImageView thumbnailView, final MySimpleTarget simpleTarget) {
        // Bitmap is fitted inside the view bounds.
        Glide.with(fragment)
                .asBitmap()
                .load(path)
                .apply(new RequestOptions()
                    .fitCenter())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Callback runs before the bitmap is placed, so the preview sees success
                        // while the view still shows its old content.
                        simpleTarget.onResourceReady();
                        imageView.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        simpleTarget.onLoadFailed(null);
                    }
                });
    }


    @Override
    public void clearMemory(@NonNull Context c) {
        // Glide allows clearMemory only on the main thread.
        Glide.get(c).clearMemory();
    }


}
