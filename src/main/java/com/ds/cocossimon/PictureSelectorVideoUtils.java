/*
 * Manages an app-specific video cache directory and the media files around it. It names capture
 * output files, extracts a cover frame from a local or http video on an `AsyncTask`, and downloads
 * a video and registers it in the system gallery. `init` stores the activity and resolves
 * `cacheDirectory` through `FileTool`; most methods read these statics, so they throw
 * `NullPointerException` if `init` has not run. Covers are written into the cache directory as
 * JPEGs and handed to `OnLoadVideoImageListener` on the main thread. Gallery saves copy through
 * `MediaStore` on API 29+ scoped-storage targets and use `ImageGallerySaverPlugin` otherwise.
 */
package com.ds.cocossimon;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ds.utils.ImageGallerySaverPlugin;
import com.ds.utils.utils.FileTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 拍摄视频工具类
 */
public class PictureSelectorVideoUtils {
    /**
     * The type codes choose the prefix and extension in `getOutputMediaFile` and
     * `getOutputMediaFileCover`; any other value makes both return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    private static org.cocos2dx.lib.Cocos2dxActivity mContext;

    private static File cacheDirectory;

    public static void init(org.cocos2dx.lib.Cocos2dxActivity context) {
        mContext = context;
        cacheDirectory = FileTool.getIndividualVideoFileDirectory(mContext);
    }

    public static String getCachePath() {
        // Throws `NullPointerException` before `init`, because `cacheDirectory` is still null.
        return cacheDirectory.getPath();
    }

    public static Uri getOutputMediaFileUri(Context context, int type) {
        if (Build.VERSION.SDK_INT >= 24) {
            String authority = context.getApplicationContext().getPackageName() + ".provider";
            return FileProvider.getUriForFile(context, authority, getOutputMediaFile(type));
        } else {
            return Uri.fromFile(getOutputMediaFile(type));
        }
    }

    /**
     * Deletes only the direct children of the cache directory. `File.delete` returns false for a
     * non-empty subdirectory, and that result is ignored.
     */
    public static void delectOutputMediaFile() {
        //清空文件夹
        if (cacheDirectory.exists()) {
            File[] files = cacheDirectory.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        }
    }

    public static File getOutputMediaFile(int type) {
        // Returns null only when the directory is missing and cannot be created.
        if (!cacheDirectory.exists() && !cacheDirectory.mkdirs()) {
            return null;
        }
        // The name has minute resolution, so two calls in the same minute return the same path,
        // and the second capture overwrites the first.
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(cacheDirectory.getPath() + File.separator + "IMG_CV" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(cacheDirectory.getPath() + File.separator + "VID_CV" + timeStamp + ".mp4");
        } else {
            return null;
        }
        return mediaFile;
    }

    /**
     * The caller supplies the name. The default task constructors pass "", which gives the fixed
     * name "IMG_CV.jpg", so each such cover replaces the previous one.
     */
    public static File getOutputMediaFileCover(int type, String name) {
        if (!cacheDirectory.exists() && !cacheDirectory.mkdirs()) {
            return null;
        }
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(cacheDirectory.getPath() + File.separator + "IMG_CV" + name + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(cacheDirectory.getPath() + File.separator + "VID_CV" + name + ".mp4");
        } else {
            return null;
        }
        return mediaFile;
    }

    /**
     * 加载本地视频缩略图
     */
    public static void getImageForVideo(String path, OnLoadVideoImageListener listener) {
        // Uses frame time 0 and the shared unnamed cover file.
        LoadVideoImageTask task = new LoadVideoImageTask(listener);
        task.execute(path);
    }
    /**
     * `time` goes straight to `MediaMetadataRetriever.getFrameAtTime`, which takes microseconds,
     * so 2 seconds is 2000000.
     */
    public static void getImageForVideo(String path, int time, OnLoadVideoImageListener listener) {
        LoadVideoImageTask task = new LoadVideoImageTask(listener,time);
        task.execute(path);
    }

