/*
 * Holds camera and encoding settings for a recording session as plain fields plus an AudioProfile
 * and a VideoProfile, with setters that return this for chaining. Both constructors run
 * setDefault, which creates both profiles. applyChange copies another config into this one and
 * rebuilds the profiles from their values. Video size, bitrate, frame rate and key-frame time live
 * in the VideoProfile, not in fields here.
 */
package com.alvaza.recorder.api;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.recorder.modal.AudioProfile;
import com.alvaza.recorder.modal.VideoProfile;

import java.io.Serializable;

/**
 * 录制配置
 */
public class RecorderConfig implements Serializable {
    private boolean enableBeautify = true;
    private boolean enableLowPreview = false;
    /**
     * Changed only by the deprecated setEnableFrontMirror or by applyChange; setDefault leaves it
     * as it is.
     */
    private boolean enableFrontMirror = true;
    /**
     * setDefault runs in every constructor and overwrites this initializer with the result of
     * CoreUtils.hasJELLY_BEAN_MR2().
     */
    private boolean enableHW = true;
    /**
     * bufferTime : 3000
     */
    private int bufferTime = 3000;
    /**
     * enableFront : true
     */
    private boolean enableFront = true;
    /**
     * 美颜强度
     */
    private int beautifyLevel = 3;
    /**
     * 是否开启录制对焦，默认为false
     */
    private boolean enableAutoFocus = false;
    /**
     * 是否开启录制对焦，默认为false
     */
    private boolean enableAutoFocusRecording = false;
    /**
     * 视频配置
     */
    private VideoProfile videoConfig;
    /**
     * 音频配置
     */
    private AudioProfile audioConfig;
    /**
     * 相机Z序顺序
     */
    private boolean zOrderOnTop = true;
    /**
     * 相机Z序顺序
     */
    private boolean zOrderMediaOverlay = true;
    /**
     * 是否启用视频稳定
     */
    private boolean toggleVideoStabilization;
    /**
     * 是否启用录制针对视频优化
     */
    private boolean enableRecordingHint;
    /**
     * 曝光强度
     */
    private int exposureCompensation = Integer.MAX_VALUE;
    /**
     * 自动裁剪
     */
    private boolean enableCameraAutoClip = true;


    /**
     * 是否模拟录制模式
     */
    private boolean enableSimulateRecord = false;
    /**
     * fps
     */
    private int previewFrameRate = 30;

    /**
     * 预览填充模式
     */
    private AspectRatioFitMode aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING;

    public RecorderConfig() {

        // Same as RecorderConfig(false): setDefault runs with preset false.
        this(false);
    }

    public RecorderConfig(boolean preset) {
        // Field initializers run first, then setDefault overwrites most of them. This includes
        // toggleVideoStabilization, which ends up true.
        setDefault(preset);
    }

    /**
     * Profiles are replaced only when the source has them. They are built fresh from getValues(),
     * so the two configs hold separate profile objects.
     */
    protected void applyChange(RecorderConfig config) {

        if (config.audioConfig != null) {
            this.audioConfig = new AudioProfile(config.audioConfig.getValues());
        }
        if (config.videoConfig != null) {
            this.videoConfig = new VideoProfile(config.videoConfig.getValues());
        }
        enableHW = config.isEnableHW();
        // Goes through setBufferTime, so a source value of zero or less keeps the current buffer
        // time.
        setBufferTime(config.bufferTime);
        setEnableBeautify(config.isEnableBeautify());
        setEnableFront(config.isEnableFront());
        // Runs after the video profile may have been replaced, so the flag lands on the new
        // profile. The value comes from the source's front-camera setting.
        getVideoConfiguration().setEnabled(config.isEnableFront());
        setEnableFrontMirror(config.enableFrontMirror);
        setEnableLowPreview(config.enableLowPreview);
        setEnableRecordingHint(config.enableRecordingHint);
        setEnableAutoFocus(config.enableAutoFocus);
        setEnableAutoFocusRecording(config.enableAutoFocusRecording);
        setZOrderOnTop(config.zOrderOnTop);
        setZOrderMediaOverlay(config.zOrderMediaOverlay);
        setToggleVideoStabilization(config.toggleVideoStabilization);
        setExposureCompensation(config.exposureCompensation);
        setEnableCameraAutoClip(config.enableCameraAutoClip);
        setEnableSimulateRecord(config.enableSimulateRecord);
        // Frame rate and fit mode are assigned directly, without going through their setters.
        previewFrameRate = config.previewFrameRate;
        aspectRatioFitMode = config.getAspectRatioFitMode();
    }

