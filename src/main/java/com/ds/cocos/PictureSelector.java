/*
 * Connects a Cocos2d-x game and its embedded web page to Android media features: picking images
 * and videos from the gallery, taking photos, re-encoding a chosen video with FFmpeg, previewing
 * images in a fragment, playing a video and saving pictures to the gallery. Every entry point is
 * static and reads the activity stored by init, so init must run before anything else. Picker
 * results are reduced to local file paths and serialized with Gson. They then go one of two ways:
 * to a Lua function through toCocos, which waits 500 ms and then calls Lua on the GL thread, or to
 * the page through WebViewCocos.callH5Back with a numeric tid. Camera photos come back later
 * through takePictureResult, which reads the listener id and H5 flag that the camera methods
 * stored beforehand.
 */
package com.ds.cocos;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.aliyun.player.source.UrlSource;
import com.android.tu.loadingdialog.LoadingDailog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ds.utils.ImageGallerySaverPlugin;
import com.ds.utils.PictureSelectorBean;
import com.ds.utils.glide.GlideCacheEngine;
import com.ds.utils.glide.GlideEngine;
import com.ds.utils.glide.ImageGalleryModel;
import com.ds.view.GPreviewFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.toast.ToastUtils;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.previewlibrary.GPreviewBuilder;
import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.view.BasePhotoFragment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * All state is static. getInstance can create an object, but no method here reads instance fields,
 * so callers work through the static members whether or not an instance exists.
 */
public class PictureSelector {

    /**
     * Log tag used only by playVideo when it logs an exception.
     */
    private static final String TAG = "FlutterChannelPic";

    /**
     * Shared by toCocos. Each toCocos call replaces it with a new Handler bound to the calling
     * thread's looper, and the delivered GL-thread task sets it back to null. The video result
     * callbacks post their delayed dialog dismissal through whatever Handler this field holds at
     * that moment.
     */
    private static Handler handler;
    /**
     * 新建文件夹附带名称，相当于标识，可以随便取也可以为空，尽量取一个能代表你app的名称,为了防止被其他应用文件混淆，尽量保持唯一好点,
     */
    public static final String PIC_DIR_NAME = "spritePhone";
    /**
     * Set by init and read by nearly every method to reach the UI thread, the GL thread or a
     * content resolver, so any call made before init fails with a NullPointerException.
     */
    private static Cocos2dxActivity mContext;
    /**
     * Only getInstance reads or writes this field.
     */
    private static PictureSelector instance = null;
    /**
     * Container that hosts the preview fragment. initPicView sets it. Both gallery openers make it
     * visible, while deleteImage and the preview's cancel click hide it.
     */
    public static View mPicView; //点开的图片

    /**
     * Lua function id stored by openImageGallery. deleteImage reports the removed index to it, and
     * each new openImageGallery call overwrites it.
     */
    public static int photosListener = 0;
    /**
     * Lua function id from the latest takePicture call, used when takePictureResult delivers a
     * photo to Lua. takePictureH5 leaves it unchanged.
     */
    public static int takePhotoListener = 0;
    /**
     * Set while the camera was opened by the page (takePictureH5): its photo then goes back to H5.
     */
    private static boolean takePhotoH5 = false;
    /**
     * Prefix that getFullUrl places before relative image paths, and that setImgBaseUrl replaces.
     * It is joined by plain string concatenation, so it must end with its own separator.
     */
    public static String imgUrl = "https://cdn-img.example/";




    /**
     * Creates the single object on the first call and returns that same object on every later
     * call.
     */
    public static PictureSelector getInstance() {
        if (instance == null) {
            instance = new PictureSelector();
        }
        return instance;
    }


