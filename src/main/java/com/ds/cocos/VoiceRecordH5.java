/*
 * Bridges audio recording to the HTML page hosted in WebViewCocos. Static init(activity) must run
 * first, because every other method uses the stored activity. start() checks the record-audio
 * permission and requests it when it is missing; otherwise it restarts recording with a fresh
 * MessageRecordListener. The listener turns recorder callbacks into JSON maps with result, name
 * and tid fields and hands them to WebViewCocos.callH5Back. stop() and cancel() share the
 * stopOrCancel flag, which onStop reads to report either an onStop or an onCancel event.
 */
package com.ds.cocos;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ds.utils.LogUtil;
import com.ds.utils.utils.AudioHandler;
import com.ds.utils.utils.FileTool;
import com.ds.utils.utils.LogUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class VoiceRecordH5 {
    private static VoiceRecordH5 instance;

    /**
     * Lazily creates one instance; all working members are static, so the instance itself carries
     * no state.
     */
    public static VoiceRecordH5 getInstance() {
        if (instance == null) {
            instance = new VoiceRecordH5();
        }
        return instance;
    }

    private static Cocos2dxActivity mContext = null;

    /**
     * Posts to the GL thread so the Lua function runs there; paramInt is the Lua handler id.
     */
    private static void toCocos(final int paramInt, final String msg) {
        mContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(paramInt, msg);
            }
        });
    }

    public static void init(Cocos2dxActivity context) {
        mContext = context;
    }

    /*
     * 有录音权限则初始化录音，否则申请权限
     * */
    public static void init() {
        // When the permission is granted, any existing handler is released and replaced; otherwise
        // a permission request is issued instead.
        int permission = mContext.getPackageManager().checkPermission("android.permission.RECORD_AUDIO", mContext.getPackageName());
        if (permission == PackageManager.PERMISSION_GRANTED) {
            //有录音权限
            initRecord();
        } else {
            initPermission();
        }
    }

    /**
     * Releasing the old handler before creating the new one keeps a single AudioHandler alive; the
     * new one records at 8000 Hz.
     */
    private static void initRecord() {
        if (audioHandler != null) {
            audioHandler.release();
            audioHandler = null;
        }
        audioHandler = AudioHandler.createHandler(AudioHandler.Frequency.F_8000, "H5_timer");
    }

    /**
     * Requests record-audio and write-external-storage together with request code 1. This class
     * never reads the grant result, so recording begins only on a later start() call.
     */
    private static void initPermission() {
        int checkSelfPermission1 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);
        if (checkSelfPermission1 != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(mContext, permissions, 1);
        }
    }

    /**
     * Stays null until the permission is granted and initRecord has run.
     */
    private static AudioHandler audioHandler = null;

    /**
     * start() builds a new listener each time, so each recording gets its own UUID file name in
     * the audio cache directory.
     */
    private static class MessageRecordListener implements AudioHandler.RecordListener {
        /**
         * Evaluated when the listener is constructed, so mContext must already be set by
         * init(activity).
         */
        private File cacheDirectory = FileTool.getIndividualAudioCacheDirectory(mContext);
        private String fileName = UUID.randomUUID().toString();

        @Override
        public void onStart() {
            LogUtils.LOGE("lua MessageRecordListener onStart on start record");
            Map<String, String> map = new HashMap<>();
            map.put("result", "success");
            map.put("name", "onStart");
            map.put("tid", "19115");
            Gson gson = new Gson();
            Log.e("lua--录音", "onStart");
            WebViewCocos.getInstance().callH5Back(gson.toJson(map));
        }

        @Override
        public String getFilePath() {
            // The path is the bare UUID under the cache directory, with no extension.
            return new File(cacheDirectory, fileName).getAbsolutePath();
        }

        //录音的音量，0～100
        @Override
        public void onVolume(double v) {
            // Scales the 0–100 volume to 0.0–1.0; for example, v = 45 is sent as amplitude "0.45".
            double vs = (v / 100);
            LogUtils.LOGE("MessageRecordListener onVolume " + vs);
            Map<String, String> map = new HashMap<>();
            map.put("amplitude", "" + vs);
            map.put("result", "success");
            map.put("name", "onAmplitude");
            map.put("tid", "19115");
            Gson gson = new Gson();
            LogUtil.e("lua", gson.toJson(map));
            WebViewCocos.getInstance().callH5Back(gson.toJson(map));
        }

        @Override
        public void onStop(@Nullable File file, @Nullable Long recordTime) {
            String s = file != null ? file.getPath() : "";
            LogUtils.LOGE("lua MessageRecordListener onStop" + s);
            Map<String, String> map = new HashMap<>();
            map.put("voicePath", s);
            // Reports the duration minus one, so recordTime 5 becomes "4"; a null recordTime gives
            // "0" and a null file gives an empty voicePath.
            map.put("audioTimeLength", "" + (recordTime != null ? recordTime - 1 : 0));
            map.put("result", "success");
            map.put("tid", "19115");
            // stop() sets the flag to true and cancel() sets it to false before calling
            // stopRecord, so the same callback is labelled onStop or onCancel.
            if (stopOrCancel) {
                map.put("name", "onStop");
                Log.e("lua--录音", "onStop");
            } else { //取消
                map.put("name", "onCancel");
                Log.e("lua--录音", "onCancel");
            }
            Gson gson = new Gson();
            LogUtil.e("lua", gson.toJson(map));
            WebViewCocos.getInstance().callH5Back(gson.toJson(map));
        }

        @Override
        public void onError(int i) {
            LogUtils.LOGE("MessageRecordListener onError " + i);
            Map<String, String> map = new HashMap<>();
            // The numeric error code is sent as a string together with result "fail".
            map.put("error", "" + i);
            map.put("result", "fail");
            map.put("name", "onError");
            map.put("tid", "19115");
            Gson gson = new Gson();
            WebViewCocos.getInstance().callH5Back(gson.toJson(map));
        }
    }

    /**
     * Starts true, so a recording that ends without a prior stop() or cancel() is reported as
     * onStop.
     */
    private static boolean stopOrCancel = true;

    public static void stop() {
        stopOrCancel = true;
        // When nothing is recording, only the flag changes and no event follows.
        if (audioHandler != null && audioHandler.isRecording()) {
            audioHandler.stopRecord();
        }
    }

    public static void cancel() {
        stopOrCancel = false;
        if (audioHandler != null && audioHandler.isRecording()) {
            audioHandler.stopRecord();
        }
    }

    /**
     * A null handler makes init() either create it (permission granted) or request permission. The
     * second permission check guarantees the handler is non-null before it is used; without the
     * permission, init() is called again to re-request.
     */
    public static void start() {
        if (audioHandler == null) {
            init();
        }
        int permission = mContext.getPackageManager().checkPermission("android.permission.RECORD_AUDIO", mContext.getPackageName());
        if (permission == PackageManager.PERMISSION_GRANTED) {
            // A running recording is stopped first, and its onStop is labelled by whatever
            // stopOrCancel currently holds.
            if (audioHandler.isRecording()) {
                audioHandler.stopRecord();
            }
            audioHandler.startRecord(new MessageRecordListener());
        } else {
            init();
        }
    }
}
