/*
 * Wraps Glide so callers can load a remote string, a File, a Uri or a drawable resource into an
 * ImageView with one call. Each variant fixes its own crop, placeholder and caching options. Most
 * string loaders first pass the address through changeUrl, which maps null to an empty string and
 * strips doubled backslashes; the "Native" and "NoChange" variants give the string to Glide
 * untouched. Three transformation instances are built once when the object is initialised and are
 * shared by every rounded or circular load. Each request is bound to the Context passed in, and
 * the pause, resume and cache-clearing helpers act on Glide state for that context or on the
 * app-wide Glide instance.
 */
package com.ds.utils.glide

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.ds.voicesprite.R
import java.io.File

/**
 * Glide图片加载配置
 */
object GlideUtils {

    /**
     * Shared by both loadRoundImage overloads and by loadRoundImageNative; it is built once so
     * every request reuses the same transformation object instead of allocating a new one.
     */
    private val glideRoundImage10: GlideRoundImage
    /**
     * Reused by the loadRoundImageSmall overloads and by loadRoundImageSmallNative.
     */
    private val glideRoundImage3: GlideRoundImageSmall
    /**
     * Only loadCirclePic applies this crop.
     */
    private val glideCircleImage: CircleCrop

    /**
     * Runs once, on first access to the object, so the fields are set before any loader can read
     * them.
     */
    init {
        glideRoundImage10 = GlideRoundImage(15)
        glideRoundImage3 = GlideRoundImageSmall(5)
        glideCircleImage = CircleCrop()
    }

    /**
     * 加载默认图片
     */
    fun intoDefault(context: Context, url: String, view: ImageView) {
        // No RequestOptions are applied, so the view gets Glide's defaults: no placeholder or
        // error image, and no crop is set here.
        Glide.with(context)
            .load(changeUrl(url))
            .into(view)
    }

    /**
     * Resource-id overload; unlike into(context, redId, view), it sets no placeholder, crop or
     * cache options.
     */
    fun intoDefault(context: Context, id: Int, view: ImageView) {
        Glide.with(context)
            .load(id)
            .into(view)
    }

    /**
     * 没有尺寸的
     */
    fun into(context: Context, file: File, view: ImageView) {
        // The placeholder shows while loading, the error image on failure and the fallback for a
        // null model; all three use the same empty image. AUTOMATIC lets Glide choose what to
        // cache on disk based on the data source.
        val requestOptions = RequestOptions()
            .fallback(R.drawable.img_default_empty)
            .placeholder(R.drawable.img_default_empty)
            .error(R.drawable.img_default_empty)
            .centerCrop()
            .priority(Priority.NORMAL)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        // A File is loaded as it is; only string sources go through changeUrl.
        Glide.with(context)
            .load(file)
            .apply(requestOptions)
            .into(view)
    }

    /**
     * 没有尺寸的
     */
    fun into(context: Context, uri: Uri, view: ImageView) {
        // Same options as the File overload; the Uri is not rewritten.
        val requestOptions = RequestOptions()
            .fallback(R.drawable.img_default_empty)
            .placeholder(R.drawable.img_default_empty)
            .error(R.drawable.img_default_empty)
            .centerCrop()
            .priority(Priority.NORMAL)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        Glide.with(context)
            .load(uri)
            .apply(requestOptions)
            .into(view)
    }

    /**
     * 没有尺寸的
     */
    @JvmStatic
    fun into(context: Context, uri: String, view: ImageView) {
        // @JvmStatic lets Java callers write GlideUtils.into(...) without going through INSTANCE.
        val requestOptions = RequestOptions()
            .fallback(R.drawable.img_default_empty)
            .placeholder(R.drawable.img_default_empty)
            .error(R.drawable.img_default_empty)
            .centerCrop()
            .priority(Priority.NORMAL)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        // changeUrl turns a null or backslash-escaped address into a loadable string before Glide
        // sees it.
        Glide.with(context)
            .load(changeUrl(uri))
            .apply(requestOptions)
            .into(view)
    }

    /**
     * 没有尺寸的
     */
    @JvmStatic
    fun intoNoCenter(context: Context, uri: String, view: ImageView) {
        // Same as into(context, String, view) but without centerCrop, so the view's own scaleType
        // decides how the image fits.
        val requestOptions = RequestOptions()
            .fallback(R.drawable.img_default_empty)
            .placeholder(R.drawable.img_default_empty)
            .error(R.drawable.img_default_empty)
            .priority(Priority.NORMAL)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        Glide.with(context)
            .load(changeUrl(uri))
            .apply(requestOptions)
            .into(view)
    }

