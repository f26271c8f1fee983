/*
 * Java side of a native encoder. The constructor gives native_setup a weak reference to the
 * Recorder and starts a dedicated HandlerThread, where start, finish and encode messages run one
 * after another. start2 posts the start message and requestStop posts the finish message.
 * pushFrames hands frames to native and posts an encode message when native accepts at least one.
 * Native code calls back through postEventFromNative: event 1 ends the recording as failed and
 * event 2 records progress. The starting, stopping and paused flags plus the atomic recording flag
 * drive getStatus and gate pushFrames.
 */
package com.alvaza.recorder;

import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.modal.MediaItem;
import com.alvaza.models.MusicFilterType;
import com.alvaza.recorder.util.ErrorLogger;
import com.alvaza.utils.Log;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

class Recorder implements Handler.Callback {
	/**
	 * No Java code here assigns it; release calls native_release only while it is non-zero.
	 */
	private long m_lNativeContext;
	/**
	 * Atomic so that isRecording and pushFrames can read it without the lock while the handler
	 * thread sets it.
	 */
	private AtomicBoolean recording;
	private HandlerThread thread;
	private Handler handler;
	private StatusListener listener;
	private boolean simulate;
	/**
	 * Holds the latest progress value from native event 2. start2 sets it back to 0, and
	 * RecorderPreviewUtil adds it to the record duration.
	 */
	private int resultCode;
	/**
	 * pushFrames drops every frame until setTransmit(true).
	 */
	private boolean transmitting;
	private boolean paused;
	private boolean starting;
	private boolean stopping;
	private boolean frontMirror;
	private volatile boolean mute;

	public Recorder(int failureQuality) {
		recording = new AtomicBoolean();
		native_setup(new WeakReference<Recorder>(this), RecorderConfig2.getInstance().isDebugEnabled(), failureQuality);
		// native_setup runs before the thread exists. The thread name carries the hash code and
		// failureQuality so that several recorders can be told apart.
		thread = new HandlerThread("RecorderThread-" + hashCode() + "(" + failureQuality + ")");
		thread.start();
		handler = new Handler(this.thread.getLooper(), this);
	}

	private void setRecording(boolean recording) {
		this.recording.set(recording);
	}

	private ExtendedRecorderConfig getConfig() {
		return RecorderConfig2.getInstance().getConfig();
	}

	/**
	 * Runs on the handler thread. In simulate mode native_startRecord is skipped and rc stays 0,
	 * so the failure branch runs: the listener gets the mapped code, recording stays false, and
	 * the requestStop(false) below queues a finish that returns early because nothing is
	 * recording.
	 */
	private void startRecording() {
		int rc = 0;
		String source = "";
		if (!simulate) {
			MusicFilterType musicFilterType = RecorderConfig2.getInstance().getMusicFilterType();
			if (musicFilterType != null) {
				// The enum ordinal is passed as the native video source.
				setVideoSource(musicFilterType.ordinal());
			}
			setEncodeParam(RecorderConfig2.getInstance().getBitrateLimit());
			int framerate = RecorderConfig2.getInstance().getFilterIndex();
			// Only positive values are applied; zero or negative leaves the native frame rate
			// unchanged.
			if (framerate > 0) {
				setFrameRate(framerate);
			}
			rc = native_startRecord();
		}
		int result = 1;
		// Zero or negative means failure. NativeErrorInfo maps it to an app code and a text, and
		// unmapped codes are logged raw.
		if (rc <= 0) {
			NativeErrorInfo errinfo = NativeErrorInfo.fromErrorCode(rc);
			if (errinfo != null) {
				source = errinfo.errorInfo;
				rc = errinfo.appResult;
				String errstr = "onStartRecord:" + rc + "," + source;
				ErrorLogger.log(errstr);
				Log.e("RecorderCore(R)", errstr);
			} else {
				ErrorLogger.log("onStartRecord:" + rc);
			}
			if (null != listener) {
				listener.onStatus(rc, source);
			}
			result = rc;
		} else {
			setRecording(true);
		}
		// starting is cleared on both paths, under the same lock getStatus uses.
		synchronized (this) {
			starting = false;
		}
		if (simulate) {
			requestStop(false);
		} else {
			RecorderConfig2.getInstance().onRecordStart(result, source);
		}
	}