    /**
     *  @param id
     * @param data
     */
    private static void toCocos(final int id,  final String data) {
        // new Handler() needs a Looper on the calling thread, so toCocos must be called from a
        // looper thread such as the UI thread. The new Handler also replaces the shared field.
        handler = new Handler();
        // Delivery happens 500 ms after the call. The delayed task runs on the calling thread's
        // looper and only then hands the Lua call to the GL thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cocos Lua functions must be invoked on the GL thread. The Lua function with this
                // id receives data as its single string argument.
                mContext.runOnGLThread(() -> {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(id, data);
                    // Clears the shared field once delivery is done. If another toCocos call
                    // replaced the field in the meantime, this clears that newer Handler instead.
                    handler = null;
                });
            }
        }, 500);

    }


    /**
     * 初始化
     *
     * @param mActivity
     */
    public static void init(Cocos2dxActivity mActivity) {

        // Every other method depends on this assignment, so init has to be the first call.
        mContext = mActivity;

        // Gives the video helper the same activity. chooseVideo and chooseVideoH5 later take their
        // output files and cover frames from that helper.
        PictureSelectorVideoUtils.init(mActivity);

        // Only logs on devices whose CPU architecture the FFmpeg binary does not support. init
        // completes either way.
        if (!FFmpeg.getInstance(mContext).isSupported()) {

            Log.e("ZApplication", "Android cup arch not supported!");

        }

    }




    /**
     * 初始化图片界面
     */
    public static void initPicView( View mPicView) {
        // Stores the preview container. It must be set before openImageGallery or
        // openImageGalleryH5, because both call methods on it.
        PictureSelector.mPicView = mPicView;

    }


    /**
     * 单图选择
     *
     * @param listener
     */
    public static void singlePicture(int listener) {
        // The picker is created on the UI thread. It opens the gallery for images only, with
        // single selection, compression and no camera tile. isAndroidQTransform lets the library
        // fill getAndroidQToPath on Android 10 and later, and the result loop prefers that path.
        mContext.runOnUiThread(() -> {
            com.luck.picture.lib.PictureSelector.create(mContext)
                    .openGallery(PictureMimeType.ofImage())
                    .selectionMode(com.luck.picture.lib.config.PictureConfig.SINGLE)
                    .isCompress(true)        //是否压缩
                    .isCamera(false)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                    .isWeChatStyle(true)
                    .isAndroidQTransform(true)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {

                        @Override
                        public void onResult(List<LocalMedia> result) {
                            // Builds one map per chosen image with keys thumUrl and localUrl, so
                            // one pick sends {"data":[{"thumUrl":...,"localUrl":...}]} to Lua.
                            List<HashMap<String, String>> itemList = new ArrayList<>();
                            for (LocalMedia media : result) {
                                String localUrl;//本地地址
                                String thumUrl;//压缩的图片本地
                                // thumUrl takes the first available path in this order: compressed
                                // file, cropped file, Android 10+ sandbox copy, original path. A
                                // compressed image therefore reports its compress path here, while
                                // localUrl below still names the uncompressed file.
                                if (media.isCompressed()) {
                                    thumUrl = media.getCompressPath();
                                } else if (media.isCut()) {
                                    thumUrl = media.getCutPath();
                                } else {

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        thumUrl = media.getAndroidQToPath();
                                        if (thumUrl == null) {
                                            thumUrl = media.getPath();
                                        }
                                    } else {
                                        thumUrl = media.getPath();
                                    }

                                }
                                // localUrl ignores compression and cropping. It is the Android 10+
                                // sandbox copy when that exists, and the original path otherwise.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    localUrl = media.getAndroidQToPath();
                                    if (localUrl == null) {
                                        localUrl = media.getPath();
                                    }

                                } else {
                                    localUrl = media.getPath();
                                }


                                HashMap<String, String> itemData = new HashMap<String, String>();
                                itemData.put("thumUrl", thumUrl);
                                itemData.put("localUrl", localUrl);

                                itemList.add(itemData);
                            }

                            Gson gson = new Gson();

                            Map<String, Object> resultData = new HashMap<>();
                            resultData.put("data", itemList);
                            // An empty result still produces {"data":[]}, and that is sent to Lua
                            // like any other result.
                            String jsonString = gson.toJson(resultData);
                            toCocos(listener, jsonString);
                        }
                        // Cancelling sends nothing, so the Lua side receives no callback at all in
                        // that case.
                        @Override
                        public void onCancel() {

                        }
                    });
        });

    }


    /**
     * 多图选择 （微信界面）
     *
     * @param listener
     */
    public static void multiplePicture(int listener, int maxSelectNum) {
        // Same flow as singlePicture, except that up to maxSelectNum images can be chosen and each
        // entry is a PictureSelectorBean, whose field names decide the JSON keys.
        mContext.runOnUiThread(() -> {
            com.luck.picture.lib.PictureSelector.create(mContext)
                    .openGallery(PictureMimeType.ofImage())
                    .selectionMode(com.luck.picture.lib.config.PictureConfig.MULTIPLE)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                    .maxSelectNum(maxSelectNum)
                    .isCompress(true)        //是否压缩
                    .isCamera(false)
                    .isWeChatStyle(true)
                    .isAndroidQTransform(true)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {

                        @Override
                        public void onResult(List<LocalMedia> result) {
                            List<PictureSelectorBean> itemList = new ArrayList<>();
                            for (LocalMedia media : result) {
                                String localUrl;//本地地址
                                String thumUrl;//压缩的图片本地
                                // Uses the same path choice as singlePicture: compressed, then
                                // cropped, then the sandbox copy on Android 10+, then the original
                                // path.
                                if (media.isCompressed()) {
                                    thumUrl = media.getCompressPath();
                                } else if (media.isCut()) {
                                    thumUrl = media.getCutPath();
                                } else {

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        thumUrl = media.getAndroidQToPath();
                                        if (thumUrl == null) {
                                            thumUrl = media.getPath();
                                        }
                                    } else {
                                        thumUrl = media.getPath();
                                    }

                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    localUrl = media.getAndroidQToPath();
                                    if (localUrl == null) {
                                        localUrl = media.getPath();
                                    }

                                } else {
                                    localUrl = media.getPath();
                                }


                                // Both paths are logged for each image before it is added.
                                Log.i("选择的图片 本地地址", "localUrl =" + localUrl);
                                Log.i("选择的图片 压缩的本地地址", "thumUrl =" + thumUrl);
                                PictureSelectorBean data = new PictureSelectorBean(thumUrl, localUrl);
                                itemList.add(data);
                            }
                            Gson gson = new Gson();

                            Map<String, Object> resultData = new HashMap<>();
                            resultData.put("data", itemList);
                            String jsonString = gson.toJson(resultData);
                            // Sent to Lua through the same 500 ms, GL-thread path as the other
                            // pickers.
                            toCocos(listener, jsonString);

                        }

                        // Nothing is sent on cancel.
                        @Override
                        public void onCancel() {

                        }
                    });
        });

    }

    /**
     * 多图选择 （微信界面）
     * 给h5
     */
    public static void multiplePictureH5(int maxSelectNum) {
        // Same picker settings and path rules as multiplePicture. The result goes to the web page
        // instead of Lua, so no listener id is taken.
        mContext.runOnUiThread(() -> {
            com.luck.picture.lib.PictureSelector.create(mContext)
                    .openGallery(PictureMimeType.ofImage())
                    .selectionMode(com.luck.picture.lib.config.PictureConfig.MULTIPLE)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                    .maxSelectNum(maxSelectNum)
                    .isCompress(true)        //是否压缩
                    .isCamera(false)
                    .isWeChatStyle(true)
                    .isAndroidQTransform(true)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {

                        @Override
                        public void onResult(List<LocalMedia> result) {
                            List<PictureSelectorBean> itemList = new ArrayList<>();
                            for (LocalMedia media : result) {
                                String localUrl;//本地地址
                                String thumUrl;//压缩的图片本地
                                if (media.isCompressed()) {
                                    thumUrl = media.getCompressPath();
                                } else if (media.isCut()) {
                                    thumUrl = media.getCutPath();
                                } else {

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        thumUrl = media.getAndroidQToPath();
                                        if (thumUrl == null) {
                                            thumUrl = media.getPath();
                                        }
                                    } else {
                                        thumUrl = media.getPath();
                                    }

                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    localUrl = media.getAndroidQToPath();
                                    if (localUrl == null) {
                                        localUrl = media.getPath();
                                    }

                                } else {
                                    localUrl = media.getPath();
                                }


                                Log.i("选择的图片 本地地址", "localUrl =" + localUrl);
                                Log.i("选择的图片 压缩的本地地址", "thumUrl =" + thumUrl);
                                PictureSelectorBean data = new PictureSelectorBean(thumUrl, localUrl);
                                itemList.add(data);
                            }
                            Gson gson = new Gson();

                            Map<String, Object> resultData = new HashMap<>();
                            resultData.put("data", itemList);
                            // Each H5 reply carries its own fixed tid next to data. This picker
                            // uses 19091, the page's camera uses 19097 and the video picker uses
                            // 19093.
                            resultData.put("tid", 19091);

                          WebViewCocos.getInstance();
                          String resultJson = gson.toJson(resultData);
                          // The page receives the whole object as one string, for example
                          // {"data":[{...}],"tid":19091}. Key order follows HashMap iteration.
                          WebViewCocos.callH5Back(resultJson);

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        });

    }




    /**
     * 选择用户头像
     *
     * @param listener
     */
    public static void chooseHeadImg(int listener) {

        // Single image pick with a forced 1:1 crop, a crop frame without a grid, and compression.
        // The try only covers building and starting the picker; a failure there logs the stack
        // trace and shows a toast.
        mContext.runOnUiThread(() -> {
            try {
                com.luck.picture.lib.PictureSelector.create(mContext)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .selectionMode(com.luck.picture.lib.config.PictureConfig.SINGLE)
                        .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine()) // 设置缓存引擎, 用于加载网络图片时本地缓存, 非必传;
                        .isEnableCrop(true)
                        .isCompress(true)
                        .withAspectRatio(1, 1)    //截图比例
                        .showCropFrame(true)        //是否显示裁剪矩形边框 圆形裁剪时建议设为false
                        .showCropGrid(false)        //是否显示裁剪矩形网格 圆形裁剪时建议设为false
                        .isWeChatStyle(true)
                        .isAndroidQTransform(true)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                                       @Override
                                       public void onResult(List<LocalMedia> result) {

                                           // Starts empty, so an empty result sends an empty
                                           // string to Lua. The loop overwrites the value each
                                           // time, so only the last media's path is ever sent.
                                           String thumUrl = "";
                                           for (LocalMedia media : result) {

                                               // Cropping is on here, but the compressed path is
                                               // checked before the crop path, so a cropped and
                                               // compressed image reports its compressed file.
                                               if (media.isCompressed()) {
                                                   thumUrl = media.getCompressPath();

                                               } else if (media.isCut()) {
                                                   thumUrl = media.getCutPath();

                                               } else {

                                                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                       thumUrl = media.getAndroidQToPath();
                                                       if (thumUrl == null) {
                                                           thumUrl = media.getPath();
                                                       }
                                                   } else {
                                                       thumUrl = media.getPath();
                                                   }

                                               }

                                           }

                                           // Unlike the other pickers, a bare path string is sent,
                                           // not JSON.
                                           toCocos(listener, thumUrl);

                                       }

                                       // Nothing is sent on cancel.
                                       @Override
                                       public void onCancel() {

                                       }
                                   }

                        );

            } catch (Exception e) {

                // Only failures while opening the picker reach this point; errors inside onResult
                // run later and are not caught here.
                e.printStackTrace();
                ToastUtils.show( "打开相机失败");
            }

        });


    }


    /**
     * 调用相机拍照
     *
     * @param takePhotoListener
     */
    public static void takePicture(int takePhotoListener) {
        // The listener id is stored before the camera opens because the photo does not come back
        // through a callback here but later, through takePictureResult.
        PictureSelector.takePhotoListener = takePhotoListener;
        // Clears a flag left by an earlier takePictureH5, so this photo goes to Lua.
        takePhotoH5 = false;
        mContext.runOnUiThread(() -> {
            // forResult(909) launches the camera with request code 909 instead of a callback, so
            // the photos arrive through the activity's result and must be handed to
            // takePictureResult.
            com.luck.picture.lib.PictureSelector.create(mContext)
                    .openCamera(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                    .isWeChatStyle(true)
                    .isCompress(true)        //是否压缩
                    .isAndroidQTransform(true)
                    .forResult(909);
        });

    }
    /**
     * 给h5
     * 调用相机拍照
     */
    public static void takePictureH5() {
        // Only sets the flag; takePhotoListener keeps its old value, which takePictureResult
        // ignores while the flag is true.
        takePhotoH5 = true;
        mContext.runOnUiThread(() -> {
            // Uses the same request code 909 as takePicture, so both launches share one result
            // route and only the flag tells them apart.
            com.luck.picture.lib.PictureSelector.create(mContext)
                    .openCamera(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                    .isWeChatStyle(true)
                    .isCompress(true)        //是否压缩
                    .isAndroidQTransform(true)
                    .forResult(909);
        });

    }


    /**
     * Converts the camera's media list into the same {"data":[{thumUrl, localUrl}]} shape that
     * singlePicture sends. It then routes the result by takePhotoH5. The flag is not reset here,
     * so it stays as it is until the next camera launch.
     */
    public static void takePictureResult(List<LocalMedia> result) {
        List<HashMap<String, String>> itemList = new ArrayList<>();
        for (LocalMedia media : result) {
            String localUrl;//本地地址
            String thumUrl;//压缩的图片本地
            // Uses the same path priority as the gallery pickers: compressed, cropped, sandbox
            // copy on Android 10+, original.
            if (media.isCompressed()) {
                thumUrl = media.getCompressPath();
            } else if (media.isCut()) {
                thumUrl = media.getCutPath();
            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    thumUrl = media.getAndroidQToPath();
                    if (thumUrl == null) {
                        thumUrl = media.getPath();
                    }
                } else {
                    thumUrl = media.getPath();
                }

            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                localUrl = media.getAndroidQToPath();
                if (localUrl == null) {
                    localUrl = media.getPath();
                }

            } else {
                localUrl = media.getPath();
            }


            HashMap<String, String> itemData = new HashMap<String, String>();
            itemData.put("thumUrl", thumUrl);
            itemData.put("localUrl", localUrl);

            itemList.add(itemData);
        }

        Gson gson = new Gson();

        Map<String, Object> resultData = new HashMap<>();

        resultData.put("data", itemList);

        // The static flag is read when the result arrives, so the most recent takePicture or
        // takePictureH5 call decides where every camera result goes.
        if (takePhotoH5) {
            // The page's camera: same data, with the camera's tid (PictureUtils.H5_PAISHE).
            resultData.put("tid", 19097);
            WebViewCocos.callH5Back(gson.toJson(resultData));
            // Returning here means a page-camera photo is never also sent to Lua.
            return;
        }
        String jsonString = gson.toJson(resultData);
        // Delivered to the Lua function stored by takePicture, through toCocos's delayed GL-thread
        // call.
        toCocos(takePhotoListener, jsonString);
    }


    /***********************************相机相册上传视频****************************************/

    /**
     * @param listener
     */
    public static void chooseVideo(int listener) {
        // Single video pick limited to 60 seconds. The chosen video is re-encoded with FFmpeg, and
        // Lua receives a path, the duration, a cover frame path and fixed result/name fields. The
        // path is the re-encoded file on success and the original file when encoding fails or
        // cannot start.
        mContext.runOnUiThread(() -> {

            com.luck.picture.lib.PictureSelector.create(mContext)
                    .openGallery(PictureMimeType.ofVideo())
                    .selectionMode(com.luck.picture.lib.config.PictureConfig.SINGLE)
                    .isPreviewVideo(true)
                    .enablePreviewAudio(true)
                    .isCamera(false)
                    .videoMaxSecond(60)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                    .isWeChatStyle(true)
                    .isCompress(true)
                    .isAndroidQTransform(true)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(List<LocalMedia> result) {
                            // A loading dialog is built for each result. It cannot be cancelled by
                            // back or outside touch, so it stays up until one of the delayed
                            // dismissals below runs.
                            Log.i("选择的视频", "开始展示loading");
                            //相机选择回来展示的loading
                            LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(mContext)
                                    .setMessage("导出视频...")
                                    .setCancelable(false)
                                    .setCancelOutside(false);
                            LoadingDailog dialog = loadBuilder.create();
                            //开始展示loading
                            dialog.show();
                            // One map is shared by the loop and by every later asynchronous
                            // callback. It collects videoTime first, then videoPath, result, name
                            // and finally imgPath just before it is serialized.
                            HashMap<String, String> mapUrl = new HashMap<String, String>();
                            for (LocalMedia media : result) {
                                String videoUrl;//本地地址
                                // Prefers the Android 10+ sandbox copy and falls back to the
                                // original path, as the image pickers do for localUrl.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    videoUrl = media.getAndroidQToPath();
                                    if (videoUrl == null) {
                                        videoUrl = media.getPath();
                                    }
                                } else {
                                    videoUrl = media.getPath();
                                }
                                final String videoPath = videoUrl;


                                // Dividing by 1000 and casting truncates, so a duration of 59999
                                // becomes 59.
                                int videoTime = (int) (media.getDuration() / 1000);


                                Log.i("选择的视频 时长", "videoTime =" + String.valueOf(videoTime));
                                mapUrl.put("videoTime", String.valueOf(videoTime));

                                //处理视频文件
                                final FFmpeg ffmpeg = FFmpeg.getInstance(mContext);
                                // The helper supplies the file that FFmpeg writes the re-encoded
                                // video into.
                                File outputFile = PictureSelectorVideoUtils.getOutputMediaFile(2);

                                Log.i("lua 视频格式转换压缩导出地址", outputFile + "");

                                // 路径各自作为一个参数，避免路径中的空格拆分参数
                                String[] command = {"-threads", "2", "-y", "-i", videoPath, "-strict", "-2",
                                        "-vcodec", "libx264", "-preset", "ultrafast", "-crf", "28",
                                        "-acodec", "copy", "-ac", "2", String.valueOf(outputFile)};
                                // The command runs with 2 threads. -y overwrites an existing
                                // output, and the video is encoded as H.264 through libx264 with
                                // the ultrafast preset and CRF 28. Audio is copied with -ac 2, and
                                // -strict -2 allows experimental codecs.
                                try {
                                    ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                                        @Override
                                        public void onStart() {
                                            // Dialog text changes go through runOnUiThread, so
                                            // they are applied on the UI thread whichever thread
                                            // the FFmpeg handler calls back on.
                                            mContext.runOnUiThread(() -> {

                                                loadBuilder.setTextStr("视频压缩...");
                                            });


                                        }

                                        @Override
                                        public void onProgress(String message) {

                                            // Each progress message resets the same text; the
                                            // message itself is not shown.
                                            mContext.runOnUiThread(() -> {

                                                loadBuilder.setTextStr("视频压缩...");
                                            });

                                        }

                                        @Override
                                        public void onFailure(String message) {

                                            // On encoder failure the original file is reported.
                                            // The result and name values are the same as in
                                            // onSuccess, so only videoPath differs between the two
                                            // outcomes.
                                            mapUrl.put("videoPath", videoPath);
                                            mapUrl.put("result", "success");
                                            mapUrl.put("name", "exportResult");
                                            Log.i("onFailure 选择的视频 本地地址", "videoPath =" + videoPath);

                                            // The cover frame is taken from the original video,
                                            // and the reply waits until the helper calls back with
                                            // the image file.
                                            PictureSelectorVideoUtils.getImageForVideo(videoPath, new PictureSelectorVideoUtils.OnLoadVideoImageListener() {
                                                @Override
                                                public void onLoadImage(File file) {
                                                    Log.i("选择的视频 第一帧图片的本地地址", "imgPath =" + file.getPath());

                                                    mapUrl.put("imgPath", file.getPath());

                                                    Gson gson = new Gson();


                                                    String resultMapUrl = gson.toJson(mapUrl);

                                                    // toCocos has just put a new Handler in the shared
                                                    // field, so the next line posts to it. The dialog
                                                    // closes 1200 ms from now, after toCocos's 500 ms
                                                    // delivery.
                                                    toCocos(listener, resultMapUrl);
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dialog.dismiss();
                                                        }
                                                    }, 1200);


                                                }
                                            });

                                        }

                                        @Override
                                        public void onSuccess(String message) {
                                            // On success the re-encoded output file is reported
                                            // instead of the original.
                                            mapUrl.put("videoPath", outputFile.getPath());
                                            mapUrl.put("result", "success");
                                            mapUrl.put("name", "exportResult");
                                            Log.i("onSuccess 选择的视频 本地地址", "videoPath =" + outputFile.getPath());
                                            // The cover frame here comes from the re-encoded file
                                            // rather than the original.
                                            PictureSelectorVideoUtils.getImageForVideo(outputFile.getPath(), new PictureSelectorVideoUtils.OnLoadVideoImageListener() {
                                                @Override
                                                public void onLoadImage(File file) {
                                                    Log.i("选择的视频 第一帧图片的本地地址", "imgPath =" + file.getPath());
                                                    mapUrl.put("imgPath", file.getPath());
                                                    Gson gson = new Gson();

                                                    String resultMapUrl = gson.toJson(mapUrl);
                                                    toCocos(listener, resultMapUrl);
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dialog.dismiss();
                                                        }
                                                    }, 1200);
                                                }
                                            });

                                        }

                                        @Override
                                        public void onFinish() {

                                        }
                                    });

                                } catch (Throwable e) {

                                    // Any Throwable while starting FFmpeg falls back to the
                                    // original video with the same keys as onFailure, and the
                                    // reply again waits for the cover frame.
                                    e.printStackTrace();
                                    mapUrl.put("videoPath", videoPath);
                                    mapUrl.put("result", "success");
                                    mapUrl.put("name", "exportResult");
                                    PictureSelectorVideoUtils.getImageForVideo(videoPath, new PictureSelectorVideoUtils.OnLoadVideoImageListener() {
                                        @Override
                                        public void onLoadImage(File file) {
                                            mapUrl.put("imgPath", file.getPath());
                                            toCocos(listener, new Gson().toJson(mapUrl));
                                            // Dismissal is posted 1200 ms later through the
                                            // Handler that toCocos has just stored.
                                            handler.postDelayed(dialog::dismiss, 1200);
                                        }
                                    });

                                }

                            }


                        }

                        // Nothing is sent on cancel, and no dialog has been shown yet at that
                        // point.
                        @Override
                        public void onCancel() {

                        }
                    });


        });


    }

  /**
     * @param maxSecond
     *给h5
     */
    public static void chooseVideoH5(int maxSecond) {
        // Same flow as chooseVideo, but the duration limit comes from maxSecond and the reply goes
        // to the page as {"data":{...},"tid":19093}. The inner map holds only videoTime, videoPath
        // and imgPath, without the result and name fields that Lua receives.
        mContext.runOnUiThread(() -> {

            com.luck.picture.lib.PictureSelector.create(mContext)
                    .openGallery(PictureMimeType.ofVideo())
                    .selectionMode(com.luck.picture.lib.config.PictureConfig.SINGLE)
                    .isPreviewVideo(true)
                    .enablePreviewAudio(true)
                    .isCamera(false)
                    .videoMaxSecond(maxSecond)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                    .isWeChatStyle(true)
                    .isCompress(true)
                    .isAndroidQTransform(true)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(List<LocalMedia> result) {
                            Log.i("选择的视频", "开始展示loading");
                            LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(mContext)
                                    .setMessage("导出视频...")
                                    .setCancelable(false)
                                    .setCancelOutside(false);
                            LoadingDailog dialog = loadBuilder.create();
                            dialog.show();
                            HashMap<String, String> mapUrl = new HashMap<String, String>();
                            for (LocalMedia media : result) {
                                String videoUrl;//本地地址
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    videoUrl = media.getAndroidQToPath();
                                    if (videoUrl == null) {
                                        videoUrl = media.getPath();
                                    }
                                } else {
                                    videoUrl = media.getPath();
                                }

                                final String videoPath = videoUrl;
                                // Truncating division as in chooseVideo, so 59999 gives 59.
                                int videoTime = (int) (media.getDuration() / 1000);


                                Log.i("选择的视频 时长", "videoTime =" + String.valueOf(videoTime));
                                mapUrl.put("videoTime", String.valueOf(videoTime));

                                //处理视频文件
                                final FFmpeg ffmpeg = FFmpeg.getInstance(mContext);
                                File outputFile = PictureSelectorVideoUtils.getOutputMediaFile(2);

                                Log.i("lua 视频格式转换压缩导出地址", outputFile + "");

                                // 路径各自作为一个参数，避免路径中的空格拆分参数
                                String[] command = {"-threads", "2", "-y", "-i", videoPath, "-strict", "-2",
                                        "-vcodec", "libx264", "-preset", "ultrafast", "-crf", "28",
                                        "-acodec", "copy", "-ac", "2", String.valueOf(outputFile)};
                                try {
                                    // Same FFmpeg arguments as chooseVideo, writing to the
                                    // helper's output file.
                                    ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                                        @Override
                                        public void onStart() {
                                            mContext.runOnUiThread(() -> {

                                                loadBuilder.setTextStr("视频压缩...");
                                            });


                                        }

                                        // Unlike chooseVideo, progress messages leave the dialog
                                        // text unchanged.
                                        @Override
                                        public void onProgress(String message) {

                                        }

                                        @Override
                                        public void onFailure(String message) {
                                            // On encoder failure the page gets the original
                                            // video's path and a cover taken from it.
                                            mapUrl.put("videoPath", videoPath);
                                            Log.i("onFailure 选择的视频 本地地址", "videoPath =" + videoPath);
                                            PictureSelectorVideoUtils.getImageForVideo(videoPath, new PictureSelectorVideoUtils.OnLoadVideoImageListener() {
                                                @Override
                                                public void onLoadImage(File file) {
                                                    Log.i("选择的视频 第一帧图片的本地地址", "imgPath =" + file.getPath());

                                                    mapUrl.put("imgPath", file.getPath());

                                                    Gson gson = new Gson();
                                                    Map<String, Object> resultData = new HashMap<>();

                                                    resultData.put("data", mapUrl);
                                                    resultData.put("tid", 19093);

                                                    WebViewCocos.getInstance();

                                                    String result = gson.toJson(resultData);
                                                    WebViewCocos.callH5Back(result);
                                                    // Dismissed right after the reply, with no delay,
                                                    // since callH5Back does not go through toCocos's
                                                    // timer.
                                                    dialog.dismiss();
                                                }
                                            });

                                        }

                                        @Override
                                        public void onSuccess(String message) {
                                            // On success the page gets the re-encoded file and its
                                            // cover frame.
                                            mapUrl.put("videoPath", outputFile.getPath());
                                            Log.i("onSuccess 选择的视频 本地地址", "videoPath =" + outputFile.getPath());
                                            PictureSelectorVideoUtils.getImageForVideo(outputFile.getPath(), new PictureSelectorVideoUtils.OnLoadVideoImageListener() {
                                                @Override
                                                public void onLoadImage(File file) {
                                                    Log.i("选择的视频 第一帧图片的本地地址", "imgPath =" + file.getPath());
                                                    mapUrl.put("imgPath", file.getPath());
                                                    Gson gson = new Gson();
                                                    Map<String, Object> resultData = new HashMap<>();

                                                    resultData.put("data", mapUrl);
                                                    resultData.put("tid", 19093);
                                                    WebViewCocos.getInstance();
                                                    String result = gson.toJson(resultData);
                                                    WebViewCocos.callH5Back(result);
                                                    dialog.dismiss();
                                                }
                                            });

                                        }

                                        @Override
                                        public void onFinish() {

                                        }
                                    });

                                } catch (Throwable e) {

                                    e.printStackTrace();
                                    // If FFmpeg fails to start, the page gets the original file
                                    // and its cover, using the same tid as the other outcomes.
                                    mapUrl.put("videoPath", videoPath);
                                    PictureSelectorVideoUtils.getImageForVideo(videoPath, new PictureSelectorVideoUtils.OnLoadVideoImageListener() {
                                        @Override
                                        public void onLoadImage(File file) {
                                            mapUrl.put("imgPath", file.getPath());
                                            Map<String, Object> resultData = new HashMap<>();
                                            resultData.put("data", mapUrl);
                                            resultData.put("tid", 19093);
                                            WebViewCocos.callH5Back(new Gson().toJson(resultData));
                                            dialog.dismiss();
                                        }
                                    });

                                }

                            }


                        }

                        @Override
                        public void onCancel() {

                        }
                    });


        });


    }
    /*****************获取视频第一帧图片*****************/
    /**
     *  @param url
     * @param duration 获取指定时间的截图，timeUs传入0获取第一帧图片
     */
    public static void chooseVideoCover(String url, int duration) {

        // Takes a frame at the given position and sends {"data":{"imgPath":...},"tid":19120} to
        // the page. The reply goes out only when the helper calls back with a file.
        PictureSelectorVideoUtils.getImageForVideo(url, duration, new PictureSelectorVideoUtils.OnLoadVideoImageListener() {
            @Override
            public void onLoadImage(File file) {

                Log.i("选择的视频 第一帧图片的本地地址", "imgPath =" + file.getPath());
                HashMap<String, String> map = new HashMap<>();

                map.put("imgPath", file.getPath());

                Gson gson = new Gson();
                Map<String, Object> resultData = new HashMap<>();

                resultData.put("data", map);
                resultData.put("tid", 19120);


                WebViewCocos.getInstance();

                String result = gson.toJson(resultData);
                WebViewCocos.callH5Back(result);

            }
        });

    }


    /**
     * Forwards to the video helper's delectOutputMediaFile, passing nothing and returning nothing.
     */
    public static void delectChooseVideoFile() {
        PictureSelectorVideoUtils.delectOutputMediaFile();
    }

    /*****************获取视频第一帧图片给h5*****************/
    public static void batchChooseVideoCover(String videoUrl, int duration, String batchId, String extra) {

        // Like chooseVideoCover, but it also hands batchId to the helper's H5 variant. extra comes
        // back unchanged next to imgPath, so each reply carries the caller's own context, and the
        // tid is 19127.
        PictureSelectorVideoUtils.getImageForVideoH5(videoUrl, duration, batchId, new PictureSelectorVideoUtils.OnLoadVideoImageListener() {
            @Override
            public void onLoadImage(File file) {

                Log.i("选择的视频 第一帧图片的本地地址", "imgPath =" + file.getPath());
                HashMap<String, String> map = new HashMap<>();

                map.put("imgPath", file.getPath());
                map.put("extra", extra);


                Gson gson = new Gson();
                Map<String, Object> resultData = new HashMap<>();

                resultData.put("data", map);
                resultData.put("tid", 19127);

              WebViewCocos.getInstance();

              String result = gson.toJson(resultData);
              WebViewCocos.callH5Back(result);

            }
        });

    }



    /*****************播放视频*****************/

    /**
     * 播放视频
     *
     * @param videoPath
     */
    public static void playVideo(int id, String videoPath, String name) {
        // A null or empty path only logs and returns before any UI work is scheduled.
        if (videoPath == null || videoPath.length() == 0) {
            Log.e("视频预览 playVideo", "地址有问题 videoPath =" + videoPath);
            return;
        }
        mContext.runOnUiThread(() -> {

            try {  //開始兩秒播放選中視頻
                // Shows the black backdrop and the activity's video dialog, which at first cannot
                // be closed by touching outside it.
                Cocos2dxActivity.blackLayout.setVisibility(View.VISIBLE);
                Cocos2dxActivity.videoDialog.setCanceledOnTouchOutside(false);//设置点击Dialog外部任意区域不取消Dialog
                Cocos2dxActivity.videoDialog.show();

                // Created inside runOnUiThread, so this Handler uses the UI looper. After 2000 ms,
                // and only if the dialog is still showing, touching outside it closes it.
                new Handler().postDelayed(new Runnable() {
                    @Override

                    public void run() {
                        Log.i("视频播放2秒", "取消设置");
                        if (Cocos2dxActivity.videoDialog.isShowing()) {
                            Cocos2dxActivity.videoDialog.setCanceledOnTouchOutside(true);//设置点击Dialog外部任意区域取消Dialog
                        }
                    }
                }, 2000);


                // The path becomes the player's data source and prepare starts loading. Any
                // exception in this block, including one from the static dialog or player fields,
                // is only logged.
                UrlSource urlSource = new UrlSource();
                urlSource.setUri(videoPath);
                Cocos2dxActivity.mAliCustomPlayer.setDataSource(urlSource);
                Cocos2dxActivity.mAliCustomPlayer.prepare();


            } catch (Exception e) {
                Log.e(TAG, e.toString());

            }

        });


    }


    /**
     * 停止播放视频
     */
    public static void stopVideo() {
        // Stopping is left entirely to the activity's static method, run on the UI thread.
        mContext.runOnUiThread(() -> {
            Cocos2dxActivity.videoStopPlay();
        });

    }

    //clean
    public static void clean(int id) {
        // With storage write permission, the picker library's cache directory files are deleted.
        // Without it, only a permission request with request code 1 is made and nothing is
        // deleted, so the caller must call again after the user grants it. No reply goes back to
        // Lua either way.
        if (PermissionChecker.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PictureFileUtils.deleteAllCacheDirFile(mContext);
        } else {
            PermissionChecker.requestPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }







    /**
     * 显示图片
     *
     * @param openImageViewId
     * @param args
     * @param type
     * @param isShowDelete
     */
    public static void openImageGallery(int openImageViewId, String args, int type, boolean isShowDelete, int listener) {
        // Stored before the UI work, so that deleteImage reports to this listener.
        photosListener = listener;
        mContext.runOnUiThread(()
                -> {
            try {

                Gson gson = new Gson();
                ArrayList<IThumbViewInfo> photos = new ArrayList<>();
                // args must be a JSON array of strings such as ["a.jpg","b.jpg"]. Null or
                // malformed input throws inside the try, the empty catch swallows it, and no
                // preview appears.
                List<String> photosLists = gson.fromJson(args, new TypeToken<List<String>>() {
                }.getType());
                // count is incremented before use, so positions passed to ImageGalleryModel start
                // at 1; three entries get 1, 2 and 3.
                int count = 0;
                for (String item : photosLists) {
                    count++;
                    // Only type 1 runs items through getFullUrl to add the base prefix; every
                    // other type uses the strings exactly as given.
                    if (type == 1) {
                        photos.add(new ImageGalleryModel(getFullUrl(item), isShowDelete, count));
                    } else {
                        photos.add(new ImageGalleryModel(item, isShowDelete, count));
                    }
                }

                //布局管理器.
                FragmentTransaction transaction = mContext.getSupportFragmentManager().beginTransaction();
                //当前页.
                int currentItem = openImageViewId;
                //构建传递参数.
                GPreviewFragment fragment = new GPreviewFragment();
                // Replaces whatever fragment sits in pic_fragment. The new fragment opens at index
                // openImageViewId with a numeric page indicator.
                transaction.replace(com.ds.voicesprite.R.id.pic_fragment, fragment.newInstance(photos, currentItem, GPreviewBuilder.IndicatorType.Number, true)).commit();
                // The static cancel hook is overwritten on every open. A click on it only hides
                // the container; the fragment stays attached until the next replace.
                BasePhotoFragment.onCancelClick = (view) -> mContext.runOnUiThread(() -> mPicView.setVisibility(View.GONE));

                // The container becomes visible 150 ms after the commit, through a delayed post on
                // the container itself.
                mPicView.postDelayed(() -> mPicView.setVisibility(View.VISIBLE), 150);

            } catch (Exception e) {


            }
        });


    }


    /**
     * 返回显示图片的View界面
     *
     * @return
     */
    public static View getContent() {
        // Returns the container stored by initPicView, which is null before that call.
        return mPicView;
    }
    /**
     * Shows one image. Here args is a single path or URL, not JSON, and it always goes through
     * getFullUrl. The delete button is off, the position is 0 rather than the 1-based numbering of
     * openImageGallery, and photosListener is left unchanged.
     */
    public static void openImageGalleryH5(String args) {
        mContext.runOnUiThread(()
                -> {
            try {

                Gson gson = new Gson();
                ArrayList<IThumbViewInfo> photos = new ArrayList<>();
                        photos.add(new ImageGalleryModel(getFullUrl(args), false, 0));

                //布局管理器.
                FragmentTransaction transaction = mContext.getSupportFragmentManager().beginTransaction();
                //当前页.
                int currentItem = 0;
                //构建传递参数.
                GPreviewFragment fragment = new GPreviewFragment();
                // Replaces the current preview fragment in the same container, opening at the
                // first page.
                transaction.replace(com.ds.voicesprite.R.id.pic_fragment, fragment.newInstance(photos, currentItem, GPreviewBuilder.IndicatorType.Number, true)).commit();
                // Same cancel hook as openImageGallery: a click hides the container on the UI
                // thread.
                BasePhotoFragment.onCancelClick = (view) -> mContext.runOnUiThread(() -> mPicView.setVisibility(View.GONE));

                mPicView.postDelayed(() -> mPicView.setVisibility(View.VISIBLE), 150);

            } catch (Exception e) {


            }
        });


    }

    public static void deleteImage(int index) {
        // Hiding is posted to the UI thread, while the Lua reply goes through toCocos's own
        // delayed path.
        mContext.runOnUiThread(() -> mPicView.setVisibility(View.GONE));

        // The index is sent as a plain decimal string, so index 2 arrives as "2", to the listener
        // from the last openImageGallery call, or to 0 if none was made.
        toCocos(photosListener, String.valueOf(index));



    }

    /**
     * 保存图片
     *
     * @param savePath
     */
    public static void saveImage(String savePath) {
      // Any path containing "http" anywhere is treated as remote and downloaded by Glide as a
      // bitmap; everything else is saved as a local file. The check uses contains, not a prefix
      // test.
      if (savePath.contains("http")) {
          Glide.with(mContext).asBitmap()
              .load(savePath)
              .listener(new RequestListener<Bitmap>() {
                  @Override
                  public boolean onLoadFailed(@Nullable GlideException e, Object model
                      , Target<Bitmap> target, boolean isFirstResource) {
                      // Returning false lets Glide carry on with its normal failure handling; the
                      // user sees no toast on a failed download.
                      return false;
                  }

                  @Override
                  public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target
                      , DataSource dataSource, boolean isFirstResource) {
                      // Saving happens in the listener under the name "uni" plus the current
                      // milliseconds. Every exception from the saver shows the same second toast,
                      // whatever its cause.
                      try {
                          ImageGallerySaverPlugin.saveImageToGallery(
                              mContext,
                              resource,
                              "uni" + System.currentTimeMillis()
                          );
                          ToastUtils.show("保存成功");
                      }catch (Exception error) {
                          ToastUtils.show("该图片已经保存过了");
                      }

                      // Returning false lets Glide also deliver the bitmap to the target below,
                      // which ignores it.
                      return false;
                  }
              })

              .into(new SimpleTarget<Bitmap>() {
                  // into needs a target to start the request. This one does nothing with the
                  // bitmap, because the listener has already saved it.
                  @Override
                  public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                  }

              })
          ;
      } else {
          // The success toast follows the call directly; only an exception thrown by the call
          // would stop it.
          ImageGallerySaverPlugin.saveFileToGallery(mContext, savePath);
          ToastUtils.show("保存成功");
      }
    }


    /**
     * Same remote-or-local split as saveImage, but the outcome is reported to the page with tid
     * "19126": data "0" for saved and "1" for failed. Both values are JSON strings here, unlike
     * the numeric tids of the pickers.
     */
    public static void  saveH5Image(String savePath){

      if (savePath.contains("http")) {
        Glide.with(mContext).asBitmap()
            .load(savePath)
            .listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model
                    , Target<Bitmap> target, boolean isFirstResource) {
                    // A failed download replies "1" and then lets Glide continue its own failure
                    // handling.
                    Map<String, Object> result = new HashMap<>();
                    result.put("data", "1");
                    result.put("tid", "19126");
                    WebViewCocos.callH5Back(new Gson().toJson(result));
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target
                    , DataSource dataSource, boolean isFirstResource) {
                    try {
                        // saveBitmap2Gallery wraps its failures in a RuntimeException, which the
                        // catch below turns into a "1" reply.
                        saveBitmap2Gallery("uni" + System.currentTimeMillis(), resource);
                        Map<String, Object> result = new HashMap<>();
                        result.put("data", "0");
                        result.put("tid", "19126");

                        Gson gson = new Gson();
                        WebViewCocos.getInstance();
                        String resultStr = gson.toJson(result);
                        WebViewCocos.callH5Back(resultStr);

                    }catch (Exception error) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("data", "1");
                        result.put("tid", "19126");

                        Gson gson = new Gson();
                        WebViewCocos.getInstance();
                        String resultStr = gson.toJson(result);
                        WebViewCocos.callH5Back(resultStr);
                    }

                    return false;
                }
            })

            .into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                }

            })
        ;
      } else {
        // Local paths reply "0" right after the call. An exception from saveFileToGallery is not
        // caught here, so it reaches the caller and no reply is sent.
        ImageGallerySaverPlugin.saveFileToGallery(mContext, savePath);
          Map<String, Object> result = new HashMap<>();
          result.put("data", "0");
          result.put("tid", "19126");
          Gson gson = new Gson();

          WebViewCocos.getInstance();
          String resultStr = gson.toJson(result);
          WebViewCocos.callH5Back(resultStr);
      }


    }


    /**
     * Inserts a MediaStore image row named filename and writes the bitmap into it as JPEG at
     * quality 100 through the resolver's output stream. The File under Pictures/spritePhone
     * supplies the DATA column before Android 10 and the path given to the media scanner
     * afterwards.
     */
    public static void saveBitmap2Gallery(String filename, Bitmap bitmap) {

        String mPicPath;
        //图片的文件后缀
        String[] typelist = {".jpg"};


        // Builds the public Pictures directory plus PIC_DIR_NAME, so every save lands under
        // Pictures/spritePhone.
        File parentFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), PictureSelector.PIC_DIR_NAME);
        OutputStream out = null;
        String[] filePaths = null;
        String[] filePaths1 = null;
        try {

            // mkdirs returns false when the directory already exists as well as when creation
            // fails. The result is only logged, and saving continues.
            boolean isMk = parentFile.mkdirs();//创建文件
            Log.d("ImageUtils ", "isMk = " + isMk);

            // Appends the only listed suffix, so filename "uni123" becomes
            // .../spritePhone/uni123.jpg.
            File file = new File(parentFile, filename + typelist[0]);

            mPicPath = file.getAbsolutePath();
            Log.d("ImageUtils ", "mPicPath = " + mPicPath);

            filePaths = new String[]{file.getAbsolutePath()};

            // The scanner gets the same absolute path together with a matching MIME type list.
            filePaths1 = new String[]{"image/jpeg"};

            ContentValues values = new ContentValues();
            ContentResolver resolver = mContext.getContentResolver();
            // Before Android 10 the row records the absolute file path in DATA (from 10 on the
            // media store refuses it); the bytes are written through the resolver stream below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.ImageColumns.DATA, mPicPath);
            }
            // DISPLAY_NAME is the bare filename without the .jpg suffix used for the File path.
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filename);//设置保存的SD卡中的图片名称
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");//保存jpg类型
            // DATE_TAKEN is stored as the current milliseconds converted to text.
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis() + "");
            //URI将新内容插入到这里
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // If insert returns null, nothing is written and no exception is raised, so
            // saveH5Image still replies "0".
            if (uri != null) {
                //获取对应ContentProvider的OutputStream
                out = resolver.openOutputStream(uri);
                //将Bitmap压缩成JPG并写到指定的OutputStream
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out); // 设置保存参数到ContentProvider指向的文件
                Log.d("ImageUtils ", "compress");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Wrapping means callers see a RuntimeException for any failure, and the finally block
            // still runs before it propagates.
            throw new RuntimeException(e);
        } finally {
            // Flushing, closing and the scan request happen only when a stream was actually
            // opened, that is, when the insert produced a uri.
            if (out != null) {
                try { //无论保存结果如何，关闭输出流
                    out.flush();
                    out.close();
                    out = null;
                    Log.d("ImageUtils", "finally close");

                    // The scan only logs its completion; nothing waits for it before the method
                    // returns.
                    MediaScannerConnection.scanFile(mContext, filePaths, filePaths1,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.d("ImageUtils", "onScanCompleted  s->" + path);
                                }
                            });

                } catch (IOException e) {
                    // An IOException while closing is only printed and does not reach the caller.
                    e.printStackTrace();
                }
            }
        }
    }


    public static void setImgBaseUrl(String imgBaseUrl) {
        // Affects later getFullUrl calls; previews that are already open keep their built URLs.
        imgUrl = imgBaseUrl;
    }

    /**
     * Null gives an empty string, and any string containing "http" is returned unchanged. Anything
     * else gets imgUrl prepended, so with a prefix ending in "base/" the path "a/b.jpg" becomes
     * ".../base/a/b.jpg".
     */
    public static String getFullUrl(String url) {
        if (url != null) {
            if (url.contains("http")) {
                return url;
            } else {
                return imgUrl + url;
            }
        } else {
            return "";
        }

    }


    /**
     * 获取文件大小
     *
     * @param path
     * @return
     */
    private static String getFileSize(String path) {
        // A missing file gives "0 MB", with a space, as a fixed fallback.
        String FInt = "0 MB";
        File file = new File(path);
        if (!file.exists()) {
            return FInt;
        }
        // Float division by 1024 twice: 1572864 bytes gives 1.5, returned as "1.5MB" without a
        // space, unlike the fallback.
        float FInMM = file.length() / 1024.0F / 1024.0F;
        return FInMM + "MB";
    }


}
