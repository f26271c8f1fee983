/*
 * Records microphone audio for Lua code and reports each recording event to a Lua function handle
 * as a JSON string on the GL thread. init(context) stores the activity. init or init1 then checks
 * RECORD_AUDIO and either builds an 8000 Hz AudioHandler or asks the user for permission.
 * start(listener) begins a recording with a new listener, and stop and cancel both end it. The
 * stopOrCancel flag they set decides whether the final event is named "onStop" or "onCancel". The
 * activity must be set before any other call, and a handler must exist before start, because start
 * uses audioHandler without a null check.
 */
package com.ds.cocossimon;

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

/**
 * 语音录制
 * 流程：1、init
 *      2、初始化录音timer
 *      3、启动
 */
public class VoiceRecord {
    private static VoiceRecord instance;
    private static AudioHandler audioHandler;
    /**
     * true means the next end of recording counts as a stop, and false means a cancel. It is read
     * only in MessageRecordListener.onStop and starts as true.
     */
    private static boolean stopOrCancel = true;
    private static Cocos2dxActivity mContext;
    public static VoiceRecord getInstance() {
        if (instance == null) {
            instance = new VoiceRecord();
        }
        return instance;
    }

    /**
     * Posts the call to the GL thread, where the Lua state is used.
     */
    private static void toCocos(int listener, String data){
        mContext.runOnGLThread(()-> {
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, data);
        });
    }


    public static void init(Cocos2dxActivity context){
        mContext = context;

    }



    /**
     * 初始化
     *
     */
    public static void init(){
        // Checks this app's own package through the PackageManager. If permission is missing, this
        // only asks for it, and the recorder is not created.
        int permission = mContext.getPackageManager().checkPermission(
                Manifest.permission.RECORD_AUDIO, mContext.getPackageName());
        if (permission == PackageManager.PERMISSION_GRANTED){
            initRecord();
        }else {
            initPermission();
        }
    }

    /**
     * 初始化，有返回值的
     * @return 1有权限 0无权限
     */
    public static int init1(){
        // A return of 0 means a permission request was made and no recorder exists yet, so Lua
        // must call an init again after the user grants it.
        int permission = mContext.getPackageManager().checkPermission(
                Manifest.permission.RECORD_AUDIO, mContext.getPackageName());
        if (permission == PackageManager.PERMISSION_GRANTED){
            initRecord();
            return 1;
        }else {
            initPermission();
            return 0;
        }
    }

    /**
     * 初始化录音器，获得权限之后才调用
     */
    private static void initRecord(){
        // Releases any earlier handler before making a new one, so repeated inits do not leave a
        // second recorder holding the microphone.
        if (audioHandler != null){
            audioHandler.release();
            audioHandler = null;
        }
        audioHandler = AudioHandler.createHandler(AudioHandler.Frequency.F_8000, "cocos_timer");
    }

    /**
     * 录音权限
     */
    private static void initPermission(){
        // Also asks for WRITE_EXTERNAL_STORAGE, using request code 1. The user's answer goes to
        // the activity's permission callback; this class only makes the request.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED){  //权限没有被授予
            String[] mPermissionList = new String[] {Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(mContext, mPermissionList, 1);
        }
    }

    /**
     * 停止录音
     */
    public static void stop(){
        // The flag is set before stopRecord so that the onStop callback triggered by the stop
        // reports "onStop".
        stopOrCancel = true;
        if (audioHandler != null && audioHandler.isRecording()){
            audioHandler.stopRecord();
        }
    }

    /**
     * 取消录音
     */
    public static void cancel(){
        // Ends the recording in the same way as stop. The only difference is the event name: Lua
        // receives "onCancel" with the same path and length fields.
        stopOrCancel = false;
        if (audioHandler != null && audioHandler.isRecording()) {
            audioHandler.stopRecord();
        }
    }


    public static void start(int listener){
        int permission = mContext.getPackageManager().checkPermission(
                Manifest.permission.RECORD_AUDIO, mContext.getPackageName());
        if (permission == PackageManager.PERMISSION_GRANTED){
            // If a recording is already running, it is stopped first. Its onStop goes to the
            // earlier listener and uses whatever stopOrCancel currently holds.
            if (audioHandler.isRecording()) {
                audioHandler.stopRecord();
            }
            // Each start builds a new MessageRecordListener, so every recording gets its own
            // random file name and its own listener.
            audioHandler.startRecord(new MessageRecordListener(listener));

        } else {
            // Without permission, start only triggers init and its permission request. No event
            // reaches Lua, and nothing is recorded.
            init();
        }
    }


    private static class MessageRecordListener implements AudioHandler.RecordListener{
        /**
         * These fields are set when the listener is built, which happens at start. The file is
         * named by a random UUID in the app's audio cache folder, and getFilePath returns that
         * location.
         */
        private File cacheDirectory = FileTool.getIndividualAudioCacheDirectory(mContext);
        private String fileName = UUID.randomUUID().toString();
        private int listener;

        MessageRecordListener(int listener){
            this.listener = listener;
        }

        @Override
        public void onStart() {
            LogUtils.LOGE("lua MessageRecordListener onStart on start record");
            Map<String,String> map= new HashMap<>();
            map.put("result", "success");
            map.put("name","onStart");
            Gson gson = new Gson();
            String json = gson.toJson(map);
            Log.e("lua--录音","onStart");
            // Sends {"result":"success","name":"onStart"} to Lua.
            toCocos(listener, json);
        }

        @Override
        public String getFilePath() {
            File file = new File(cacheDirectory, fileName);
            return file.getAbsolutePath();
        }

        @Override
        public void onVolume(double volume) {
            // pcm波动值
            volume /= 100.0;
            LogUtils.LOGE("MessageRecordListener onVolume " + volume);

            Map<String,String> map= new HashMap<>();
            map.put("amplitude", "" + volume);
            map.put("result", "success");
            map.put("name","onAmplitude");
            Gson gson = new Gson();
            String json = gson.toJson(map);
            LogUtil.e("lua", json);
            toCocos(listener, json);
        }

        @Override
        public void onStop(File audioFile, Long duration) {
            LogUtils.LOGE("lua MessageRecordListener onStop" + audioFile.getPath());
            String path = audioFile.getPath();
            Map<String,String> map= new HashMap<>();
            map.put("voicePath", path);
            // The reported length is the duration minus one, sent as a string: for example, a
            // duration of 3 gives "2".
            map.put("audioTimeLength", "" + (duration-1));
            map.put("result", "success");
            // The event name comes from the last stop or cancel call. Because the flag starts as
            // true, a recording ended any other way is reported as "onStop".
            if (stopOrCancel){
                map.put("name","onStop");
                Log.e("lua--录音","onStop");
            }else {
                map.put("name","onCancel");
                Log.e("lua--录音","onCancel");
            }

            Gson gson = new Gson();
            String json = gson.toJson(map);
            LogUtil.e("lua", json);
            toCocos(listener, json);
        }

        @Override
        public void onError(int i) {
            // Errors are logged and reported to Lua with the error code.
            LogUtils.LOGE("MessageRecordListener onError " + i);
            Map<String,String> map= new HashMap<>();
            // The code is sent as a string with result "fail", so Lua can tell this event apart
            // from the success events by either field.
            map.put("error", "" + i);
            map.put("result", "fail");
            map.put("name","onError");
            Gson gson = new Gson();
            String json = gson.toJson(map);
            LogUtil.e("lua", json);
            toCocos(listener, json);
        }
    }
}
