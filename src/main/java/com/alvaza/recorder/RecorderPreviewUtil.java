/*
 * Builds the recorder preview as an ordered list of PreviewFrame layers, whose internal frames are
 * copied into the frames array that native code draws. The constructor creates the camera layer,
 * the filter video layer and a group layer around it, plus managers for text, filters, media
 * objects and particles. Each updatePreview call is throttled to the configured frame rate and
 * picks a timestamp: elapsed time, or simulated time while simulating. It then draws the camera
 * fragments, moves every manager to that time, submits the frames to native and, unless simulated
 * recording is enabled, pushes the same frames to the Recorder. insertLayer and detachLayer are
 * synchronized and rebuild the frames array.
 */
package com.alvaza.recorder;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.SystemClock;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.RenderNode;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.ManagedTexture;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.modal.MediaItem;
import com.alvaza.internal.editor.modal.ShaderParams;
import com.alvaza.models.Watermark;
import com.alvaza.recorder.modal.AEFragmentFrame;
import com.alvaza.recorder.modal.CameraMedia;
import com.alvaza.recorder.modal.GroupFrame;
import com.alvaza.recorder.modal.PreviewFrame;
import com.alvaza.recorder.modal.VideoProfile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RecorderPreviewUtil {
	private long m_lNativeContext;
	/**
	 * 0 means the preview clock has not started. getPreviewTexture sets it back to 0 so the clock
	 * restarts.
	 */
	private long firstTimeNanos;
	private List<PreviewFrame> layers;
	/**
	 * Parallel to layers and rebuilt on every insert or detach; native receives it on each frame.
	 */
	private MediaItem[] frames;
	private Handler handler;
	private BlendEffectManager subtitleLayer;
	private FilterEffectManager stickerLayer;
	private MediaObjectCtrlManager animationLayer;
	private PreviewFrame.FilterFrame videoLayer;
	/**
	 * In simulated recording, the number of frames counted in the last full second.
	 */
	private int frameCount;
	/**
	 * Index of the last frame emitted; a frame is skipped unless this index grows.
	 */
	private int lastFrame;
	private long timestamp;
	private RenderNode renderNode;
	private ParticleLayer particleLayer;
	private final AEFragmentFrame cameraLayer;
	private PreviewFrame watermarkLayer;
	private GroupFrame recorderLayer;
	private boolean simulating;
	/**
	 * -1 means simulated time has no start point yet.
	 */
	private long simulateStartTime = -1;
	private long lastSampleTime = 0;
	private int sampleCount = 0;
	/**
	 * Simulated elapsed time is divided by this value.
	 */
	private double speed = 1;
	private int limit = Integer.MAX_VALUE;
	private Recorder recorder;

	public RecorderPreviewUtil(Context context, SurfaceRenderer hwRenderer, Recorder recorder, Handler handler) {
		this.handler = handler;
		layers = new ArrayList<PreviewFrame>();
		subtitleLayer = new BlendEffectManager(this);
		stickerLayer = new FilterEffectManager(this);
		animationLayer = new MediaObjectCtrlManager(this);
		particleLayer = new ParticleLayer(this);
		// create inner compose layer
		cameraLayer = PreviewFrame.createImageFrame(0, 0, this);
		addLayer(cameraLayer);
		cameraLayer.setMirror(false);
		List<PreviewFrame> frames = new ArrayList<PreviewFrame>();
		videoLayer = PreviewFrame.FilterFrame.createBeautyFrame(getConfig().getVideoConfiguration().getPreviewWidth(), getConfig().getVideoConfiguration().getPreviewHeight(), this);
		frames.add(videoLayer);
		recorderLayer = GroupFrame.createGroup(this, frames.toArray(new PreviewFrame[frames.size()]));
		// Order after construction: camera is added to an empty list and appended; video is added
		// before camera at index 0; the group is added before camera at index 1. The result is
		// [video, group, camera].
		addLayer(videoLayer);
		addLayer(recorderLayer);
		renderNode = RenderNode.createRootNode();
		native_setup(new WeakReference<RecorderPreviewUtil>(this), hwRenderer);
		this.recorder = recorder;
	}

	/**
	 * Native events are accepted but none is acted on; the result is always null.
	 */
	private static Object postEventFromNative(Object ref, int what, int arg1, int arg2, Object object) {
		@SuppressWarnings("unchecked")
		WeakReference<RecorderPreviewUtil> reference = (WeakReference<RecorderPreviewUtil>) ref;
		RecorderPreviewUtil helper = reference.get();
		if (null == helper) {
			return null;
		}
		return null;
	}

	public void setMaxFrameRate(int frameRate) {
		limit = frameRate;
	}

	BlendEffectManager getTextLayer() {
		return subtitleLayer;
	}

	public Object applyLayer(PreviewFrame layer) {
		return native_applyFeature(1, 0, 0, layer.getInternalFrame());
	}

	public boolean removeLayer(PreviewFrame layer) {
		// Reports success when native returns null.
		return native_applyFeature(1, 1, 0, layer.getInternalFrame()) == null;
	}

	public synchronized void detachLayer(PreviewFrame layer) {
		layers.remove(layer);
		frames = new MediaItem[layers.size()];
		for (int i = 0; i < layers.size(); i += 1) {
			frames[i] = layers.get(i).getInternalFrame();
		}
	}

	AEFragmentFrame getCameraLayer() {
		return cameraLayer;
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			release();
		} finally {
			super.finalize();
		}
	}

	FilterEffectManager getLayerOrder() {
		return stickerLayer;
	}

	public Handler getHandler() {
		return handler;
	}

	MediaObjectCtrlManager getStickerLayer() {
		return animationLayer;
	}

	ParticleLayer getParticleLayer() {
		return particleLayer;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getLimit() {
		return this.limit;
	}

	public boolean isSimulating() {
		// With simulated recording enabled this is the local flag. Otherwise it follows the
		// Recorder's recording state, and is false without a Recorder.
		if (getConfig().isEnableSimulateRecord()) {
			return simulating;
		}
		return null == recorder ? false : recorder.isRecording();
	}

	public void release() {
		if (null != renderNode) {
			renderNode.destroy();
		}
		if (0 != m_lNativeContext) {
			native_release();
			// Zeroed so that native_release runs at most once, even if finalize calls release
			// again.
			m_lNativeContext = 0;
		}
		for (PreviewFrame layer : layers) {
			layer.releaseInternal();
		}
		layers.clear();
	}

	void resetLayers() {
		// Particle effects are only reset and stay registered, while the other managers release
		// everything.
		particleLayer.endEffects();
		subtitleLayer.releaseAll();
		stickerLayer.releaseAll();
		cameraLayer.reset();
		animationLayer.releaseAll();
		RecorderConfig2.getInstance().getPreviewHelper().reset();
	}

	public void renderFrame() {
		recorderLayer.refreshLayout();
	}

	public void updatePreview() {
		if (0 == firstTimeNanos) {
			firstTimeNanos = SystemClock.elapsedRealtimeNanos();
		}
		long nanos = SystemClock.elapsedRealtimeNanos() - firstTimeNanos;
		long ms = nanos / 1000000;
		// Time is counted in frame indices. At 30 fps, ms 1000 gives index 30 and ms 1010 rounds
		// to 30 as well, so that second call is skipped. The first call after a clock reset has ms
		// 0, which passes and sets lastFrame back to 0.
		double time = Math.round(ms / 1000d * RecorderConfig2.getInstance().getConfig().getVideoFrameRate());
		if (time > lastFrame || ms <= 0) {
			//nothing
		} else {
			return;
		}
		lastFrame = (int) time;
		long timestamp = -1;
		if (isSimulating()) {
			timestamp = computeTimestamp(ms);
		}
		try {
			// Paired with the feature 6 call in finally, so the closing call runs even if drawing
			// or an update throws.
			native_applyFeature(5, 0, 0, null);
			this.timestamp = isSimulating() ? timestamp : ms;
			if (drawFrame(this.timestamp)) {
				cameraLayer.setMirror(true);
			} else {
				cameraLayer.setMirror(false);
			}
			stickerLayer.updateTime(this.timestamp);
			subtitleLayer.updateTime(this.timestamp);
			animationLayer.updateTime(this.timestamp);
			particleLayer.updateEffects(this.timestamp);
			RecorderConfig2.getInstance().getPreviewHelper().updatePosition(this.timestamp);
			//apply changes
			native_setPreviewFrames(frames, 1000 * this.timestamp);
			if (!getConfig().isEnableSimulateRecord() && null != recorder) {
				recorder.pushFrames(frames, nanos);
			}
		} finally {
			native_applyFeature(6, 0, 0, null);
		}
	}

	/**
	 * Example: start 2000 ms, now 5000 ms, speed 2 gives a timestamp of 1500. At most once per
	 * second sampleCount moves into frameCount, which is capped at the frame rate and reported
	 * with the timestamp. With simulated recording off, the result is the record duration plus the
	 * Recorder's last progress value, or 0 without a Recorder.
	 */
	private long computeTimestamp(final long ms) {
		if (getConfig().isEnableSimulateRecord()) {
			if (isSimulating() && -1 == simulateStartTime) {
				simulateStartTime = ms;
				lastSampleTime = 0;
				sampleCount = 0;
			}
			// 计算帧率
			if ((int) ((ms - lastSampleTime) / 1000) >= 1) {
				lastSampleTime = ms;
				// 一秒钟帧率
				frameCount = sampleCount;
				sampleCount = 0;
			} else {
				++sampleCount;
			}
			long timestamp = (long) ((ms - simulateStartTime) / speed);
			if (frameCount > 0) {
				frameCount = Math.min(frameCount, RecorderConfig2.getInstance().getConfig().getVideoFrameRate());
				RecorderConfig2.getInstance().onRecordProgress((int) timestamp, frameCount);
			}
			return timestamp;
		} else if (null != recorder) {
			return RecorderConfig2.getInstance().getRecordDuration() + recorder.getResultCode();
		} else {
			return 0;
		}
	}

	public void setSize(int deviceWidth, int deviceHeight) {
		VideoProfile profile = RecorderConfig2.getInstance().getConfig().getVideoConfiguration();
		// The video size and the render node go to native; the camera layer is sized to the device
		// instead.
		native_applyFeature(2, profile.getVideoWidth(), profile.getVideoHeight(), renderNode);
		cameraLayer.setSize(deviceWidth, deviceHeight);
		List<ShaderParams> shaders = EnhanceVideoEditor.getRegisteredFilters();
		// Registered filters are serialized and sent only when at least one is registered.
		if (shaders.size() > 0) {
			byte[][] filters = new byte[shaders.size()][];
			int i = 0;
			for (ShaderParams shader : shaders) {
				filters[i] = shader.toBytes();
				i++;
			}
			native_applyFeature(4, 0, 0, filters);
		}
	}

	public PreviewFrame.FilterFrame getVideoLayer() {
		return videoLayer;
	}

	public SurfaceTexture getPreviewTexture() {
		firstTimeNanos = 0;
		// Only a ManagedTexture result yields a SurfaceTexture; anything else gives null.
		Object texture = applyLayer(videoLayer);
		if (texture instanceof ManagedTexture) {
			return ((ManagedTexture) texture).getSurfaceTexture();
		}
		return null;
	}

	public ExtendedRecorderConfig getConfig() {
		return RecorderConfig2.getInstance().getConfig();
	}

	void setSpeed(final double speed) {
		// Stored for computeTimestamp, then sent to the managers that listen for time changes.
		this.speed = speed;
		onSpeedApplied(speed);
	}

	public void setCameraFrame(int rotation, CameraMedia camera) {
		int width, height;
		height = getConfig().getEncodeHeight();
		width = getConfig().getEncodeWidth();
		videoLayer.setSize(height, width);
		videoLayer.setLayer(rotation);
		if (getConfig().isEnableCameraAutoClip()) {
			Rect region = new Rect();
			// Ratio is height over width and is inverted for 90 or 270 degree rotation: 1280 high
			// by 720 wide gives about 1.78, or 0.5625 when rotated.
			float ratio = (float) height / width;
			if (rotation % 180 != 0) {
				ratio = 1f / ratio;
			}
			MediaItem.fitRect(ratio, getConfig().getVideoWidth(), getConfig().getVideoHeight(), region);
			videoLayer.setRegion(region);
			videoLayer.setCrop(null);
		}
		if (null != camera) {
			camera.refresh();
		}
	}

	void setSimulating(boolean simulating) {
		if (simulating) {
			this.simulating = true;
		} else {
			this.simulating = false;
			// Clearing the start point makes the next simulation restart from 0.
			simulateStartTime = -1;
		}
	}

	public void setWatermark(PreviewFrame watermark) {
		// Progress is scaled by 10000 and truncated before it goes to native.
		native_applyFeature(3, (int) (watermark.getProgress() * 10000), 0, watermark.getInternalFrame());
	}

	private void onSpeedApplied(final double speed) {
		particleLayer.onTimeChanged(speed);
		subtitleLayer.onTimeChanged(speed);
		animationLayer.onTimeChanged(speed);
		RecorderConfig2.getInstance().getPreviewHelper().onTimeChanged(speed);
	}

	public synchronized void addLayer(PreviewFrame layer) {
		insertLayer(layer, 1);
	}

	/**
	 * Layers already in the list are ignored. Mode 2 inserts before the video layer. Mode 1
	 * inserts before the camera layer if it is present. Any other case appends, unless a watermark
	 * exists, in which case the layer goes just before it so the watermark stays last.
	 */
	public synchronized void insertLayer(PreviewFrame layer, int layerMode) {
		if (!layers.contains(layer)) {
			int fidx = layers.indexOf(cameraLayer);
			if (layerMode == 2) {
				int lidx = layers.indexOf(videoLayer);
				layers.add(lidx, layer);
			} else if (layerMode == 1 && fidx >= 0) {
				layers.add(fidx, layer);
			} else {
				if (layer == watermarkLayer || watermarkLayer == null) {
					layers.add(layer);
				} else {
					fidx = layers.indexOf(watermarkLayer);
					layers.add(fidx, layer);
				}
			}
			frames = new MediaItem[layers.size()];
			for (int i = 0; i < layers.size(); i++) {
				frames[i] = layers.get(i).getInternalFrame();
			}
		}
	}

	public void updateWatermark(Context context) {
		Watermark watermarkParam = RecorderConfig2.getInstance().getWatermark();
		if (null != watermarkLayer) {
			detachLayer(watermarkLayer);
			watermarkLayer.releaseInternal();
		}
		if (null == watermarkParam) {
			watermarkLayer = null;
		} else {
			watermarkLayer = PreviewFrame.createWatermarkFrame(context, watermarkParam, this);
			if (null != watermarkLayer) {
				// Mode 0 with the watermark itself always takes the append branch, so the
				// watermark ends up last.
				insertLayer(watermarkLayer, 0);
			}
		}
	}

	/**
	 * Marks every manager and the camera layer as playing, passing the gone flag through;
	 * disableLayers marks them stopped and gone.
	 */
	void setEnabled(boolean gone) {
		stickerLayer.onPlayStateChanged(true, gone);
		subtitleLayer.onPlayStateChanged(true, gone);
		particleLayer.onPlayStateChanged(true, gone);
		animationLayer.onPlayStateChanged(true, gone);
		cameraLayer.onPlayStateChanged(true, gone);
		RecorderConfig2.getInstance().getPreviewHelper().onPlayStateChanged(true, gone);
	}

	void disableLayers() {
		stickerLayer.onPlayStateChanged(false, true);
		subtitleLayer.onPlayStateChanged(false, true);
		particleLayer.onPlayStateChanged(false, true);
		animationLayer.onPlayStateChanged(false, true);
		cameraLayer.onPlayStateChanged(false, true);
		RecorderConfig2.getInstance().getPreviewHelper().onPlayStateChanged(false, true);
	}

	private boolean drawFrame(final long timestamp) {
		boolean result = false;
		synchronized (cameraLayer) {
			if (cameraLayer.hasFragments()) {
				// The canvas is sized from the camera layer's duration and height.
				Canvas canvas = renderNode.start(cameraLayer.getDuration(), cameraLayer.getHeight());
				try {
					cameraLayer.draw(canvas, timestamp);
					result = true;
				} catch (Exception e) {
					// A failed draw is printed and reported as false; end still runs in finally.
					e.printStackTrace();
				} finally {
					renderNode.end(canvas);
				}
			}
		}
		return result;
	}

	private native void native_setup(Object weakEditor, Object hwRenderer);

	static native void native_init();

	private native void native_release();

	private native int native_setPreviewFrames(Object frames[], long timestampUs);

	private native Object native_applyFeature(int feature, int param, int extra, Object object);
}
