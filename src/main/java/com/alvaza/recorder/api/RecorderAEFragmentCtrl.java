package com.alvaza.recorder.api;

import com.alvaza.models.AEFragmentInfo;

/**
 * Control of an AE fragment drawn over the preview.
 */
public interface RecorderAEFragmentCtrl {

    Parameters getParameters();

    boolean isVisibility();

    void setVisibility(boolean visible);

    void setTimeLine(float startTime, float endTime);

    /**
     * Where the fragment starts and ends on the recording, in seconds; also its flexible timing.
     * The defaults (0, 0) start it at once and keep it drawing.
     */
    class Parameters extends AEFragmentInfo.FlexibleTimeParam {
        private float startTime;
        private float endTime;

        public Parameters() {
        }

        public Parameters(float startTime, float endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public float getStartTime() {
            return startTime;
        }

        public float getEndTime() {
            return endTime;
        }
    }
}
