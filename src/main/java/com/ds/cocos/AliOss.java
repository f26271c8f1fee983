/*
 * Uploads local files to an object-storage bucket through the OSS Android SDK for Cocos Lua
 * scripts and an H5 page, and reports progress and results back as strings or JSON. init must
 * supply the activity first, and initOss must build the shared client; without a client, each
 * upload reports failure at once. Each upload builds its request on the UI thread and stores its
 * async task in the shared task field. On completion it passes the result to Lua on the GL thread
 * or to WebViewCocos, then releases the task only if it is still the current one.
 */
package com.ds.cocos;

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
     * Every field is static, so the lazily created instance carries no state of its own.
     */
    private static AliOss instance;

    public static AliOss getInstance() {
        if (instance == null) {
            instance = new AliOss();
        }
        return instance;
    }

    /**
     * Activity used to post work to the UI and GL threads. Every upload path dereferences it, so
     * init must run before any upload.
     */
    private static Cocos2dxActivity mContext;

    /**
     * Shared client; null until initOss runs, and every upload path checks it.
     */
    private static OSS oss;
    /**
     * The most recently started upload. A newer upload overwrites it, so an earlier upload's
     * release leaves it alone.
     */
    private static OSSAsyncTask task;

    public static OSS getOSS() {
        return oss;
    }
    public static void setTask(OSSAsyncTask mTask) {
        task = mTask;
    }
    public static OSSAsyncTask getTask() {
        return task;
    }
    public static void clearTask() {
        task = null;
    }
    public static  void init(Cocos2dxActivity context){
         mContext = context;
    }
    /**
     * Posted to the UI thread, the same thread that assigns task, so the check and the clearing
     * never overlap an assignment.
     */
    private static void releaseTask(final OSSAsyncTask[] done) {
        mContext.runOnUiThread(() -> {
            // The identity check means a finished upload cancels and clears only its own task,
            // never one started after it.
            if (task != null && task == done[0]) {
                task.cancel();
                task = null;
            }
        });
    }
    /**
     * The bucket name is stored before the client is built, so it changes even when initOssNative
     * returns early.
     */
    public static void initOss(String AccessKeyId, String AccessKeySeret, String securityToken, String bucketName) {
        Log.d("initOss: bucketName", bucketName);
        Config.BUCKET_NAME = bucketName;
        initOssNative(AccessKeyId, AccessKeySeret,securityToken ) ;
    }

    /**
     * Lua callbacks must run on the Cocos GL thread, so the string result is posted there rather
     * than delivered on the calling thread.
     */
    private static void  toCocos(final int luaFunctionId,String url){
        mContext.runOnGLThread(() -> {

            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, url);

        });

    }
    /**
     * Result to Lua is the object name on success, and an empty string on failure or when there is
     * no client.
     */
    public static void uploadFile(int luaFunctionId, String objectName, String filePath, String key) {
        Log.d("lua上传图片文件名", objectName);
        Log.d("lua上传图片地址", filePath);
        uploadFileNative(luaFunctionId, objectName, filePath,key) ;
    }
    /**
     * Unlike uploadFile, progress and the final result both go to the same Lua function as JSON,
     * told apart by the "name" field.
     */
    public static void uploadFileByProgress(int luaFunctionId, String objectName, String filePath, String key) {
        Log.d("lua上传图片文件名", objectName);
        Log.d("lua上传图片地址", filePath);
        uploadFileNativeByProgress(luaFunctionId, objectName, filePath,key);
    }
    /**
     * Builds the client with temporary STS credentials: 15-second connect and socket timeouts, at
     * most 5 concurrent requests, and up to 2 retries after a failure.
     */
    private static void initOssNative(String AccessKeyId, String AccessKeySeret,String securityToken){
        com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(AccessKeyId,
                AccessKeySeret, securityToken);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        // While an upload is tracked, the existing client is kept and the credentials passed now
        // are dropped.
        if (task != null) return;
        oss = new OSSClient(App.Companion.getInstance(), Config.ENDPOINT, credentialProvider, conf);

    }

    /**
     * Everything, including the dialog, is created inside the UI-thread runnable because the
     * dialog needs the UI thread.
     */
    private static void uploadFileNative(final int luaFunctionId, final String objectName, String filePath,final String key) {

        mContext.runOnUiThread(() -> {

            LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(mContext)
                    .setMessage("上传进度%0")
                    .setCancelable(false)
                    .setCancelOutside(false);
            LoadingDailog dialog = loadBuilder.create();
            // The dialog is shown only for key "mp4", but it is dismissed on every outcome either
            // way. A null key throws here.
            if(key.equals("mp4")){
                dialog.show();
            }
            PutObjectRequest put = new PutObjectRequest(Config.BUCKET_NAME,objectName, filePath);
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                    // With 512 of 2048 bytes sent: 512*1.0/2048 = 0.25, times 100 = 25.0, shown as
                    // "上传进度25%". A totalSize of 0 gives NaN or Infinity instead of throwing.
                    float pro = (float) (100 * ((currentSize * 1.0)/ totalSize));

                    Log.d("上传进度", "pro: " + pro);
                    // The text change is posted to the UI thread rather than made directly in the
                    // progress callback.
                    mContext.runOnUiThread(()->{
                            loadBuilder.setTextStr("上传进度"+(int)pro+"%");
                    });

                }

            });

            // With no client, Lua gets the failure value straight away and nothing is sent.
            if (oss == null) {
                toCocos(luaFunctionId,"");
                dialog.dismiss();
                return;
            }
            // A one-slot array lets the callbacks read the task reference that is assigned only
            // after asyncPutObject returns. The assignment runs in this UI-thread runnable, so any
            // release posted later sees it set.
            final OSSAsyncTask[] mine = new OSSAsyncTask[1];
            task = mine[0] = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {


                @Override
                public void onSuccess(com.alibaba.sdk.android.oss.model.PutObjectRequest request, PutObjectResult result) {
                    Log.i("lua上传oss成功", objectName);
                    // On success, Lua receives the object name, not a full address.
                    toCocos(luaFunctionId,objectName);
                    releaseTask(mine);
                    dialog.dismiss();
                }

                @Override
                public void onFailure(com.alibaba.sdk.android.oss.model.PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // 请求异常
                    if (clientException != null) {
                        // 本地异常如网络异常等
                        clientException.printStackTrace();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                        ToastUtils.show(serviceException.getErrorCode() + "---" + serviceException.getRawMessage());
                    }
                    // The empty string is the only failure signal Lua gets; error details go only
                    // to the log and the toast.
                    toCocos(luaFunctionId,"");
                    releaseTask(mine);
                    dialog.dismiss();
                }
            });
        });
    }

    /**
     * Reports to WebViewCocos.callH5Back as JSON. The "tid" is 19119 for progress, 19095 for
     * success and 19096 for failure, and "extra" is echoed back on both outcomes.
     */
    public static void uploadFileNativeH5(final String objectName, String filePath, final String key,final String extra) {

        mContext.runOnUiThread(() -> {
            PutObjectRequest put = new PutObjectRequest(Config.BUCKET_NAME,objectName, filePath);
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                // Last whole percent sent. It starts at 0, so a 0% callback is never forwarded.
                private int progress;

                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                    int pro = (int) (100 * ((currentSize * 1.0)/ totalSize));
                    // Only changes in the whole percent are sent. For example, 1000 of 3000 bytes
                    // gives 33, and later callbacks that are still 33 are skipped until 34.
                    if(progress != pro){
                        progress = pro;
                        Log.d("上传进度", "pro: " + pro);
                        Map<String, Object> callLuaMap = new HashMap<>();
                        callLuaMap.put("tid",19119);
                        callLuaMap.put("totalSize",totalSize);
                        callLuaMap.put("currentSize",currentSize);
                        callLuaMap.put("percent",pro);
                        Gson gson = new Gson();
                        WebViewCocos.getInstance().callH5Back(gson.toJson(callLuaMap));
                    }

                }

            });

            // With no client, the page gets the same failure message as a failed upload, carrying
            // the object name and extra.
            if (oss == null) {
                Gson gson = new Gson();
                Map<String, Object> callLuaMap = new HashMap<>();
                callLuaMap.put("data",objectName);
                callLuaMap.put("tid",19096);
                callLuaMap.put("extra",extra);
                WebViewCocos.getInstance().callH5Back(gson.toJson(callLuaMap));
                return;
            }
            final OSSAsyncTask[] mine = new OSSAsyncTask[1];
            task = mine[0] = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {


                @Override
                public void onSuccess(com.alibaba.sdk.android.oss.model.PutObjectRequest request, PutObjectResult result) {
                    Log.i("lua上传oss成功", objectName);
                    // The task is released before the success message is built, so the next upload
                    // may already replace it.
                    releaseTask(mine);
                    Gson gson = new Gson();
                    Map<String, Object> callLuaMap = new HashMap<>();
                    callLuaMap.put("data",objectName);
                    callLuaMap.put("tid",19095);
                    callLuaMap.put("extra",extra);
                    WebViewCocos.getInstance().callH5Back(gson.toJson(callLuaMap));
                }

                @Override
                public void onFailure(com.alibaba.sdk.android.oss.model.PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // 请求异常
                    if (clientException != null) {
                        // 本地异常如网络异常等
                        clientException.printStackTrace();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                        ToastUtils.show(serviceException.getErrorCode() + "---" + serviceException.getRawMessage());
                    }
                    releaseTask(mine);
                    Gson gson = new Gson();
                    Map<String, Object> callLuaMap = new HashMap<>();
                    callLuaMap.put("data",objectName);
                    callLuaMap.put("tid",19096);
                    callLuaMap.put("extra",extra);
                    WebViewCocos.getInstance().callH5Back(gson.toJson(callLuaMap));
                }
            });
        });
    }



    /**
     * Lua receives JSON: progress as {"result":"success","name":"progress",...}, and the outcome
     * under "name" "uploadResult" with "result" success or fail.
     */
    private static void uploadFileNativeByProgress(final int luaFunctionId, final String objectName, String filePath,final String key) {

        mContext.runOnUiThread(() -> {
            PutObjectRequest put = new PutObjectRequest(Config.BUCKET_NAME,objectName, filePath);
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                    // Unlike the H5 path, every progress callback is forwarded, and the percent is
                    // a float, e.g. 25.0.
                    float pro = (float) (100 * ((currentSize * 1.0)/ totalSize));

                    Log.d("上传进度", "pro: " + pro);
                    Map<String, Object> callLuaMap = new HashMap<>();
                    callLuaMap.put("result","success");
                    callLuaMap.put("name","progress");
                    callLuaMap.put("totalSize",totalSize);
                    callLuaMap.put("currentSize",currentSize);
                    callLuaMap.put("percent",pro);
                    Gson gson = new Gson();
                    toCocos(luaFunctionId,gson.toJson(callLuaMap));
                }

            });

            // With no client, a fixed failure with code 500 and a message is sent to Lua straight
            // away.
            if (oss == null) {
                Map<String, Object> callLuaMap = new HashMap<>();
                callLuaMap.put("result","fail");
                callLuaMap.put("name","uploadResult");
                callLuaMap.put("code",500);
                callLuaMap.put("msg","上传出错");
                Gson gson = new Gson();
                toCocos(luaFunctionId,gson.toJson(callLuaMap));
                return;
            }
            final OSSAsyncTask[] mine = new OSSAsyncTask[1];
            // Success JSON puts the object name itself under "url".
            task = mine[0] = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {


                @Override
                public void onSuccess(com.alibaba.sdk.android.oss.model.PutObjectRequest request, PutObjectResult result) {
                    Log.i("lua上传oss成功", objectName);
                    Map<String, Object> callLuaMap = new HashMap<>();
                    callLuaMap.put("result","success");
                    callLuaMap.put("name","uploadResult");
                    callLuaMap.put("url",objectName);
                    Gson gson = new Gson();
                    releaseTask(mine);
                    toCocos(luaFunctionId,gson.toJson(callLuaMap));
                }

                @Override
                public void onFailure(com.alibaba.sdk.android.oss.model.PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // 请求异常
                    if (clientException != null) {
                        // 本地异常如网络异常等
                        clientException.printStackTrace();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                    }
                    Map<String, Object> callLuaMap = new HashMap<>();
                    callLuaMap.put("result","fail");
                    callLuaMap.put("name","uploadResult");
                    // Server details are added only when the service answered. A purely local
                    // failure sends just "result" and "name". "hoseId" is the key Lua reads as it
                    // stands.
                    if (serviceException != null) {
                        callLuaMap.put("hoseId",serviceException.getHostId());
                        callLuaMap.put("code",serviceException.getErrorCode());
                        callLuaMap.put("msg",serviceException.getRawMessage());
                    }
                    Gson gson = new Gson();
                    releaseTask(mine);
                    toCocos(luaFunctionId,gson.toJson(callLuaMap));
                }
            });
        });
    }
}