    public AspectRatioFitMode getAspectRatioFitMode() {
        return aspectRatioFitMode;
    }

    protected AudioProfile getAudioConfig() {
        return audioConfig;
    }

    public int getBeautifyLevel() {
        return beautifyLevel;
    }

    public int getBufferTime() {
        return bufferTime;
    }

    public int getExposureCompensation() {
        return exposureCompensation;
    }

    public int getKeyFrameTime() {
        // Key-frame time is kept in the video profile's rotation slot. setKeyFrameTime writes the
        // same slot, so a value set there is read back here.
        return videoConfig.getRotation();
    }

    public int getPreviewFrameRate() {
        return previewFrameRate;
    }

    public int getVideoBitrate() {
        // Each video getter reads videoConfig, which setDefault creates in both constructors.
        return videoConfig.getBitrate();
    }

    protected VideoProfile getVideoConfiguration() {
        return videoConfig;
    }

    public int getVideoFrameRate() {
        return videoConfig.getFrameRate();
    }

    public int getVideoHeight() {
        return videoConfig.getVideoHeight();
    }

    public int getVideoWidth() {
        return videoConfig.getVideoWidth();
    }

    public boolean getZOrderMediaOverlay() {
        return zOrderMediaOverlay;
    }

    public boolean getZOrderOnTop() {
        return zOrderOnTop;
    }

    public boolean isEnableAutoFocus() {
        return enableAutoFocus;
    }

    public boolean isEnableAutoFocusRecording() {
        return enableAutoFocusRecording;
    }

    public boolean isEnableBeautify() {
        return enableBeautify;
    }

    public boolean isEnableCameraAutoClip() {
        return enableCameraAutoClip;
    }

    public boolean isEnableFront() {
        return enableFront;
    }

    public boolean isEnableFrontMirror() {
        return enableFrontMirror;
    }

    public boolean isEnableHW() {
        return enableHW;
    }

    public boolean isEnableLowPreview() {
        return enableLowPreview;
    }

    public boolean isEnableRecordingHint() {
        return enableRecordingHint;
    }

    public boolean isEnableSimulateRecord() {
        return enableSimulateRecord;
    }

    public boolean isToggleVideoStabilization() {
        return toggleVideoStabilization;
    }

    public RecorderConfig setAspectRatioFitMode(AspectRatioFitMode aspectRatioFitMode) {
        this.aspectRatioFitMode = aspectRatioFitMode;
        return this;
    }

    /**
     * @param channel    1：单声道，2：双声道
     * @param sampleRate 采样率
     * @param bitrate    码率
     */
    public RecorderConfig setAudioEncodingParameters(int channel, int sampleRate, int bitrate) {
        // With no audio profile, the call changes nothing and still returns this.
        if (audioConfig != null) {
            audioConfig.setChannels(channel);
            audioConfig.setSampleRate(sampleRate);
            audioConfig.setBitrate(bitrate);
        }
        return this;
    }


    /**
     * 设置美颜级别
     */
    public RecorderConfig setBeauitifyLevel(int level) {
        this.beautifyLevel = level;
        return this;
    }

    /**
     * 缓冲时间，仅接受正值
     *
     * @param time
     */
    public void setBufferTime(int time) {
        // Example: setBufferTime(0) or setBufferTime(-500) keeps the previous value, such as the
        // default of 3000 ms. Unlike the other setters this returns void, so it cannot be chained.
        if (time > 0) {
            bufferTime = time;
        }
    }

    /**
     * 恢复默认配置
     */
    public RecorderConfig setDefault(boolean isRoatate) {
        audioConfig = new AudioProfile();
        // A fresh profile is reset to its defaults and then set to 44100 Hz, 16 bit, a bitrate of
        // 64 * 1024 = 65536, and one channel.
        audioConfig.resetDefaults();
        audioConfig.setSampleRate(44100);
        audioConfig.setBitDepth(16);
        audioConfig.setBitrate(64 * 1024);
        audioConfig.setChannels(1);//单声道

        bufferTime = 3 * 1000;
        enableFront = true;
        beautifyLevel = 3;

        videoConfig = new VideoProfile();
        // The preset flag is used only here, passed to VideoProfile.setPreset.
        videoConfig.setPreset(isRoatate);
        enableHW = CoreUtils.hasJELLY_BEAN_MR2();
        enableBeautify = true;
        enableFront = true;
        enableLowPreview = false;
        enableRecordingHint = false;
        enableAutoFocus = false;
        enableAutoFocusRecording = false;
        zOrderOnTop = true;
        zOrderMediaOverlay = true;
        // Stabilization is turned on here, although the field itself starts out false.
        toggleVideoStabilization = true;
        enableCameraAutoClip = true;
        // Exposure compensation, simulate-record, preview frame rate, fit mode and front mirror
        // are not touched. Calling setDefault on a config that is already in use keeps their
        // values.
        return this;
    }

