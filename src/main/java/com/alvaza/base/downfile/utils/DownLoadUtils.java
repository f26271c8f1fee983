/*
 * Downloads one URL to a local file on a pool thread and reports to a listener through a Handler
 * on the main looper: progress, the saved path, lost network, or cancellation and giving up.
 * DownFile resets the attempt counter and calls retryDownload, which bumps the counter and runs
 * downloadFile. Redirects and failures call retryDownload again, nesting deeper on the same
 * thread, until the counter passes 3. Data is written to a ".io" temp file that is renamed over
 * the target only when the attempt ends uncancelled. The cancel flags are static, so setCancel,
 * forceCancelAll and any DownFile call act on every instance at once.
 */
package com.alvaza.base.downfile.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.HttpUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class DownLoadUtils {
    private String tag = "DownLoadUtils";

    /**
     * Sent as the error code to IDownListener.onFailed when the device reports no network.
     */
    public static final int RESULT_NET_UNCONNECTED = -1;

    private Context context;

    /**
     * @param taskId     下载任务id
     * @param url 下载地址
     * @param savePath   需要保存到的路径
     */
    @Deprecated
    public DownLoadUtils(long taskId, String url, String savePath) {
        // With a null context there is no fallback save directory, no User-Agent header and no
        // network check in handleFailure.
        this(null, taskId, url, savePath);
    }

    public DownLoadUtils(Context context, long taskId, String url, String savePath) {
        this.context = context == null ? null : context.getApplicationContext();
        this.taskId = taskId;
        this.url = url;
        if (!TextUtils.isEmpty(url)) {
            this.url = this.url.replace(" ", "").trim();
        } else {
            LogUtil.e(tag, "DownLoadUtils param url:" + url);
        }
        this.savePath = savePath;
    }

    private long taskId;//下载任务id
    private String url;   //下载的url地址
    private String savePath;
    private IDownFileListener listener;

    /**
     * Static and volatile, so a flag set from any thread or instance stops all running downloads
     * at their next read.
     */
    private static volatile boolean canceled;
    private static volatile boolean forceCanceled;

    /**
     * Codes: 2000 means finished with the path in obj, 8000 is progress with the percent in arg2,
     * -8000 means no network, and -8001 means cancelled or given up. arg1 is always the task id
     * cast to int, so ids above Integer.MAX_VALUE arrive truncated.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2000:
                    listener.Finished(msg.arg1, (String)msg.obj);
                    break;
                case -8000:
                    ((IDownListener) listener).onFailed(taskId, RESULT_NET_UNCONNECTED);
                    break;
                case 8000:
                    listener.onProgress(msg.arg1, msg.arg2);
                    break;
                case -8001:
                    listener.Canceled(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    private boolean usePost = false;
    /**
     * Minimum milliseconds between two progress posts.
     */
    private int itemInterval = 40;
    /**
     * When positive, replaces the server's Content-Length as the total used for percentages.
     */
    private long expectedLength = 0;
    /**
     * Minimum percent gain between two progress posts.
     */
    private int progressStep = 1;
    /**
     * 超时次数
     */
    private int repeatIndex = 1;
    /**
     * Stays 0 before a download and becomes -1 when the server sends no Content-Length and no
     * expectedLength was set.
     */
    private long contentLength = 0;

    /**
     * Reset only when DownFile starts, so a retried attempt posts nothing until it passes the
     * percent already reported.
     */
    private int lastProgress = 0;

    private boolean isRunning() {
        return !forceCanceled && !canceled;
    }

    /**
     * The ".nomedia" file makes the media scanner skip this directory; a failure to create it is
     * ignored.
     */
    private void ensureNoMediaDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File noMedia = new File(dir, ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
            }
        }
    }

    /**
     * An absolute savePath is used unchanged. Otherwise savePath is used as the extension in the
     * app's external Downloads directory: "apk" gives "<md5 of url>_.apk". Without a context the
     * result is null.
     */
    private String resolveTargetPath(String url, String path) {
        if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
            return path;
        }
        if (context != null) {
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            ensureNoMediaDir(dir);
            return new File(dir.getAbsolutePath(), String.format("%s_.%s", MD5.getMD5(url), path)).
                    toString();
        }
        return null;
    }

    /**
     * An old temp file is deleted and recreated empty; a missing one is created later by
     * FileOutputStream.
     */
    private File createTempFile(String path) {
        File dataFile = new File(path + ".io");
        if (dataFile.exists()) {
            try {
                dataFile.delete();
                dataFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return dataFile;
    }

    /**
     * Returns true when the stream ends and also when the loop stops on cancellation, so callers
     * must check the flags themselves.
     */
    private boolean writeToFile(InputStream inputStream, long length, File file) {
        byte[] buffer = new byte[1024 * 4];
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            int size;
            long downloadSize = 0;
            long time = 0;
            int oldProgress = 0;
            while ((size = inputStream.read(buffer)) != -1 && isRunning()) {
                downloadSize += size;
                fileOutputStream.write(buffer, 0, size);
                // Percent of the expected length; for example 500,000 of 2,000,000 bytes gives 25.
                int nowProgress = (int) (100L * downloadSize / (length + 0f));
                // Posts only when the percent has gained progressStep since the last post, more
                // than itemInterval ms have passed, it beats lastProgress and 100 has not yet been
                // reported. time starts at 0, so the first qualifying chunk posts at once.
                if (nowProgress >= progressStep +
                        oldProgress && System.currentTimeMillis() - time > itemInterval && nowProgress > lastProgress && lastProgress < 100) {
                    lastProgress = nowProgress;
                    time = System.currentTimeMillis();
                    // Drops any progress message not yet delivered, so the main thread only sees
                    // the newest percent.
                    handler.removeMessages(8000);
                    handler.obtainMessage(8000, (int) taskId,
                            lastProgress).sendToTarget();

                    oldProgress = nowProgress;
                }
            }
            fileOutputStream.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (null != fileOutputStream) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }


    private void downloadFile() {
        LogUtil.i(tag, "downloadFileTask:" + url + " >" + usePost);
        InputStream in = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = HttpUtils.getHttpUrlConnection(url);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Content-type",
                    "application/x-java-serialized-object");
            // getDefaultUserAgent needs API 17 and a context. If it throws, the request goes ahead
            // without that header.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                    context != null) {
                try {
                    urlConnection.setRequestProperty("User-Agent",
                            android.webkit.WebSettings.getDefaultUserAgent(context));
                } catch (Exception ex) {
                    Log.w(tag, "onHttpUrlConnection: " + ex);
                }
            }
            urlConnection.setRequestMethod(usePost ? "POST" : "GET");
            urlConnection.setRequestProperty("connection", "Keep-Alive");
            urlConnection.setRequestProperty("Charsert", "UTF-8");
            urlConnection.setChunkedStreamingMode(0);
            // 设置连接超时
            urlConnection.setConnectTimeout(100000);
            // 设置读取超时
            urlConnection.setReadTimeout(300000);
            // Redirects are followed by hand below, so each hop counts as an attempt and updates
            // url.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            LogUtil.i(tag, "downloadFileTask: responseCode:" +
                    responseCode + " mUrl:" + url);
            // Only 301 and 302 are followed; any other code from 200 to 399 goes to the save
            // branch.
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                // 重定向
                final String redirectUrl = urlConnection.getHeaderField("Location");
                LogUtil.i(tag, "downloadFileTask: redirectUrl " +
                        redirectUrl);
                if (redirectUrl != null && !redirectUrl.isEmpty()) {
                    url = redirectUrl;
                    // DownFile's first call already makes repeatIndex 2, so this allows attempts
                    // at 2, 3 and 4, three in total, before giving up.
                    if (repeatIndex > 3 || !isRunning()) {
                        handler.obtainMessage(-8001, (int) taskId, 0).sendToTarget();
                    } else {
                        retryDownload();
                    }
                } else {
                    handleFailure();
                }
            } else if (responseCode >= 200 && responseCode < 400) {
                // Resolved after redirects, so the hashed file name comes from the final URL.
                String targetPath = resolveTargetPath(url, savePath);
                if (TextUtils.isEmpty(targetPath)) {
                    LogUtil.w(tag, "onHttpUrlConnection: " + targetPath);
                    handler.obtainMessage(-8001, (int) taskId, 0).sendToTarget();
                    return;
                }
                File targetFile = new File(targetPath);
                File dataFile = createTempFile(targetPath);
                in = urlConnection.getInputStream();
                if (expectedLength <= 0) {
                    contentLength = urlConnection.getContentLength();
                } else {
                    contentLength = expectedLength;
                }
                if (writeToFile(in, contentLength, dataFile)) {
                    // A cancelled copy also returns true, so the partial temp file is removed here
                    // instead of being renamed.
                    if (canceled || forceCanceled) {
                        LogUtil.i(tag, "onHttpUrlConnection: " +
                                forceCanceled + " " + canceled);
                        handler.obtainMessage(-8001, (int) taskId, 0).sendToTarget();
                        dataFile.delete();
                        return;
                    }
                    // Deletes the old target first so renameTo can put the temp file in its place.
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                    if (dataFile.renameTo(targetFile)) {
                        handler.obtainMessage(2000, (int) taskId, 0, targetFile.getAbsolutePath()).sendToTarget();
                    } else {
                        LogUtil.i(tag, "renameto failed:" + dataFile.getAbsolutePath() + " targetFile:" + targetFile.getAbsolutePath());
                        handleFailure();
                    }

                } else {
                    handleFailure();
                }

            } else {
                // 405 switches between GET and POST, and 411 forces GET. On 404 or 502,
                // repeatIndex becomes 8, so handleFailure gives up without retrying.
                if (responseCode == 405) {
                    usePost = !usePost;
                } else if (responseCode == 411) {
                    usePost = false;
                } else if (responseCode == 404 || responseCode == 502) {
                    repeatIndex = 8;
                }
                // urlConnection was already used above, so this always throws and sends the status
                // code into the catch block and handleFailure.
                if (urlConnection != null) {
                    throw new Exception("responscode:" + responseCode + " url:" + url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // release the connection before retrying
            if (urlConnection != null) {
                // handleFailure may start a new attempt inside this call. Nulling the connection
                // here keeps the finally block from disconnecting it a second time after that
                // attempt returns.
                urlConnection.disconnect();
                urlConnection = null;
            }
            handleFailure();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

    }

    /**
     * When a context exists and CoreUtils.checkNetworkInfo returns 0, it reports no network
     * (IDownListener only) or cancels. Otherwise it waits one second on the worker thread and
     * retries, unless attempts are used up or a cancel flag is set.
     */
    private void handleFailure() {
        if (context != null &&
                CoreUtils.checkNetworkInfo(context) == 0) {
            if (listener instanceof IDownListener && isRunning()) {
                handler.obtainMessage(-8000, (int) taskId, RESULT_NET_UNCONNECTED).sendToTarget();
            } else {
                LogUtil.i(tag, "onRepeatdo:  " + listener);
                handler.obtainMessage(-8001, (int) taskId, 0).sendToTarget();
            }
        } else {
            if (repeatIndex > 3 || !isRunning()) {
                LogUtil.i(tag, "onRepeatdo:  mRepeatIndex:" + repeatIndex);
                handler.obtainMessage(-8001, (int) taskId, 0).sendToTarget();
            } else {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                retryDownload();
            }
        }
    }

    /**
     * Each retry is a nested call on the current worker thread, not a new task.
     */
    private void retryDownload() {
        repeatIndex++;
        downloadFile();
    }

    /**
     * Stops every instance at its next read. Any later DownFile call clears it again.
     */
    public static void forceCancelAll() {
        forceCanceled = true;
    }

    /**
     * Clears both static flags, which also cancels an earlier forceCancelAll for all instances. A
     * null listener does nothing. Only URLs starting with "http" (https included) or "ftp" are
     * started; any other URL posts -8001 at once.
     */
    public void DownFile(IDownFileListener listener) {
        repeatIndex = 1;
        canceled = false;
        forceCanceled = false;
        this.listener = listener;
        if (listener != null) {
            boolean isError = false;
            if (TextUtils.isEmpty(url)) {
                isError = true;
            } else {
                String lowerUrl = url.toLowerCase();
                if (!(lowerUrl.startsWith("http".toLowerCase()) || lowerUrl.startsWith("ftp".toLowerCase()))) {
                    isError = true;
                }
            }
            if (isError) {
                LogUtil.e(tag, "DownFile: url is error,url: " + url);
                handler.obtainMessage(-8001, (int) taskId, 0).sendToTarget();
            } else {
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A cancel may arrive between submitting this task and running it.
                        if (!canceled && !forceCanceled) {
                            lastProgress = 0;
                            retryDownload();
                        }
                    }
                });
            }
        }
    }

    public long getContentLength() {
        return contentLength;
    }


    public void setCancel() {
        canceled = true;
    }

    /**
     * progressStep here is the number of updates, turned into a percent step; for example 20 gives
     * 100 / 20 = 5. Values outside 2 to 99 keep the old step. itemInterval is not clamped here.
     */
    public void setConfig(long length, int progressStep, int itemInterval) {
        this.expectedLength = length;
        if (progressStep > 1 && progressStep < 100) {
            this.progressStep = 100 / progressStep;
        }
        this.itemInterval = itemInterval;
    }

    /**
     * Sets the percent step directly, clamped to 1 through 20.
     */
    public void setInterval(int progressStep) {
        this.progressStep = Math.min(20, Math.max(1, progressStep));
    }


    /**
     * Clamped to 50 through 1000 ms.
     */
    public void setItemTime(int itemInterval) {
        this.itemInterval = Math.min(1000, Math.max(50, itemInterval));
    }

    /**
     * Only the starting method; 405 and 411 responses can change it during retries.
     */
    public void setMethod(boolean usePost) {
        this.usePost = usePost;
    }
}
