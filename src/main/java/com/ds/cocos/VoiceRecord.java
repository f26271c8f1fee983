/*
 * Records voice messages for Lua and sends each recorder event back as a JSON string to a Lua
 * function id on the GL thread. init(Cocos2dxActivity) must run first. init, init1 and start each
 * check the RECORD_AUDIO permission: with it they create an AudioHandler, and without it they only
 * ask for it. start attaches a fresh MessageRecordListener that names the recording file. stop and
 * cancel both end the recording and set a shared flag, and onStop reads that flag to report
 * "onStop" or "onCancel".
 */
package com.ds.cocos;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;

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

public class VoiceRecord {
    private static AudioHandler audioHandler;

    private static Cocos2dxActivity mContext;
    /**
     * Written by stop (true) and cancel (false) before stopRecord. onStop therefore labels the
     * result by whichever of the two was called last.
     */
    private static boolean stopOrCancel = true;//停止录音 是否发送的标记

    private static VoiceRecord instance;

    /**
     * Lua callbacks must run on the GL thread, so every event is posted there.
     */
    private static void toCocos(int listener, String string) {
        mContext.runOnGLThread(() -> Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, string));
    }

    /**
     * Must precede every other call, since all of them use mContext.
     */
    public static void init(Cocos2dxActivity context) {
        mContext = context;
    }

    /**
     * Lazily creates the single instance on first call.
     */
    public static VoiceRecord getInstance() {
        if (instance == null) {
            instance = new VoiceRecord();
        }
        return instance;
    }

    /**
     * With the permission granted it creates or recreates the recorder; otherwise it only asks for
     * the permission.
     */
    public static void init() {
        boolean recordPermission = mContext.getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (recordPermission) {
            initRecord();
        } else {
            initPermission();
        }
    }

    /**
     * Same as init, but returns 1 when the recorder was created and 0 when the permission was only
     * requested.
     */
    public static int init1() {
        boolean recordPermission = mContext.getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (recordPermission) {
            initRecord();
            return 1;
        } else {
            initPermission();
            return 0;
        }
    }

    /**
     * Releases any earlier handler before making a new one, so only one recorder exists. It
     * records at 8000 Hz under the name "cocos_timer".
     */
    private static void initRecord() {
        if (audioHandler != null) {
            audioHandler.release();
            audioHandler = null;
        }
        audioHandler = AudioHandler.createHandler(AudioHandler.Frequency.F_8000, "cocos_timer");

    }
    /**
     * Asks for RECORD_AUDIO together with WRITE_EXTERNAL_STORAGE under request code 1. The call
     * does not wait for the user's answer.
     */
    private static void initPermission(){
        int recordPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);
        if (recordPermission != PackageManager.PERMISSION_GRANTED) {
            String[] needPermissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(mContext, needPermissions, 1);
        }
    }

    public static void stop() {
        // Marks the coming onStop as a normal stop. With no active recording nothing is sent to
        // Lua.
        stopOrCancel = true;
        if (audioHandler != null && audioHandler.isRecording()) {
            audioHandler.stopRecord();
        }
    }

    public static void cancel() {
        // Marks the coming onStop as a cancel; the file path is still reported.
        stopOrCancel = false;
        if (audioHandler != null && audioHandler.isRecording()) {
            audioHandler.stopRecord();
        }
    }

    /**
     * Makes the recorder if init has not. Without permission this only asks, and the start is not
     * retried. An ongoing recording is stopped first, and its
     * onStop goes to the earlier listener.
     */
    public static void start(int listener) {
        boolean recordPermission = mContext.getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (recordPermission) {
            if (audioHandler == null) {
                initRecord();
            }
            if (audioHandler.isRecording()) {
                audioHandler.stopRecord();
            }
            audioHandler.startRecord(new MessageRecordListener(listener));
        } else {
            init();
        }
    }

    /**
     * Carries one recording's Lua listener id and its target file, and turns every recorder event
     * into a JSON map for Lua.
     */
    private static class MessageRecordListener implements AudioHandler.RecordListener {
        /**
         * Initialised when the listener is constructed, so each start records to a new random UUID
         * file name in the audio cache directory.
         */
        private File cacheDirectory = FileTool.getIndividualAudioCacheDirectory(mContext);
        private String fileName = UUID.randomUUID().toString();
        private int listener;

        MessageRecordListener(int listener) {
            this.listener = listener;
        }

        @Override
        public void onStart() {
            LogUtils.LOGE("lua MessageRecordListener onStart on start record");
            Map<String, String> map = new HashMap();
            map.put("result", "success");
            map.put("name", "onStart");
            Gson gson = new Gson();
            Log.e("lua--录音", "onStart");
            toCocos(listener, gson.toJson(map));
        }

        @Override
        public String getFilePath() {
            return new File(cacheDirectory, fileName).getAbsolutePath();
        }

        @Override
        public void onVolume(double value) {
            // The value is divided by 100 before being sent, so 45 goes out as amplitude "0.45".
            double rate = value / 100;
            LogUtils.LOGE("MessageRecordListener onVolume " + rate);
            Map<String, String> map = new HashMap();
            map.put("amplitude", rate + "");
            map.put("result", "success");
            map.put("name", "onAmplitude");
            Gson gson = new Gson();
            LogUtil.e("lua",gson.toJson(map));
            toCocos(listener, gson.toJson(map));
        }

        @Override
        public void onStop(File recordFile, Long time) {
            LogUtils.LOGE("lua MessageRecordListener onStop" + recordFile.getPath());
            String file = recordFile.getPath();
            Map<String, String> map = new HashMap();
            map.put("voicePath", file);
            // Subtraction binds before the string concatenation, so a time of 5 gives "4".
            map.put("audioTimeLength", time-1 + "");
            map.put("result", "success");
            // A cancel still sends the recorded file path; only the name changes to "onCancel".
            if (stopOrCancel) {
                map.put("name", "onStop");
                Log.e("lua--录音", "onStop");
            } else {
                map.put("name", "onCancel");
                Log.e("lua--录音", "onCancel");
            }
            Gson gson = new Gson();
            LogUtil.e("lua",gson.toJson(map));
            toCocos(listener, gson.toJson(map));
        }

        @Override
        public void onError(int error) {
            // Logged, then reported to Lua as "onError" with result "fail".
            LogUtils.LOGE("MessageRecordListener onError " + error);
            Map<String, String> map = new HashMap();
            map.put("error", error + "");
            map.put("result", "fail");
            map.put("name", "onError");
            Gson gson = new Gson();
            toCocos(listener, gson.toJson(map));
        }
    }
}
