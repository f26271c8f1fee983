/*
 * Bridges Lua and an H5 web view to OSS object uploads. init must run first to store the activity,
 * and initOss must build the client before any upload; an upload with no client reports failure at
 * once. Each upload method builds a PutObjectRequest on the UI thread, reports progress and the
 * result either to a Lua callback through the GL thread or to the web view as JSON, and stores the
 * running request in the shared task field. releaseTask clears that field only while it still
 * points at the finishing request, so a newer upload's handle is kept.
 */
package com.ds.cocossimon;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.tu.loadingdialog.LoadingDailog;
import com.ds.app.App;
import com.ds.utils.aliOss.Config;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AliOss {
    /**
     * Shared client used by every upload; it stays null until initOssNative runs while no task is
     * pending.
     */
    static private OSS oss;
    private static Cocos2dxActivity mContext;
    /**
     * Most recently started upload; each new upload overwrites it, and releaseTask or clearTask
     * clears it.
     */
    private static OSSAsyncTask task;
    /**
     * Created on the first getInstance call; every other member is static, so the instance holds
     * no state.
     */
    private static AliOss instance;


    public static AliOss getInstance() {
        if (instance == null) {
            instance = new AliOss();
        }
        return instance;
    }

    public static OSS getOSS() {
        return oss;
    }


    public static void setTask(OSSAsyncTask task) {
        AliOss.task = task;
    }

    public static OSSAsyncTask getTask() {
        return task;
    }

    public static void clearTask() {
        AliOss.task = null;
    }

    /**
     * Lua callbacks must run on the GL thread, so the call is posted there with the listener
     * handle that Lua passed in.
     */
    private static void toCocos(final int luaCallListener, final String str) {
        mContext.runOnGLThread(() -> {
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallListener, str);
        });
    }


    public static void init(Cocos2dxActivity context) {
        mContext = context;
    }

    /**
     * self is a one-element array so the completion callbacks, created before asyncPutObject
     * returns, can reach their own task once it is assigned. The identity check leaves task alone
     * when another upload has replaced it; otherwise the matching task is cancelled and the field
     * cleared.
     */
    private static void releaseTask(final OSSAsyncTask[] self) {
        mContext.runOnUiThread(() -> {
            if (task != null && task == self[0]) {
                task.cancel();
                task = null;
            }
        });
    }

    /**
     * The bucket name goes into the shared Config, so every later PutObjectRequest targets it.
     */
    public static void initOss(String StsKeyId, String StsKeySecret, String SecurityToken, String bucketName) {
        Log.d("initOss: bucketName", bucketName);
        Config.BUCKET_NAME = bucketName;
        initOssNative(StsKeyId, StsKeySecret, SecurityToken);
    }

    public static void uploadFile(final int luaCallListener, String fileName, String filePath,String fileType) {
        Log.d("lua上传图片文件名", fileName);
        Log.d("lua上传图片地址", filePath);
        uploadFileNative(luaCallListener, fileName, filePath,fileType);
    }

    public static void uploadFileByProgress(final int luaCallListener, String fileName, String filePath,String fileType) {
        Log.d("lua上传图片文件名", fileName);
        Log.d("lua上传图片地址", filePath);
        uploadFileNativeByProgress(luaCallListener, fileName, filePath,fileType);
    }


    /**
     * Builds STS credentials and a client with 15-second timeouts, five concurrent requests and
     * two retries. While an upload is pending it returns before creating a client, so the earlier
     * client and its credentials stay in use.
     */
    private static void initOssNative(String StsKeyId, String StsKeySecret, String SecurityToken) {

        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(StsKeyId, StsKeySecret, SecurityToken);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        if (task != null) {
            return;
        }

        oss = new OSSClient(App.Companion.getInstance(), "https://oss-cn-shanghai.aliyuncs.com", credentialProvider, conf);
    }

    /**
     * Shows a non-cancellable progress dialog only for mp4 uploads, but dismisses it on every
     * outcome. Success sends objectName to Lua, while a failure or a missing client sends an empty
     * string, so Lua tells the cases apart by whether the string is empty.
     */
    private static void uploadFileNative(final int luaCallListener, String objectName, String uploadFilePath, String fileType) {
        mContext.runOnUiThread(() -> {
            LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(mContext)
                    .setMessage("上传进度%0")
                    .setCancelable(false)
                    .setCancelOutside(false);
            LoadingDailog dialog = loadBuilder.create();
            if (fileType.equals("mp4")){
                dialog.show();
            }

            PutObjectRequest put = new PutObjectRequest(Config.BUCKET_NAME, objectName, uploadFilePath);
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                    // For example, 512 of 2048 bytes gives 25.0, shown as 25%. A totalSize of 0
                    // gives NaN or infinity, which the int cast below turns into 0 or
                    // Integer.MAX_VALUE.
                    float pro = (float) ((currentSize * 1.0 / totalSize) * 100);
                    Log.d("上传进度", "pro: " + pro);
                    // Progress callbacks may arrive off the UI thread, so the dialog text is
                    // changed through runOnUiThread.
                    mContext.runOnUiThread(() -> {
                        loadBuilder.setTextStr("上传进度" + (int)pro + "%");
                    });

                }
            });

            if (oss == null) {
                toCocos(luaCallListener, "");
                dialog.dismiss();
                return;
            }

            final OSSAsyncTask[] self = new OSSAsyncTask[1];
            // task and self[0] receive the same handle; both callbacks pass self to releaseTask so
            // only this upload's entry is cleared.
            task = self[0] = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    Log.i("lua上传oss成功", objectName);
                    toCocos(luaCallListener, objectName);
                    releaseTask(self);
                    dialog.dismiss();
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // Request exception
                    if (clientException != null) {
                        // Client exception
                        clientException.printStackTrace();
                    }
                    if (serviceException != null) {
                        // Service exception
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                        // The service error code and raw message are shown in a toast, while
                        // client-side errors are only printed.
                        String error = serviceException.getErrorCode() + "---" + serviceException.getRawMessage();
                        ToastUtils.show(error);
                    }
                    toCocos(luaCallListener, "");
                    releaseTask(self);
                    dialog.dismiss();
                }
            });


        });
    }

    /**
     * Not read by H5 uploads; each H5 upload's progress callback keeps its own last percentage.
     */
    private static int progress = 0;

    /**
     * Web-view upload that reports to WebViewCocos as JSON instead of to Lua. Progress, success
     * and failure messages carry different tid values, and extra is echoed back unchanged in the
     * result messages.
     */
    public static void uploadFileNativeH5(String objectName, String uploadFilePath, String cocos, String extra) {

        mContext.runOnUiThread(() -> {

            PutObjectRequest put = new PutObjectRequest(Config.BUCKET_NAME, objectName, uploadFilePath);
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                // Holds this request's last reported percentage, so the web view gets one message
                // per whole-percent change; many callbacks within the same percent send only one
                // message.
                private int progress = 0;

                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                    // Truncated to int, so 999 of 1000 bytes reports 99.
                    int pro = (int) ((currentSize * 1.0 / totalSize) * 100);
                    if (progress != pro) {
                        progress = pro;
                        Log.d("上传进度", "pro: " + pro);
                        Map<String, Object> maps = new HashMap<>();
                        maps.put("tid", 19119);
                        maps.put("totalSize", totalSize);
                        maps.put("currentSize", currentSize);
                        maps.put("percent", pro);
                        Gson gson = new Gson();
                        WebViewCocos.getInstance().callH5Back(gson.toJson(maps));
                    }

                }
            });

            // Without a client it sends the same tid as the failure path and starts no request.
            if (oss == null) {
                Gson gson = new Gson();
                Map<String, Object> maps = new HashMap<>();
                maps.put("data", objectName);
                maps.put("tid", 19096);
                maps.put("extra", extra);
                WebViewCocos.getInstance().callH5Back(gson.toJson(maps));
                return;
            }

            final OSSAsyncTask[] self = new OSSAsyncTask[1];
            task = self[0] = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    Log.i("lua上传oss成功", objectName);
                    Gson gson = new Gson();
                    Map<String, Object> maps = new HashMap<>();
                    maps.put("data", objectName);
                    maps.put("tid", 19095);
                    maps.put("extra", extra);
                    WebViewCocos.getInstance().callH5Back(gson.toJson(maps));
                    releaseTask(self);

                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // Request exception
                    if (clientException != null) {
                        // Client exception
                        clientException.printStackTrace();
                    }
                    if (serviceException != null) {
                        // Service exception
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                        String error = serviceException.getErrorCode() + "---" + serviceException.getRawMessage();
                        ToastUtils.show(error);
                    }

                    Gson gson = new Gson();
                    Map<String, Object> maps = new HashMap<>();
                    maps.put("data", objectName);
                    maps.put("tid", 19096);
                    maps.put("extra", extra);
                    WebViewCocos.getInstance().callH5Back(gson.toJson(maps));
                    releaseTask(self);

                }
            });


        });
    }

    /**
     * Lua variant that sends a JSON message for every progress callback and a final uploadResult
     * message. result is success or fail, and name tells progress messages from the final report.
     */
    private static void uploadFileNativeByProgress(final int luaCallListener, String objectName, String uploadFilePath,String fileType) {
        mContext.runOnUiThread(() -> {

            PutObjectRequest put = new PutObjectRequest(Config.BUCKET_NAME, objectName, uploadFilePath);
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                    // Unlike the H5 variant, every callback is forwarded, even when the percentage
                    // has not changed.
                    float pro = (float) (currentSize * 1.0 / totalSize * 100);
                    Log.d("上传进度", "pro: " + pro);
                    Map<String, Object> map = new HashMap<>();
                    map.put("result", "success");
                    map.put("name", "progress");
                    map.put("totalSize", totalSize);
                    map.put("currentSize", currentSize);
                    map.put("percent", pro);
                    Gson gson = new Gson();
                    toCocos(luaCallListener, gson.toJson(map));
                }
            });

            // A missing client is reported as a failure with code 500, and no task is started.
            if (oss == null) {
                Map<String, Object> map = new HashMap<>();
                map.put("result", "fail");
                map.put("name", "uploadResult");
                map.put("code", 500);
                map.put("msg", "上传出错");
                toCocos(luaCallListener, new Gson().toJson(map));
                return;
            }

            final OSSAsyncTask[] self = new OSSAsyncTask[1];
            task = self[0] = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    Log.i("lua上传oss成功", objectName);
                    Map<String, Object> map = new HashMap<>();
                    map.put("result", "success");
                    map.put("name", "uploadResult");
                    map.put("url", objectName);
                    Gson gson = new Gson();
                    toCocos(luaCallListener, gson.toJson(map));
                    releaseTask(self);

                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // Request exception
                    if (clientException != null) {
                        // Client exception
                        clientException.printStackTrace();
                    }
                    if (serviceException != null) {
                        // Service exception
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("result", "fail");
                    map.put("name", "uploadResult");
                    // Host, code and message are added only for service errors, so a client-side
                    // failure sends just result and name.
                    if (serviceException != null) {
                        map.put("hoseId", serviceException.getHostId());
                        map.put("code", serviceException.getErrorCode());
                        map.put("msg", serviceException.getRawMessage());
                    }
                    Gson gson = new Gson();
                    toCocos(luaCallListener, gson.toJson(map));
                    releaseTask(self);

                }
            });

        });
    }

}
