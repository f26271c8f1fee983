package com.alvaza.models;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.utils.internal.playback.PlaybackSession;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Drawing of one's own over the video from timelineFrom to timelineTo (seconds): override
 * draw(CanvasObject, float), which gets the progress through the span (0..1).
 */
public class CustomDrawObject implements Cloneable {
    private final float timelineFrom, timelineTo;
    private transient CanvasObject canvasObject;
    private transient PlaybackSession playbackSession;

    public CustomDrawObject(float timelineFrom, float timelineTo) {
        this.timelineFrom = timelineFrom;
        this.timelineTo = timelineTo;
    }

    public float getTimelineFrom() {
        return timelineFrom;
    }

    public float getTimelineTo() {
        return timelineTo;
    }

    public float getDuration() {
        return timelineTo - timelineFrom;
    }

    /**
     * Draws the frame at progress (0..1 of the span). Draws nothing unless overridden.
     */
    public void draw(CanvasObject canvas, float progress) {
    }

    /**
     * The canvas the build hands on to draw(), and the session it plays in; null, null unbinds.
     */
    public void bindCanvasObjectInternal(CanvasObject canvasObject, PlaybackSession session) {
        this.canvasObject = canvasObject;
        this.playbackSession = session;
    }

    public CanvasObject getCanvasObject() {
        return canvasObject;
    }

    /**
     * Lays the media it draws out for the output size; it draws none of its own.
     */
    public void fixMediaList(BaseVirtual.Size outputSize) {
    }

    /**
     * Visuals of media it draws; it draws none of its own.
     */
    public Collection<VisualM> getMGroupList() {
        return new ArrayList<>();
    }

    /**
     * Audio of media it draws; none of its own.
     */
    public Collection<AudioObject> getOriginalAudios() {
        return new ArrayList<>();
    }

    /**
     * A copy of the same class, unbound.
     */
    public CustomDrawObject copy() {
        try {
            CustomDrawObject copy = (CustomDrawObject) clone();
            copy.bindCanvasObjectInternal(null, null);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