    /**
     * 没有尺寸的
     */
    fun into2(context: Context, uri: String, view: ImageView) {
        // centerInside scales the image down until it fits entirely inside the view, without
        // cropping, instead of filling the view.
        val requestOptions = RequestOptions()
            .fallback(R.drawable.img_default_empty)
            .placeholder(R.drawable.img_default_empty)
            .error(R.drawable.img_default_empty)
            .centerInside()
            .priority(Priority.NORMAL)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        Glide.with(context)
            .load(changeUrl(uri))
            .apply(requestOptions)
            .into(view)
    }

    @JvmStatic
    fun intoNoDefault(context: Context, uri: String, view: ImageView) {
        // There is no placeholder, error or fallback image, so the view keeps whatever it showed
        // until the load succeeds, and keeps it on failure.
        val requestOptions = RequestOptions()
            .centerCrop()
            .priority(Priority.NORMAL)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        Glide.with(context)
            .load(changeUrl(uri))
            .apply(requestOptions)
            .listener(object : RequestListener<Drawable> {
                // Returning false from either callback tells Glide the event was not consumed, so
                // Glide still does its normal handling, such as setting the result on the view.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }
            })
            .into(view)
    }

    /**
     * 没有尺寸的
     */
    fun intoNoDefault(context: Context, uri: Uri, view: ImageView) {
        // No crop is set here either, unlike the String overload of intoNoDefault.
        val requestOptions = RequestOptions()
            .priority(Priority.NORMAL)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        Glide.with(context)
            .load(uri)
            .apply(requestOptions)
            .into(view)
    }


    /**
     * 没有尺寸的
     */
    fun intoNoDefaultNoChange(context: Context, uri: String, view: ImageView) {
        // DiskCacheStrategy.NONE keeps nothing on disk, so each load reads the source again; the
        // string also skips changeUrl.
        val requestOptions = RequestOptions()
            .centerCrop()
            .priority(Priority.NORMAL)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
        Glide.with(context)
            .load(uri)
            .apply(requestOptions)
            .into(view)
    }

    /**
     * 不修改url直接加载图片
     */
    fun intoNative(context: Context, uri: String, view: ImageView) {
        // Same options as into(context, String, view), but the string goes to Glide without
        // changeUrl.
        val requestOptions = RequestOptions()
            .fallback(R.drawable.img_default_empty)
            .placeholder(R.drawable.img_default_empty)
            .error(R.drawable.img_default_empty)
            .centerCrop()
            .priority(Priority.NORMAL)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        Glide.with(context)
            .load(uri)
            .apply(requestOptions)
            .into(view)
    }

    /**
     * 没有尺寸的
     */
    fun into(context: Context, uri: String, view: ImageView, defaultImg: Int) {
        // The caller supplies the drawable id used for fallback, placeholder and error, for
        // example R.drawable.default_head_img for an avatar.
        val requestOptions = RequestOptions()
            .fallback(defaultImg)
            .placeholder(defaultImg)
            .error(defaultImg)
            .centerCrop()
            .priority(Priority.NORMAL)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        Glide.with(context)
            .load(changeUrl(uri))
            .apply(requestOptions)
            .into(view)
    }

    /**
     * 没有尺寸的
     */
    @JvmStatic
    fun into(context: Context, redId: Int, view: ImageView) {
        // The resource id goes through the same options as remote loads, so if it cannot be
        // decoded the empty image is shown as the error.
        val requestOptions = RequestOptions()
            .fallback(R.drawable.img_default_empty)
            .placeholder(R.drawable.img_default_empty)
            .error(R.drawable.img_default_empty)
            .centerCrop()
            .priority(Priority.NORMAL)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        Glide.with(context)
            .load(redId)
            .apply(requestOptions)
            .into(view)
    }


    /**
     * 重新恢复
     */
    fun resumeRequests(context: Context) {
        // Glide.with returns the request manager tied to this context, so pass the same context
        // that was given to pauseRequests.
        Glide.with(context).resumeRequests()
    }

    /**
     * 暂停请求
     */
    fun pauseRequests(context: Context) {
        // Requests on this context's manager stay paused until resumeRequests is called with the
        // same context.
        Glide.with(context).pauseRequests()
    }

    /**
     * 清除磁盘缓存
     */
    fun guideClearDiskCache(mContext: Context) {
        // Glide requires clearDiskCache to run off the main thread; it blocks while it deletes the
        // cache files.
        Glide.get(mContext).clearDiskCache()
    }

    /**
     * 清除内部缓存
     */
    fun guideClearMemory(mContext: Context) {
        // clearMemory must be called on the main thread, which is the opposite of the disk-cache
        // clear.
        Glide.get(mContext).clearMemory()
    }


