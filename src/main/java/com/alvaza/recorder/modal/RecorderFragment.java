/*
 * A timeline fragment that also serves as the caller's control handle. It keeps the parameters, a
 * visibility flag, its own end time, and the package fields timeOffset and played, which
 * AEFragmentFrame uses to start each fragment at its first visible draw. Timing from parameters or
 * setTimeLine goes through updateTiming, which also records the end time.
 */
package com.alvaza.recorder.modal;

import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.models.internal.FragmentTimeLine;
import com.alvaza.recorder.api.RecorderAEFragmentCtrl;

public class RecorderFragment extends FragmentTimeLine implements RecorderAEFragmentCtrl {
    private RecorderAEFragmentCtrl.Parameters parameters;
    private boolean visible;
    private float endTime;
    double timeOffset;
    boolean played;

    public RecorderFragment(AEFragmentInfoImpl aeFragment) {
        // Starts with zero timing; setParameters supplies the real window.
        super(aeFragment, 0f, 0f, 0f, false);
    }

    @Override
    protected void updateTiming(float startTime, float endTime, AEFragmentInfo.FlexibleTimeParam timeParam) {
        super.updateTiming(startTime, endTime, timeParam);
        this.endTime = endTime;
    }

    @Override
    public AEFragmentInfo getAEFragmentInfo() {
        return fragmentInfo;
    }

    @Override
    public float getEndTime() {
        return endTime;
    }

    @Override
    public RecorderAEFragmentCtrl.Parameters getParameters() {
        return parameters;
    }

    @Override
    public boolean isVisibility() {
        return visible;
    }

    /**
     * An end of 0 or positive infinity means no end, so the fragment draws from its start onward.
     */
    public boolean isOpenEnded() {
        return endTime == 0.0f || Float.POSITIVE_INFINITY == endTime;
    }

    /**
     * Requires non-null params. Takes timing from them and makes the fragment visible.
     */
    void setParameters(RecorderAEFragmentCtrl.Parameters params) {
        parameters = params;
        updateTiming(parameters.getStartTime(), parameters.getEndTime(), parameters);
        visible = true;
    }

    @Override
    public void setTimeLine(float startTime, float endTime) {
        updateTiming(startTime, endTime, parameters);
    }

    @Override
    public void setVisibility(boolean visible) {
        this.visible = visible;
    }

}
