/*
 * Loads bitmaps from image files or from media objects (image or video) and shrinks them to fit a
 * size limit before returning them. For files, a bounds-only decode reads the dimensions, a sample
 * factor is picked from a target box, and then the real decode runs, with a second decoder as
 * fallback. For media, renderMediaBitmap decodes the source and maps its clip rect to the decoded
 * scale. transformBitmap then rotates, flips and crops it, and the result is scaled down to the
 * box. Intermediate bitmaps are recycled once a replacement exists, and callers own and must
 * release the returned bitmap.
 */
package com.alvaza.utils.internal;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.BitmapExFactory;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.utils.MiscUtils;

/**
 * 外部生成Bitmap. 适当的进行缩小.
 * <p/>
 * 调用方需要主动检查bitmap.
 */
public class BitmapLoader {

    /**
     * load bitmap by file. 调用方释放.
     *
     * @return null则为loading异常
     */
    static BitmapEx loadFileBitmap(String filePath,
                                   lottie.player.resource.ResourceRequest req,
                                   int maxSize) {
        // A first pass with inJustDecodeBounds fills only outWidth and outHeight, so the size is
        // known before any pixel memory is used.
        BitmapExFactory.Options options = new BitmapExFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapExFactory.decodeFile(filePath, options);
        int bmpHeight = options.outHeight;
        int bmpWidth = options.outWidth;
        int inSimpleSize = 1;
        // Sampling is needed only when either side exceeds maxSize. The target box then takes the
        // request's aspect, not the file's, through computeTargetSize.
        if (bmpWidth > maxSize || bmpHeight > maxSize) {
            BaseVirtual.Size maxTmp = new BaseVirtual.Size(0, 0);
            computeTargetSize(req, maxTmp, maxSize);
            inSimpleSize = MiscUtils.getInSampleSize(bmpWidth, bmpHeight,
                    maxTmp.width, maxTmp.height);
        }
        options.inSampleSize = inSimpleSize;
        // Bounds mode must be switched off here, or the second decode would again return no
        // pixels.
        options.inJustDecodeBounds = false;
        BitmapEx bitmap = null;
        try {
            bitmap = BitmapExFactory.decodeFile(filePath, options);
            // A null decode falls back to MiscUtils.sysDecodeImageFile with the same sample
            // factor, copied into a BitmapEx.
            if (null == bitmap) {
                bitmap = decodeSampledImage(filePath, inSimpleSize);
                if (null == bitmap) {
                    return null;
                }
            }
        } catch (Exception exception) {
            // bitmap is assigned only by calls that return normally, so after an exception the
            // method returns null, which is the documented error signal.
            exception.printStackTrace();
            Log.e("LottieHandlerUtils", "getBitmap: " + filePath);
        }
        return bitmap;
    }

