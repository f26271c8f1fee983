/*
 * Loads pictures for the preview library through Glide. Ordinary images are decoded to bitmaps and
 * set on the view by hand, while GIFs are loaded straight into the view. In both cases
 * MySimpleTarget is told when the load succeeds or fails. onStop and clearMemory pass fragment
 * lifecycle and memory events on to Glide.
 */
package com.ds.cocossimon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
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
  public void displayImage(@NonNull final Fragment fragment,
      @NonNull String path,
      @NonNull final ImageView imageView,
      @NonNull ImageView longImage, @NonNull final MySimpleTarget simpleTarget) {

    // The request is tied to the fragment's lifecycle. The bitmap is fitted to the view, and the
    // target is notified before the bitmap is set. The longImage view is not used.
    Glide.with(fragment)
        .asBitmap()
        .load(path)
        .apply(new RequestOptions().fitCenter())
        .into(new SimpleTarget<Bitmap>() {
          @Override
          public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            simpleTarget.onResourceReady();
            imageView.setImageBitmap(resource);
          }

          @Override
          public void onLoadFailed(Drawable errorDrawable) {
            // The error drawable is not passed on; the target receives null.
            simpleTarget.onLoadFailed(null);
          }
        });
  }

  @Override
  public void displayGifImage(@NonNull final Fragment fragment,
      @NonNull String path, @NonNull ImageView imageView,
      @NonNull final MySimpleTarget simpleTarget) {

    // RESOURCE disk caching keeps the decoded GIF data, and dontAnimate turns off Glide's
    // transition when the GIF appears.
    Glide.with(fragment)
        .asGif()
        .load(path)
        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate())
        .listener(new RequestListener<GifDrawable>() {
          @Override
          public boolean onLoadFailed(GlideException e, Object o, Target<GifDrawable> target,
              boolean b) {
            simpleTarget.onLoadFailed(null);
            // Returning false lets Glide go on with its own failure handling for the ImageView
            // target.
            return false;
          }

          @Override
          public boolean onResourceReady(GifDrawable resource,
              Object model,
              Target<GifDrawable> target,
              DataSource dataSource, boolean isFirstResource) {

            simpleTarget.onResourceReady();
            // Returning false lets Glide still put the GifDrawable into imageView. The listener
            // only reports success.
            return false;
          }
        })
        .into(imageView);
  }

  @Override
  public void onStop(Fragment fragment) {
    // Pauses Glide requests that belong to this fragment.
    Glide.with(fragment).onStop();
  }

  @Override
  public void clearMemory(Context c) {
    Glide.get(c).clearMemory();
  }
}