	/**
	 * Called from native with the weak reference given to native_setup. Returns null once the
	 * Recorder has been collected, so no event reaches a dead object.
	 */
	private static Object postEventFromNative(Object r, int what, int arg1, int arg2, Object obj) {
		@SuppressWarnings("unchecked")
		WeakReference<Recorder> reference = (WeakReference<Recorder>) r;
		Recorder recorder = reference.get();
		if (recorder == null) {
			return null;
		}
		switch (what) {
			case 1:
				recorder.onError(arg1);
				return null;
			case 2:
				recorder.resultCode = arg1;
				RecorderConfig2.getInstance().onRecordProgress(arg1, arg2);
				return null;
		}
		return null;
	}

	public void setStatusListener(StatusListener statusListener) {
		this.listener = statusListener;
	}

	/**
	 * Pending encode messages are removed and handler is set to null, so later pause, pushFrames
	 * and requestStop skip posting. quitSafely (API 18 and up) still lets messages that are
	 * already due run. Setting thread to null makes a second call skip these steps.
	 */
	public void release() {
		if (thread != null) {
			handler.removeMessages(3);
			handler = null;
		}
		if (thread != null) {
			if (CoreUtils.hasJELLY_BEAN_MR2()) {
				thread.quitSafely();
			} else {
				thread.quit();
			}
			thread = null;
		}

		if (0 != m_lNativeContext) {
			native_release();
		}
	}

	public void setEncodeParam(int bitrate) {
		native_applyFeature(10, bitrate, 0, null);
	}

	int getResultCode() {
		return resultCode;
	}

	public boolean isFrontMirror() {
		return frontMirror;
	}

