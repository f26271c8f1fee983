/*
 * Records microphone audio for the embedded web page and reports each recording event to it as
 * JSON. init(Cocos2dxActivity) must run first so the static activity reference is set. start()
 * then builds an AudioHandler if none exists, or requests microphone permission when it is not
 * granted, and begins a recording with a new MessageRecordListener. stop() and cancel() end a
 * recording the same way and differ only in the shared stopOrCancel flag, which onStop reads to
 * label the result. Every listener callback serialises a string map with Gson and hands it to
 * WebViewCocos.callH5Back.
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

public class VoiceRecordH5 {
    private static VoiceRecordH5 instance;
    private static Cocos2dxActivity mContext;
    private static AudioHandler audioHandler;

    /**
     * stop() sets this to true and cancel() sets it to false, each before calling stopRecord, so
     * the onStop callback reads the value that matches the request.
     */
    private static boolean stopOrCancel = true;//false为cancel

    public static VoiceRecordH5 getInstance() {
        if(instance == null ) {
            instance = new VoiceRecordH5();
        }
        return instance;
    }

    /**
     * Posts the Lua call to the GL thread with runOnGLThread instead of running it on the caller's
     * thread; cb is the Lua function handle.
     */
    private static void toCocos(final int cb, final String str) {
        Runnable runnableCocos = new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(cb, str);
            }
        };
        mContext.runOnGLThread(runnableCocos);
    }

    public static void init(Cocos2dxActivity context) {
        mContext = context;
    }

    /**
     * Checks RECORD_AUDIO through the package manager: when granted, the recorder is rebuilt,
     * otherwise permission is requested. mContext must already be set by init(Cocos2dxActivity),
     * or this throws NullPointerException.
     */
    public static void init(){
        boolean isHavePermission=mContext.getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if(isHavePermission){
            initRecord();
        }else{
            initPermission();
        }
    }

    private static void initRecord(){
        // Releases any existing handler first so only one AudioHandler is held; the replacement
        // uses Frequency.F_8000.
        if (audioHandler != null){
            audioHandler.release();
            audioHandler = null;
        }
        audioHandler = AudioHandler.createHandler(AudioHandler.Frequency.F_8000, "H5_timer");
    }

    private static void initPermission(){
        // Asks for RECORD_AUDIO and WRITE_EXTERNAL_STORAGE together with request code 1; nothing
        // here waits for the answer, and start() checks the permission again on each call.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            String[] mPermissionList = new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            ActivityCompat.requestPermissions(mContext, mPermissionList, 1);
        }
    }

    public static void stop() {//设置stop调用
        stopOrCancel = true;
        if (audioHandler != null){
            if (audioHandler.isRecording()){
                audioHandler.stopRecord();
            }
        }
    }

    /**
     * Ends the recording exactly as stop() does, so the file is still delivered, but onStop labels
     * it onCancel.
     */
    public static void cancel() {//设置cancel调用
        stopOrCancel = false;
        if (audioHandler != null){
            if (audioHandler.isRecording()){
                audioHandler.stopRecord();
            }
        }
    }


    public static void start(){
        // When init() only requested permission, audioHandler stays null; the recheck below sends
        // that case back to init() rather than using the null handler.
        if(audioHandler == null){
            init();
        }
        boolean isHavePermission=mContext.getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if(isHavePermission){
            // Stops an active recording first so two recordings never overlap; that stop is
            // labelled with whatever stopOrCancel last held.
            if (audioHandler.isRecording()){
                audioHandler.stopRecord();
            }
            // Each recording gets its own listener and therefore a new UUID file name.
            audioHandler.startRecord(new MessageRecordListener());
        }else{
            init();
        }
    }

    /**
     * listener
     */
    private static class MessageRecordListener  implements AudioHandler.RecordListener{
        private File cacheDirectory;
        private String fileName;

        MessageRecordListener(){
            // The output path is fixed at construction: a random UUID name inside the directory
            // from FileTool.getIndividualAudioCacheDirectory.
            cacheDirectory = FileTool.getIndividualAudioCacheDirectory(mContext);
            fileName = UUID.randomUUID().toString();
        }

        @Override
        public void onStart() {
            LogUtils.LOGE("lua MessageRecordListener onStart on start record");
            Map<String,String> map = new HashMap<>();
            map.put("result","success");
            map.put("name","onStart");
            map.put("tid","19115");
            Gson gson =  new Gson();
            Log.e("lua--录音","onStart");
            WebViewCocos.getInstance();
            WebViewCocos.callH5Back(gson.toJson(map));
        }

        @Override
        public String getFilePath() {
            return new File(cacheDirectory, fileName).getAbsolutePath();
        }

        @Override
        public void onVolume(double volume) {
            // The raw volume is divided by 100 before it is sent as a string, e.g. 4500 becomes
            // "45.0".
            double dBVolume = volume/100;
            LogUtils.LOGE("MessageRecordListener onVolume " + dBVolume);

            Map<String,String> map = new HashMap<>();
            map.put("amplitude","" + dBVolume);
            map.put("result","success");
            map.put("name","onAmplitude");
            map.put("tid","19115");
            Gson gson =  new Gson();
            LogUtil.e("lua",gson.toJson(map));
            WebViewCocos.getInstance();
            WebViewCocos.callH5Back(gson.toJson(map));
        }

        @Override
        public void onStop(File file, Long duration) {
            LogUtils.LOGE("lua MessageRecordListener onStop" +  file.getPath());
            String filePath = file.getPath();
            Map<String,String> map = new HashMap<>();
            map.put("voicePath",filePath);
            // The reported length is duration minus one, e.g. 3 becomes "2"; a null duration would
            // throw while unboxing.
            map.put("audioTimeLength","" + (duration - 1) );
            map.put("result","success");
            map.put("tid","19115");
            // stopOrCancel selects only the event name; the file path and length are sent in both
            // cases.
            if (stopOrCancel){
                map.put("name","onStop");
                Log.e("lua--录音","onStop");
            }else {
                map.put("name","onCancel");
                Log.e("lua--录音","onCancel");
            }
            Gson gson =  new Gson();
            LogUtil.e("lua",gson.toJson(map));
            WebViewCocos.getInstance();
            WebViewCocos.callH5Back(gson.toJson(map));
        }

        @Override
        public void onError(int error) {
            LogUtils.LOGE("MessageRecordListener onError " + error);
            Map<String,String> map = new HashMap<>();
            // Failures carry the numeric error code as a string together with result "fail".
            map.put("error","" + error);
            map.put("result","fail");
            map.put("name","onError");
            map.put("tid","19115");
            Gson gson =  new Gson();
            WebViewCocos.getInstance();
            WebViewCocos.callH5Back(gson.toJson(map));
        }
    }

}