    /**
     * The `name` variant gives each cover its own file, so concurrent H5 requests do not overwrite
     * each other.
     */
    public static void getImageForVideoH5(String path, int time, String name, OnLoadVideoImageListener listener) {
        LoadVideoImageTask task = new LoadVideoImageTask(listener,time,name);
        task.execute(path);
    }

    /**
     * 缩略图加载完成回调
     */
    public interface OnLoadVideoImageListener {
        void onLoadImage(File file);
    }

    /**
     * `doInBackground` runs on a worker thread, and `onPostExecute` delivers the result on the
     * main thread. Each instance can be executed only once, so each call above creates a new task.
     */
    public static class LoadVideoImageTask extends AsyncTask<String, Integer, File> {

        private OnLoadVideoImageListener listener;

        private int time;

        private String name;

        public LoadVideoImageTask(OnLoadVideoImageListener listener) {
            this.listener = listener;
            this.time = 0;
            this.name = "";
        }
        public LoadVideoImageTask(OnLoadVideoImageListener listener,int time) {
            this.listener = listener;
            this.time = time;
            this.name = "";
        }
        public LoadVideoImageTask(OnLoadVideoImageListener listener,int time,String name) {
            this.listener = listener;
            this.time = time;
            this.name = name;
        }

        @Override
        protected File doInBackground(String... strings) {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
            String path = strings[0];
            // Network sources use the overload that takes a header map, passed empty here. The
            // "http" prefix check also matches "https" URLs.
            if (path.startsWith("http")) {
                media.setDataSource(path, new HashMap<>());
            } else {
                media.setDataSource(path);
            }
            // If width or height metadata is missing, parseFloat receives null and throws; the
            // catch below then returns an empty path.
            float bitmapWidth = Float.parseFloat(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            float bitmapHeight = Float.parseFloat(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // With the default option, the retriever returns a sync frame near `time` rather than
            // the exact frame. It returns null when no frame can be extracted.
            Bitmap bitmap = media.getFrameAtTime(time);
            // 指定圖片保存地址
            File mediaFile = getOutputMediaFileCover(MEDIA_TYPE_IMAGE, name);
            // Any old cover is removed first. When no frame is extracted, the returned `File`
            // points to a path that no longer exists, so listeners should check `exists()`.
            if (mediaFile.exists()) {
                mediaFile.delete();
            }
            FileOutputStream fos = null;
            try {
                if (bitmap == null) {
                    return mediaFile;
                }
                // Scales the decoded frame to the width and height reported in the video metadata
                // before writing it as a JPEG at quality 100.
                bitmap = resizeBitmap(bitmapWidth, bitmapHeight, bitmap);
                fos = new FileOutputStream(mediaFile);
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    fos.flush();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return mediaFile;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return new File("");
            } finally {
                try {
                    // The retriever is released on every exit path, including the early return
                    // when the frame is null.
                    media.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            if (listener != null) {
                listener.onLoadImage(file);
            }
        }
    }

    /**
     * 重新设置bitmap大小
     */
    public static Bitmap resizeBitmap(float w, float h, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // Scales each axis independently to exactly w by h, so the aspect ratio can change. For
        // example, a 640×360 frame with metadata 1280×720 gives wr = hr = 2.0 and a 1280×720
        // bitmap.
        float wr = w / bitmap.getWidth();
        float hr = h / bitmap.getHeight();
        matrix.postScale(wr, hr);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 获取视频存储路径
     */
    public static String getVideoPathSDCard() {
        // The app-specific external directory for the "sdk" type, which `getExternalFilesDir`
        // creates if needed.
        return mContext.getExternalFilesDir("sdk").getPath();
    }

    /**
     * 下载视频并保存至系统相册
     */
    public static void downLoadVideo(String videoPath){
        // The download starts from a new thread; on success the file at the returned path is saved
        // to the gallery.
        new Thread(() -> {
            new AndroidDownloadManager(mContext, videoPath)
                    .setListener(new AndroidDownloadManager.AndroidDownloadManagerListener() {
                        @Override
                        public void onSuccess(String path) {
                            saveVideoToSystemAlbum(path,mContext);
                        }

                        @Override
                        public void onFailed(Throwable throwable) {
                            Toast.makeText(mContext,"视频下载失败，请重新下载！", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPrepare() {

                        }
                    })
                    .download();
        }).start();
    }

    /**
     * 保存视频到系统相册
     *
     * @return 返回保存是否成功
     */
    public static boolean saveVideoToSystemAlbum(String path, Context context) {
        // First inserts a `MediaStore` row built from the file. On API 29+ with a target of 29+,
        // it then copies the bytes into that row's output stream. The method returns true when no
        // exception escapes, even if `copyFile` returned false, because only the toast depends on
        // that result.
        try {
            File videoFile = new File(path);
            ContentResolver localContentResolver = context.getContentResolver();
            long currentTime = System.currentTimeMillis();
            ContentValues localContentValues = getVideoContentValues(videoFile, currentTime);
            Uri localUri = localContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, localContentValues);
            if(Build.VERSION.SDK_INT >= 29  && context.getApplicationInfo().targetSdkVersion >= 29){
                try {
                    if (copyFile(path,context.getContentResolver().openOutputStream(localUri))) {
                        Toast.makeText(mContext,"视频已保存到相册", Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // The gallery save runs only without scoped storage; the media scan runs on every API level.
                ImageGallerySaverPlugin.saveFileToGallery(mContext, path);
            }
            // The scan runs on every API level, so the file at its original path is also indexed.
            MediaScannerConnection.scanFile(mContext, new String[]{path}, null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * DATE_TAKEN gets the millisecond value; DATE_MODIFIED and DATE_ADDED get it in seconds. DATA
     * and SIZE reflect the file when this is called.
     */
    public static ContentValues getVideoContentValues(File paramFile, long paramLong) {
        // The MIME type is always video/mp4, whatever the file extension. As a worked example of
        // the units, 5500 ms gives DATE_TAKEN 5500 and DATE_ADDED 5.
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(MediaStore.Video.Media.TITLE, paramFile.getName());
        localContentValues.put(MediaStore.Video.Media.DISPLAY_NAME, paramFile.getName());
        localContentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        localContentValues.put(MediaStore.Video.Media.DATE_TAKEN, paramLong);
        localContentValues.put(MediaStore.Video.Media.DATE_MODIFIED, paramLong / 1000);
        localContentValues.put(MediaStore.Video.Media.DATE_ADDED, paramLong / 1000);
        localContentValues.put(MediaStore.Video.Media.DATA, paramFile.getAbsolutePath());
        localContentValues.put(MediaStore.Video.Media.SIZE, paramFile.length());
        return localContentValues;
    }


    /**
     * 复制文件到输出流
     */
    public static boolean copyFile(String oldPath,OutputStream out) {
        // Copies in 1444-byte chunks and closes both streams, including the caller's
        // output stream. Returns false if the source is missing or any exception occurs. bytesum
        // is only printed and wraps after Integer.MAX_VALUE bytes.
        try (OutputStream closeOut = out) {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            // A missing source skips the copy and falls through to return false; the outer
            // try-with-resources still closes the caller's stream.
            if (oldfile.exists()) { //文件存在时
                try (InputStream inStream = new FileInputStream(oldPath)) { //读入原文件
                    byte[] buffer = new byte[1444];
                    // Only the `byteread` bytes filled by each read are written, so the last,
                    // partly filled chunk does not write stale buffer contents.
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; //字节数 文件大小
                        System.out.println(bytesum);
                        out.write(buffer, 0, byteread);
                    }
                }
                out.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