    /**
     * 是否开始录制对焦,默认为false
     *
     * @param enable
     */
    public RecorderConfig setEnableAutoFocus(boolean enable) {
        this.enableAutoFocus = enable;
        return this;
    }

    /**
     * 是否开始录制对焦,默认为false
     *
     * @param enable
     */
    public RecorderConfig setEnableAutoFocusRecording(boolean enable) {
        this.enableAutoFocusRecording = enable;
        return this;
    }

    /**
     * 打开/关闭美颜
     *
     * @param enableBeautify
     * @see #setBeauitifyLevel(int)
     */
    public RecorderConfig setEnableBeautify(boolean enableBeautify) {
        this.enableBeautify = enableBeautify;
        return this;
    }

    /**
     * 是否自动裁剪
     *
     * @param enableCameraAutoClip
     */
    public RecorderConfig setEnableCameraAutoClip(boolean enableCameraAutoClip) {
        this.enableCameraAutoClip = enableCameraAutoClip;
        return this;
    }

    /**
     * 切前后置
     *
     * @param enableFront
     */
    public RecorderConfig setEnableFront(boolean enableFront) {
        this.enableFront = enableFront;
        return this;
    }

    /**
     * 开启前置摄像头镜像
     *
     * @param enableFrontMirror
     */
    @Deprecated
    public RecorderConfig setEnableFrontMirror(boolean enableFrontMirror) {
        this.enableFrontMirror = enableFrontMirror;
        return this;
    }

    /**
     * 是否支持硬编
     *
     * @param enableHW
     */
    public RecorderConfig setEnableHW(boolean enableHW) {
        this.enableHW = enableHW;
        return this;
    }

    /**
     * 是否低分辨率预览
     */
    public RecorderConfig setEnableLowPreview(boolean enableLowPreview) {
        this.enableLowPreview = enableLowPreview;
        return this;
    }

    public RecorderConfig setEnableRecordingHint(boolean recordingHint) {
        this.enableRecordingHint = recordingHint;
        return this;
    }

    public RecorderConfig setEnableSimulateRecord(boolean enableSimulateRecord) {
        this.enableSimulateRecord = enableSimulateRecord;
        return this;
    }

    /**
     * 曝光指数
     */
    public RecorderConfig setExposureCompensation(int exposure) {
        // Stored exactly as given. The initial Integer.MAX_VALUE remains until this setter or
        // applyChange replaces it, since setDefault never sets it.
        this.exposureCompensation = exposure;
        return this;
    }

    /**
     * 关键帧
     */
    public RecorderConfig setKeyFrameTime(int keyFrameTime) {
        videoConfig.setRotation(keyFrameTime);
        return this;
    }

    /**
     * 预览帧率
     *
     * @param previewFrameRate
     */
    public RecorderConfig setPreviewFrameRate(int previewFrameRate) {
        // Stored exactly as given, with no range check. applyChange copies it directly from the
        // source config.
        this.previewFrameRate = previewFrameRate;
        return this;
    }

    /**
     * 是否启用视频稳定
     */
    public RecorderConfig setToggleVideoStabilization(boolean isToggle) {
        this.toggleVideoStabilization = isToggle;
        return this;
    }

    public RecorderConfig setVideoBitrate(int bitrate) {
        // Bitrate, frame rate and size go into the current video profile. A later setDefault, or
        // an applyChange whose source has a profile, replaces that profile and discards these
        // values.
        videoConfig.setBitrate(bitrate);
        return this;
    }

    public RecorderConfig setVideoFrameRate(int frameRate) {
        videoConfig.setFrameRate(frameRate);
        return this;
    }

    /**
     * @param dest_width  视频宽
     * @param dest_height 视频高
     */
    public RecorderConfig setVideoSize(int dest_width, int dest_height) {
        videoConfig.setVideoSize(dest_width, dest_height);
        return this;
    }


    /**
     * 设置是否覆盖
     */
    public RecorderConfig setZOrderMediaOverlay(boolean mediaOverlay) {
        this.zOrderMediaOverlay = mediaOverlay;
        return this;
    }

    /**
     * Z序顺序最前
     */
    public RecorderConfig setZOrderOnTop(boolean onTop) {
        this.zOrderOnTop = onTop;
        return this;
    }
}
