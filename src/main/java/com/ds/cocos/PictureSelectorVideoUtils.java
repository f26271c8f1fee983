/*
 * Manages a private folder for captured media and video covers, and saves downloaded videos to the
 * device gallery. init stores the activity and the cache folder that the file helpers use, so it
 * must run first. Cover extraction runs in LoadVideoImageTask: a background thread reads one
 * frame, scales it to the video's stored size, writes it as a JPEG in the cache folder and hands
 * the file to the listener on the main thread. Downloads go through AndroidDownloadManager and, on
 * success, into saveVideoToSystemAlbum. On API 29+ targets that method writes through a media
 * store stream, and otherwise it uses the gallery saver helper.
 */
package com.ds.cocos;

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

public class PictureSelectorVideoUtils
{
    /**
     * Activity from init; used for the app-specific folder, the toasts and the media scan.
     */
    private static Cocos2dxActivity acty;

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Folder for every media and cover file made here; null until init, so the file helpers throw
     * NullPointerException if called before it.
     */
    private static File cacheDirectory = null;

    public static void init(Cocos2dxActivity Cocos2dxActivity)
    {
        acty = Cocos2dxActivity;
        cacheDirectory = FileTool.getIndividualVideoFileDirectory(acty);
    }

    public static String getCachePath()
    {
        return cacheDirectory.getPath();
    }