    static BitmapEx loadMediaBitmap(MediaObject obj,
                                    lottie.player.resource.ResourceRequest req,
                                    int maxSize) {

        int bmpHeight = obj.getHeight();
        int bmpWidth = obj.getWidth();
        int inSimpleSize = 1;
        // The box starts at the source size, so without shrinking the final size check in
        // renderMediaBitmap compares against the source's own dimensions.
        BaseVirtual.Size maxTmp = new BaseVirtual.Size(bmpWidth, bmpHeight);
        if (bmpWidth > maxSize || bmpHeight > maxSize) {
            computeTargetSize(req, maxTmp, maxSize);
            inSimpleSize = MiscUtils
                    .getInSampleSize(bmpWidth, bmpHeight, maxTmp.width,
                            maxTmp.height);
        }
        // The crop aspect is the request's width over height. Adding 0.0f forces float division,
        // so 720 over 1280 gives 0.5625 rather than 0.
        float mProportion = req.getWidth() / (req.getHeight() + 0.0f);
        Bitmap tmp = renderMediaBitmap(obj, inSimpleSize, bmpWidth, maxTmp, mProportion);
        if (null == tmp || tmp.isRecycled()) {
            Log.w("LottieHandlerUtils", "getBitmapByMedia: tmp is null , " + tmp);
            return null;
        }
        BitmapEx bitmap = null;

        // The platform bitmap is copied into a BitmapEx and then recycled whether or not the copy
        // succeeded; a failed copy returns null.
        try {
            bitmap = BitmapEx.createBitmap(tmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tmp.recycle();
        return bitmap;
    }

    /**
     * decode bitmap by media. 调用方释放.
     *
     * @return null则为loading异常
     */
    public static Bitmap decodeMediaBitmap(MediaObject mediaObj, int maxSize) {
        int bmpHeight = mediaObj.getHeight();
        int bmpWidth = mediaObj.getWidth();
        int inSimpleSize = 1;
        BaseVirtual.Size maxTmp = new BaseVirtual.Size(bmpWidth, bmpHeight);
        // A maxSize of zero or less disables the limit. Otherwise the box keeps the source's
        // aspect, with its longer side equal to maxSize.
        if (maxSize > 0 && (bmpWidth > maxSize || bmpHeight > maxSize)) {
            fitSizeWithin(maxSize, bmpWidth, bmpHeight, maxTmp);
            inSimpleSize = MiscUtils
                    .getInSampleSize(bmpWidth, bmpHeight, maxTmp.width,
                            maxTmp.height);
        }
        // Unlike loadMediaBitmap, the crop aspect here is the media's own width over height.
        float mProportion = mediaObj.getWidth()
                / (mediaObj.getHeight() + 0.0f);
        return renderMediaBitmap(mediaObj, inSimpleSize, bmpWidth, maxTmp, mProportion);
    }

    /**
     * Decodes the media and applies clip, rotation, flip, aspect crop and the size limit in that
     * order. Returns a bitmap the caller owns, or null when decoding fails.
     */
    private static Bitmap renderMediaBitmap(MediaObject mediaObj, int inSimpleSize, int bmpWidth, BaseVirtual.Size maxTmp, float mProportion) {
        Bitmap bmp;
        // Images are decoded with the sample factor. Videos go through sysDecodeVideoFile, which
        // takes no factor, so their size is limited only by the final scale-down.
        if (mediaObj.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            bmp = MiscUtils.sysDecodeImageFile(mediaObj.getMediaPath(),
                    inSimpleSize);
        } else {
            bmp = MiscUtils.sysDecodeVideoFile(mediaObj.getMediaPath());
        }
        if (null == bmp) {
            LogUtil.i("LottieHandlerUtils",
                    "getBmpByMedia: bmp is null , " + mediaObj.getMediaPath());
            return null;
        }
        RectF clipRectF = mediaObj.getClipRectF(); //原始bmpWidth取得,需要变换成现有bmp后的rect
        Rect clipRect = null;
        if (clipRectF != null && !clipRectF.isEmpty()) {
            // The clip rect is in original-pixel coordinates, so it is scaled by decoded width
            // over original width. For example, a 4000-wide source decoded at 2000 gives factor
            // 0.5 and maps (400,200,1200,800) to (200,100,600,400). Width alone sets the factor
            // for both axes.
            float scale = bmpWidth / (bmp.getWidth() + 0.0f);
            float scale1 = 1.0f / scale;
            clipRect = toScaledRect(clipRectF, scale1);
        }
        Bitmap tmp = transformBitmap(mProportion, bmp,
                mediaObj.getAngleInternal(), clipRect,
                mediaObj.getFlipType());

        // transformBitmap may already have recycled bmp, hence the isRecycled check before
        // recycling it here.
        if (bmp != tmp && !bmp.isRecycled()) {
            bmp.recycle();
        }
        if (tmp.getWidth() > maxTmp.width || tmp.getHeight() > maxTmp.height) {
            tmp = scaleDownBitmap(tmp, maxTmp.width, maxTmp.height);
        }
        return tmp;
    }

    /**
     * Scales the bitmap by one uniform factor and recycles the source when a new bitmap is made; a
     * bitmap already exactly at the box size is returned as is.
     */
    private static Bitmap scaleDownBitmap(Bitmap bitmap, int maxWidth,
                                          int maxHeight) {
        int bmpW = bitmap.getWidth(), bmpH = bitmap.getHeight();
        if (bmpW == maxWidth && bmpH == maxHeight) {
            return bitmap;
        }
        float scaleW = (float) (((maxWidth + 0.0) / bmpW) * 1.0);
        float scaleH = (float) (((maxHeight + 0.0) / bmpH) * 1.0);
        // The larger of the two ratios is kept, so the result keeps its aspect and covers the box
        // on both sides. For example, 3000x2000 into 1500x500 gives ratios 0.5 and 0.25, and 0.5
        // yields 1500x1000.
        if (!(scaleW > scaleH)) {
            scaleW = scaleH;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleW);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpW, bmpH, matrix,
                true);
        if (newBitmap != bitmap) {
            bitmap.recycle();
        }
        return newBitmap;
    }

    /**
     * Scales a float rect about the origin and truncates its edges to ints. A non-positive factor
     * leaves it unscaled but still truncated. For example, factor 0.5 maps (10.8, 3, 41, 20) to
     * (5, 1, 20, 10).
     */
    private static Rect toScaledRect(RectF rectF, float mProportion) {
        Rect clipRect;
        if (mProportion > 0) {
            Matrix mat = new Matrix();
            mat.postScale(mProportion, mProportion,
                    0, 0);

            RectF tmf = new RectF();
            mat.mapRect(tmf, rectF);
            clipRect = new Rect((int) tmf.left, (int) tmf.top,
                    (int) tmf.right, (int) tmf.bottom);
        } else {
            clipRect = new Rect((int) rectF.left, (int) rectF.top,
                    (int) rectF.right,
                    (int) rectF.bottom);
        }
        return clipRect;
    }

    /**
     * Rotates and flips in a single createBitmap call. It then crops either to the given rect or,
     * when there is none, to dstProportion through MiscUtils.fixClipRect, recycling each bitmap it
     * replaces.
     */
    private static Bitmap transformBitmap(final float dstProportion, Bitmap bmp,
                                          int angle, Rect mRect, FlipType type) {
        Bitmap tmp = bmp;
        try {
            // A null flip type counts as no flip, so with angle 0 the source goes straight to the
            // crop step.
            if (0 != angle
                    || (null != type && !(type == FlipType.FLIP_TYPE_NONE))) {
                Matrix m = new Matrix();
                // Rotation is added first, so the flip scale is applied after the rotation in the
                // combined matrix.
                if (angle != 0) {
                    m.postRotate(angle);
                }
                if (type == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                    m.postScale(-1, -1);
                    m.postTranslate(bmp.getWidth(), bmp.getHeight());
                } else if (type == FlipType.FLIP_TYPE_VERTICAL) {
                    m.postScale(1, -1);
                    m.postTranslate(0, bmp.getHeight());
                } else if (type == FlipType.FLIP_TYPE_HORIZONTAL) {
                    m.postScale(-1, 1);
                    m.postTranslate(bmp.getWidth(), 0);
                }
                tmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                        bmp.getHeight(), m, true);
                if (tmp != bmp && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            } else {
                tmp = bmp;
            }
            // 按clip区域裁剪
            if (null != mRect && !(mRect.isEmpty())) {
                int x = mRect.left;
                int y = mRect.top;
                int w = mRect.width();
                int h = mRect.height();
                // The rect is clamped to the bitmap: negative origins move to 0 and the size is
                // cut to what remains. For example, on a 1000x800 bitmap, (900,700)-(1200,900)
                // becomes x 900, y 700, w 100, h 100.
                x = Math.max(0, x);
                y = Math.max(0, y);
                w = Math.min(tmp.getWidth() - x, w);
                h = Math.min(h, tmp.getHeight() - y);
                bmp = Bitmap.createBitmap(tmp, x, y, w, h);
                if (bmp != tmp) {
                    tmp.recycle();
                }
                tmp = bmp;
            } else {
                int srcW = tmp.getWidth();
                int srcH = tmp.getHeight();
                float sProportion = srcW / (srcH + 0.0f);
                // The floats are compared exactly, so any difference in aspect, however small,
                // leads to a crop computed by fixClipRect and clamped the same way as above.
                if (sProportion != dstProportion) {
                    Rect rect = new Rect();
                    MiscUtils.fixClipRect(dstProportion, srcW,
                            srcH, rect);

                    int x = rect.left;
                    int y = rect.top;
                    int w = rect.width();
                    int h = rect.height();
                    x = Math.max(0, x);
                    y = Math.max(0, y);
                    w = Math.min(tmp.getWidth() - x, w);
                    h = Math.min(h, tmp.getHeight() - y);
                    bmp = Bitmap.createBitmap(tmp, x, y, w, h);
                    if (bmp != tmp) {
                        tmp.recycle();
                    }
                    tmp = bmp;
                }
            }
        } catch (OutOfMemoryError e) {
            // An out-of-memory error is swallowed, and the last bitmap that is still valid is
            // returned in place of the transformed result.
        }
        return tmp;
    }

    /**
     * Fits the request's aspect into a box whose longer side is maxSize, capped at 9/16 of 4160,
     * which is 2340.
     */
    private static void computeTargetSize(lottie.player.resource.ResourceRequest r,
                                          BaseVirtual.Size out, int maxSize) {
        int inW = r.getWidth();
        int inH = r.getHeight();
        fitSizeWithin(Math.min(maxSize, (int) (9.0 / 16.0 * 4160)), inW, inH, out);
    }

    /**
     * Landscape or square inputs get width maxEdge and a height reduced by the aspect; portrait
     * inputs get the reverse. For example, 1920x1080 with 1000 gives 1000x562, and 1080x1920 gives
     * 562x1000. A non-positive maxEdge copies the input size.
     */
    private static void fitSizeWithin(int maxEdge, int inW, int inH,
                                      BaseVirtual.Size out) {
        int outW;
        int outH;
        if (maxEdge > 0) {
            float outScale = inW / (inH + 0.f);
            if (outScale >= 1) {
                outW = maxEdge;
                outH = (int) (outW / outScale);
            } else {
                outH = maxEdge;
                outW = (int) (outH * outScale);
            }
        } else {
            outW = inW;
            outH = inH;
        }
        out.width = outW;
        out.height = outH;
    }

    /**
     * Returns null if decoding fails, or if the BitmapEx copy is null or recycled. The platform
     * bitmap is recycled once the copy has been made.
     */
    private static BitmapEx decodeSampledImage(String imagePath, int inSimpleSize) {
        Bitmap bmp = MiscUtils.sysDecodeImageFile(imagePath,
                inSimpleSize);
        if (null != bmp) {
            BitmapEx ret = BitmapEx.createBitmap(bmp);
            bmp.recycle();
            if (null != ret && !ret.isRecycled()) {
                return ret;
            }
        }
        return null;
    }

}
