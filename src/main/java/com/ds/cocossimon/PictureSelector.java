/*
 * Connects a Cocos2d-x game and an embedded web page to the device's media features. It covers
 * picking and cropping images, taking photos, picking videos and re-encoding them with FFmpeg,
 * grabbing cover frames, previewing images in a fragment, playing video and saving images to the
 * gallery. Every method is static, and init must run first because most of them go through the
 * shared mContext activity; the preview methods also need initPicView. Lua results go through
 * toCocos, which waits 500 ms and then calls the Lua function on the GL thread. Web-page results
 * are a Gson map holding "data" and a "tid", passed to WebViewCocos.callH5Back. Listener ids that
 * are needed later, for camera shots and preview deletions, are kept in static fields between
 * calls.
 */
package com.ds.cocossimon;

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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Holds no instance state: every field is static, so all callers share the same activity, handler,
 * view and listener ids whether or not they go through getInstance.
 */
public class PictureSelector {
    /**
     * Lua callback id stored by takePicture and read by takePictureResult. It is needed because
     * the camera result comes back through a request code rather than through a listener object.
     * Before any takePicture call it holds the int default 0.
     */
    public static int takePhotoListener;
    /**
     * Lua callback id stored by openImageGallery and used by deleteImage to report which preview
     * image was removed. Each new gallery call overwrites it.
     */
    public static int photosListener;
    /**
     * Folder name under the public Pictures directory where saveBitmap2Gallery creates its folder
     * and writes JPEGs.
     */
    public final static String PIC_DIR_NAME = "spritePhone";//保存图片的目录名称
    /**
     * Prefix that getFullUrl joins in front of relative image paths with no separator added.
     * setImgBaseUrl replaces it at run time for all later calls.
     */
    public static String imgUrl = "https://cdn-img.example/";
    private static final String TAG = "FlutterChannelPic";
    /**
     * Created lazily by getInstance. No other code in this class reads it, because every member is
     * static.
     */
    private static PictureSelector instance = null;//声明变量
    /**
     * Set by init and used by most methods to reach the UI thread, the GL thread, the content
     * resolver and the fragment manager. Calling those methods before init dereferences null.
     */
    private static Cocos2dxActivity mContext;
    /**
     * Shared by toCocos and the video callbacks. Each toCocos call replaces it with a new Handler
     * on the calling thread's Looper, and the delayed task sets it back to null after the Lua
     * call.
     */
    private static Handler handler;
    /**
     * Container view for the preview fragment, supplied by initPicView. The gallery methods show
     * it 150 ms after committing the fragment and hide it on cancel or delete.
     */
    public static View mPicView;

    /**
     * 单例
     */
    public static PictureSelector getInstance() {
        // Created on the first call; later calls return the same object.
        if (instance == null) {
            instance = new PictureSelector();
        }
        return instance;
    }

