/*
 * Drives a Recorder from a video view's render callbacks and, when a view is given, from a
 * microphone thread. The first rendered frame calls initialize with the viewport size, which sets
 * up transmission on the current EGL context; each rendered frame after that pushes a frame while
 * recording. prepareAudio applies the audio effect and starts recording, or sets audioPending so
 * that initialize starts it once the GL side is ready. Audio reaches the Recorder from
 * AudioRecorderThread buffers and from the editor's audio callback. Recorder status reports and
 * audio errors stop and drop the microphone thread.
 */
package com.alvaza.recorder;

import android.opengl.EGL14;
import android.os.SystemClock;

import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.utils.Logger2;
import com.alvaza.internal.view.GL2ViewBase;
import com.alvaza.recorder.api.IRecorderSourceCustom;
import com.alvaza.recorder.util.ErrorLogger;

import java.nio.ByteBuffer;

/**
 * 用自定义数据源来简化录制管理
 * 持续监听VideoView的GLContext，检查并更新
 */
class CustomSourceRecorder implements IRecorderSourceCustom,
        AudioRecorderThread.AudioDataListener
        , SurfaceRenderer.RendererCallback
        , EnhanceVideoEditor.AudioDataListener {
    private GL2ViewBase renderView;
    private final boolean audioEnabled;
    private final Recorder recorder;
    private boolean initialized;
    private int videoWidth, videoHeight;
    private boolean audioPending;
    private AudioRecorderThread audioRecorder;
    private int clearColor = 0xFF000000;
    private VirtualVideoView videoView;

    public CustomSourceRecorder(VirtualVideoView videoView) {
        // Audio capture is enabled only when a view is supplied, and that view's render and audio
        // callbacks are routed to this object.
        this(videoView != null);
        if (null != videoView) {
            videoView.getInternalView().setRendererStateListener(this);
            videoView.getInternalView().setAudioDataCallbackListener(CustomSourceRecorder.this);
        }
        this.videoView = videoView;
    }

    CustomSourceRecorder(boolean audio) {
        recorder = new Recorder(2);
        // Any status from the recorder is handled as an error: the microphone thread is stopped
        // and dropped, so a later start builds a new one.
        recorder.setStatusListener(new Recorder.StatusListener() {
            @Override
            public void onStatus(int errorStatus, String msg) {//has error

                if (null != audioRecorder) {
                    audioRecorder.stopRecording();
                    audioRecorder = null;
                }
            }
        });
        audioEnabled = audio;
    }

    /**
     * Writes the viewport size into the shared config before applyConfig, with no renderer passed.
     */
    private void configureRenderSize() {
        ExtendedRecorderConfig rc = RecorderConfig2.getInstance().getConfig();
        rc.setVideoSize2(videoWidth, videoHeight);
        recorder.applyConfig((SurfaceRenderer) null);
    }

    private void startAudioRecording() {
        recorder.setSimulate(false);
        recorder.setStarting(true);
        // A new microphone thread is made only when the config has an audio profile and no thread
        // exists; if a thread is already running, only the recorder is started, and otherwise
        // nothing starts.
        if (RecorderConfig2.getInstance().getConfig().getAudioConfig() != null && audioRecorder == null) {
            try {
                audioRecorder = new AudioRecorderThread(RecorderConfig2.getInstance().getConfig().getAudioConfig(), this);
                audioRecorder.startRecording();
                recorder.start2();
            } catch (RuntimeException | RecorderException e) {
                // On failure the recorder's start is undone, any half-started thread is stopped,
                // and -3 is reported through the shared config.
                recorder.setStarting(false);
                recorder.requestStop(false);
                if (audioRecorder != null) {
                    audioRecorder.stopRecording();
                }
                audioRecorder = null;
                RecorderConfig2.getInstance().onRecordFailed(-3,
                        "Audio recorder start failed," + e.getMessage());
                ErrorLogger.log(e);
            }
        } else if (audioRecorder != null && audioRecorder.isRunning()) {
            try {
                recorder.start2();
            } catch (RecorderException e) {
                RecorderConfig2.getInstance().onRecordFailed(-4,
                        "Audio recorder start failed," + e.getMessage());
            }
        }
    }

    /**
     * 混音
     */
    @Override
    public boolean audioMixEncodeAndTransmit(int type, byte[] data, float volume, int offset, int dataSize) {
        // Only positive track types are mixed, and only while recording; a negative mix result
        // counts as failure.
        return recorder.isRecording() && type > 0 && recorder.mixAudio(type, data, volume, offset, dataSize) >= 0;
    }

    @Override
    public boolean audioEncodeAndTransmit(byte[] data) {
        return recorder.isRecording() && recorder.encodeAudio(data) >= 0;
    }

    void stopRecording() {
        // Release holds the same lock as the GL-thread task that recycle queues, so release and
        // reset never overlap.
        synchronized (this) {
            if (recorder != null) {
                recorder.release();
            }
        }
        if (null != videoView)
            videoView.getInternalView().setAudioDataCallbackListener(null);
    }

    public boolean stopAudioRecording() {
        if (null != audioRecorder) {
            audioRecorder.stopRecording();
            audioRecorder = null;
        }
        return null != recorder && recorder.requestStop(true);
    }

    @Override
    public boolean initialize(GL2ViewBase renderer, int width, int height) {
        renderView = renderer;
        videoWidth = width;
        videoHeight = height;
        configureRenderSize();
        if (renderView != null) {
            // initTransmit takes the EGL context that is current on the calling thread, so this
            // must run on the GL thread; onBeforeRender calls it from there.
            initialized = recorder.initTransmit(EGL14.eglGetCurrentContext());
            recorder.setTrim(width, height);
            // Reports 1 on success and -1 on failure to the shared config.
            RecorderConfig2.getInstance().onCamera2(initialized ? 1 : -1, null);

            // A start that prepareAudio asked for before initialization is carried out here, once,
            // and the pending flag is then cleared.
            if (initialized && audioPending) {
                if (audioEnabled) {
                    startAudioRecording();
                } else try {
                    recorder.start2();
                } catch (RecorderException e) {
                    RecorderConfig2.getInstance().onRecordFailed(e.getCode(), e.getMessage());
                }

                audioPending = false;

            }
        }
        return initialized;
    }

    @Override
    public void recycle() {
        // The microphone is stopped at once, while reset and uninitialize are queued to the GL
        // thread that owns the transmit context.
        stopAudioRecording();
        if (renderView != null) {
            renderView.queueOnGLThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (CustomSourceRecorder.this) {
                        if (recorder != null) {
                            recorder.reset();
                            recorder.uninitializeTransmit();
                        }
                    }
                }
            });
            renderView = null;
        }
        if (null != videoView)
            videoView.getInternalView().setAudioDataCallbackListener(null);
    }

    @Override
    public boolean videoEncodeAndTransmitBegin() {
        return recorder.isTransmitReady();
    }

    @Override
    public boolean videoEncodeAndTransmitEnd() {
        // Passes the primary color captured in onFrameRendered, then, while recording, pushes a
        // frame stamped with elapsed-realtime nanoseconds.
        recorder.setLimit(clearColor);
        if (recorder.isRecording()) {
            recorder.pushFrames(null, SystemClock.elapsedRealtimeNanos());
        }
        return true;
    }

    @Override
    public void setPaused(boolean paused) {
        // AudioRecorderThread sends true just before its first delivered buffer and false when it
        // stops or fails, so video transmission follows the microphone.
        recorder.setTransmit(paused);
    }

    public void prepareAudio(String wave, String tone, double speed) throws RecorderException {
        recorder.applyEffect(wave, tone, speed);
        // Before the GL side is initialized the start is deferred, and initialize picks it up
        // through audioPending.
        if (!initialized) {
            audioPending = true;
        } else if (audioEnabled) {
            startAudioRecording();
        } else {
            recorder.start2();
        }
    }

    @Override
    public void onAudioError() {
        // Switches the recorder to simulate mode, undoes the start, reports -3 and drops the
        // thread reference.
        recorder.setSimulate(true);
        recorder.setStarting(false);
        recorder.requestStop(false);
        RecorderConfig2.getInstance().onRecordFailed(-3,
                "Audio recorder start failed,");
        audioRecorder = null;
    }

    @Override
    public int onBeforeRender(SurfaceRenderer render) {
        // The first frame initializes from the renderer's viewport, on the GL thread where the EGL
        // context is current.
        if (!initialized)
            initialize(render.getView(), render.getViewportWidth(), render.getViewportHeight());
        videoEncodeAndTransmitBegin();
        return 0;
    }

    @Override
    public void onAudioData(int eventCode, int ptsLow, ByteBuffer data) {
        recorder.mixAudio(1, data, 1.0f, ptsLow, eventCode);
    }

    @Override
    public void onFrameRendered(SurfaceRenderer render, long vsyncTimestampNanos) {
        // The color is stored before the end step, so setLimit receives the color of the frame
        // just rendered.
        clearColor = render.getPrimaryColor();
        videoEncodeAndTransmitEnd();
    }

    @Override
    public void onBeforeFeature(SurfaceRenderer render, int w, int h) {

    }

    @Override
    public void onAfterFeature(SurfaceRenderer render) {

    }

    @Override
    public void onDestroy(SurfaceRenderer render) {
        // Audio is stopped only while recording, but the transmit side is reset and uninitialized
        // in every case.
        if (recorder.isRecording()) {
            stopAudioRecording();
        }
        recorder.reset();
        recorder.uninitializeTransmit();
        renderView = null;
    }

    @Override
    public boolean isRecording() {
        return null != recorder && recorder.isRecording();
    }

    @Override
    public void onAudioData(short[] values, int size) {
        int result = recorder.audioEncodeAndTransmit(values, size);
        // Non-positive results are logged with NativeErrorInfo's text, which treats a result of 0
        // as -1.
        if (result <= 0) {
            Logger2.trace("SourceCustomRecorder", "Audio encode failed," + NativeErrorInfo.fromErrorCode(result).errorInfo);
        }
    }

}
