/*
 * Drives a native media player from Java and keeps the state the native side does not: whether it
 * is prepared, and which start, pause or seek is waiting for preparation. start, pause and seekTo
 * on an unprepared player record their request and call prepare; the native prepared event, routed
 * through postEventFromNative into EventHandler, then replays it. Events run on the looper of the
 * thread that built the player, falling back to the main looper, while native queries for an
 * output surface are answered at once on the calling thread. While playback runs, a repeating
 * runnable reports the speed-scaled position to the progress listener.
 */
package com.alvaza.recorder;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.ManagedTexture;
import com.alvaza.recorder.modal.PreviewFrame;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/* package */
class RecordMediaPlayer {

	/**
	 * Null only when neither this thread nor the main thread has a looper; each use checks for
	 * null first.
	 */
	private EventHandler eventHandler;

	/**
	 * Reports the position, then reposts itself 300 ms later; removing pending copies first keeps
	 * a single chain running.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (progressListener != null) {
				progressListener.onProgress(getCurrentPosition());
			}
			if (eventHandler != null) {
				eventHandler.removeCallbacks(progressRunnable);
				eventHandler.postDelayed(progressRunnable, 300);
			}
		}
	};
	/**
	 * Requests made before preparation; the prepared event consumes them, and start wins when both
	 * are set.
	 */
	private boolean                   startPending;
	private boolean                   pausePending;
	/**
	 * prepared is set only by the prepared event and cleared only by reset.
	 */
	private boolean                   prepared;
	private boolean                   prepareInProgress;

	protected String                  TAG             = "RecorderCore(player)";

	private boolean                   looping;
	/**
	 * -1 means no seek is pending; a value of 0 or more is applied right after preparation.
	 */
	private int                       pendingSeekMs   = -1;

	long                              pendingPosition;

	private OnPreparedListener        preparedListener;

	private OnCompletionListener      completionListener;

	private OnErrorListener           errorListener;

	public RecordMediaPlayer() {
		this(null);
	}

	public RecordMediaPlayer(RecorderPreviewUtil context) {
		// initPlayer throws IllegalStateException unless EnhanceVideoEditor is initialised, so no
		// player can exist before that.
		initPlayer();
		this.context = context;
	}

	/*
	 * Called from native code
	 */
	private static Object postEventFromNative(Object weakThiz, int what, int arg1, int arg2, Object obj) {
		// The native side holds the player only through a weak reference; once it has been
		// collected, the event is dropped.
		RecordMediaPlayer     mp = (RecordMediaPlayer) ((WeakReference) weakThiz).get();
		if (mp == null) {
			return null;
		}
		// Queries need an answer, so they run at once on the calling thread, and arg1 == 0 asks
		// for a surface. Every other event is queued to the handler and null is returned.
		if (what == TYPE_NATIVE_QUERY) {
			return mp.handleNativeQuery(arg1 == 0);
		}
		if (mp.eventHandler != null) {
			Message m = mp.eventHandler.obtainMessage(what, arg1, arg2, obj);
			mp.eventHandler.sendMessage(m);
		}

		return null;
	}

	@Override
	protected void finalize() {
		// Zero means no native context, and the guarded calls skip the native side.
		if (m_nNativeContext != 0) {
			native_finalize();
		}
	}

	private void pausePlayback() {
		native_pause();
		if (eventHandler != null) {
			eventHandler.removeCallbacks(progressRunnable);
		}
	}

	private void startPlayback() {
		// The first progress report comes 100 ms after starting, and later ones every 300 ms.
		if (m_nNativeContext != 0) {
			native_start();
			if (eventHandler != null) {
				eventHandler.postDelayed(progressRunnable, 100);
			}
		}
	}

	private final void resetVideoSize() {
		videoWidth = -1;
		videoHeight = -1;
	}

	private void initPlayer() {

		if (!EnhanceVideoEditor.isInitialized()) {
			throw new IllegalStateException("AlvaZa not initialized!");
		}

		Looper looper;

		// Events are delivered on the constructing thread's looper when it has one, otherwise on
		// the main looper.
		if ((looper = Looper.myLooper()) != null) {
			eventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			eventHandler = new EventHandler(this, looper);
		} else {
			eventHandler = null;
		}
		// The weak reference passed here is the one postEventFromNative resolves for each event.
		native_setup(new WeakReference<RecordMediaPlayer>(this), RecorderConfig2.getInstance().isDebugEnabled());
	}