    /**
     * Delivers a string to the Lua function registered under listener. It waits 500 ms on the
     * calling thread's Looper, then posts to the Cocos GL thread so that Cocos2dxLuaJavaBridge
     * runs the call there.
     */
    private static void toCocos(int listener, String result) {//给lua返回
        // The no-argument Handler constructor binds to the current thread's Looper. toCocos must
        // therefore be called from a thread that has one, such as the main thread; otherwise the
        // constructor throws.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mContext.runOnGLThread(() -> {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, result);
                    // Clears the shared field once the value is delivered. If a second toCocos ran
                    // within the 500 ms, the field already holds that newer handler, and this line
                    // clears it too.
                    handler = null;
                });
            }
        }, 500);
    }

    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Cocos2dxActivity context) {
        // Store the activity before anything else, since the pickers, preview, player and
        // MediaStore code all read mContext.
        mContext = context;
        // Hands the same activity to PictureSelectorVideoUtils, whose output-file and frame
        // methods the video pickers call later.
        PictureSelectorVideoUtils.init(context);
        FFmpeg ffmpeg = FFmpeg.getInstance(context);
        // An unsupported CPU only produces a log line here. chooseVideo still tries FFmpeg later,
        // and its onFailure and exception branches both report the original file.
        if (!ffmpeg.isSupported()) {
            Log.e("ZApplication", "Android cup arch not supported!");
        }
    }

    public static void initPicView(View picView) {
        mPicView = picView;
    }

    /**
     * 上传单张图片
     */
    public static void singlePicture(int listener) {
        // The picker is built and launched on the UI thread. The listener id is captured by the
        // result callback, so each call replies to its own Lua function.
        mContext.runOnUiThread(() -> {
            // Single image gallery with compression on, no camera entry, and Android Q transform
            // on so each result can carry a Q copy path. Compare selectionMode(2) with a maximum
            // in multiplePicture.
            com.luck.picture.lib.PictureSelector.create(mContext)
                    .openGallery(PictureMimeType.ofImage())
                    .selectionMode(1)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                    .isCompress(true)
                    .isCamera(false)
                    .isWeChatStyle(true)
                    .isAndroidQTransform(true)
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(List<LocalMedia> result) {
                            // Each selected image becomes a two-key map. The list is serialized as
                            // {"data":[{"thumUrl":..,"localUrl":..}]} for Lua.
                            List<HashMap<String, String>> picList = new ArrayList();
                            // 结果回调
                            for (LocalMedia media : result) {
                                // thumUrl prefers a processed file: the compressed path first,
                                // then the cropped path, then the Q copy, then the raw path.
                                // Example: a compressed pick on Android 10 puts the compression
                                // output here, while localUrl below still names the Q copy.
                                String thumUrl = "";
                                if (media.isCompressed()) {
                                    thumUrl = media.getCompressPath();
                                } else {
                                    if (media.isCut()) {
                                        thumUrl = media.getCutPath();
                                    } else {
                                        // On Android Q and newer the copy path is tried first. It
                                        // can be null, so the raw path is the fallback.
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
                                // localUrl ignores compression and cropping. It always names the
                                // source file, by the same Q-copy-then-raw rule as above.
                                String localUrl = "";
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    localUrl = media.getAndroidQToPath();
                                    if (localUrl == null) {
                                        localUrl = media.getPath();
                                    }
                                } else {
                                    localUrl = media.getPath();
                                }
                                HashMap<String, String> map = new HashMap();
                                map.put("thumUrl", thumUrl);
                                map.put("localUrl", localUrl);
                                picList.add(map);
                            }
                            // An empty result list still sends {"data":[]} to Lua.
                            Gson gson = new Gson();
                            Map<String, Object> picMap = new HashMap<>();
                            picMap.put("data", picList);
                            toCocos(listener, gson.toJson(picMap));//给lua返回
                        }

                        // Cancelling sends nothing, so Lua gets no reply for that request.
                        @Override
                        public void onCancel() {
                            // 取消
                        }
                    });
        });
    }

    /**
     * 多张图片
     */
    public static void multiplePicture(int listener, int maxNum) {
        // Same picker settings and path rules as singlePicture, except selection mode 2 allows up
        // to maxNum images. Entries here are PictureSelectorBean objects, so Gson takes the JSON
        // keys from that bean's field names, not from literal map keys.
        mContext.runOnUiThread(() -> com.luck.picture.lib.PictureSelector.create(mContext)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(2)
                .imageEngine(GlideEngine.createGlideEngine())
                .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                .maxSelectNum(maxNum)
                .isCompress(true)
                .isCamera(false)
                .isWeChatStyle(true)
                .isAndroidQTransform(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        List<PictureSelectorBean> picList = new ArrayList();
                        // 结果回调
                        for (LocalMedia media : result) {
                            String thumUrl = "";
                            if (media.isCompressed()) {
                                thumUrl = media.getCompressPath();
                            } else {
                                if (media.isCut()) {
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
                            String localUrl = "";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                localUrl = media.getAndroidQToPath();
                                if (localUrl == null) {
                                    localUrl = media.getPath();
                                }
                            } else {
                                localUrl = media.getPath();
                            }
                            // Both paths are logged per image, so the compressed copy can be
                            // compared with the source in the log.
                            Log.i("选择的图片 本地地址", "localUrl =" + localUrl);
                            Log.i("选择的图片 压缩的本地地址", "thumUrl =" + thumUrl);
                            PictureSelectorBean bean = new PictureSelectorBean(thumUrl, localUrl);
                            picList.add(bean);
                        }
                        Gson gson = new Gson();
                        Map<String, Object> picMap = new HashMap<>();
                        picMap.put("data", picList);
                        // Replies to the listener captured when this picker opened, after the 500
                        // ms toCocos delay.
                        toCocos(listener, gson.toJson(picMap));//给lua返回
                    }

                    @Override
                    public void onCancel() {
                        // 取消
                    }
                }));
    }

    /**
     * 多张图片
     */
    public static void multiplePictureH5(int maxNum) {
        // Web-page twin of multiplePicture, with the same picker settings and path rules. It has
        // no Lua listener: the bean list goes to callH5Back under "data", next to a fixed "tid".
        mContext.runOnUiThread(() -> com.luck.picture.lib.PictureSelector.create(mContext)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(2)
                .imageEngine(GlideEngine.createGlideEngine())
                .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                .maxSelectNum(maxNum)
                .isCompress(true)
                .isCamera(false)
                .isWeChatStyle(true)
                .isAndroidQTransform(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        List<PictureSelectorBean> picList = new ArrayList();
                        // 结果回调
                        for (LocalMedia media : result) {
                            String thumUrl = "";
                            if (media.isCompressed()) {
                                thumUrl = media.getCompressPath();
                            } else {
                                if (media.isCut()) {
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
                            String localUrl = "";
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
                            PictureSelectorBean bean = new PictureSelectorBean(thumUrl, localUrl);
                            picList.add(bean);
                        }
                        Gson gson = new Gson();
                        Map<String, Object> picMap = new HashMap<>();
                        picMap.put("data", picList);
                        // The tid is put as an Integer, so the JSON carries it unquoted.
                        // saveH5Image instead stores its tid as a String, which Gson quotes.
                        picMap.put("tid", 19091);
                        // The returned instance is discarded; the reply is sent by the static
                        // callH5Back on the next line.
                        WebViewCocos.getInstance();
                        WebViewCocos.callH5Back(gson.toJson(picMap));//给h5返回
                    }

                    @Override
                    public void onCancel() {
                        // 取消
                    }
                }));
    }

    /**
     * 选择头像 图片
     */
    public static void chooseHeadImg(int listener) {
        // Avatar picker for one image, with cropping on at a 1:1 ratio, a crop frame but no grid,
        // and compression. Only exceptions thrown while building or launching the picker on the UI
        // thread are caught, and they become a toast.
        mContext.runOnUiThread(() -> {
            try {
                com.luck.picture.lib.PictureSelector.create(mContext)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine()) // 图片加载引擎
                        .selectionMode(1)
                        .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                        .isEnableCrop(true)
                        .isCompress(true)
                        .withAspectRatio(1, 1)   // 设置裁剪比例
                        .showCropFrame(true)     // 是否显示裁剪矩形边框
                        .showCropGrid(false)  // 是否显示裁剪矩形网格
                        .isWeChatStyle(true)
                        .isAndroidQTransform(true)
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                // path is overwritten for every item, so with several results the
                                // last one wins. An empty list sends the empty string. Unlike the
                                // other pickers, Lua receives a bare path here, not JSON.
                                String path = "";
                                for (LocalMedia media : result) {
                                    // isCompressed is checked first, so an image that was both
                                    // cropped and compressed reports the compression output, not
                                    // the crop output.
                                    if (media.isCompressed()) {
                                        // 压缩成功后的地址
                                        path = media.getCompressPath();
                                    } else if (media.isCut()) {
                                        // 裁剪成功后的地址
                                        path = media.getCutPath();
                                    } else {
                                        // 原图地址
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            path = media.getAndroidQToPath();
                                            if (path == null) {
                                                path = media.getPath();
                                            }
                                        } else {
                                            path = media.getPath();
                                        }
                                    }
                                }

                                toCocos(listener, path);//给lua返回
                            }

                            @Override
                            public void onCancel() {
                                // 取消
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.show("打开相机失败");
            }
        });
    }

    /**
     * 上传拍照
     */
    public static void takePicture(int listener) {
        // Stored before the camera opens, because the reply is built later by takePictureResult,
        // which reads this field instead of a captured value.
        takePhotoListener = listener;
        // forResult with an int request code returns the photo through the activity's result
        // handling instead of a callback object. The same camera settings apply as in
        // takePictureH5.
        mContext.runOnUiThread(() -> com.luck.picture.lib.PictureSelector.create(mContext)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                .isWeChatStyle(true)
                .isCompress(true)
                .isAndroidQTransform(true)
                .forResult(909));

    }

    /**
     * 上传拍照
     */
    public static void takePictureH5() {
        // Same camera launch, settings and request code as takePicture, but no Lua listener id is
        // stored.
        mContext.runOnUiThread(() -> com.luck.picture.lib.PictureSelector.create(mContext)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                .isWeChatStyle(true)
                .isCompress(true)
                .isAndroidQTransform(true)
                .forResult(909));
    }

    /**
     * 拍照 照片结果给lua
     */
    public static void takePictureResult(List<LocalMedia> result) {
        // Builds the same {"data":[{thumUrl, localUrl}]} JSON as singlePicture from a camera
        // result list, using the same compressed-cropped-Q-raw precedence. It replies to
        // takePhotoListener, so takePicture must have stored the id before this runs.
        List<HashMap<String, String>> picList = new ArrayList();
        // 结果回调
        for (LocalMedia media : result) {
            String thumUrl = "";
            if (media.isCompressed()) {
                thumUrl = media.getCompressPath();
            } else {
                if (media.isCut()) {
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
            String localUrl = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                localUrl = media.getAndroidQToPath();
                if (localUrl == null) {
                    localUrl = media.getPath();
                }
            } else {
                localUrl = media.getPath();
            }
            HashMap<String, String> map = new HashMap();
            map.put("thumUrl", thumUrl);
            map.put("localUrl", localUrl);
            picList.add(map);
        }
        Gson gson = new Gson();
        Map<String, Object> picMap = new HashMap<>();
        picMap.put("data", picList);
        // Uses the static id rather than a parameter, so two camera requests in flight both reply
        // to whichever id was stored last.
        toCocos(takePhotoListener, gson.toJson(picMap));//给lua返回
    }

    /**
     * 上传视频
     *
     * @param listener
     */
    public static void chooseVideo(int listener) {
        // Video picker for one clip, listing clips of up to 60 seconds, with preview and audio
        // playback. After selection it re-encodes the clip with FFmpeg, takes a cover frame and
        // sends Lua one JSON object with videoTime, videoPath, imgPath, result and name.
        mContext.runOnUiThread(() -> com.luck.picture.lib.PictureSelector.create(mContext)
                .openGallery(PictureMimeType.ofVideo())
                .selectionMode(1)//多选 or 单选
                .isPreviewVideo(true)// 是否可预览视频
                .enablePreviewAudio(true) // 是否可播放音频
                .isCamera(false)
                .videoMaxSecond(60)//显示多少秒以内的视频
                .imageEngine(GlideEngine.createGlideEngine())
                .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                .isWeChatStyle(true)
                .isCompress(true)
                .isAndroidQTransform(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // 结果回调
                        Log.i("选择的视频", "开始展示loading");
                        // The builder stays in scope so the FFmpeg callbacks can change its text.
                        // The dialog cannot be cancelled by the back key or an outside touch, so
                        // only the delayed dismiss closes it.
                        LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(mContext)
                                .setMessage("导出视频...")
                                .setCancelable(false)
                                .setCancelOutside(false);
                        // 使用创建器构建对话框
                        LoadingDailog dialog = loadBuilder.create();
                        dialog.show();

                        // One map is shared by the loop and all async callbacks. With a single
                        // selection it holds one clip's fields; a further clip would write to the
                        // same keys.
                        HashMap<String, String> mapUrl = new HashMap();
                        for (LocalMedia media : result) {
                            String videoPath = "";
                            // The source path follows the same rule as the image pickers: the Q
                            // copy on Android Q and newer when it is non-null, otherwise the raw
                            // path.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                videoPath = media.getAndroidQToPath();
                                if (videoPath == null) {
                                    videoPath = media.getPath();
                                }
                            } else {
                                videoPath = media.getPath();
                            }
                            // getDuration is in milliseconds, and integer division truncates:
                            // 59,900 ms becomes 59.
                            int videoTime = (int) (media.getDuration() / 1000);
                            Log.i("选择的视频 时长", "videoTime =" + String.valueOf(videoTime));
                            mapUrl.put("videoTime", String.valueOf(videoTime));
                            String src = videoPath;//原视频文件地址
                            FFmpeg ffmpeg = FFmpeg.getInstance(mContext);
                            // The helper chooses the destination file. Its path is the FFmpeg
                            // output and, on success, the reported videoPath.
                            File youPlanOutputPath = PictureSelectorVideoUtils.getOutputMediaFile(2);
                            Log.i("lua 视频格式转换压缩导出地址", "" + youPlanOutputPath);
                            // -y overwrites an existing output, and -threads 2 caps worker
                            // threads. Video is encoded to H.264 with the ultrafast preset at CRF
                            // 28, audio is stream-copied, and -strict -2 permits experimental
                            // codecs.
                            String cmd = "-threads 2 -y -i " + src + " -strict -2 -vcodec libx264 -preset ultrafast -crf 28 -acodec copy -ac 2 " + youPlanOutputPath;
                            // The command is tokenized on single spaces, so src and the output
                            // path must contain no spaces to stay single arguments.
                            String[] command = cmd.split(" ");
                            try {
                                //开始执行ffmpeg命令
                                ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                                    @Override
                                    public void onSuccess(String s) {//成功
                                        // On success the re-encoded file is reported. A frame is
                                        // then taken from that output, not from the source, before
                                        // the reply is sent.
                                        mapUrl.put("videoPath", youPlanOutputPath.getPath());
                                        mapUrl.put("result", "success");
                                        mapUrl.put("name", "exportResult");
                                        Log.i("onSuccess 选择的视频 本地地址", "videoPath =" + youPlanOutputPath.getPath());
                                        PictureSelectorVideoUtils.getImageForVideo(youPlanOutputPath.getPath(), new PictureSelectorVideoUtils.OnLoadVideoImageListener() {
                                            @Override
                                            public void onLoadImage(File file) {
                                                Log.i("选择的视频 第一帧图片的本地地址", "imgPath =" + file.getPath());
                                                mapUrl.put("imgPath", file.getPath());
                                                Gson gson = new Gson();
                                                toCocos(listener, gson.toJson(mapUrl));//给lua返回
                                                // Uses the handler that toCocos assigned one line
                                                // earlier, to close the dialog 1200 ms after the
                                                // reply is queued.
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
                                    public void onStart() {
                                        // The dialog text is changed through runOnUiThread so the
                                        // builder is only touched on the UI thread, whatever
                                        // thread this callback runs on.
                                        mContext.runOnUiThread(() -> {
                                            loadBuilder.setTextStr("视频压缩...");
                                        });
                                    }

                                    @Override
                                    public void onFailure(String s) {//失败
                                        // The failure branch reports the untouched source path and
                                        // takes its frame from the source. It sets the same result
                                        // and name values as the success branch, so only videoPath
                                        // differs between the two.
                                        mapUrl.put("videoPath", src);
                                        mapUrl.put("result", "success");
                                        mapUrl.put("name", "exportResult");
                                        Log.i("onFailure 选择的视频 本地地址", "videoPath =" + src);
                                        PictureSelectorVideoUtils.getImageForVideo(src, new PictureSelectorVideoUtils.OnLoadVideoImageListener() {
                                            @Override
                                            public void onLoadImage(File file) {
                                                Log.i("选择的视频 第一帧图片的本地地址", "imgPath =" + file.getPath());
                                                mapUrl.put("imgPath", file.getPath());
                                                Gson gson = new Gson();
                                                toCocos(listener, gson.toJson(mapUrl));//给lua返回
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
                                    public void onProgress(String s) {//进度
                                        mContext.runOnUiThread(() -> {
                                            loadBuilder.setTextStr("视频压缩...");
                                        });
                                    }

                                    @Override
                                    public void onFinish() {//执行结束的回调

                                    }
                                });
                            } catch (Throwable throwable) {
                                // Reached when execute itself throws. The reply is built exactly
                                // as in onFailure, from the original file.
                                throwable.printStackTrace();
                                mapUrl.put("videoPath", src);
                                mapUrl.put("result", "success");
                                mapUrl.put("name", "exportResult");
                                PictureSelectorVideoUtils.getImageForVideo(src, new PictureSelectorVideoUtils.OnLoadVideoImageListener() {
                                    @Override
                                    public void onLoadImage(File file) {
                                        mapUrl.put("imgPath", file.getPath());
                                        toCocos(listener, new Gson().toJson(mapUrl));//给lua返回
                                        // Same 1200 ms delayed dismiss as the other branches,
                                        // written as a method reference.
                                        handler.postDelayed(dialog::dismiss, 1200);
                                    }
                                });
                            }

                        }
                    }

                    @Override
                    public void onCancel() {
                        // 取消
                    }
                }));
    }

    /**
     * h5上传视频
     *
     */
    public static void chooseVideoH5(int videoMaxSecond) {
        // Web-page variant of chooseVideo, where the caller sets the longest clip shown. The reply
        // wraps the map under "data" with a fixed "tid" for callH5Back and has no result or name
        // keys. The dialog closes right after the reply instead of 1200 ms later.
        mContext.runOnUiThread(() -> com.luck.picture.lib.PictureSelector.create(mContext)
                .openGallery(PictureMimeType.ofVideo())
                .selectionMode(1)//多选 or 单选
                .isPreviewVideo(true)// 是否可预览视频
                .enablePreviewAudio(true) // 是否可播放音频
                .isCamera(false)
                .videoMaxSecond(videoMaxSecond)//显示多少秒以内的视频
                .imageEngine(GlideEngine.createGlideEngine())
                .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
                .isWeChatStyle(true)
                .isCompress(true)
                .isAndroidQTransform(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // 结果回调
                        Log.i("选择的视频", "开始展示loading");
                        LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(mContext)
                                .setMessage("导出视频...")
                                .setCancelable(false)
                                .setCancelOutside(false);
                        // 使用创建器构建对话框
                        LoadingDailog dialog = loadBuilder.create();
                        dialog.show();

                        HashMap<String, String> mapUrl = new HashMap();
                        for (LocalMedia media : result) {
                            String videoPath = "";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                videoPath = media.getAndroidQToPath();
                                if (videoPath == null) {
                                    videoPath = media.getPath();
                                }
                            } else {
                                videoPath = media.getPath();
                            }
                            int videoTime = (int) (media.getDuration() / 1000);
                            Log.i("选择的视频 时长", "videoTime =" + String.valueOf(videoTime));
                            mapUrl.put("videoTime", String.valueOf(videoTime));
                            String src = videoPath;//原视频文件地址
                            FFmpeg ffmpeg = FFmpeg.getInstance(mContext);
                            // Same helper-chosen output file and FFmpeg arguments as chooseVideo,
                            // with the same rule that paths must contain no spaces.
                            File youPlanOutputPath = PictureSelectorVideoUtils.getOutputMediaFile(2);
                            Log.i("lua 视频格式转换压缩导出地址", "" + youPlanOutputPath);
                            String cmd = "-threads 2 -y -i " + src + " -strict -2 -vcodec libx264 -preset ultrafast -crf 28 -acodec copy -ac 2 " + youPlanOutputPath;
                            String[] command = cmd.split(" ");
                            try {
                                //开始执行ffmpeg命令
                                ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                                    @Override
                                    public void onSuccess(String s) {//成功
                                        mapUrl.put("videoPath", youPlanOutputPath.getPath());
                                        Log.i("onSuccess 选择的视频 本地地址", "videoPath =" + youPlanOutputPath.getPath());
                                        PictureSelectorVideoUtils.getImageForVideo(youPlanOutputPath.getPath(), new PictureSelectorVideoUtils.OnLoadVideoImageListener() {
                                            @Override
                                            public void onLoadImage(File file) {
                                                Log.i("选择的视频 第一帧图片的本地地址", "imgPath =" + file.getPath());
                                                mapUrl.put("imgPath", file.getPath());
                                                Gson gson = new Gson();
                                                Map<String, Object> picMap = new HashMap<>();
                                                picMap.put("data", mapUrl);
                                                picMap.put("tid", 19093);
                                                WebViewCocos.getInstance();
                                                WebViewCocos.callH5Back(gson.toJson(picMap));//给h5返回
                                                // Dismissed immediately, because this path sends no
                                                // toCocos reply and sets up no delayed handler.
                                                dialog.dismiss();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onStart() {
                                        mContext.runOnUiThread(() -> {
                                            loadBuilder.setTextStr("视频压缩...");
                                        });
                                    }

                                    @Override
                                    public void onFailure(String s) {//失败
                                        mapUrl.put("videoPath", src);
                                        Log.i("onFailure 选择的视频 本地地址", "videoPath =" + src);
                                        PictureSelectorVideoUtils.getImageForVideo(src, new PictureSelectorVideoUtils.OnLoadVideoImageListener() {
                                            @Override
                                            public void onLoadImage(File file) {
                                                Log.i("选择的视频 第一帧图片的本地地址", "imgPath =" + file.getPath());
                                                mapUrl.put("imgPath", file.getPath());
                                                Gson gson = new Gson();
                                                Map<String, Object> picMap = new HashMap<>();
                                                picMap.put("data", mapUrl);
                                                picMap.put("tid", 19093);
                                                WebViewCocos.getInstance();
                                                WebViewCocos.callH5Back(gson.toJson(picMap));//给h5返回
                                                dialog.dismiss();
                                            }
                                        });
                                    }

                                    // Unlike chooseVideo, progress events leave the dialog text
                                    // unchanged.
                                    @Override
                                    public void onProgress(String s) {//进度
                                    }

                                    @Override
                                    public void onFinish() {//执行结束的回调

                                    }
                                });
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                                // An exception from execute falls back to the source file, as
                                // onFailure does, with the same "data"/"tid" wrapping.
                                mapUrl.put("videoPath", src);
                                PictureSelectorVideoUtils.getImageForVideo(src, new PictureSelectorVideoUtils.OnLoadVideoImageListener() {
                                    @Override
                                    public void onLoadImage(File file) {
                                        mapUrl.put("imgPath", file.getPath());
                                        Map<String, Object> picMap = new HashMap<>();
                                        picMap.put("data", mapUrl);
                                        picMap.put("tid", 19093);
                                        WebViewCocos.getInstance();
                                        WebViewCocos.callH5Back(new Gson().toJson(picMap));//给h5返回
                                        dialog.dismiss();
                                    }
                                });
                            }

                        }
                    }

                    @Override
                    public void onCancel() {
                        // 取消
                    }
                }));
    }

    /***
     * 选择视频时获取封面 秒数
     * 视频本地地址
     * 秒数
     */
    public static void chooseVideoCover(String path, int expiration) {
        // Takes a frame from path, passing expiration straight to the helper as the time argument.
        // The frame's file path goes to the web page under data.imgPath with a fixed tid. No
        // dialog is shown and no Lua reply is sent.
        PictureSelectorVideoUtils.getImageForVideo(path, expiration, new PictureSelectorVideoUtils.OnLoadVideoImageListener() {
            @Override
            public void onLoadImage(File file) {
                Log.i("选择的视频 第一帧图片的本地地址", "imgPath =" + file.getPath());
                HashMap<String, String> mapUrl = new HashMap();
                mapUrl.put("imgPath", file.getPath());
                Gson gson = new Gson();
                Map<String, Object> picMap = new HashMap<>();
                picMap.put("data", mapUrl);
                picMap.put("tid", 19120);
                WebViewCocos.getInstance();
                WebViewCocos.callH5Back(gson.toJson(picMap));//给h5返回
            }
        });

    }

    public static void delectChooseVideoFile() {
        // Delegates entirely to PictureSelectorVideoUtils.delectOutputMediaFile; nothing in this
        // class changes.
        PictureSelectorVideoUtils.delectOutputMediaFile();
    }

    /**
     * 批量选择视频时获取多张封面
     *
     * @param path       视频本地地址
     * @param expiration 秒数
     * @param imgNumber  生成几张图 格式
     */
    public static void batchChooseVideoCover(String path, int expiration, String imgNumber, String extra) {
        // imgNumber is passed to the helper unchanged as a string. Every onLoadImage call sends
        // its own reply, echoing the caller's extra value beside the image path so each reply
        // carries the caller's tag.
        PictureSelectorVideoUtils.getImageForVideoH5(path, expiration, imgNumber, new PictureSelectorVideoUtils.OnLoadVideoImageListener() {
            @Override
            public void onLoadImage(File file) {
                Log.i("选择的视频 第一帧图片的本地地址", "imgPath =" + file.getPath());
                HashMap<String, String> mapUrl = new HashMap();
                mapUrl.put("imgPath", file.getPath());
                mapUrl.put("extra", extra);
                Gson gson = new Gson();
                Map<String, Object> picMap = new HashMap<>();
                picMap.put("data", mapUrl);
                picMap.put("tid", 19127);
                WebViewCocos.getInstance();
                WebViewCocos.callH5Back(gson.toJson(picMap));//给h5返回
            }
        });

    }

    /**
     * 播放视频
     *
     * @param videoPath  视频地址
     */
    public static void playVideo(int fullScreen, String videoPath, String imgPath) {
        // A null or empty path is rejected before anything touches the UI; only a log line is
        // written.
        if (videoPath == null || videoPath.length() == 0) {
            Log.e("视频预览 playVideo", "地址有问题 videoPath =" + videoPath);
            return;
        }
        mContext.runOnUiThread(() -> {
            try {
                // Shows the activity's black layout and video dialog. Outside touches cannot close
                // the dialog for the first 2 seconds.
                Cocos2dxActivity.blackLayout.setVisibility(View.VISIBLE);
                Cocos2dxActivity.videoDialog.setCanceledOnTouchOutside(false);//设置不能点击外部取消警告框
                Cocos2dxActivity.videoDialog.show();
                // After 2000 ms, outside touches may close the dialog again, but only if it is
                // still showing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("视频播放2秒", "取消设置");
                        if (Cocos2dxActivity.videoDialog.isShowing()) {
                            Cocos2dxActivity.videoDialog.setCanceledOnTouchOutside(true);
                        }
                    }
                }, 2000);
                // Points the activity's player at the path or URL and starts preparing. Any
                // exception from this block, including the dialog calls, is only logged.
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
     * 停止播放
     */
    public static void stopVideo() {
        mContext.runOnUiThread(() -> {
            // Stopping is left entirely to the activity, on the UI thread.
            Cocos2dxActivity.videoStopPlay();
        });
    }

    /**
     * 清理拍照产生的临时压缩图片
     */
    public static void clean(int listener) {
        // With storage write permission, deletes the picker's cache directory.
        if (PermissionChecker.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PictureFileUtils.deleteAllCacheDirFile(mContext);
        } else {
            // Without permission, only asks for it with request code 1 and deletes nothing; a
            // later call is needed once it is granted.
            PermissionChecker.requestPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * @param currentIndex    初始显示的下标
     * @param urls            数组 数据
     * @param IndicatorType   1 表示需要拼接图片地址前缀
     * @param showTransformer 是否显示transformer样式
     * @param photosListener  photosListener
     */
    public static void openImageGallery(int currentIndex, String urls, int IndicatorType, boolean showTransformer, final int photosListener) {
        // The class name is needed because the parameter has the same name as the static field.
        // The id is kept for deleteImage.
        PictureSelector.photosListener = photosListener;
        mContext.runOnUiThread(() -> {
            try {
                Gson gson = new Gson();
                ArrayList<IThumbViewInfo> photosListItem = new ArrayList<>();
                Type typeList = new TypeToken<List<String>>() {
                }.getType();
                List<String> photosList = gson.fromJson(urls, typeList);
                // index is incremented before use, so models are numbered from 1: three urls get
                // 1, 2 and 3.
                int index = 0;
                for (String item : photosList) {
                    index++;
                    // Type 1 runs each item through getFullUrl: with imgUrl "P/", "a.jpg" becomes
                    // "P/a.jpg" and an http URL stays unchanged. Any other type uses the items as
                    // given.
                    if (IndicatorType == 1) {
                        photosListItem.add(new ImageGalleryModel(PictureSelector.getFullUrl(item), showTransformer, index));
                    } else {
                        photosListItem.add(new ImageGalleryModel(item, showTransformer, index));
                    }
                }
                FragmentTransaction beginTransaction = mContext.getSupportFragmentManager().beginTransaction();
                GPreviewFragment gPreviewFragment = new GPreviewFragment();
                // Replaces whatever is in the pic_fragment container, so a later call swaps in a
                // new preview. currentIndex selects the first page shown, and the indicator is
                // numeric.
                beginTransaction.replace(com.ds.voicesprite.R.id.pic_fragment, GPreviewFragment.newInstance(photosListItem, currentIndex, GPreviewBuilder.IndicatorType.Number, true)).commit();
                // A static hook shared by every preview fragment; each gallery call replaces it.
                // It hides mPicView on the UI thread when the preview is cancelled.
                BasePhotoFragment.onCancelClick = (View view) -> {
                    mContext.runOnUiThread(() -> {
                        mPicView.setVisibility(View.GONE);
                    });
                };
                // The container becomes visible 150 ms after the commit, not in the same step.
                mPicView.postDelayed(() -> {
                    mPicView.setVisibility(View.VISIBLE);
                }, 150);
            } catch (Exception e) {

            }
        });


    }

    /***
     * 展示单个H5的图片
     * @param path
     */
    public static void openImageGalleryH5(String path) {
        // Shows one image from the web page. The path always goes through getFullUrl, the
        // transformer style is off and the model index is 0.
        mContext.runOnUiThread(() -> {
            try {
                Gson gson = new Gson();
                ArrayList<IThumbViewInfo> photosListItem = new ArrayList<>();
                photosListItem.add(new ImageGalleryModel(PictureSelector.getFullUrl(path), false, 0));
                FragmentTransaction beginTransaction = mContext.getSupportFragmentManager().beginTransaction();
                GPreviewFragment gPreviewFragment = new GPreviewFragment();
                beginTransaction.replace(com.ds.voicesprite.R.id.pic_fragment, GPreviewFragment.newInstance(photosListItem, 0, GPreviewBuilder.IndicatorType.Number, true)).commit();
                BasePhotoFragment.onCancelClick = (View view) -> {
                    mContext.runOnUiThread(() -> {
                        mPicView.setVisibility(View.GONE);
                    });
                };
                mPicView.postDelayed(() -> {
                    mPicView.setVisibility(View.VISIBLE);
                }, 150);
            } catch (Exception e) {

            }
        });


    }

    /**
     * 给lua返回删除的下标
     */
    public static void deleteImage(int index) {
        // Hides the preview container on the UI thread.
        mContext.runOnUiThread(() -> {
            mPicView.setVisibility(View.GONE);
        });
        // Sends the index string to the id saved by openImageGallery. The value is passed
        // unchanged, so its base is whatever the caller uses.
        toCocos(photosListener, String.valueOf(index));//给lua返回删除的下标
    }

    /***
     * 保存图片到相册
     */
    public static void saveImage(String imageUrl) {
        // A path containing "http" anywhere is loaded by Glide as a bitmap and saved. Anything
        // else is treated as a local file and copied by the gallery helper.
        if (imageUrl.contains("http")) {
            // 保存网络图片
            Glide.with(mContext)
                    .asBitmap()
                    .load(imageUrl)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<android.graphics.Bitmap> target, boolean isFirstResource) {
                            // Returning false leaves Glide's normal failure handling in place. No
                            // toast is shown when loading fails.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(android.graphics.Bitmap resource, Object model, Target<android.graphics.Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            try {
                                // The save happens in the listener because the SimpleTarget below
                                // ignores the bitmap. The file name is "uni" plus the current
                                // milliseconds. Any exception from the helper is shown as the
                                // already-saved toast.
                                ImageGallerySaverPlugin.saveImageToGallery(mContext, resource, "uni" + System.currentTimeMillis());
                                ToastUtils.show("保存成功");
                            } catch (Exception e) {
                                ToastUtils.show("该图片已经保存过了");
                            }
                            // false lets Glide still deliver the bitmap to the target after this
                            // listener.
                            return false;
                        }
                    })
                    .into(new SimpleTarget<android.graphics.Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                        }
                    });
        } else {
            // The local branch always shows the success toast; the helper's outcome is not
            // checked.
            ImageGallerySaverPlugin.saveFileToGallery(mContext, imageUrl);
            ToastUtils.show("保存成功");
        }
    }

    /***
     * 保存图片到相册
     */
    public static void saveH5Image(String imageUrl) {
        // Same split as saveImage, but network bitmaps are written by saveBitmap2Gallery and
        // results go to the web page. "data" is "0" on success and "1" when loading or saving
        // fails, both with a tid stored as a String.
        if (imageUrl.contains("http")) {
            // 保存网络图片
            Glide.with(mContext)
                    .asBitmap()
                    .load(imageUrl)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<android.graphics.Bitmap> target, boolean isFirstResource) {
                            // A load failure reports "1" at once. Returning false keeps Glide's
                            // default failure handling.
                            Map<String, Object> picMap = new HashMap<>();
                            picMap.put("data", "1");
                            picMap.put("tid", "19126");
                            WebViewCocos.getInstance();
                            WebViewCocos.callH5Back(new Gson().toJson(picMap));//导出图片失败
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(android.graphics.Bitmap resource, Object model, Target<android.graphics.Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            try {
                                // saveBitmap2Gallery rethrows its exceptions, so a failure inside
                                // it reaches the "1" branch.
                                saveBitmap2Gallery("uni" + System.currentTimeMillis(), resource);
                                Map<String, Object> picMap = new HashMap<>();
                                picMap.put("data", "0");
                                picMap.put("tid", "19126");
                                Gson gson = new Gson();
                                WebViewCocos.getInstance();
                                // Reached only when saveBitmap2Gallery returns normally, including
                                // the case where no MediaStore row was created and nothing was
                                // written.
                                WebViewCocos.callH5Back(gson.toJson(picMap));//导出H5成功
                            } catch (Exception e) {
                                Map<String, Object> picMap = new HashMap<>();
                                picMap.put("data", "1");
                                picMap.put("tid", "19126");
                                Gson gson = new Gson();
                                WebViewCocos.getInstance();
                                WebViewCocos.callH5Back(gson.toJson(picMap));//导出图片失败
                            }
                            return false;
                        }
                    })
                    .into(new SimpleTarget<android.graphics.Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                        }
                    });
        } else {
            // The local branch always reports "0"; the helper's result is not inspected.
            ImageGallerySaverPlugin.saveFileToGallery(mContext, imageUrl);
            Map<String, Object> picMap = new HashMap<>();
            picMap.put("data", "0");
            picMap.put("tid", "19126");
            Gson gson = new Gson();
            WebViewCocos.getInstance();
            WebViewCocos.callH5Back(gson.toJson(picMap));//导出图片成功

        }
    }

    /**
     * 下载图片到Pictures目录下,可通过Gallery,相册,手机文件管理全局搜索到该图片
     *
     * @param fileName
     * @param mBitmap
     */
    public static void saveBitmap2Gallery(String fileName, Bitmap mBitmap) {
        // Writes the bitmap as a JPEG into Pictures/spritePhone. It inserts a MediaStore row whose
        // DATA column names that path, streams the image through the returned URI, then asks the
        // media scanner to index the file.
        OutputStream output = null;
        File fileFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), PIC_DIR_NAME);
        String[] mMediaScanFilePath = null;
        String[] mMediaScanMimeType = null;
        try {
            // mkdirs returns false both when the folder already exists and when creation fails.
            // The result is only logged and does not stop the save.
            boolean isMk = fileFolder.mkdirs();
            Log.d("ImageUtils ", "isMk = " + isMk);
            // ".jpg" is appended for the file path, while DISPLAY_NAME below uses the bare name.
            // For example, "uni123" becomes spritePhone/uni123.jpg.
            File fileImg = new File(fileFolder, fileName + ".jpg");
            String mPicPath = fileImg.getAbsolutePath();
            Log.d("ImageUtils ", "mPicPath = " + mPicPath);
            // The scan arrays are filled inside try so the finally block can pass them to the
            // scanner. They stay null if an exception comes before this point.
            mMediaScanFilePath = new String[]{fileImg.getAbsolutePath()};
            mMediaScanMimeType = new String[]{"image/jpeg"};
            ContentValues values = new ContentValues();
            ContentResolver resolver = mContext.getContentResolver();
            values.put(MediaStore.MediaColumns.DATA, mPicPath);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            // DATE_TAKEN is stored as the current epoch milliseconds in string form.
            values.put(MediaStore.Images.Media.DATE_TAKEN, "" + System.currentTimeMillis());
            Uri insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A null URI skips the write without throwing, so callers see a normal return. Only
            // exceptions reach saveH5Image's "1" branch.
            if (insertUri != null) {
                output = resolver.openOutputStream(insertUri);
                // Quality 100 is the highest JPEG setting. The boolean returned by compress is not
                // checked.
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                Log.d("ImageUtils ", "compress");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapping in RuntimeException lets callers catch a plain Exception. The finally block
            // still closes the stream before the exception propagates.
            throw new RuntimeException(e);
        } finally {
            // Flush, close and scanning run only when a stream was opened. Scanning the file path
            // lets gallery apps find the new image.
            if (null != output) {
                try {
                    output.flush();
                    output.close();
                    Log.d("ImageUtils", "finally close");
                    MediaScannerConnection.scanFile(mContext, mMediaScanFilePath, mMediaScanMimeType, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String s, Uri uri) {
                            Log.d("ImageUtils", "onScanCompleted  s->" + s);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 动态设置图片 地址前缀
     *
     * @param url
     */
    public static void setImgBaseUrl(String url) {
        // Replaces the prefix for every later getFullUrl call, including those made by the preview
        // methods. The value is not validated.
        PictureSelector.imgUrl = url;

    }

    /**
     * 获取完整的图片地址
     *
     * @param url
     */
    public static String getFullUrl(String url) {
        // A null url gives the empty string. A url containing "http" anywhere is returned
        // unchanged; otherwise imgUrl is prepended with no separator. Example: imgUrl "P/" and
        // "img/a.png" give "P/img/a.png".
        if (url != null) {
            if (url.contains("http")) {
                return url;
            } else {
                return PictureSelector.imgUrl + url;
            }

        } else {
            return "";
        }

    }

    /**
     * 获取图片大小
     *
     * @param imageUrl
     * @return
     */
    private static String getFileSize(String imageUrl) {
        // A missing file returns "0 MB", with a space.
        File file = new File(imageUrl);
        if (!file.exists()) {
            return "0 MB";
        }
        // Bytes are divided by 1024 twice in float, so 1,572,864 bytes give "1.5MB", with no
        // space, unlike the missing-file text.
        return (file.length() / 1024f / 1024f) + "MB";
    }
}
