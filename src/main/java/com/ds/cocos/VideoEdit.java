/*
 * Connects a Cocos2d-x Lua layer and an H5 page to a media SDK. JSON requests are parsed with Gson
 * into maps and routed to methods of a lazily created singleton, which build VirtualVideo or
 * VirtualAudio projects. Answers go back as JSON, either to a Lua function by listener id on the
 * GL thread or through WebViewCocos.callH5Back tagged with a tid. init must run first, because it
 * stores the activity that later calls use and sets up the SDK and configuration. Video work
 * shares the exportVideo project: setRecordVideo builds it, addMusic extends it and
 * exportRecordVideo consumes it, while exprotRecordVideo does all three in one call. Audio preview
 * and concatenation share one VirtualAudio and an idle, play or export status that decides which
 * requests are accepted.
 */
package com.ds.cocos;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.ds.utils.ConfigData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvaza.CoreHelper;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InitializeException;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.CameraConfiguration;
import com.dalrivio.pro.R;
import com.dalrivio.publik.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Singleton holding the SDK session state; the static bridge methods reach every instance field
 * through getInstance, while the activity stays static so toCocos can use it without an instance.
 */
public class VideoEdit {

    private static String TAG = "VideoEdit";

    /**
     * Created on the first getInstance call and then kept for the life of the process, so all
     * entry points share one exportVideo, one virtualAudio and one status.
     */
    private static VideoEdit instance;

    /**
     * Set by init and used everywhere afterwards: toCocos posts to its GL thread, startVideoEdit
     * posts to its UI thread, and VirtualAudio constructors and exports take it as their context.
     * Any entry point reached before init dereferences null.
     */
    private static Cocos2dxActivity mContext;

    /**
     * Read field by field in initCameraConfig, so it must be set, normally through init, before
     * startVideoEditView runs.
     */
    private ConfigData configData = null;

    /**
     * Filled on the first startVideoEditView and reused by later calls; initCameraConfig hands it
     * to the camera builder through setPack.
     */
    private byte[] mAuthPackArray = null;

    private boolean enableCheckDraft = false;

    /**
     * Returns the shared instance, creating it on first use; init calls it twice, so both calls
     * there reach the same object.
     */
    public static VideoEdit getInstance() {
        if (instance == null) {
            instance = new VideoEdit();
        }
        return instance;
    }