	public final boolean isPlaying() {
		if (m_nNativeContext != 0) {
			return native_isPlaying();
		} else {
			return false;
		}
	}

	public boolean isPrepared() {
		return prepared;
	}

	public final void pause() {
		log("pause");

		// When unprepared, the pause is remembered and preparation begins, and the prepared event
		// pauses. If start is also pending, the prepared event starts instead and clears both
		// flags.
		if (m_nNativeContext != 0) {
			if (!prepared) {
				pausePending = true;
				prepare();
			} else {
				pausePlayback();
			}
		}
	}

	public final void prepare() {
		// Stops a second native prepare; only the prepared event or reset clears this flag.
		if (prepareInProgress) {
			return;
		}

		// The flag is set only when a native prepare really ran; without a native context a later
		// call can try again.
		if (m_nNativeContext != 0) {
			native_prepareAsync();
			prepareInProgress = true;
		}
	}

	public void release() {
		// Listeners are cleared first so events still queued reach nobody, and the mix handle is
		// detached before the native player is released.
		resetVideoSize();
		completionListener = null;
		errorListener = null;
		customListener = null;
		preparedListener = null;
		sizeChangedListener = null;
		infoListener = null;
		progressListener = null;
		if (m_nNativeContext != 0) {
			setMixHandle((Recorder) null);
			native_release();
		}

		if (eventHandler != null) {
			eventHandler.removeCallbacks(progressRunnable);
		}
	}

	public final void reset() {
		log("resetAndPlay");
		if (eventHandler != null) {
			eventHandler.removeCallbacks(progressRunnable);
		}
		if (m_nNativeContext != 0) {
			native_reset();
		}

		// Clearing every pending request and prepareInProgress lets the next start, pause or seek
		// prepare afresh.
		resetVideoSize();
		prepared = false;
		prepareInProgress = false;
		pausePending = false;
		startPending = false;
		pendingSeekMs = -1;
	}

	public final void start() {
		log("start");
		// When already prepared and playing, start does nothing.
		if (!prepared) {
			// 如果没有准备好，则设置进行播放，并准备异步
			startPending = true;
			prepare();
		} else if (!isPlaying()) {
			// 如果准备OK,就直接启动播放
			startPlayback();
		}
	}

	public final void stop() {
		log("stop");
		if (m_nNativeContext != 0) {
			// Only native playback and polling stop; prepared stays true, so a later start plays
			// without preparing again.
			native_stop();

			if (eventHandler != null) {
				eventHandler.removeCallbacks(progressRunnable);
			}
		}
	}

	private double                        speed                = 1.0;

	public RecordMediaPlayer setSpeed(double speed) {
		// Playback is paused before the change and not resumed; a new start is needed.
		if (isPlaying()) {
			pause();
		}

		// speed also scales getCurrentPosition and getDuration: a native 10000 at speed 2.0 reads
		// as 20000.
		this.speed = speed;
		log("Play speed:" + speed);

		native_setSpeed(speed);

		return this;
	}

	public RecordMediaPlayer setLooping(boolean looping) {
		this.looping = looping;
		return this;
	}

	/**
	 * 默认播放倍数为1
	 * 
	 */
	public double getSpeed() {
		return this.speed;
	}

	/**
	 * 播放时是否循环
	 * 
	 */
	public boolean isLooping() {
		return this.looping;
	}

	/**
	 * 将视频跳转到指定的时间位置。单位是毫秒
	 * 
	 */
	private void seekInternal(int msec) {

		if (m_nNativeContext != 0) {
			native_seekTo(msec);
		}
	}

	/*
	 * Answers a native query: the output surface when requested, otherwise whether the output frame accepts the check.
	 */
	private Object handleNativeQuery(boolean requestSurface) {
		// outputFrame is read once so the whole query works on one frame.
		PreviewFrame frame = this.outputFrame;
		Boolean result = null;
		if (frame != null && context != null) {
			if (requestSurface) {
				// applyLayer may give a ManagedTexture or a bare SurfaceTexture; each is wrapped
				// in a new Surface, and anything else yields null.
				Object target = context.applyLayer(frame);
				if (target instanceof ManagedTexture) {
					return new Surface(((ManagedTexture) target).getSurfaceTexture());
				}
				if (target instanceof SurfaceTexture) {
					return new Surface((SurfaceTexture) target);
				}
				return null;
			}
			if (context.removeLayer(frame)) {
				result = true;
			}
		}
		// Returns null rather than false when there is no frame or context, or the check fails.
		return result;
	}

