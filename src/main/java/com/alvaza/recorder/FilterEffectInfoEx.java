/*
 * An EffectInfo that also drives an animated filter layer in the recorder preview. The constructor
 * copies the source's config, id and range, creates the frame through AnimationFrame.create and
 * adds it to the context. updateProgress receives the elapsed time, switches the layer on inside
 * the effect's range and off outside it, and sets progress to the fraction of the range passed.
 * Changes to the config or id reach the frame through refreshFrom.
 */
package com.alvaza.recorder;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;
import com.alvaza.recorder.modal.AnimationFrame;
import com.alvaza.recorder.modal.PreviewFrame;

class FilterEffectInfoEx extends EffectInfo implements RecorderFilterEffectCtrl {

	private PreviewFrame recorderFilter;

	private int         startMs, endMs;
	private long        currentTime;
	private boolean     visible     = true;

	private boolean     manualTime;

	public FilterEffectInfoEx(RecorderPreviewUtil context, EffectInfo source) {
		super(source.getFilterConfig());
		// super.setFilterId bypasses the override, whose refreshFrom would dereference
		// recorderFilter before it exists.
		super.setFilterId(source.getFilterId());
		setTimelineRange(source.getStartTime(), source.getEndTime());

		VisualM.EffectParams params = buildVisualConfig();
		recorderFilter = AnimationFrame.create(getFilterId(), params, context);
		recorderFilter.setMirror(false);
		context.addLayer(recorderFilter);
	}

	private VisualM.EffectParams buildVisualConfig() {
		return getFilterConfig() != null ? getFilterConfig().build() : new VisualM.EffectParams();
	}

	void updateProgress(long usedMs) {
		if (!manualTime) {
			currentTime = usedMs;
		}

		// The start is tested against currentTime but the end against usedMs; these differ only
		// under manual time. A 0 to 0 range is always active. Example: a range of 1.0 to 3.0 s
		// gives 1000 to 3000, and usedMs 2000 gives progress 1000 / 2000 = 0.5.
		if ((visible && ((currentTime >= startMs && usedMs < endMs) || (startMs == endMs && startMs == 0)))) {
			if (!recorderFilter.isActive()) {
				recorderFilter.setMirror(true);
				refreshFrom(this);
			}
			long progressTime = currentTime - startMs;
			long duration = endMs - startMs;
			if (duration > 0) {
				float progress = (float) progressTime / duration;
				recorderFilter.setProgress(progress);
			} else {
				// A zero-length range would divide by zero, so progress is held at 0.
				recorderFilter.setProgress(0);
			}
		} else if (recorderFilter.isActive()) {
			recorderFilter.setMirror(false);
		}

	}

	public PreviewFrame getRecorderFilter() {
		return recorderFilter;
	}

	public void reset() {
		currentTime = 0;
		manualTime = false;
		recorderFilter.setMirror(false);
	}

	@Override
	public synchronized boolean isVisibility() {
		return visible;
	}

	@Override
	public EffectInfo setFilterConfig(VisualFilterConfig vfc) {
		super.setFilterConfig(vfc);
		refreshFrom(this);
		return this;
	}

	@Override
	public void setFilterId(int filterId) {
		super.setFilterId(filterId);
		refreshFrom(this);
	}

	@Override
	public EffectInfo setTimelineRange(float startTime, float endTime) {
		super.setTimelineRange(startTime, endTime);
		// Truncating cast to milliseconds: 2.5 s becomes 2500.
		startMs = (int) (getStartTime() * 1000);
		endMs = (int) (getEndTime() * 1000);
		return this;
	}

	@Override
	public synchronized void setVisibility(boolean visible) {
		this.visible = visible;
	}

	public void refreshFrom(EffectInfo source) {
		super.setFilterId(source.getFilterId());
		setTimelineRange(source.getStartTime(), source.getEndTime());

		// Only an AnimationEffects frame takes the new type and params; any other frame keeps what
		// it had.
		if (recorderFilter.getInternalFrame() instanceof AnimationEffects) {
			AnimationEffects frame = (AnimationEffects) recorderFilter.getInternalFrame();
			frame.setEffectType(getFilterId(), buildVisualConfig());
		}
	}

	/**
	 * With manual time on, currentTime stops following updateProgress. It keeps the value read
	 * here from RecorderConfig2.
	 */
	void setTimeControl(boolean enabled, boolean needUpdateNow) {
		this.manualTime = enabled;
		// The value read is fed to updateProgress at once, so the layer state matches it without
		// waiting for the next tick.
		if (enabled && needUpdateNow) {
			currentTime = RecorderConfig2.getInstance().getRecordDuration();
			updateProgress(currentTime);
		}

	}

	@Override
	public EffectInfo getEffectInfo() {
		return this;
	}
}