	synchronized boolean isPaused() {
		return paused;
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			release();
		} finally {
			super.finalize();
		}
	}

	public boolean isRecording() {
		return recording.get();
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean handled = true;
		switch (msg.what) {
			case 1: // prepare start
				startRecording();
				break;
			case 2: // prepare finish
				finishRecording(msg.arg1 == 1);
				break;
			case 3: // encode
				native_encodeFrames();
				break;
			default:
				handled = false;
		}
		return handled;
	}

	/**
	 * Works only while recording. Queued encode messages are removed so none run while paused.
	 * Returns the native result, or -1 when not recording.
	 */
	public int pause() {
		if (isRecording()) {
			if (null != handler) {
				handler.removeMessages(3);
			}
			paused = true;
			return native_pauseRecord();
		} else {
			return -1;
		}
	}

	/**
	 * Throws code -4 if a recording is running. Any earlier pending start message is removed, so
	 * only one start is queued, and starting makes getStatus report 1 until startRecording clears
	 * it.
	 */
	public void start2() throws RecorderException {
		if (isRecording()) {
			throw new RecorderException(-4, "Recording...");
		} else {
			synchronized (this) {
				starting = true;
				handler.removeMessages(1);
				handler.obtainMessage(1).sendToTarget();
			}
			resultCode = 0;
		}
	}

	void reset() {
		native_applyFeature(11, 3, 0, null);
	}

	/**
	 * Runs on the handler thread from requestStop or onError. lastRequest only decides whether
	 * onRecordEnd is reported.
	 */
	private void finishRecording(final boolean lastRequest) {
		synchronized (this) {
			if (!recording.get()) {
				// Clearing stopping here lets a later requestStop queue another finish.
				stopping = false;
				return;
			}
		}
		int rc;
		String source = "";
		if (null != handler) {
			handler.removeMessages(3);
		}
		rc = native_stopRecord();
		if (lastRequest) {
			if (rc <= 0) {
				NativeErrorInfo errinfo = NativeErrorInfo.fromErrorCode(rc);
				if (errinfo != null) {
					source = errinfo.errorInfo;
					rc = errinfo.appResult;
				} else {
					// An unmapped non-positive native code is reported as -1.
					rc = -1;
				}
			}
			RecorderConfig2.getInstance().onRecordEnd(rc, source);
		}
		synchronized (this) {
			starting = false;
			stopping = false;
		}
		// recording is cleared last, after starting and stopping, so pushFrames keeps rejecting
		// frames until the stop has finished.
		setRecording(false);
	}

	/**
	 * Ignored while recording. Otherwise sends the mirror flag with the video values, the audio
	 * values, the hardware flag and the renderer to native.
	 */
	void applyConfig(SurfaceRenderer renderer) {
		if (!isRecording()) {
			native_applyFeature(1, getConfig().isEnableFrontMirror() ? 1 : 0, 0, getConfig().getVideoConfiguration().getValues());
			native_applyFeature(2, 0, 0, getConfig().getAudioConfig().getValues());
			native_applyFeature(3, getConfig().isEnableHW() ? 1 : 0, 0, null);
			native_applyFeature(9, 0, 0, renderer);
		}
	}

	public synchronized void setSimulate(boolean simulate) {
		this.simulate = simulate;
	}

	synchronized void setStarting(boolean starting) {
		this.starting = starting;
	}

	void setEncodeMode(int mode) {
		native_applyFeature(4, mode, 0, null);
	}

	synchronized boolean isStarting() {
		return starting;
	}

	/**
	 * Has an effect only if pause set the flag; otherwise returns -1 and native is not called.
	 */
	public int resume() {
		if (isPaused()) {
			paused = false;
			return native_continueRecord();
		} else {
			return -1;
		}
	}

	public void setFrameRate(int frameRate) {
		native_applyFeature(7, frameRate, 0, null);
	}

	/**
	 * Returns false while a finish is already pending. arg1 carries lastRequest as 1 or 0 to
	 * finishRecording.
	 */
	public synchronized boolean requestStop(boolean lastRequest) {
		if (stopping) {
			return false;
		}
		stopping = true;
		if (null != handler) {
			handler.removeMessages(2);
			handler.obtainMessage(2, lastRequest ? 1 : 0, 0).sendToTarget();
		}
		return true;
	}

	/**
	 * Unsupported below API 18. From Lollipop on the EGL handle comes from getNativeHandle, and
	 * before that from getHandle. A non-negative native result counts as success.
	 */
	boolean initTransmit(EGLContext sharedEglContext) {
		if (!CoreUtils.hasJELLY_BEAN_MR2()) {
			return false;
		}
		long id;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			id = sharedEglContext.getNativeHandle();
		} else {
			id = sharedEglContext.getHandle();
		}
		return native_initializeTransmit(id) >= 0;
	}

	synchronized void setTransmit(boolean transmitting) {
		this.transmitting = transmitting;
	}

	public void setVideoSource(int source) {
		native_applyFeature(6, source, 0, null);
	}

	public void applyEffect(String filter, String options, double level) {
		// level is scaled by 10000 and truncated: 0.75 gives 7500, 0.12345 gives 1234.
		int param = (int) (10000 * level);
		native_applyFeature(8, param, 0, new Object[]{filter, options});
	}

	/**
	 * While muted, the camera view hands silence to the encoder instead of microphone buffers.
	 */
	void setMute(boolean mute) {
		this.mute = mute;
	}

	boolean isMute() {
		return mute;
	}

	/**
	 * 0 idle, 1 starting, 2 recording, 3 paused.
	 */
	synchronized int getStatus() {
		if (recording.get()) {
			// paused is only reported while recording is set; after a stop the status falls back
			// to starting or idle.
			return paused ? 3 : 2;
		}
		return starting ? 1 : 0;
	}

	public void setFrontMirror(boolean frontMirror) {
		this.frontMirror = frontMirror;
		native_applyFeature(5, frontMirror ? 1 : 0, 0, null);
	}

	/**
	 * The four checks are read without the lock. Frames are dropped while stopping, not recording,
	 * not transmitting or paused.
	 */
	public void pushFrames(MediaItem[] frames, long timestampNs) {
		if (stopping) {
			return;
		}
		if (!recording.get()) {
			return;
		}
		if (!transmitting) {
			return;
		}
		if (paused) {
			return;
		}
		int frameCount = native_setRecordFrames(frames, timestampNs);
		// An encode message is posted only when native accepted at least one frame.
		if (frameCount >= 1) {
			if (null != handler) {
				handler.obtainMessage(3).sendToTarget();
			}
		}
	}

	int encodeAudio(byte[] shorts) {
		// Uses id 0 at full volume with zero position and offset; mixAudio rejects that id and
		// returns -1.
		return native_audioMixEncodeAndTransmit(0, shorts, 1.0f, 0, 0);
	}

	int mixAudio(int id, byte[] shorts, float volume, int position, int offsetMs) {
		if (id <= 0) {
			return -1;
		}
		return native_audioMixEncodeAndTransmit(id, shorts, volume, position, offsetMs);
	}

	private void onError(int result) {
		NativeErrorInfo errinfo = NativeErrorInfo.fromErrorCode(result);
		String source = "";
		if (null != errinfo) {
			source = errinfo.errorInfo;
			result = errinfo.appResult;
		}
		ErrorLogger.log("Recorder got error:" + result + ",info:" + source);
		// A mapped result of 0 is turned into -1, so a failure is never reported as 0.
		if (result == 0) {
			result = -1;
		}
		// The recording is finished before the listener and RecorderConfig2 hear of the failure.
		finishRecording(true);
		if (null != listener) {
			listener.onStatus(result, source);
		}
		RecorderConfig2.getInstance().onRecordFailed(result, source);
	}

	int mixAudio(int id, ByteBuffer bufferSlice, float volume, int position, int offsetMs) {
		if (id <= 0) {
			return -1;
		}
		return native_audioMixEncodeAndTransmit(id, bufferSlice, volume, position, offsetMs);
	}

	void setTrim(int startMs, int endMs) {
		native_applyFeature(11, 0, 0, new int[]{startMs, endMs});
	}

	boolean isTransmitReady() {
		Object result = native_applyFeature(11, 1, 0, null);
		// True only when native returns a Long equal to 1; null or any other type gives false.
		if (result instanceof Long) {
			long val = ((Long) result).longValue();
			return val == 1;
		} else {
			return false;
		}
	}

	void setLimit(int requestedLimitSize) {
		native_applyFeature(11, 2, requestedLimitSize, null);
	}

	public native int audioEncodeAndTransmit(short[] shorts, int length);

	private native int native_audioMixEncodeAndTransmit(int id, byte[] shorts, float volume, int position, int offsetMs);

	private native int native_audioMixEncodeAndTransmit(int id, ByteBuffer bufferSlice, float volume, int position, int offsetMs);

	private native void native_setup(Object weakRecorder, boolean debug, int failureQuality);

	static native void native_init();

	private native void native_release();

	private native void native_encodeFrames();

	public native int uninitializeTransmit();

	private native int native_initializeTransmit(long sharedEglContextHandle);

	private native int native_setRecordFrames(Object frames[], long timestampNs);

	private native int native_startRecord();

	private native int native_stopRecord();

	private native int native_pauseRecord();

	private native int native_continueRecord();

	private native Object native_applyFeature(int feature, int param, int extra, Object object);

	public static native int apiIsRDEncyptVideo(String inPath);

	public static native int apiRDVideoEncypt(String inPath);

	/**
	 * Gets the mapped code and error text for start failures and native errors.
	 */
	public interface StatusListener {
		public void onStatus(int state, String source);
	}
}