    interface LoadEndBackInterface {
        fun onLoadEndBack()
    }


    /**
     * 创建圆角的drawable
     */
    @JvmStatic
    fun loadRoundImage(context: Context, url: String?, imageView: ImageView?) {
        // bitmapTransform starts the options from the shared rounded transformation. No
        // placeholder or error image is set, so a failed load leaves the view as it was.
        val options = RequestOptions.bitmapTransform(glideRoundImage10)
            .priority(Priority.NORMAL)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

        // url may be null; changeUrl turns it into an empty string, so Glide still receives a
        // non-null model.
        val builder = Glide.with(context)
            .load(changeUrl(url))
            .apply(options)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }
            })
        // imageView!! throws NullPointerException when the caller passes null, after the request
        // builder has already been created.
        builder.into(imageView!!)
    }

    /**
     * 创建小圆角的drawable
     */
    @JvmStatic
    fun loadRoundImageSmall(context: Context, url: String?, imageView: ImageView?) {
        // Same pattern as loadRoundImage, but with the shared smaller-rounding transformation and
        // no listener.
        val options = RequestOptions.bitmapTransform(glideRoundImage3)
            .priority(Priority.NORMAL)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

        val builder = Glide.with(context)
            .load(changeUrl(url))
            .apply(options)
        builder.into(imageView!!)
    }

    /**
     * 创建小圆角的drawable
     */
    @JvmStatic
    fun loadRoundImageSmall(context: Context, uri: Uri, imageView: ImageView?) {
        // The Uri goes straight to Glide without changeUrl.
        val options = RequestOptions.bitmapTransform(glideRoundImage3)
            .priority(Priority.NORMAL)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        val builder = Glide.with(context)
            .load(uri)
            .apply(options)
        builder.into(imageView!!)
    }

    /**
     * 创建小圆角的drawable
     */
    @JvmStatic
    fun loadRoundImageSmallNative(context: Context, redId: Int, imageView: ImageView) {
        // redId must be a drawable resource id; it is decoded and then transformed with
        // glideRoundImage3.
        val options = RequestOptions.bitmapTransform(glideRoundImage3)
            .priority(Priority.NORMAL)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        Glide.with(context)
            .load(redId)
            .apply(options)
            .into(imageView)
    }


    /**
     * 创建圆角的drawable
     */
    fun loadRoundImage(context: Context, url: String, error: Int, imageView: ImageView) {
        // The error id also serves as placeholder and fallback, so the same image shows while
        // loading and on failure.
        val options = RequestOptions.bitmapTransform(glideRoundImage10)
            .fallback(error)
            .placeholder(error)
            .error(error)
            .priority(Priority.NORMAL)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

        Glide.with(context)
            .load(changeUrl(url))
            .apply(options)
            .into(imageView)
    }

    /**
     * 创建圆角的drawable  Native
     */
    @JvmStatic
    fun loadRoundImageNative(context: Context, url: String, imageView: ImageView) {
        // Like loadRoundImage with the empty image, but the url skips changeUrl, so any
        // backslashes are kept.
        val options = RequestOptions.bitmapTransform(glideRoundImage10)
            .fallback(R.drawable.img_default_empty)
            .placeholder(R.drawable.img_default_empty)
            .error(R.drawable.img_default_empty)
            .priority(Priority.NORMAL)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

        Glide.with(context)
            .load(url)
            .apply(options)
            .into(imageView)
    }

    /**
     * 创建圆形drawable
     */
    @JvmStatic
    fun loadCirclePic(context: Context, url: String, imageView: ImageView) {
        // CircleCrop crops the image to a circle; default_head_img covers loading, a null model
        // and failure.
        val options = RequestOptions.bitmapTransform(glideCircleImage)
            .fallback(R.drawable.default_head_img)
            .placeholder(R.drawable.default_head_img)
            .error(R.drawable.default_head_img)
            .priority(Priority.NORMAL)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

        val builder = Glide.with(context)
            .load(changeUrl(url))
            .apply(options)
        builder.into(imageView)
    }

    /**
     * 修改url
     */
    private fun changeUrl(url: String?): String {
        // A null address becomes an empty string rather than null, so the callers' Glide load
        // calls always receive a String.
        if (url == null) {
            return ""
        }
        // Each pair of consecutive backslashes is removed: img\\x.jpg, written with two backslash
        // characters, becomes imgx.jpg, while three backslashes in a row leave one behind.
        return if (!url.contains("http")) {
            "" + url.replace("\\\\", "")
        } else {
            // Addresses that contain http get the same backslash stripping and no other change.
            url.replace("\\\\", "")
        }

    }
}