	/**
	 * Event codes sent from native code; TYPE_NATIVE_QUERY never reaches the handler, because
	 * postEventFromNative answers it directly.
	 */
	private static final int TYPE_NOP            = 0;
	private static final int TYPE_PREPARED       = 1;
	private static final int TYPE_COMPLETION     = 2;

	private static final int TYPE_ERROR          = 100;
	private static final int TYPE_INFO           = 4;
	private static final int TYPE_NATIVE_QUERY   = 300;

	private static final int TYPE_VIDEO_SIZE     = 5;
	private static final int TYPE_CUSTOM_MESSAGE = 200;

	public final void setDataSource(String path) throws IOException {
		// A null path, or one that does not exist as given, throws IOException before anything
		// reaches native code.
		if ((path == null) || (!(new File(path).exists()))) {
			throw new IOException("Invalid path: " + path);
		}
		path = path.trim();
		native_setDataSource(path);
	}

	public final void setAutoRepeat(boolean autoRepeat) {
		native_setAutoRepeat(autoRepeat);
	}

	final void setOutputFrame(PreviewFrame frame) {
		// Kept so size events can resize the frame and surface queries can find its layer; the
		// frame must not be null.
		this.outputFrame = frame;
		native_setOutputFrame(frame.getInternalFrame());
	}

	private PreviewFrame          outputFrame;
	private RecorderPreviewUtil context;

	public final void seekTo(int msec) {

		// Before preparation the seek is stored and prepare begins. A later seekTo replaces an
		// earlier stored one, and the stored seek runs after any pending start or pause.
		if (prepared) {
			log("seekTo " + msec);

			seekInternal(msec);
		} else {
			pendingSeekMs = msec;
			prepare();
		}
	}

	private void log(String s) {
		if (RecorderConfig2.getInstance().isDebugEnabled()) {
			Log.d(TAG, s);
		}

	}

	/**
	 * Gets the current playback position.
	 * 
	 */
	public final int getCurrentPosition() {
		// Scaled by speed and truncated to int.
		return (int) (native_getCurrentPosition() * speed);
	}

	private native final int native_getCurrentPosition();

	private native final void native_start();

	private native final void native_pause();

	private native final void native_stop();

	private native final int native_getDuration();

	private native final void native_setDataSource(String path);

	private native final boolean native_isPlaying();

	private native final void native_reset();

	private native final void native_release();

	private native final void native_seekTo(int msec);

	private native final void native_setSpeed(double speed);

	private native final void native_setAutoRepeat(boolean autoRepeat);

	private native final void native_prepareAsync();

	private native final void native_enableHWDecoder(boolean enable);

	private native final void native_enableDropFrame(boolean enable);

	private native final void native_setTimeRange(int startMs, int endMs);

	private native final void native_setRateRange(long startMs, long endMs, float speed);

	private native final void native_setOutputFrame(Object frame);

	private native final void native_setVideoSurface(Surface surface);

	protected native final void native_setMixFactor(float factor);

	private native void native_finalize();

	public final void enableHWDecoder(boolean enable) {
		native_enableHWDecoder(enable);
	}

	public final void setTimeRange(float startTime, float endTime) {
		// Seconds to milliseconds, truncated: 1.5 and 4.25 become 1500 and 4250.
		native_setTimeRange((int) (startTime * 1000), (int) (endTime * 1000));
	}

	public final int getDuration() {
		return (int) (native_getDuration() * speed);
	}

	private synchronized native final boolean native_getSnapshot(long looktime, Bitmap bitmap, boolean accurate);

	private native final void native_setup(Object player_this, boolean debug);

	private native final void native_mute(boolean mute);

	void setMixHandle(Recorder recorder) {
		// Passing null, as release does, detaches the recorder.
		native_setMixHandle(recorder);
	}

	private native final void native_setMixHandle(Object recorder);

	private class EventHandler extends Handler {
		private RecordMediaPlayer mMediaPlayer;