    /**
     * Sends a JSON string to the Lua function registered under the listener id. The call is queued
     * with runOnGLThread, so the Lua function runs on the Cocos renderer thread whatever thread
     * the SDK export callbacks arrive on.
     */
    private static void toCocos(int listener, String data) {
        mContext.runOnGLThread(() -> Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, data));
    }

    /**
     * Stores the activity, initializes the SDK with a working folder named alvaza inside the app's
     * files directory, registers the result handlers and keeps the config. An InitializeException
     * is only printed, and setup carries on to the remaining steps.
     */
    public static void init(Cocos2dxActivity activity, ConfigData configData) {
        mContext = activity;
        // The editing SDK is set up once here, before any job reaches it (placeholder id and key).
        try {
            CoreHelper.initialize(activity, new File(activity.getFilesDir(), "alvaza").getPath(), "YOUR_SDK_APP_ID", "YOUR_SDK_APP_KEY", false);
        } catch (InitializeException e) {
            e.printStackTrace();
        }
        // Each call adds new handler objects, so calling init a second time registers a second set
        // of handlers.
        getInstance().registerResultListener();
        getInstance().initConfigData(configData);
    }

    /**
     * Replaces the stored config. initCameraConfig reads its fields directly, so storing null
     * makes the next startVideoEditView throw NullPointerException.
     */
    public void initConfigData(ConfigData configData) {
        this.configData = configData;
    }

    public void checkSR(final int listener) {
    }

    public class cameraResultHandler implements PreferenceManager.OnActivityResultListener {

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return true;
        }
    }

    private ArrayList<String> readRecordResult(Intent data) {
        ArrayList<String> paths = new ArrayList<>();
        return paths;
    }

    public class albumResultHandler implements PreferenceManager.OnActivityResultListener {

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return true;

        }
    }

    public class cameraAlbumResultHandler implements PreferenceManager.OnActivityResultListener {

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return true;

        }
    }

    public class editResultHandler implements PreferenceManager.OnActivityResultListener {

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return true;

        }
    }

    public class albumExportResultHandler implements PreferenceManager.OnActivityResultListener {

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return true;

        }
    }

    /**
     * Lua listener id that the exportRecordVideo callbacks read at the moment they fire, not when
     * the export starts. Every entry point that sets it can redirect the messages of an export
     * still running to a different Lua function.
     */
    private int mEditListener = 0;

    /**
     * Registers three handler instances through Cocos2dxHelper, the only path here by which
     * results of activities started from the Cocos activity reach this class.
     */
    void registerResultListener() {
        Cocos2dxHelper.addOnActivityResultListener(new cameraResultHandler());
        Cocos2dxHelper.addOnActivityResultListener(new cameraAlbumResultHandler());
        Cocos2dxHelper.addOnActivityResultListener(new editResultHandler());
    }

    /**
     * Starts the recording flow: the listener is stored for later replies, the pack array is
     * loaded once, and a camera configuration with UI type 1 is pushed to the SDK. The pack must
     * be loaded before initCameraConfig, since the builder copies the field as it is at that
     * moment.
     */
    public void startVideoEditView(int listener) {
        // 记录回调 listener，后续结果通过 mEditListener 回调
        this.mEditListener = listener;
        if (mAuthPackArray == null) {
            // Runs only on the first entry while the field is still null; later entries reuse the
            // cached array.
            mAuthPackArray = authpack.A();
        }

        // 初始化录制配置
        initCameraConfig(1);
        checkSR(59001);

    }

    /**
     * 从相册进入视频编辑的入口方法
     */
    public void startVideoEditViewAlbum(int listener) {
        this.mEditListener = listener;
    }

    /**
     * Stores the listener and reads videoPath from the request map; the value is cast straight to
     * String, so a non-string value throws ClassCastException.
     */
    public void editVideoWithPath(Map<String, Object> data, int listener) throws InvalidArgumentException {
        this.mEditListener = listener;
        String path = (String) data.get("videoPath");
        List<String> paths = new ArrayList<String>();
        // TextUtils.isEmpty is true for null as well as for an empty string, so a missing
        // videoPath key leaves the list empty instead of holding a null entry.
        if (!TextUtils.isEmpty(path)) {
            paths.add(path);
        }
    }

    /*
     * 录制文件，用于配乐
     * */
    private VirtualVideo exportVideo;

    /**
     * First step of the multi-call video flow: setRecordVideo, then any number of addMusic calls,
     * then exportRecordVideo. Each call starts a new project, so music added to the previous one
     * is dropped along with it.
     */
    public void setRecordVideo(Map<String, Object> data) throws InvalidArgumentException {
        String path = (String) data.get("videoPath");
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(path);
        // The old project is released before the field is overwritten, because the field holds the
        // only reference to it in this class.
        if (exportVideo != null) {
            exportVideo.release();
        }
        exportVideo = new VirtualVideo();
        exportVideo.addScene(scene);
    }

    /**
     * Appends one music track to the project built by setRecordVideo. If setRecordVideo has not
     * run, or an export has already cleared the project, exportVideo is null and the final
     * addMusic call throws NullPointerException after the track has been created.
     */
    public void addMusic(Map<String, Object> data) throws InvalidArgumentException {
        String musicPath = (String) data.get("musicPath");
        // Gson parses every JSON number in an Object map as Double, hence the casts. Unboxing into
        // the Double constructor throws NullPointerException when a key is missing.
        float timelineStart = new Double((Double) data.get("timelineStart")).floatValue();
        float timelineEnd = new Double((Double) data.get("timelineEnd")).floatValue();
        // intValue truncates toward zero, so a mixFactor of 49.9 becomes 49, and -0.5 becomes 0.
        int mixFactor = new Double((Double) data.get("mixFactor")).intValue();
        float speed = new Double((Double) data.get("speed")).floatValue();
        float trimEnd = new Double((Double) data.get("trimEnd")).floatValue();
        float trimStart = new Double((Double) data.get("trimStart")).floatValue();
        Music music = VirtualVideo.createMusic(musicPath);
        // A trimEnd of 0 or less means no trim: the whole file is used and trimStart is ignored.
        // For example, trimStart 2 with trimEnd 0 plays the music untrimmed.
        if (trimEnd > 0) {
            music.setTimeRange(trimStart, trimEnd);
        }
        music.setTimelineRange(timelineStart, timelineEnd);
        music.setMixFactor(mixFactor);
        music.setSpeed(speed);
        exportVideo.addMusic(music);
    }

    /**
     * Exports the project assembled by setRecordVideo and addMusic to exportPath with a default
     * VideoConfig. Progress and the final result are serialized with Gson and sent to the Lua
     * listener through toCocos. Without a current project, exportVideo is null and the export call
     * throws NullPointerException.
     */
    public void exportRecordVideo(Map<String, Object> data, int listener) {
        this.mEditListener = listener;
        String exportPath = (String) data.get("exportPath");

        VideoConfig config = new VideoConfig();

        exportVideo.export(mContext, exportPath, config, new ExportListener() {
            @Override
            public void onExportStart() {
                Log.i(TAG, "onExportStart");
            }

            @Override
            public boolean onExporting(int i, int i1) {
                Log.i(TAG, "onExporting");

                Map<String, Object> toH5 = new HashMap<>();
                toH5.put("result", "success");
                toH5.put("name", "exportProgress");
                toH5.put("progress", i);
                toH5.put("max", i1);

                Gson gson = new Gson();
                String json = gson.toJson(toH5);
                toCocos(mEditListener, json);

                return true;
            }

            @Override
            public void onExportEnd(int i, int i1, String s) {
                Log.i(TAG, "onExportEnd");
                // The project is released and cleared whether the export succeeded or failed, so
                // the next export needs a fresh setRecordVideo.
                if (exportVideo != null) {
                    exportVideo.release();
                    exportVideo = null;
                }
                // Codes at or above RESULT_SUCCESS count as success and carry the output path;
                // lower codes send result "fail" together with the numeric code.
                if (i >= VirtualVideo.RESULT_SUCCESS) {

                    Map<String, Object> toH5 = new HashMap<>();
                    toH5.put("result", "success");
                    toH5.put("name", "exportResult");
                    toH5.put("videoPath", exportPath);

                    Gson gson = new Gson();
                    String json = gson.toJson(toH5);
                    toCocos(mEditListener, json);


                } else {

                    Map<String, Object> toH5 = new HashMap<>();
                    toH5.put("result", "fail");
                    toH5.put("name", "exportResult");
                    toH5.put("code", i);

                    Gson gson = new Gson();
                    String json = gson.toJson(toH5);
                    toCocos(mEditListener, json);


                }
            }
        });
    }


    /**
     * Single-call form of the video flow for the H5 side. It builds the scene from videoPath, adds
     * one music track with a filter, sets the project's own mix factor from originFactor and
     * exports. Replies go through callH5Back tagged with tid "exportVideo", not to a Lua listener.
     */
    public void   exprotRecordVideo(Map<String, Object> data) throws InvalidArgumentException {
        String path = (String) data.get("videoPath");
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(path);
        if (exportVideo != null) {
            exportVideo.release();
        }
        exportVideo = new VirtualVideo();
        exportVideo.addScene(scene);


        String exportPath = (String) data.get("exportPath");
        String musicPath = (String) data.get("musicPath");
        float timelineStart = new Double((Double) data.get("timelineStart")).floatValue();
        float timelineEnd = new Double((Double) data.get("timelineEnd")).floatValue();
        int mixFactor = new Double((Double) data.get("mixFactor")).intValue();
        float trimEnd = new Double((Double) data.get("trimEnd")).floatValue();
        float trimStart = new Double((Double) data.get("trimStart")).floatValue();
        // originFactor goes to the project through setOriginalMixFactor, while mixFactor goes to
        // the music track, so the two levels are set separately; both are truncated to int.
        int originFactor = new Double((Double) data.get("originFactor")).intValue();
        int musicFilter = new Double((Double) data.get("musicFilter")).intValue();

        Music music = VirtualVideo.createMusic(musicPath);
        // Same trim rule as addMusic: a trimEnd of 0 or less keeps the whole music file. This path
        // makes no setSpeed call.
        if (trimEnd > 0) {
            music.setTimeRange(trimStart, trimEnd);
        }
        music.setTimelineRange(timelineStart, timelineEnd);
        music.setMixFactor(mixFactor);
        music.setMusicFilter(MusicFilterType.valueOf(musicFilter));
        exportVideo.addMusic(music);
        exportVideo.setOriginalMixFactor(originFactor);

        VideoConfig config = new VideoConfig();

        exportVideo.export(mContext, exportPath, config, new ExportListener() {
            @Override
            public void onExportStart() {
                Log.i(TAG, "onExportStart");
            }

            @Override
            public boolean onExporting(int i, int i1) {
                Log.i(TAG, "onExporting");

                Map<String, Object> toH5 = new HashMap<>();
                // The tid lets the H5 side tell video export messages apart from the "concatAudio"
                // and "playAudio" messages that share the callH5Back channel.
                toH5.put("tid", "exportVideo");
                toH5.put("result", "success");
                toH5.put("name", "exportProgress");
                toH5.put("progress", i);
                toH5.put("max", i1);

                Gson gson = new Gson();
                String json = gson.toJson(toH5);
                WebViewCocos.getInstance().callH5Back(json);

                return true;
            }

            @Override
            public void onExportEnd(int i, int i1, String s) {
                Log.i(TAG, "onExportEnd");
                // As in exportRecordVideo, the project is released and cleared on both outcomes
                // before the result is reported.
                if (exportVideo != null) {
                    exportVideo.release();
                    exportVideo = null;
                }
                if (i >= VirtualVideo.RESULT_SUCCESS) {

                    Map<String, Object> toH5 = new HashMap<>();
                    toH5.put("tid", "exportVideo");
                    toH5.put("result", "success");
                    toH5.put("name", "exportResult");
                    toH5.put("videoPath", exportPath);

                    Gson gson = new Gson();
                    String json = gson.toJson(toH5);
                    WebViewCocos.getInstance().callH5Back(json);


                } else {

                    Map<String, Object> toH5 = new HashMap<>();
                    toH5.put("tid", "exportVideo");
                    toH5.put("result", "fail");
                    toH5.put("name", "exportResult");
                    toH5.put("code", i);

                    Gson gson = new Gson();
                    String json = gson.toJson(toH5);
                    WebViewCocos.getInstance().callH5Back(json);


                }
            }
        });
    }

    /**
     * 导出 H5 传入的视频
     */
    public void exportH5Video(String data) {
        // Numbers in the parsed map arrive as Double, which is what the casts in exprotRecordVideo
        // expect. Malformed JSON makes fromJson throw before any export work starts.
        Gson gson = new Gson();
        Map<String, Object> map = gson.fromJson(data, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        // Only InvalidArgumentException is caught, and in that case a fail result is sent to H5.
        // Other failures while reading the map propagate.
        try {
            exprotRecordVideo(map);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            // This failure message has no "code" field, unlike the one sent by onExportEnd, so the
            // H5 side can tell an argument failure from an export failure.
            Map<String, Object> toH5 = new HashMap<>();
            toH5.put("tid", "exportVideo");
            toH5.put("result", "fail");
            toH5.put("name", "exportResult");
            WebViewCocos.getInstance().callH5Back(gson.toJson(toH5));
        }
    }

    /**
     * Concatenates the entries of audioList into one VirtualAudio and exports the result to
     * exportPath, reporting with tid "concatAudio". The list is serialized back to JSON and parsed
     * again into AudioConcat beans, because Gson first read it as untyped maps.
     */
    public void exportRecordAudio(Map<String, Object> data) throws InvalidArgumentException {
        // This check is here as well as in concatAudio because startVideoEdit's
        // "exportRecordAudio" route calls this method directly, bypassing concatAudio.
        if (audioStatus == audioStatusExprot) {
            Log.i(TAG, "exportRecordAudio status:" + audioStatus);
            return;
        }
        // The status is set to export once the build succeeds, so playAudio refuses to start while
        // the concat runs. onExportEnd returns it to idle.
        virtualAudio = new VirtualAudio(mContext);
        final String audioPath = (String) data.get("exportPath");
        List audioList = (List) data.get("audioList");
        Gson gson = new Gson();
        String audioJson = gson.toJson(audioList);

        List<AudioConcat> beans = gson.fromJson(audioJson, new TypeToken<List<AudioConcat>>() {
        }.getType());
        // An empty list builds and exports with no tracks. A missing audioList serializes to
        // "null", fromJson then returns null, and the loop throws NullPointerException.
        for (AudioConcat audioConcat : beans) {

            System.out.println(audioConcat.toString());
            String musicPath = audioConcat.getAudioPath();
            float trimEnd = audioConcat.getTrimEnd();
            float trimStart = audioConcat.getTrimStart();
            float timeLineStart = audioConcat.getTimeLineStart();
            float timeLineEnd = audioConcat.getTimeLineEnd();
            Music music = VirtualVideo.createMusic(musicPath);
            // Unlike addMusic, the trim range is applied unconditionally, so a trimEnd of 0 is
            // passed to setTimeRange as it is.
            music.setTimeRange(trimStart, trimEnd);
            music.setTimelineRange(timeLineStart, timeLineEnd);
            virtualAudio.addMusic(music);

        }
        virtualAudio.build();
        audioStatus = audioStatusExprot;
        AudioConfig config = new AudioConfig();
        virtualAudio.export(mContext, audioPath, config, new ExportListener() {
            @Override
            public void onExportStart() {
                Log.i(TAG, "onExportStart");
            }

            @Override
            public boolean onExporting(int i, int i1) {
                Log.i(TAG, "onExporting");
                // Progress messages carry result "progress" rather than "success", and include
                // exportPath so the receiver can match them to its request.
                Map<String, Object> toH5 = new HashMap<>();
                toH5.put("result", "progress");
                toH5.put("name", "exportProgress");
                toH5.put("exportPath", audioPath);
                toH5.put("progress", i);
                toH5.put("max", i1);
                toH5.put("tid", "concatAudio");

                Gson gson = new Gson();
                String json = gson.toJson(toH5);
                WebViewCocos.getInstance().callH5Back(json);

                return true;
            }

            @Override
            public void onExportEnd(int i, int i1, String s) {
                Log.i(TAG, "onExportEnd");
                // The status returns to idle before the result is sent, so H5 can start playback
                // or another concat as soon as the message arrives. The reference is dropped
                // without a stop call.
                audioStatus = audioStatusIdle;
                if (virtualAudio != null) {
                    virtualAudio = null;
                }
                // Same success threshold as the video exports; a failure reply includes both
                // exportPath and the numeric code.
                if (i >= VirtualVideo.RESULT_SUCCESS) {

                    Map<String, Object> toH5 = new HashMap<>();
                    toH5.put("result", "success");
                    toH5.put("name", "exportResult");
                    toH5.put("tid", "concatAudio");
                    toH5.put("exportPath", audioPath);

                    Gson gson = new Gson();
                    String json = gson.toJson(toH5);
                    WebViewCocos.getInstance().callH5Back(json);


                } else {

                    Map<String, Object> toH5 = new HashMap<>();
                    toH5.put("result", "fail");
                    toH5.put("name", "exportResult");
                    toH5.put("tid", "concatAudio");
                    toH5.put("exportPath", audioPath);
                    toH5.put("code", i);

                    Gson gson = new Gson();
                    String json = gson.toJson(toH5);
                    WebViewCocos.getInstance().callH5Back(json);


                }
            }

        });
    }

    public void getDraftList(int listener) {
        // No drafts are kept: the reply is an empty JSON array.
        toCocos(listener, new Gson().toJson(new ArrayList<>()));
    }

    /**
     * Reads id as a Double and truncates it. Every call answers result "fail" under the name
     * "deleteDraft", and a missing id throws NullPointerException on unboxing before any reply is
     * sent.
     */
    public void deleteDraft(Map<String, Object> data, int listener) {
        double id = (Double) data.get("id");
        final int filid = (int) id;

        Map<String, Object> toH5 = new HashMap<>();
        toH5.put("result", "fail");
        toH5.put("name", "deleteDraft");
        toCocos(listener, new Gson().toJson(toH5));
    }

    /**
     * The ids value is itself a JSON string holding a list and is parsed a second time. The reply
     * is the same "fail" message under the name "deleteDraft".
     */
    public void deleteDrafts(Map<String, Object> data, int listener) {
        String ids = (String) data.get("ids");
        Gson gson = new Gson();
        List<String> idList = gson.fromJson(ids, new TypeToken<List<String>>() {
        }.getType());

        Map<String, Object> toH5 = new HashMap<>();
        toH5.put("result", "fail");
        toH5.put("name", "deleteDraft");

        gson = new Gson();
        String json = gson.toJson(toH5);
        toCocos(listener, json);
    }

    /**
     * Copies ConfigData fields onto the SDK camera builder and installs the result with
     * initConfiguration; uiType is passed to setCameraUIType. The builder reads configData and
     * mAuthPackArray when this runs, so both must be set first.
     */
    private void initCameraConfig(int uiType) {
        CameraConfiguration.Builder builder = new CameraConfiguration.Builder();

        builder.enableMultiMerge(configData.enableMultiMerge);
        //设置录制片段是否保存到相册
        builder.enableMultiRecordSaveToAlbum(configData.enableMultiRecordSaveToAlbum);
        //设置录制最小时长
        builder.setVideoMinTime(configData.cameraMinTime)
                //设置录制最大时长
                .setVideoMaxTime(configData.cameraMaxTime)
                //是否启用多段录制 true 多段 ,false 单段
                .useMultiShoot(configData.useMultiShoot)
                //自定义 UI
                .setCameraUIType(uiType).setSingleCameraSaveToAlbum(configData.isSaveToAlbum).setAudioMute(false)
                //启用默认美颜
                .enableFaceu(configData.isDefaultFace)
                .setPack(mAuthPackArray)
                //设置默认启动模式后置 true 后置启动，false 前置启动
                .setDefaultRearCamera(configData.isDefaultRearCamera).enableAlbum(configData.enableAlbum)
                //隐藏默认录制界面的MV选项，true 隐藏录制界面 MV 选项
                .hideMV(configData.hideMV)
                //隐藏默认录制界面的的拍照选项，true 隐藏录制界面拍照选项
                .hidePhoto(configData.hidePhoto)
                //隐藏默认录制界面的的录制选项，true 隐藏录制界面录制选项
                .hideRec(configData.hideRec)
                //设置MV模板录制最小时长
                .setCameraMVMinTime(configData.cameraMVMinTime)
                //设置MV模板录制最大时长
                .setCameraMVMaxTime(configData.cameraMVMaxTime)
                //设置前置摄像头录制是否需要镜像
                .enableFrontMirror(configData.enableFrontMirror)
                .setOrientation(configData.mRecordOrientation)
                //启用默认 MV 音乐 true 启用 MV 默认音乐 false 不启用 MV 默认音乐
                .enablePlayMusic(configData.enablePlayMusic)
                .enableBeauty(configData.enableBeauty)
                //云滤镜资源
                .setFilterUrl(configData.enableNewApi ? configData.customApi : "");
        // The cloud music source is registered only when enableNewApi is set, the same switch that
        // picks customApi over an empty filter URL above.
        if (configData.enableNewApi) {
            builder.setCloudMusicUrl(ConfigData.TYPE_URL, ConfigData.SOUND_URL,"Jason Shaw",
                    "audionautix.com","https://audionautix.com",mContext.getString(R.string.yunmusic_sign),"http://d.56show.com/accredit/accredit.jpg");
        }
        BaseSdkEntry.getSdkService().initConfiguration(builder.get());
    }

    /**
     * Entry point called from Lua: it parses data, reads funName and runs the matching instance
     * method on the UI thread. An unknown funName does nothing, and an InvalidArgumentException is
     * only printed, so the Lua caller gets no reply in either case.
     */
    public static void startVideoEdit(String data,int listenerID){
        Log.d(TAG, "bridgeMethed--data: " + data);
        Gson gson = new Gson();
        Map<String,Object> map=gson.fromJson(data, new TypeToken<HashMap<String,Object>>(){}.getType());
        String funName = (String) map.get("funName");
        int listener = listenerID;

        // Parsing happens on the calling thread and dispatch on the UI thread. A missing funName
        // throws NullPointerException inside the posted runnable, not in this method.
        mContext.runOnUiThread(() -> {
            if (funName.equals("startVideoEdit")) {
                getInstance().startVideoEditView(listenerID);
            } else if (funName.equals("startVideoEditAlbum")) {
                getInstance().startVideoEditViewAlbum(listener);
            } else if (funName.equals("editVideoWithPath")) {
                try {
                    getInstance().editVideoWithPath(map, listener);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            } else if (funName.equals("setRecordVideo")) {
                try {
                    getInstance().setRecordVideo(map);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            } else if (funName.equals("addMusic")) {
                try {
                    getInstance().addMusic(map);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            } else if (funName.equals("exportRecordVideo")) {
                getInstance().exportRecordVideo(map, listener);
            } else if (funName.equals("getDraftList")) {
                getInstance().getDraftList(listener);
            } else if (funName.equals("deleteDraft")) {
                getInstance().deleteDraft(map, listener);
            } else if (funName.equals("deleteDrafts")) {
                getInstance().deleteDrafts(map, listener);
            } else if (funName.equals("editDraftVideo")) {
                try {
                    getInstance().editDraftVideo(map, listener);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            } else if (funName.equals("exportRecordAudio")) {
                try {
                    getInstance().exportRecordAudio(map);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void editDraftVideo(Map<String, Object> data, int listener) throws InvalidArgumentException {
        this.mEditListener = listener;
        double id = (Double) data.get("id");
        int filid = (int) id;

    }

    /**
     * Opens the export size picker; the size chosen is passed to the onSure callback.
     */
    public void doSizeDialog(Context context, boolean b) {
        showExportVideoSizeDialog(context, new ExportVideoSizeListener() {
            @Override
            public void onSure(int size) {
            }

        });
    }

    /**
     * Inflates the size dialog and shows it before wiring the buttons. Each of the three buttons
     * closes the dialog and reports 480, 720 or 1080.
     */
    private void showExportVideoSizeDialog(Context context, final ExportVideoSizeListener listener) {
        final Dialog customizeDialog = new Dialog(context, R.style.dialog);
        // The layout and its button ids come from com.ds.voicesprite.R, while the dialog style
        // comes from com.dalrivio.pro.R.
        View dialog = LayoutInflater.from(context).inflate(com.ds.voicesprite.R.layout.export_size_dialog, null);
        customizeDialog.setContentView(dialog);
        customizeDialog.show();
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already gone even if the listener throws. A
                // click from any other view would close the dialog without a callback.
                customizeDialog.dismiss();
                int id = v.getId();
                if (id == com.ds.voicesprite.R.id.tv480p) {
                    listener.onSure(480);
                } else if (id == com.ds.voicesprite.R.id.tv720p) {
                    listener.onSure(720);
                } else if (id == com.ds.voicesprite.R.id.tv1080p) {
                    listener.onSure(1080);
                }
            }
        };
        dialog.findViewById(com.ds.voicesprite.R.id.tv480p).setOnClickListener(clickListener);
        dialog.findViewById(com.ds.voicesprite.R.id.tv720p).setOnClickListener(clickListener);
        dialog.findViewById(com.ds.voicesprite.R.id.tv1080p).setOnClickListener(clickListener);
    }

    /**
     * Receives the number matched to the tapped button: 480, 720 or 1080.
     */
    public interface ExportVideoSizeListener {
        void onSure(int size);
    }

    /**
     * Case 2 and cases 1 and 3 only log. Every other value, for example 0 or 4, opens the size
     * dialog through the singleton.
     */
    public static void onExport(Context context,int mutilType) {
        switch (mutilType) {
            case 2:
                Log.i(TAG,"EXPORT_GIF");
                break;
            case 1:
            case 3:
                Log.i(TAG,"音频提取");
                break;
            default:
                Log.i(TAG,"333");
                VideoEdit.getInstance().doSizeDialog(context, true);
                break;
        }

    }

    /**
     * Status values shared by playback and concat. Playback moves idle or play to play. stopAudio
     * and player completion or error move play to idle. exportRecordAudio moves to export, and
     * onExportEnd returns it to idle.
     */
    private final int audioStatusIdle = 0;//空闲
    private final int audioStatusPlay = 1;//播放
    private final int audioStatusExprot = 2;//导出

    private int audioStatus = audioStatusIdle;
    /**
     * Holds the player or concat job that the current status refers to; completion, error and
     * export-end callbacks clear it.
     */
    private VirtualAudio virtualAudio;


    /**
     * 播放音频
     */
    public void playAudio(String data) {
        // Playback is refused during a concat, because starting it would overwrite the shared
        // virtualAudio field that the export is using.
        if (audioStatus == audioStatusExprot) {
            Log.i(TAG, "playAudio status:" + audioStatus);
            return;
        }

        Gson gson = new Gson();
        Map<String, Object> map = gson.fromJson(data, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        try {
            // The map overload casts numbers without checks, so a missing key throws
            // NullPointerException, which this catch does not handle.
            playAudio(map);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放音频预览
     */
    public void palyAudioPreview(String data) {
        // Same gate as playAudio; a running concat blocks previews too.
        if (audioStatus == audioStatusExprot) {
            Log.i(TAG, "palyAudioPreview status:" + audioStatus);
            return;
        }
        Gson gson = new Gson();
        Map<String, Object> map = gson.fromJson(data, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        try {
            palyRecordAudioPre(map);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Previews one track with trim, timeline, mix factor and filter, starting at startTime. A
     * player that is still running is stopped before the field is replaced.
     */
    public void palyRecordAudioPre(Map<String, Object> data) throws InvalidArgumentException {
        // The stop happens only while the status is play; after completion or error has reset the
        // status, the old reference has already been cleared.
        if (audioStatus == audioStatusPlay && virtualAudio != null) {
            virtualAudio.stop();
        }
        audioStatus = audioStatusPlay;
        virtualAudio = new VirtualAudio(mContext);
        final String musicPath = (String) data.get("audioPath");
        final float startTime = new Double((Double) data.get("startTime")).floatValue();
        float timelineStart = new Double((Double) data.get("timelineStart")).floatValue();
        float timelineEnd = new Double((Double) data.get("timelineEnd")).floatValue();
        int mixFactor = new Double((Double) data.get("mixFactor")).intValue();
        float trimEnd = new Double((Double) data.get("trimEnd")).floatValue();
        float trimStart = new Double((Double) data.get("trimStart")).floatValue();
        int musicFilter = new Double((Double) data.get("musicFilter")).intValue();

        Music music = VirtualVideo.createMusic(musicPath);
        if (trimEnd > 0) {
            music.setTimeRange(trimStart, trimEnd);
        }
        music.setTimelineRange(timelineStart, timelineEnd);
        music.setMixFactor(mixFactor);
        music.setMusicFilter(MusicFilterType.valueOf(musicFilter));
        virtualAudio.addMusic(music);
        virtualAudio.build();
        virtualAudio.start(startTime);
        virtualAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                Log.i(TAG, "onPlayerPrepared");
            }

            @Override
            public void onPlayerCompletion() {
                // Idle is set before notifying H5, so a new play or concat request sent in
                // response to this message is accepted.
                audioStatus = audioStatusIdle;
                Log.i(TAG, "onPlayerPrepared");
                Map<String, Object> toH5 = new HashMap<>();
                toH5.put("result", "complete");
                toH5.put("name", "playResult");
                toH5.put("tid", "playAudio");
                toH5.put("audioPath", musicPath);

                Gson gson1 = new Gson();
                String json = gson1.toJson(toH5);
                WebViewCocos.getInstance().callH5Back(json);


                if (virtualAudio != null) {
                    virtualAudio = null;
                }
            }

            @Override
            public void onGetCurrentPosition(float v) {
                Utils.s2ms(v);
            }

            @Override
            public boolean onPlayerError(int i, int i1) {
                // On a player error the status is also reset to idle, and H5 gets result "fail"
                // with the error code.
                audioStatus = audioStatusIdle;
                com.alvaza.utils.Log.e(TAG, "onPlayerError: " + i + " extra:" + i1);
                Map<String, Object> toH5 = new HashMap<>();
                toH5.put("result", "fail");
                toH5.put("name", "playResult");
                toH5.put("tid", "playAudio");
                toH5.put("audioPath", musicPath);
                toH5.put("code", i);

                Gson gson1 = new Gson();
                String json = gson1.toJson(toH5);
                WebViewCocos.getInstance().callH5Back(json);

                if (virtualAudio != null) {
                    virtualAudio = null;
                }
                return false;
            }
        });
    }

    /**
     * Plays a whole file with only a mix factor: no trim, timeline or filter is applied here,
     * though setAudioFilter can change the filter while it plays.
     */
    public void playAudio(Map<String, Object> data) throws InvalidArgumentException {
        if (audioStatus == audioStatusPlay && virtualAudio != null) {
            virtualAudio.stop();
        }
        audioStatus = audioStatusPlay;
        virtualAudio = new VirtualAudio(mContext);
        final String musicPath = (String) data.get("audioPath");
        final float startTime = new Double((Double) data.get("startTime")).floatValue();
        int mixFactor = new Double((Double) data.get("mixFactor")).intValue();

        Music music = VirtualVideo.createMusic(musicPath);
        music.setMixFactor(mixFactor);
        virtualAudio.addMusic(music);
        virtualAudio.build();
        virtualAudio.start(startTime);
        virtualAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                Log.i(TAG, "onPlayerPrepared");
            }

            @Override
            public void onPlayerCompletion() {
                audioStatus = audioStatusIdle;
                Log.i(TAG, "onPlayerPrepared");
                Map<String, Object> toH5 = new HashMap<>();
                toH5.put("result", "complete");
                toH5.put("name", "playResult");
                toH5.put("tid", "playAudio");
                toH5.put("audioPath", musicPath);

                Gson gson = new Gson();
                String json = gson.toJson(toH5);
                WebViewCocos.getInstance().callH5Back(json);


                if (virtualAudio != null) {
                    virtualAudio = null;
                }
            }

            @Override
            public void onGetCurrentPosition(float v) {
                Utils.s2ms(v);
            }

            @Override
            public boolean onPlayerError(int i, int i1) {
                audioStatus = audioStatusIdle;
                com.alvaza.utils.Log.e(TAG, "onPlayerError: " + i + " extra:" + i1);
                Map<String, Object> toH5 = new HashMap<>();
                toH5.put("result", "fail");
                toH5.put("name", "playResult");
                toH5.put("tid", "playAudio");
                toH5.put("audioPath", musicPath);
                toH5.put("code", i);

                Gson gson = new Gson();
                String json = gson.toJson(toH5);
                WebViewCocos.getInstance().callH5Back(json);

                if (virtualAudio != null) {
                    virtualAudio = null;
                }
                return false;
            }
        });
    }

    /**
     * seek音乐播放时间
     */
    public void seekToAudio(String data) {
        // Seeking is accepted only while playing. A missing seekTime throws NullPointerException
        // inside the null-check branch.
        if (audioStatus != audioStatusPlay) {
            Log.i(TAG, "seekToAudio status:" + audioStatus);
            return;
        }

        Gson gson = new Gson();
        Map<String, Object> map = gson.fromJson(data, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        if (virtualAudio != null) {
            float seekTime = new Double((Double) map.get("seekTime")).floatValue();
            virtualAudio.seekTo(seekTime);
        }
    }

    /**
     * Pausing leaves the status at play, so seek, filter and stop are still accepted afterwards,
     * and a concat stays refused until stopAudio.
     */
    public void pauseAudio() {
        if (audioStatus != audioStatusPlay) {
            Log.i(TAG, "seekToAudio status:" + audioStatus);
            return;
        }

        if (virtualAudio != null) {
            virtualAudio.pause();
        }
    }

    /**
     * Stop also drops the player reference and returns the status to idle, so a concat may follow.
     */
    public void stopAudio() {
        if (audioStatus != audioStatusPlay) {
            Log.i(TAG, "seekToAudio status:" + audioStatus);
            return;
        }

        // The status is reset before the player is stopped, and the reference is cleared so the
        // next play starts from a fresh VirtualAudio.
        audioStatus = audioStatusIdle;
        if (virtualAudio != null) {
            virtualAudio.stop();
            virtualAudio = null;
        }
    }

    /**
     * Changes the filter of the running player; the int is mapped through MusicFilterType.valueOf.
     */
    public void setAudioFilter(int filter) {
        if (audioStatus != audioStatusPlay) {
            Log.i(TAG, "seekToAudio status:" + audioStatus);
            return;
        }

        if (virtualAudio != null) {
            virtualAudio.setMusicFilter(MusicFilterType.valueOf(filter));
        }
    }


    /**
     * 取消导出
     */
    public void cancelConcatAduio() {
        // Only a concat in progress can be cancelled.
        if (audioStatus != audioStatusExprot) {
            Log.i(TAG, "cancelConcat status:" + audioStatus);
            return;
        }
        // The status is not changed here. In this class, only onExportEnd moves the status from
        // export back to idle, so concat and playback stay refused until it runs.
        if (virtualAudio != null) {
            virtualAudio.cancelExport();
            virtualAudio = null;
        }

    }

    /**
     * 拼接音频并导出
     */
    public void concatAudio(String data) {
        // An export may start only while idle, not during playback or while another export is
        // running.
        if (audioStatus != audioStatusIdle) {
            Log.i(TAG, "concatAudio status:" + audioStatus);
            return;
        }
        // An InvalidArgumentException is only printed and H5 gets no reply, unlike exportH5Video,
        // which sends a fail message. Malformed JSON or a missing key is not caught here.
        Gson gson = new Gson();
        Map<String, Object> map = gson.fromJson(data, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        try {
            exportRecordAudio(map);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }


}
