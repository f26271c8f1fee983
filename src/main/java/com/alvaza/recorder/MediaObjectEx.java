/*
 * Wraps a MediaObject so the recorder preview can play it as a layer. The constructor sizes a
 * PreviewFrame to the source, sets its crop from the clip rect and its layer from the angle, and
 * starts a PlayerItemCtrl on the media path with surface type 2 for a background and 1 otherwise.
 * Range and visibility calls reach that player, and get exposes it as the resource control.
 */
package com.alvaza.recorder;

import com.alvaza.models.MediaObject;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;
import com.alvaza.recorder.modal.PreviewFrame;

import java.io.IOException;

class MediaObjectEx extends MediaObject implements RecorderResourceCtrl.Provider, RecorderMediaObjectCtrl {
	private final PlayerItemCtrl recorderCore;
	
	private boolean              background;

	public MediaObjectEx(RecorderPreviewUtil context, MediaObject source, boolean isBackground) throws IOException {
		super(source);
		background = isBackground;
		PreviewFrame frame = PreviewFrame.createFrame(source.getWidth(), source.getHeight(), context);
		frame.setCrop(getClipRect());
		frame.setLayer(getAngle());
		int surfaceType = background ? 2 : 1;
		recorderCore = new PlayerItemCtrl("RecorderCore(mediaObject)", context, getMediaPath(), frame, surfaceType, source.isForceSWDecoder());
		// Must follow the assignment of recorderCore, since the override pushes the range and
		// duration into it.
		setTimelineRange(source.getTimelineFrom(), source.getTimelineTo());
	}

	@Override
	public RecorderResourceCtrl get() {
		return recorderCore;
	}

	@Override
	public boolean isBackground() {
		return background;
	}

	@Override
	public boolean isVisibility() {
		return recorderCore.isVisibility();
	}

	@Override
	public MediaObject setTimelineRange(float startTime, float endTime) {
		super.setTimelineRange(startTime, endTime);
		recorderCore.setRange(startTime, endTime);
		recorderCore.setFlexibleValue(getDuration());
		return this;
	}

	@Override
	public void setVisibility(boolean visible) {
		recorderCore.setVisibility(visible);
	}

	@Override
	public MediaObject getMediaObject() {
		return this;
	}

}
