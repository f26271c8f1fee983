package com.alvaza.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A span of a media's timeline (seconds) moved by keyframes: the part of the source it shows
 * (trim), where it sits on the timeline (line), and the keyframes.
 */
public class AnimationGroup {
    private final List<AnimationObject> animationObjectList = new ArrayList<>();
    private final float trimStart, trimEnd;
    private final float lineFrom, lineTo;
    private final boolean audioMute;

    public AnimationGroup(float trimStart, float trimEnd, float lineFrom, float lineTo,
                          boolean audioMute, List<AnimationObject> keyframes) {
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
        this.lineFrom = lineFrom;
        this.lineTo = lineTo;
        this.audioMute = audioMute;
        if (keyframes != null) {
            animationObjectList.addAll(keyframes);
        }
    }

    public List<AnimationObject> getAnimationObjectList() {
        return animationObjectList;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    public float getLineFrom() {
        return lineFrom;
    }

    public float getLineTo() {
        return lineTo;
    }

    public float getLineDuration() {
        return lineTo - lineFrom;
    }

    public boolean isAudioMute() {
        return audioMute;
    }

    /**
     * A group needs a non-empty line span and at least one keyframe.
     */
    public boolean isValid() {
        return lineTo > lineFrom && !animationObjectList.isEmpty();
    }
}
