/*
 * Bridges Cocos2d-x Lua calls and an embedded H5 page to a video and audio editing library by
 * turning JSON request strings into maps, building VirtualVideo or VirtualAudio projects from
 * them, and exporting or playing them. Progress and results go back as JSON, either to a Lua
 * callback through toCocos on the GL thread or to the page through WebViewCocos.callH5Back with a
 * "tid" tag. A single shared instance keeps the current video project, the current audio player or
 * exporter, the audio status and the latest Lua listener id, so requests from both sides act on
 * the same state. init must run first, because almost every path uses the static activity it
 * stores. Video requests depend on order: setRecordVideo creates the project that addMusic and
 * exportRecordVideo then use.
 */
package com.ds.cocossimon;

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
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class VideoEdit {

    /**
     * Created lazily by getInstance, so every static entry point and every callback shares one set
     * of editing state.
     */
    private static  VideoEdit instance = null;
    private static String TAG = "VideoEdit";
    /**
     * Set only by init; the GL-thread and UI-thread posts, the exports and each new VirtualAudio
     * use it, so any call before init throws NullPointerException.
     */
    private static Cocos2dxActivity mContext;
    private ConfigData configData = null;

    /**
     * Filled on the first startVideoEditView and reused afterwards; initCameraConfig passes the
     * array to setPack as it is when the builder runs.
     */
    private byte[] mAuthPackArray = null;

    private boolean enableCheckDraft = false;

    public VideoEdit() {
    }

    /**
     * Lazy singleton accessor; the first call creates the instance and later calls return that
     * same object.
     */
    public static VideoEdit getInstance(){
        if (instance == null){
            instance = new VideoEdit();
        }
        return instance;
    }

    /**
     * Video project being assembled for export; setRecordVideo or exprotRecordVideo creates it,
     * and the export's end callback releases it and sets it back to null.
     */
    private VirtualVideo exportVideo;

    /**
     * Posts to the engine's GL thread so the Lua function runs there, not on the UI thread or an
     * export callback thread; requestId is the listener id the Lua side passed in.
     */
    private static void toCocos(int requestId, String msg) {
        mContext.runOnGLThread(() -> {
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(requestId, msg);
        });
    }

    /**
     * Must be the first call: it stores the activity for later thread posts and exports, registers
     * the result handlers, and keeps the config that initCameraConfig reads.
     */
    public static void init(Cocos2dxActivity context, ConfigData configData){
        mContext = context;
        getInstance().registerResultListener();
        getInstance().initConfigData(configData);
    }

    public void initConfigData(ConfigData configData2){
        this.configData = configData2;
    }

    private ArrayList<String> readRecordResult(Intent data) {
        return new ArrayList<>();
    }

    /**
     * Lua callback id of the latest edit or export request. Several entry points overwrite it, and
     * the export callbacks read the field when they fire, so a request made during an export
     * redirects that export's later messages to the new id.
     */
    private int mEditListener = 0;

    void registerResultListener() {

        Cocos2dxHelper.addOnActivityResultListener(new cameraResultHandler());
        Cocos2dxHelper.addOnActivityResultListener(new cameraAlbumResultHandler());
        Cocos2dxHelper.addOnActivityResultListener(new editResultHandler());
    }

    public class cameraResultHandler implements PreferenceManager.OnActivityResultListener{

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return true;
        }
    }

    public class cameraAlbumResultHandler implements PreferenceManager.OnActivityResultListener{

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return true;
        }
    }

    public class albumResultHandler implements PreferenceManager.OnActivityResultListener {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return true;
        }
    }

    public class editResultHandler implements PreferenceManager.OnActivityResultListener {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 59003) {
                Cocos2dxActivity context = mContext;
            }
            return true;
        }
    }

    public class albumExportResultHandler implements PreferenceManager.OnActivityResultListener{

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Cocos2dxActivity context = mContext;
            return true;
        }
    }

    public void checkSR(final int listener) {
    }

    /**
     * Copies each camera option from configData into a CameraConfiguration builder and installs
     * the result through the SDK service. configData must already be set by init, and
     * mAuthPackArray should be loaded first, because setPack takes its value here. mode becomes
     * the camera UI type. The filter URL is customApi only when enableNewApi is set and an empty
     * string otherwise.
     */
    private void initCameraConfig(int mode) {
        CameraConfiguration.Builder configBuilder = new CameraConfiguration.Builder();
        configBuilder.enableMultiMerge(configData.enableMultiMerge);
        configBuilder.enableMultiRecordSaveToAlbum(
                configData.enableMultiRecordSaveToAlbum);
        configBuilder.setVideoMinTime(
                configData.cameraMinTime)
            .setVideoMaxTime(
                configData.cameraMaxTime)
            .useMultiShoot(configData.useMultiShoot)
            .setCameraUIType(
                mode)
            .setSingleCameraSaveToAlbum(
                configData.isSaveToAlbum)
            .setAudioMute(
                false)
            .enableFaceu(
                configData.isDefaultFace)
            .setPack(mAuthPackArray)
            .setDefaultRearCamera(
                configData.isDefaultRearCamera)
            .enableAlbum(
                configData.enableAlbum)
            .hideMV(
                configData.hideMV)
            .hidePhoto(
                configData.hidePhoto)
            .hideRec(
                configData.hideRec)
            .setCameraMVMinTime(
                configData.cameraMVMinTime)
            .setCameraMVMaxTime(
                configData.cameraMVMaxTime)
            .enableFrontMirror(
                configData.enableFrontMirror)
            .setOrientation(
                configData.mRecordOrientation)
            .enablePlayMusic(
                configData.enablePlayMusic)
            .enableBeauty(
                configData.enableBeauty)
            .setFilterUrl(
                configData.enableNewApi ? configData.customApi
                    : "");
        // The cloud music source is configured only with the new API enabled; it uses the
        // ConfigData URL constants and a signature string from resources.
        if (configData.enableNewApi) {
            configBuilder.setCloudMusicUrl(ConfigData.TYPE_URL, ConfigData.SOUND_URL, "Jason Shaw", "audionautix.com", "https://audionautix.com", mContext.getString(R.string.yunmusic_sign), "http://d.56show.com/accredit/accredit.jpg");
        }
        // get() builds the immutable configuration, and initConfiguration hands it to the SDK so
        // later camera screens use these settings.
        CameraConfiguration customConfig = configBuilder.get();
        BaseSdkEntry.getSdkService().initConfiguration(customConfig);
    }

    /**
     * Receives the export height the user picked: 480, 720 or 1080.
     */
    public interface ExportVideoSizeListener {
        void onSure(int videoHeight);
    }

    /**
     * Inflates the size-picker layout, shows it at once, then attaches one shared click listener
     * to the three option views, so every option goes through the same id switch below.
     */
    private void showExportVideoSizeDialog(Context context,
        final ExportVideoSizeListener ExportVideoSizeListener) {
        final Dialog customizeDialog = new Dialog(context, R.style.dialog);
        View layout = LayoutInflater.from(context)
                .inflate(com.ds.voicesprite.R.layout.export_size_dialog, null);
        customizeDialog.setContentView(layout);
        customizeDialog.show();

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses first, so the dialog closes before onSure runs whichever option was
                // tapped.
                customizeDialog.dismiss();
                // Maps the tapped view's id to a height, for example the tv720p view gives
                // onSure(720); only these three views have this listener.
                int i = v.getId();
                if (i == com.ds.voicesprite.R.id.tv480p) {
                    ExportVideoSizeListener.onSure(480);

                } else if (i == com.ds.voicesprite.R.id.tv720p) {
                    ExportVideoSizeListener.onSure(720);

                } else if (i == com.ds.voicesprite.R.id.tv1080p) {
                    ExportVideoSizeListener.onSure(1080);

                }
            }
        };
        layout.findViewById(com.ds.voicesprite.R.id.tv480p)
                .setOnClickListener(onClickListener);
        layout.findViewById(com.ds.voicesprite.R.id.tv720p)
                .setOnClickListener(onClickListener);
        layout.findViewById(com.ds.voicesprite.R.id.tv1080p)
                .setOnClickListener(onClickListener);
    }

    /**
     * Picks the export path from resultCode: 1 and 3 log audio extraction, 2 logs a GIF export,
     * and any other value, for example 0 or 5, opens the size dialog.
     */
    public static void onExport(Context context, int resultCode) {
        if (resultCode == 3
                || resultCode == 1) {
            Log.i(TAG, "音频提取");
        } else if (resultCode == 2) {
            Log.i(TAG, "EXPORT_GIF");
        } else {
            Log.i(TAG, "333");
            getInstance().doSizeDialog(context,true);
        }
    }

    public void doSizeDialog(Context context, boolean hasSubtitle) {
        showExportVideoSizeDialog(context,
                new ExportVideoSizeListener() {
                    @Override
                    public void onSure(int videoSize) {
                    }
                });

    }

    /**
     * Stores the Lua listener, loads the pack once if it is still null, then configures the camera
     * with UI type 1. The pack must be in place before initCameraConfig, which reads
     * mAuthPackArray when building.
     */
    public void startVideoEditView(int listenerId) {
        this.mEditListener = listenerId;
        if (mAuthPackArray == null) {
            mAuthPackArray = authpack.A();
        }
        initCameraConfig(1);
        checkSR(59001);
    }

    public void startVideoEditViewAlbum(int listenerId) {
        this.mEditListener = listenerId;
    }

    /**
     * Reads videoPath from the request; TextUtils.isEmpty is true for both null and an empty
     * string, so a missing or empty path leaves the list empty.
     */
    public void editVideoWithPath(Map<String, Object> map, int listenerId) throws InvalidArgumentException {

        this.mEditListener = listenerId;
        final String videoPath = (String) map.get("videoPath");
        ArrayList<String> resultList = new ArrayList<>();
        if (!TextUtils.isEmpty(videoPath)) {
            resultList.add(videoPath);
        }
    }

    /**
     * Builds a one-scene project from videoPath. Any previous project is released before its
     * reference is replaced, since after this line nothing else refers to it.
     */
    public void setRecordVideo(Map<String, Object> map) throws InvalidArgumentException {
        String videoPath = (String) map.get("videoPath");

        final Scene scene = VirtualVideo.createScene();
        scene.addMedia(videoPath);

        if(exportVideo != null){
            exportVideo.release();
        }
        exportVideo = new VirtualVideo();
        exportVideo.addScene(scene);
    }

    /**
     * Adds one music track to the project built by setRecordVideo, so it needs exportVideo to be
     * non-null. All six numeric keys must be present: a missing key unboxes null and throws
     * NullPointerException before any track is added.
     */
    public void addMusic(Map<String, Object> map) throws InvalidArgumentException {
        String musicPath = (String) map.get("musicPath");
        // Gson parses JSON numbers inside a Map<String, Object> as Double, hence the cast to
        // double; a value sent as a string throws ClassCastException here.
        float timelineStart = new Double((double)map.get("timelineStart")).floatValue();
        float timelineEnd = new Double((double)map.get("timelineEnd")).floatValue();
        // intValue truncates, so a mixFactor of 49.9 becomes 49.
        int mixFactor = new Double((double)map.get("mixFactor")).intValue();
        float trimEnd = new Double((double)map.get("trimEnd")).floatValue();
        float trimStart = new Double((double)map.get("trimStart")).floatValue();
        float speed = new Double((double)map.get("speed")).floatValue();

        Music music = VirtualVideo.createMusic(musicPath);
        // A trimEnd of 0 or less keeps the whole source, and trimStart is then ignored; with
        // trimStart 2 and trimEnd 8 only that six-second span is used.
        if(trimEnd > 0)
            music.setTimeRange(trimStart,trimEnd);
        music.setTimelineRange(timelineStart, timelineEnd);
        music.setMixFactor(mixFactor);
        music.setSpeed(speed);
        exportVideo.addMusic(music);
    }

    /**
     * Exports the project built by setRecordVideo and addMusic to exportPath with a default
     * VideoConfig; progress and the final result go to the Lua listener stored here.
     */
    public void exportRecordVideo(Map<String, Object> map, int listenerId){
        this.mEditListener  = listenerId;
        final String exportPath = (String) map.get("exportPath");
        VideoConfig param = new VideoConfig();
        exportVideo.export(mContext, exportPath, param, new ExportListener() {
            @Override
            public void onExportStart() {
                Log.i(TAG, "onExportStart");
            }

            @Override
            public boolean onExporting(int progress, int duration) {
                Log.i(TAG, "onExporting");
                Map<String, Object> paramsJson = new HashMap<>();
                paramsJson.put("result", "success");
                paramsJson.put("name", "exportProgress");
                paramsJson.put("progress", progress);
                paramsJson.put("max", duration);
                Gson gson = new Gson();
                toCocos(mEditListener, gson.toJson(paramsJson));
                return true;
            }

            @Override
            public void onExportEnd(int result, int what, String outputPath) {
                Log.i(TAG, "onExportEnd");
                if (exportVideo != null) {
                    exportVideo.release();
                    exportVideo = null;
                }

                if (result >= VirtualVideo.RESULT_SUCCESS) {
                    {
                        Map<String, Object> paramsJson = new HashMap<>();
                        paramsJson.put("result", "success");
                        paramsJson.put("name", "exportResult");
                        paramsJson.put("videoPath", exportPath);
                        Gson gson = new Gson();
                        toCocos(mEditListener, gson.toJson(paramsJson));
                    }
                } else {
                    Map<String, Object> paramsJson = new HashMap<>();
                    paramsJson.put("result", "fail");
                    paramsJson.put("name", "exportResult");
                    paramsJson.put("code", result);
                    Gson gson = new Gson();
                    toCocos(mEditListener, gson.toJson(paramsJson));
                }
            }
        });

    }

    /**
     * Does the whole H5 video export in one call: it builds the scene from videoPath, adds a
     * single music track with a filter, sets how loud the video's own audio is, and exports. Every
     * message goes to the page tagged "exportVideo". The numeric keys follow the same Double rules
     * as addMusic, with originFactor and musicFilter also required.
     */
    public void exprotRecordVideo(Map<String, Object> map) throws InvalidArgumentException {
        {
            String videoPath = (String) map.get("videoPath");

            final Scene scene = VirtualVideo.createScene();
            scene.addMedia(videoPath);
            if(exportVideo != null){
                exportVideo.release();
            }
            exportVideo = new VirtualVideo();
            exportVideo.addScene(scene);

            final String exportPath = (String) map.get("exportPath");
            String musicPath = (String) map.get("musicPath");
            float timelineStart = new Double((double)map.get("timelineStart")).floatValue();
            float timelineEnd = new Double((double)map.get("timelineEnd")).floatValue();
            int mixFactor = new Double((double)map.get("mixFactor")).intValue();
            float trimEnd = new Double((double)map.get("trimEnd")).floatValue();
            float trimStart = new Double((double)map.get("trimStart")).floatValue();
            // originFactor goes to setOriginalMixFactor for the video's own sound, while mixFactor
            // applies only to the added music.
            int originFactor = new Double((double)map.get("originFactor")).intValue();
            int musicFilter = new Double((double)map.get("musicFilter")).intValue();

            Music music = VirtualVideo.createMusic(musicPath);
            if(trimEnd > 0)
                music.setTimeRange(trimStart,trimEnd);
            music.setTimelineRange(timelineStart, timelineEnd);
            music.setMixFactor(mixFactor);
            // The integer filter code from the request is converted with MusicFilterType.valueOf
            // before it is applied to the track.
            music.setMusicFilter(MusicFilterType.valueOf(musicFilter));
            exportVideo.addMusic(music);

            exportVideo.setOriginalMixFactor(originFactor);

            VideoConfig param = new VideoConfig();
            exportVideo.export(mContext, exportPath, param, new ExportListener() {

                @Override
                public void onExportStart() {
                    Log.i(TAG, "onExportStart");
                }

                @Override
                public boolean onExporting(int progress, int duration) {
                    Log.i(TAG, "onExporting");
                    Map<String, Object> paramsJson = new HashMap<>();
                    paramsJson.put("tid", "exportVideo");
                    paramsJson.put("result", "success");
                    paramsJson.put("name", "exportProgress");
                    paramsJson.put("progress", progress);
                    paramsJson.put("max", duration);
                    Gson gson = new Gson();
                    // Progress goes to the page, not to a Lua listener, because this path starts
                    // from exportH5Video.
                    WebViewCocos.getInstance().callH5Back(gson.toJson(paramsJson));
                    return true;
                }

                @Override
                public void onExportEnd(int result, int what, String outputPath) {
                    Log.i(TAG, "onExportEnd");
                    if (exportVideo != null) {
                        exportVideo.release();
                        exportVideo = null;
                    }

                    if (result >= VirtualVideo.RESULT_SUCCESS) {
                        {
                            Map<String, Object> paramsJson = new HashMap<>();
                            paramsJson.put("tid", "exportVideo");
                            paramsJson.put("result", "success");
                            paramsJson.put("name", "exportResult");
                            paramsJson.put("videoPath", exportPath);
                            Gson gson = new Gson();
                            WebViewCocos.getInstance().callH5Back(gson.toJson(paramsJson));
                        }
                    } else {
                        Map<String, Object> paramsJson = new HashMap<>();
                        paramsJson.put("tid", "exportVideo");
                        paramsJson.put("result", "fail");
                        paramsJson.put("name", "exportResult");
                        paramsJson.put("code", result);
                        Gson gson = new Gson();
                        WebViewCocos.getInstance().callH5Back(gson.toJson(paramsJson));
                    }
                }
            });
        }
    }
    /**
     * Parses the page's JSON into a map, where numbers become Double, and starts the one-shot
     * video export.
     */
    public void exportH5Video(String data){
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
        Map<String, Object> map = gson.fromJson(data,type);
        try {
            exprotRecordVideo(map);
        } catch (InvalidArgumentException e) {
            // An InvalidArgumentException is logged and reported to the page as a failed export.
            // Cast or missing-key failures are not caught here.
            e.printStackTrace();
            Map<String, Object> paramsJson = new HashMap<>();
            paramsJson.put("tid", "exportVideo");
            paramsJson.put("result", "fail");
            paramsJson.put("name", "exportResult");
            WebViewCocos.getInstance().callH5Back(gson.toJson(paramsJson));
        }
    }

    /**
     * Audio state machine: 0 idle, 1 playing, 2 exporting a concatenation. The play methods set 1
     * and concatenation sets 2; completion, errors, export end and stopAudio set it back to 0.
     */
    private final int audioStatusIdle = 0;
    private final int audioStatusPlay = 1;
    private final int audioStatusExprot = 2;
    private int audioStatus = audioStatusIdle;
    /**
     * One object serves both preview playback and concatenation export, so starting one replaces
     * the reference held for the other.
     */
    private VirtualAudio virtualAudio = null;

    /**
     * Stops any current player, marks the state as playing, then builds a one-track player from
     * the request and starts it at startTime. Trim follows the addMusic rule, so a trimEnd of 0 or
     * less plays the whole file. The playback listener is attached only after start.
     */
    public void palyRecordAudioPre(Map<String, Object> map) throws InvalidArgumentException {
        if(virtualAudio != null){
            virtualAudio.stop();
        }
        audioStatus = audioStatusPlay;
        virtualAudio = new VirtualAudio(mContext);
        String audioPath = (String) map.get("audioPath");
        float startTime = new Double((double)map.get("startTime")).floatValue();
        float timelineStart = new Double((double)map.get("timelineStart")).floatValue();
        float timelineEnd = new Double((double)map.get("timelineEnd")).floatValue();
        int mixFactor = new Double((double)map.get("mixFactor")).intValue();
        float trimEnd = new Double((double)map.get("trimEnd")).floatValue();
        float trimStart = new Double((double)map.get("trimStart")).floatValue();
        int musicFilter = new Double((double)map.get("musicFilter")).intValue();

        Music music = VirtualVideo.createMusic(audioPath);
        if(trimEnd > 0)
            music.setTimeRange(trimStart,trimEnd);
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
                // Back to idle before replying, so a page that reacts to this message can start
                // concatenation at once.
                audioStatus = audioStatusIdle;
                Log.i(TAG, "onPlayerPrepared");
                Map<String, Object> paramsJson = new HashMap<>();
                paramsJson.put("result", "complete");
                paramsJson.put("name", "playResult");
                paramsJson.put("tid", "playAudio");
                // audioPath is captured from the enclosing call, so the page can tell which file
                // finished.
                paramsJson.put("audioPath", audioPath);
                Gson gson = new Gson();
                WebViewCocos.getInstance().callH5Back(gson.toJson(paramsJson));
                if(virtualAudio != null){
                    virtualAudio = null;
                }
            }

            @Override
            public void onGetCurrentPosition(float currentPositionS) {
                Utils.s2ms(currentPositionS);
            }

            @Override
            public boolean onPlayerError(int errortype, int errorcode) {
                // Only errortype reaches the page as "code"; errorcode appears only in the log
                // line.
                audioStatus = audioStatusIdle;
                com.alvaza.utils.Log.e(TAG, "onPlayerError: " + errortype + " extra:" + errorcode);

                Map<String, Object> paramsJson = new HashMap<>();
                paramsJson.put("result", "fail");
                paramsJson.put("name", "playResult");
                paramsJson.put("tid", "playAudio");
                paramsJson.put("audioPath", audioPath);
                paramsJson.put("code", errortype);
                Gson gson = new Gson();
                WebViewCocos.getInstance().callH5Back(gson.toJson(paramsJson));
                if(virtualAudio != null){
                    virtualAudio = null;
                }
                return false;
            }
        });
    }

    /**
     * Refused only while a concatenation is exporting; during playback a new request stops and
     * replaces the current player.
     */
    public void palyAudioPreview(String data){
        if (audioStatus == audioStatusExprot){
            Log.i(TAG, "palyAudioPreview status:"+audioStatus);
            return;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
        Map<String, Object> map = gson.fromJson(data,type);
        try {
            palyRecordAudioPre(map);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    // Concatenation is refused while audio is playing or another concatenation is exporting
    public void concatAudio(String data){
        if (audioStatus != audioStatusIdle){
            Log.i(TAG, "concatAudio status:"+audioStatus);
            return;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
        Map<String, Object> map = gson.fromJson(data,type);
        try {
            exportRecordAudio(map);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Concatenates the listed clips into one file at exportPath. audioList, already parsed into
     * maps, is serialized back to JSON and parsed again into AudioConcat objects, so each entry's
     * keys must match that class's fields. Unlike addMusic, every clip always gets setTimeRange,
     * even when trimEnd is 0. The Lua bridge also calls this method directly, which skips the idle
     * check in concatAudio.
     */
    public void exportRecordAudio(Map<String, Object> map) throws InvalidArgumentException {
        virtualAudio = new VirtualAudio(mContext);
        final String exportPath = (String) map.get("exportPath");
        List<Map<String, Object>> audioList = (List<Map<String, Object>>) map.get("audioList");
        Gson gson = new Gson();
        String audioListStr = gson.toJson(audioList);
        // The TypeToken keeps the generic element type, so Gson builds AudioConcat objects rather
        // than maps.
        List<AudioConcat> audioConcats = gson.fromJson(audioListStr,new TypeToken<List<AudioConcat>>(){}.getType());
        for(AudioConcat it : audioConcats){
            System.out.println(it.toString());
            String audioPath = it.getAudioPath();
            float trimEnd = it.getTrimEnd();
            float trimStart = it.getTrimStart();
            float timelineStart = it.getTimeLineStart();
            float timelineEnd = it.getTimeLineEnd();
            Music music = VirtualVideo.createMusic(audioPath);
            music.setTimeRange(trimStart,trimEnd);
            music.setTimelineRange(timelineStart, timelineEnd);
            virtualAudio.addMusic(music);
        }
        virtualAudio.build();
        // The exporting state is set only after build succeeds; an InvalidArgumentException thrown
        // earlier leaves the previous status unchanged.
        audioStatus = audioStatusExprot;
        AudioConfig ac = new AudioConfig();
        virtualAudio.export(mContext, exportPath, ac, new ExportListener() {

            @Override
            public void onExportStart() {
                Log.i(TAG, "onExportStart");
            }

            @Override
            public boolean onExporting(int cur, int total) {
                Log.i(TAG, "onExporting");

                Map<String, Object> paramsJson = new HashMap<>();
                // Progress messages use "progress" as the result value, for example
                // {"result":"progress","progress":3,"max":10,"tid":"concatAudio"}.
                paramsJson.put("result", "progress");
                paramsJson.put("name", "exportProgress");
                paramsJson.put("exportPath", exportPath);
                paramsJson.put("progress", cur);
                paramsJson.put("max", total);
                paramsJson.put("tid", "concatAudio");
                Gson gson = new Gson();
                WebViewCocos.getInstance().callH5Back(gson.toJson(paramsJson));
                return true;
            }

            @Override
            public void onExportEnd(int result, int what, String outputPath) {
                Log.i(TAG, "onExportEnd");
                // Goes back to idle and drops the exporter before replying, so the page's next
                // play or concat request is accepted.
                audioStatus = audioStatusIdle;
                if(virtualAudio != null){
                    virtualAudio = null;
                }
                // A result at or above RESULT_SUCCESS counts as success; a failure reply also
                // carries the result code next to exportPath.
                if (result >= VirtualVideo.RESULT_SUCCESS) {
                    Map<String, Object> paramsJson = new HashMap<>();
                    paramsJson.put("result", "success");
                    paramsJson.put("name", "exportResult");
                    paramsJson.put("tid", "concatAudio");
                    paramsJson.put("exportPath", exportPath);
                    Gson gson = new Gson();
                    WebViewCocos.getInstance().callH5Back(gson.toJson(paramsJson));
                } else {
                    Map<String, Object> paramsJson = new HashMap<>();
                    paramsJson.put("result", "fail");
                    paramsJson.put("name", "exportResult");
                    paramsJson.put("tid", "concatAudio");
                    paramsJson.put("exportPath", exportPath);
                    paramsJson.put("code", result);
                    Gson gson = new Gson();
                    WebViewCocos.getInstance().callH5Back(gson.toJson(paramsJson));
                }
            }

        });
    }

    /**
     * Acts only while playing: it stops the player, drops it and goes back to idle.
     */
    public void stopAudio(){

        if (audioStatus != audioStatusPlay){
            Log.i(TAG, "seekToAudio status:"+audioStatus);
            return;
        }

        if(virtualAudio != null){
            virtualAudio.stop();
            virtualAudio = null;
        }
        audioStatus = audioStatusIdle;
    }

    /**
     * Pauses without changing the status, so seek, filter and stop are still accepted afterwards.
     */
    public void pauseAudio(){

        if (audioStatus != audioStatusPlay){
            Log.i(TAG, "seekToAudio status:"+audioStatus);
            return;
        }
        if(virtualAudio != null){
            virtualAudio.pause();
        }
    }

    /**
     * Acts only while a concatenation is exporting; it cancels the export and drops the exporter.
     */
    public void cancelConcatAduio(){
        if (audioStatus != audioStatusExprot){
            Log.i(TAG, "cancelConcat status:"+audioStatus);
            return;
        }
        if (virtualAudio != null){
            virtualAudio.cancelExport();
            virtualAudio = null;
        }
    }

    /**
     * Changes the filter of the playing audio; the integer code is converted as in the play
     * request.
     */
    public void setAudioFilter(int filter){
        if (audioStatus != audioStatusPlay){
            Log.i(TAG, "seekToAudio status:"+audioStatus);
            return;
        }

        if(virtualAudio != null){
            virtualAudio.setMusicFilter(MusicFilterType.valueOf(filter));
        }
    }

    /**
     * Accepted only while playing; seekTime arrives as a Double and is narrowed to float before
     * seeking.
     */
    public void seekToAudio(String data){
        if (audioStatus != audioStatusPlay){
            Log.i(TAG, "seekToAudio status:"+audioStatus);
            return;
        }

        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
        Map<String, Object> map = gson.fromJson(data,type);
        if(virtualAudio != null){
            float seekTime = new Double((double)map.get("seekTime")).floatValue();
            virtualAudio.seekTo(seekTime);
        }
    }

    /**
     * Like palyAudioPreview, refused only during concatenation export.
     */
    public void playAudio(String data){
        if (audioStatus == audioStatusExprot){
            Log.i(TAG, "playAudio status:"+audioStatus);
            return;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
        Map<String, Object> map = gson.fromJson(data,type);
        try {
            playAudio(map);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain playback: only audioPath, startTime and mixFactor are read, so there is no trim,
     * timeline or filter; both numeric keys must be present or unboxing throws.
     */
    public void playAudio(Map<String, Object> map) throws InvalidArgumentException {
        if(virtualAudio != null){
            virtualAudio.stop();
        }
        audioStatus = audioStatusPlay;
        virtualAudio = new VirtualAudio(mContext);
        String audioPath = (String) map.get("audioPath");
        float startTime = new Double((double)map.get("startTime")).floatValue();
        int mixFactor = new Double((double)map.get("mixFactor")).intValue();

        Music music = VirtualVideo.createMusic(audioPath);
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
                Map<String, Object> paramsJson = new HashMap<>();
                paramsJson.put("result", "complete");
                paramsJson.put("name", "playResult");
                paramsJson.put("tid", "playAudio");
                paramsJson.put("audioPath", audioPath);
                Gson gson = new Gson();
                WebViewCocos.getInstance().callH5Back(gson.toJson(paramsJson));
                if(virtualAudio != null){
                    virtualAudio = null;
                }
            }

            @Override
            public void onGetCurrentPosition(float currentPositionS) {
                Utils.s2ms(currentPositionS);
            }

            @Override
            public boolean onPlayerError(int errortype, int errorcode) {
                audioStatus = audioStatusIdle;
                com.alvaza.utils.Log.e(TAG, "onPlayerError: " + errortype + " extra:" + errorcode);

                Map<String, Object> paramsJson = new HashMap<>();
                paramsJson.put("result", "fail");
                paramsJson.put("name", "playResult");
                paramsJson.put("tid", "playAudio");
                paramsJson.put("audioPath", audioPath);
                paramsJson.put("code", errortype);
                Gson gson = new Gson();
                WebViewCocos.getInstance().callH5Back(gson.toJson(paramsJson));
                if(virtualAudio != null){
                    virtualAudio = null;
                }
                return false;
            }
        });

    }

    public void getDraftList(int listenerId){
        List<Object> draftList = new ArrayList<>();

        toCocos(listenerId, new Gson().toJson(draftList));
    }

    public void deleteDraft(Map<String, Object> map, int listenerId){

        int id = new Double((double)map.get("id")).intValue();

        Map<String, Object> paramsJson = new HashMap<>();
        paramsJson.put("result", "fail");
        paramsJson.put("name", "deleteDraft");
        toCocos(listenerId, new Gson().toJson(paramsJson));
    }

    public void deleteDrafts(Map<String, Object> map, int listenerId){
        // ids is a string that itself holds a JSON array, for example "[\"3\",\"7\"]", so it is
        // parsed a second time into a list.
        String ids = (String) map.get("ids");

        Gson gson = new Gson();
        List<String> list = gson.fromJson(ids,new TypeToken<List<String>>(){}.getType());

        Map<String, Object> paramsJson = new HashMap<>();
        paramsJson.put("result", "fail");
        paramsJson.put("name", "deleteDraft");
        toCocos(listenerId, new Gson().toJson(paramsJson));
    }

    public void editDraftVideo(Map<String, Object> map, int listenerId) throws InvalidArgumentException {
        this.mEditListener = listenerId;
        int id = new Double((double)map.get("id")).intValue();
    }

    /**
     * Main Lua entry point. It parses the request on the calling thread, reads funName, and
     * dispatches on the UI thread; an unknown funName does nothing. A missing funName throws
     * NullPointerException inside the posted lambda. Replies come later through toCocos, except
     * for exportRecordAudio, whose messages go to the page.
     */
    public static void startVideoEdit(String data,int listenerId){
        Log.d(TAG, "bridgeMethed--data: " + data);

        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
        Map<String, Object> map = gson.fromJson(data,type);
        String funName = (String) map.get("funName");

        // map, funName and listenerId are effectively final and are captured by the lambda, which
        // runs later on the UI thread.
        mContext.runOnUiThread(() -> {

            if (funName.equals("startVideoEdit")){
                getInstance().startVideoEditView(listenerId);

            } else if (funName.equals("startVideoEditAlbum")){
                getInstance().startVideoEditViewAlbum(listenerId);

            } else if (funName.equals("editVideoWithPath")){
                try {
                    getInstance().editVideoWithPath(map, listenerId);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            } else if (funName.equals("setRecordVideo")){
                try {
                    getInstance().setRecordVideo(map);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            } else if (funName.equals("addMusic")){
                try {
                    getInstance().addMusic(map);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }

            } else if (funName.equals("exportRecordVideo")){
                // No try block is needed because exportRecordVideo declares no
                // InvalidArgumentException.
                getInstance().exportRecordVideo(map,listenerId);

            } else if (funName.equals("getDraftList")){
                getInstance().getDraftList(listenerId);

            } else if (funName.equals("deleteDraft")){
                getInstance().deleteDraft(map,listenerId);

            } else if (funName.equals("deleteDrafts")){
                getInstance().deleteDrafts(map,listenerId);

            } else if (funName.equals("editDraftVideo")){
                try {
                    getInstance().editDraftVideo(map,listenerId);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }

            } else if (funName.equals("exportRecordAudio")){
                try {
                    getInstance().exportRecordAudio(map);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }

            }

        });

    }

}
