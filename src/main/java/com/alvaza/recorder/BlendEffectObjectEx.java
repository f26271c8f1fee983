/*
 * Turns a BlendEffectObject into a playable layer for the recorder preview. The constructor copies
 * the source's path, type, mask clip type and chroma colour, chooses a surface type and fit mode,
 * then builds a blend PreviewFrame and a PlayerItemCtrl that plays the media into it. Timeline,
 * flexible-time and visibility calls are forwarded to that player, which get hands out.
 */
package com.alvaza.recorder;

import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.recorder.api.RecorderBlendEffectCtrl;
import com.alvaza.recorder.modal.PreviewFrame;

import java.io.IOException;

class BlendEffectObjectEx extends BlendEffectObject implements RecorderBlendEffectCtrl, RecorderResourceCtrl.Provider {

	private final PlayerItemCtrl recorderCore;

	public BlendEffectObjectEx(RecorderPreviewUtil context, BlendEffectObject source) throws IOException {
		super(source.getMediaPath(), source.getEffectObjectType(), source.getMaskClipType());
		// The chroma colour must be set before the frame is built, since createBlendFrame reads it
		// back.
		setChromaColor(source.getChromaColor());
		int                     surfaceType = 0;
		int                     fitMode     = 1;

		// SCREEN gives surface 2, CHROMA 8, MASK 4, any other type 0. Fit mode is 0 except for
		// MASK, which keeps 1, or 2 with MASK_CLIP_TB.
		switch (source.getEffectObjectType()) {
			case SCREEN:
				fitMode = 0;
				surfaceType = 2;
				break;
			case CHROMA:
				surfaceType = 8;
				fitMode = 0;
				break;
			case MASK:
				surfaceType = 4;
				if (getMaskClipType() == BlendEffectObject.EffectMaskClipType.MASK_CLIP_TB) {
					fitMode = 2;
				}
				break;
			default:
				fitMode = 0;
				break;
		}
		PreviewFrame frame = PreviewFrame.createBlendFrame(surfaceType, fitMode, getChromaColor(), context);
		recorderCore = new PlayerItemCtrl("RecorderCore(blend)", context, getMediaPath(), frame, 0, source.isForceSWDecoder());
		// Runs only after recorderCore is assigned, because the override below forwards the range
		// to it.
		setTimelineRange(source.getTimelineFrom(), source.getTimelineTo());
	}

	@Override
	public RecorderResourceCtrl get() {
		return recorderCore;
	}

	@Override
	public boolean isVisibility() {
		return recorderCore.isVisibility();
	}

	@Override
	public void setFlexibleParam(AEFragmentInfo.FlexibleTimeParam param) {
		recorderCore.setFlexibleParam(param);
	}

	@Override
	public void setTimelineRange(float startTime, float endTime) {
		// The superclass is updated first so getDuration already reflects the new range.
		super.setTimelineRange(startTime, endTime);
		recorderCore.setRange(startTime, endTime);
		recorderCore.setFlexibleValue(getDuration());
	}

	@Override
	public void setVisibility(boolean visible) {
		recorderCore.setVisibility(visible);
	}

	@Override
	public BlendEffectObject getBlendEffect() {
		return this;
	}
}