    public static Uri getOutputMediaFileUri(final Context context, int type)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", getOutputMediaFile(type));
        } else {
            return Uri.fromFile(getOutputMediaFile(type));
        }
    }

    public static void delectOutputMediaFile()
    {
        // Removes only direct entries; File.delete fails on a non-empty subfolder, so such a
        // subfolder stays.
        if(cacheDirectory.exists())
        {
            File[] files = cacheDirectory.listFiles();
            if(files != null && files.length>0)
            {
                for (int ii = 0; ii <files.length ; ii++)
                {
                    files[ii].delete();
                }
            }
        }
    }

    public static File getOutputMediaFile(int type)
    {
        if (!cacheDirectory.exists()) {
            if (!cacheDirectory.mkdirs()) {
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
        // Names have minute precision (ddMMyyyy_HHmm), so two files of one type made within the
        // same minute get the same path.
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(cacheDirectory.getPath() + File.separator + "IMG_CV" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(cacheDirectory.getPath() + File.separator + "VID_CV" + timeStamp + ".mp4");
        } else {
            // Any type other than the two constants yields null, as does a cache folder that
            // cannot be created.
            return null;
        }

        return mediaFile;
    }
    /**
     * Uses the same naming as getOutputMediaFile, but the caller supplies the stamp;
     * getImageForVideoH5 can thus give each cover its own name, while the other overloads pass a
     * fixed name, so their covers share one path and each run replaces the last.
     */
    public static File getOutputMediaFileCover(int type,String timeStamp)
    {
        if (!cacheDirectory.exists()) {
            if (!cacheDirectory.mkdirs()) {
                return null;
            }
        }
        // Create a media file name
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
    public static void getImageForVideo(String videoPath,int time, OnLoadVideoImageListener listener)
    {
        // time goes to getFrameAtTime, which takes microseconds; the overload without a time uses
        // 0, the start of the video.
        new LoadVideoImageTask(listener,time).execute(videoPath);
    }
    public static void getImageForVideoH5(String videoPath,int time,String timeStamp, OnLoadVideoImageListener listener)
    {
        new LoadVideoImageTask(listener,time,timeStamp).execute(videoPath);
    }
    public static void getImageForVideo(String videoPath, OnLoadVideoImageListener listener)
    {
        new LoadVideoImageTask(listener).execute(videoPath);
    }

    public static class LoadVideoImageTask extends AsyncTask<String, Integer, File>
    {
        private OnLoadVideoImageListener listener;
        private int time;
        private String name ;
        public LoadVideoImageTask(OnLoadVideoImageListener listener)
        {
            super();
            this.listener = listener;
            this.time = 0;
            name = "" ;
        }
        public LoadVideoImageTask(OnLoadVideoImageListener listener,int time)
        {
            super();
            this.listener = listener;
            this.time = time;
            name = "" ;
        }
        public LoadVideoImageTask(OnLoadVideoImageListener listener,int time,String timeStamp)
        {
            super();
            this.listener = listener;
            this.time = time;
            name = timeStamp ;
        }

        @Override
        protected File doInBackground(String... strings)
        {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
            // URLs starting with "http" go through the overload that takes request headers, here
            // an empty map; anything else is read as a local path.
            if(strings[0].startsWith("http"))
            {
                media.setDataSource(strings[0], new HashMap());
            }
            else
            {
                media.setDataSource(strings[0]);
            }
            String temp_width = media
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            // A missing width or height comes back as null, so parseFloat throws; that and any
            // other RuntimeException land in the outer catch and yield the empty-path File.
            float width = Float.parseFloat(temp_width);

            String temp_hight = media
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            float hight = Float.parseFloat(temp_hight);
            // getFrameAtTime can return null; resizeBitmap then throws NullPointerException, which
            // is handled the same way.
            Bitmap bm = media.getFrameAtTime(time);

            File file = getOutputMediaFileCover(MEDIA_TYPE_IMAGE,name);
            if(file.exists())
            {
                file.delete();
            }

            FileOutputStream fos = null;
            try {
                // Scales the frame to the metadata size, e.g. a 320x180 frame with a stored size
                // of 640x360 is scaled by 2 on each axis.
                bm = resizeBitmap(width, hight, bm);
                fos = new FileOutputStream(file);
                // Quality 100 keeps the most detail; a false from compress falls through to the
                // empty-path result.
                if (bm.compress(Bitmap.CompressFormat.JPEG, 100, fos))
                {
                    fos.flush();
                    return file;
                }

            } catch (FileNotFoundException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }finally
            {
                    if (fos != null)
                    {
                        try
                        {
                            fos.close();
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
            }

            // No frame was written: an empty path tells the caller there is no picture.
            return new File("");
            } catch (RuntimeException e) {
                e.printStackTrace();
                return new File("");
            } finally {
                try {
                    // release frees the retriever's native resources on every path, including the
                    // returns inside the try.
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
     * 改变bitmap尺寸
     */

    public static Bitmap resizeBitmap(float newWidth, float newHight, Bitmap bitmap)
    {
        Bitmap resized = null;
        Matrix matrix = new Matrix();
        // Each scale factor is target over source for its axis, so the aspect ratio changes when
        // the two ratios differ; the filter flag smooths the scaled result.
        matrix.postScale(newWidth / bitmap.getWidth(), newHight
                / bitmap.getHeight());
        resized = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return resized;
    }

    public interface OnLoadVideoImageListener
    {
        void onLoadImage(File file);
    }


    private static final String sdk = "sdk";
    //获取视频目录路径
    public static String getVideoPathSDCard() {
        // App-specific external folder named "sdk"; the app needs no storage permission to use it.
        File mediaStorageDir=acty.getExternalFilesDir(sdk);
        return mediaStorageDir.getPath();
    }


    /**
     * 下载视频
     */
    public static void downLoadVideo(String videoUrl)
    {
        // The download manager is created and started on a new thread; onPrepare is ignored,
        // success saves the file to the gallery, and failure shows a toast asking the user to
        // download again.
        new Thread(()->{
            new AndroidDownloadManager(acty, videoUrl)
                    .setListener(new AndroidDownloadManager.AndroidDownloadManagerListener() {
                        @Override
                        public void onPrepare() {

                        }

                        @Override
                        public void onSuccess(String path) {
                            saveVideoToSystemAlbum(path,acty);
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            Toast.makeText(acty,"视频下载失败，请重新下载！",Toast.LENGTH_SHORT).show();
                        }

                    }).download();
        }).start();

    }
    /**
     * 视频保存到系统相册
     */
    public static boolean saveVideoToSystemAlbum(String videoPath, Context context){
        // Returns false only when an exception escapes; a failed copy still returns true, because
        // copyFile's result only decides whether the toast appears.
        try {
            //getContentResolver对象
            ContentResolver contentResolver = context.getContentResolver();
            //视频源文件
            File fileVideo = new File(videoPath);
            //设置视频额options
            ContentValues videoContentValues = getVideoContentValues(fileVideo, System.currentTimeMillis());
            if (Build.VERSION.SDK_INT >= 29 && context.getApplicationInfo().targetSdkVersion >= 29) {
                // Then the media store refuses a file path; the bytes go through the URI below.
                videoContentValues.remove(MediaStore.Video.Media.DATA);
            }
            //获取视频Uri
            Uri uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoContentValues);

            if(Build.VERSION.SDK_INT>=29 && context.getApplicationInfo().targetSdkVersion>=29){
                try {
                    // copyFile closes this stream itself.
                    OutputStream os = context.getContentResolver().openOutputStream(uri);
                    if (copyFile(videoPath,os)) {
                        Toast.makeText(acty,"视频已保存到相册",Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                // The gallery save runs only without scoped storage; the media scan runs on every API level.
                ImageGallerySaverPlugin.saveFileToGallery(acty,videoPath);
            }
            MediaScannerConnection.scanFile(acty,new String[]{videoPath}, null,null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //设置视频Options
    public static ContentValues getVideoContentValues(File paramFile, long paramLong) {

        ContentValues localContentValues = new ContentValues();
        localContentValues.put(MediaStore.Video.Media.TITLE, paramFile.getName());
        localContentValues.put(MediaStore.Video.Media.DISPLAY_NAME, paramFile.getName());
        localContentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // DATE_TAKEN is in milliseconds while DATE_MODIFIED and DATE_ADDED are in seconds, so
        // 5,432 ms is stored as 5 in the latter two.
        localContentValues.put(MediaStore.Video.Media.DATE_TAKEN, Long.valueOf(paramLong));
        localContentValues.put(MediaStore.Video.Media.DATE_MODIFIED, Long.valueOf(paramLong / 1000));
        localContentValues.put(MediaStore.Video.Media.DATE_ADDED, Long.valueOf(paramLong / 1000));
        localContentValues.put(MediaStore.Video.Media.DATA, paramFile.getAbsolutePath());
        // File.length returns 0 for a missing file, so in that case the row records a size of 0.
        localContentValues.put(MediaStore.Video.Media.SIZE, Long.valueOf(paramFile.length()));

        return localContentValues;
    }
    /**
     * 指定源文件，和OutputStream生成另一个文件
     */
    public static boolean copyFile(String from,OutputStream os) {
        // Takes ownership of os: it is closed on every path, even when the source file is missing
        // and false is returned.
        InputStream ism = null;
        try {
            //判断源文件是否正常
            if(new File(from).exists()) {
                ism = new FileInputStream(from);
                // Copies in 1444-byte chunks and prints the running byte total after each read;
                // e.g. a 3000-byte file is typically read as 1444, 1444 and 112 bytes.
                byte[] b = new byte[1444];
                int byteRead = 0;
                int byteSum = 0;

                while ((byteRead = ism.read(b))!=-1) {
                    byteSum = byteSum + byteRead;
                    System.out.println(byteSum);
                    os.write(b,0,byteRead);
                }
                ism.close();
                os.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing again after the explicit closes above is harmless, and it covers the
                // path where an exception skipped them.
                if (ism != null) ism.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