		public EventHandler(RecordMediaPlayer mp, Looper looper) {
			super(looper);
			mMediaPlayer = mp;
		}

		@Override
		public void handleMessage(Message msg) {
			// Events arriving after the native context is gone are ignored.
			if (mMediaPlayer.m_nNativeContext == 0) {
				return;
			}
			switch (msg.what) {
				case TYPE_NOP:
					return;

				case TYPE_PREPARED: {
					// Stores the size, marks the player prepared, replays the pending start or
					// pause, then the pending seek, and only then calls the listener, so it sees
					// the final state.
					videoWidth = msg.arg1;
					videoHeight = msg.arg2;
					prepared = true;
					prepareInProgress = false;
					if (startPending) {
						startPending = false;
						pausePending = false;
						startPlayback();
					} else if (pausePending) {
						pausePending = false;
						startPending = false;
						pausePlayback();
					}
					if (pendingSeekMs >= 0) {
						seekInternal(pendingSeekMs);
						pendingSeekMs = -1;
					}
					if (preparedListener != null) {
						preparedListener.onPrepared(mMediaPlayer);
					}
					return;
				}

				case TYPE_COMPLETION: {

					if (completionListener != null) {
						completionListener.onCompletion(mMediaPlayer);
					}

					// Completion and error both stop progress polling and leave prepared as it
					// was.
					if (eventHandler != null) {
						removeCallbacks(progressRunnable);
					}
					return;
				}

				case TYPE_ERROR: {
					boolean error_was_handled = false;
					if (errorListener != null) {
						error_was_handled = errorListener.onError(mMediaPlayer, msg.arg1, msg.arg2);
					}

					// A listener returning true suppresses the error log.
					if (!error_was_handled) {
						Log.e(TAG, "Player error (" + msg.arg1 + "," + msg.arg2 + ")");
					}

					if (eventHandler != null) {
						removeCallbacks(progressRunnable);
					}

					return;
				}

				case TYPE_INFO: {

					if (infoListener != null) {
						infoListener.onInfo(RecordMediaPlayer.this, msg.arg1);
					}

					return;
				}

				case TYPE_VIDEO_SIZE:
					videoWidth = msg.arg1;
					videoHeight = msg.arg2;

					if (sizeChangedListener != null) {
						sizeChangedListener.onSizeChanged(mMediaPlayer, videoWidth, videoHeight);
					}
					// The output frame follows the decoded video size.
					if (outputFrame != null) {
						outputFrame.setSize(videoWidth, videoHeight);
					}

					return;
				case TYPE_CUSTOM_MESSAGE:

					if (customListener != null) {
						customListener.onCustomMessage(mMediaPlayer, msg.arg1, msg.arg2);
					}

					return;

				default:
					Log.e(TAG, "Unknown message type " + msg.what);
			}

		}

	}

	private OnCustomMessageListener     customListener;
	private OnSizeChangedListener       sizeChangedListener;
	private OnInfoListener              infoListener;
	private OnProgressListener          progressListener;
	/**
	 * -1 means no size is known yet; reset and release restore it.
	 */
	private int                         videoWidth  = -1, videoHeight = -1;

	public final void setOnPreparedListener(OnPreparedListener listener) {
		preparedListener = listener;
	}

	public final void setOnCompletionListener(OnCompletionListener listener) {
		completionListener = listener;
	}

	public final void setOnErrorListener(OnErrorListener listener) {
		errorListener = listener;
	}

	public final void setOnCustomMessageListener(OnCustomMessageListener listener) {
		customListener = listener;
	}

	private long m_nNativeContext;

	static native final void native_init();

	public interface OnPreparedListener {
		void onPrepared(RecordMediaPlayer mp);

	}

	public interface OnCompletionListener {

		void onCompletion(RecordMediaPlayer mp);

	}

	public interface OnInfoListener {
		void onInfo(RecordMediaPlayer mp, int what);
	}

	public interface OnErrorListener {
		boolean onError(RecordMediaPlayer mp, int what, int extra);
	}

	public interface OnCustomMessageListener {
		boolean onCustomMessage(RecordMediaPlayer mp, int what, int extra);
	}

	private interface OnSizeChangedListener {
		void onSizeChanged(RecordMediaPlayer mp, int width, int height);
	}

	public interface OnProgressListener {

		void onProgress(int progress);
	}

}
