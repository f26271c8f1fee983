/*
 * Models a transition placed between two visual clips on an editor timeline. setVisuals stores
 * private copies of the neighbouring clips under the live clips' handle ids, and bindVisuals
 * points the live clips back at this item. On refreshEnhance the output size is stored and
 * adjustTrim cuts the copies to the overlap and evens out their lengths. The subclass's canAdjust
 * then decides whether the trimmed first copy sets the duration, and both copies' native handles
 * are passed on. Direct range edits are refused, so the length comes only from
 * setTransitionDuration or that trim.
 */
package com.alvaza.internal.editor.modal;

import android.os.Parcel;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.Logger2;

public abstract class TransitionVisual extends MediaItem implements Editable2 {

    /**
     * Raised to at least 15 when set through setTransitionDuration.
     */
    protected int transitionDuration = 0;
    protected VisualM.Interpolation easing = VisualM.Interpolation.DECELERATE;
    /**
     * Private copies of the neighbouring clips, trimmed by adjustTrim. They carry the live clips'
     * handle ids.
     */
    private VisualM firstVisual, secondVisual;
    /**
     * When true, getDuration and getFullDuration report the first copy's length instead of
     * transitionDuration.
     */
    private boolean clipDurationEnabled;
    /**
     * When set, these groups are returned in place of the clips whenever a resolve asks for a
     * clean result.
     */
    private MGroup firstGroup, secondGroup;

    protected TransitionVisual() {
    }

    protected TransitionVisual(MGroup pre, MGroup p2) {
        firstGroup = pre;
        secondGroup = p2;
        setAutoAdjust(false);
    }

    /**
     * With clean set, returns the group if there is one, then the live clip the editor finds under
     * the copy's handle id, then the copy itself. With a null editor, only the group or the copy
     * can come back.
     */
    private VisualM resolveFirst(boolean clean, EnhanceVideoEditor editor) {
        if (clean && null != firstGroup) {
            return firstGroup;
        }
        if (clean && null != firstVisual && null != editor) {
            VisualM v = (VisualM) editor.getMediaById(firstVisual.getHandleId());
            if (null != v)
                return v;
        }
        return firstVisual;
    }

    private VisualM resolveSecond(boolean clean, EnhanceVideoEditor editor) {
        if (clean && null != secondGroup) {
            return secondGroup;
        }
        if (clean && null != secondVisual && null != editor) {
            VisualM v = (VisualM) editor.getMediaById(secondVisual.getHandleId());
            if (null != v)
                return v;
        }
        return secondVisual;
    }

    /**
     * The trim must run before canAdjust so that the subclass judges the freshly trimmed copies.
     */
    private boolean prepareAdjust(EnhanceVideoEditor editor) {
        TransitionVisual.this.adjustTrim(editor);
        return canAdjust(editor);
    }

    /**
     * Once refreshEnhance has enabled clip-duration mode, the first copy's trimmed length replaces
     * transitionDuration.
     */
    @Override
    public int getDuration() {

        if (firstVisual != null && clipDurationEnabled) {
            return firstVisual.getDuration();
        }

        return transitionDuration;
    }

    /**
     * The editor passes its output frame size, kept in the high (width) and low (height) words,
     * and the clips are trimmed again.
     */
    @Override
    public void refreshEnhance(int width, int height,
                               EnhanceVideoEditor editor) {
        // Locked on this, so the size check, the trim and the handle hand-off do not interleave
        // with another synchronized call on the same item.
        synchronized (this) {
            // If a side that was already set (non-zero) changes, clip-duration mode is switched off
            // first. getDuration then reports transitionDuration while prepareAdjust runs.
            if (width != getHighWord() && getHighWord() != 0
                    || height != getLowWord() && getLowWord() != 0) {
                clipDurationEnabled = false;
            }
            setHighWord(width);
            setLowWord(height);
            clipDurationEnabled = prepareAdjust(editor);
            // Slot 0 takes the first copy's native handle and slot 1 the second's, with 0 when a
            // copy is missing.
            native_setArrayData(2, 0, firstVisual == null ? 0 : firstVisual.m_lNativeHandle);
            native_setArrayData(2, 1, secondVisual == null ? 0 : secondVisual.m_lNativeHandle);
        }
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Fields are read in the same order writeToParcel writes them: mode flag, duration, then
        // each copy behind a presence byte.
        super.readFromParcel(in);
        clipDurationEnabled = in.readByte() == (byte) 1;
        transitionDuration = in.readInt();
        if (in.readByte() == (byte) 1) {
            firstVisual = in.readParcelable(VisualM.class.getClassLoader());
        }
        if (in.readByte() == (byte) 1) {
            secondVisual = in.readParcelable(VisualM.class.getClassLoader());
        }
    }

    // Trims the copied neighbouring clips to the transition overlap, then equalises their durations.
    protected void adjustTrim(EnhanceVideoEditor editor) {
        // When auto-adjust is off, as the group constructor leaves it, each side covers half the
        // transition. For example, 1000 gives 500 per side.
        int duration = transitionDuration;
        if (!isAutoAdjust()) {
            duration /= 2;
        }
        if (firstVisual != null) {
            // editor must be non-null whenever a copy exists, because it is called directly below.
            VisualM pre = resolveFirst(true, editor);
            int clearTime = 0;
            // Time already used by the transition found under the previous clip's effect id.
            // bindVisuals sets that id on a transition's second clip.
            TransitionVisual t2 = (TransitionVisual) editor.getMediaById(pre.getEffectId());
            if (t2 != null) {
                clearTime = t2.getDuration();
            }
            int endTime = firstVisual.getClipEnd();
            // The clip end stays fixed and the start moves back by the per-side span. The span is
            // capped at the clip's length less 5 and less that earlier time, and is never under 5.
            // For example, length 800, earlier 300 and span 500 give min(495, 500) = 495; length
            // 200 gives -105, which is raised to 5.
            int startTime = endTime - (Math.max(5, Math.min(pre.computeDuration(true) - 5 - clearTime, duration)));
            firstVisual.setClipRange(startTime, endTime);
        }
        if (secondVisual != null) {
            VisualM p2 = resolveSecond(true, editor);
            int clearTime = 0;
            TransitionVisual t2 = (TransitionVisual) editor.getMediaById(p2.getTransitionId());
            if (t2 != null) {
                clearTime = t2.getDuration();
                // If the neighbouring transition plus this span plus 5 does not fit in the clip,
                // half the clip's full length is used instead.
                if ((clearTime + duration + 5) > p2.getDuration()) {
                    clearTime = p2.computeDuration(true) / 2;
                }
            }
            int startTime = secondVisual.getClipStart();
            // The start stays fixed. For example, length 1000, neighbour 400 and span 500 give
            // max(5, 595) = 595, then min(595, 500) = 500.
            int endTime = startTime + Math.min(Math.max(5, p2.computeDuration(true) - 5 - clearTime), duration);
            secondVisual.setClipRange(startTime, endTime);
        }
        if (firstVisual != null && secondVisual != null && firstVisual.getDuration() != secondVisual.getDuration()) {
            // Both copies are cut to the shorter duration: the first from its end backwards, the
            // second from its start forwards.
            int duration3 = Math.min(firstVisual.getDuration(), secondVisual.getDuration());
            if (firstVisual.getDuration() != duration3) {
                int to = firstVisual.getClipEnd();
                // For video, the source span is the timeline duration times getScale2(),
                // the speed compared in setSpeedAndPitch. For example, 400 at speed 2.0 takes the
                // 800 before the clip end.
                int from = firstVisual instanceof VideoObject ? (to - ((int) (duration3 * ((VideoObject) firstVisual).getScale2()))) : (to - duration3);
                firstVisual.setClipRange(from, to);
            }
            if (secondVisual.getDuration() != duration3) {
                int from = secondVisual.getClipStart();
                // As with the first copy, a video copy's source span is the duration scaled by
                // getScale2().
                int to = secondVisual instanceof VideoObject ? (int) (((VideoObject) secondVisual).getScale2() * duration3) : duration3;
                secondVisual.setClipRange(from, from + to);
            }
        }
    }

    /**
     * Both arguments must be non-null. Video clips are copied through the VideoObject copy
     * constructor and others through clone_2. The handle id is copied so that resolveFirst and
     * resolveSecond can find the live clip.
     */
    protected void setVisuals(VisualM firstVisual, VisualM secondVisual) {
        this.firstVisual = firstVisual instanceof VideoObject ? new VideoObject(
                (VideoObject) firstVisual) : (VisualM) firstVisual.clone_2();
        this.firstVisual.setHandleId(firstVisual.getHandleId());
        this.secondVisual = secondVisual instanceof VideoObject ? new VideoObject(
                (VideoObject) secondVisual) : (VisualM) (secondVisual
                .clone_2());
        this.secondVisual.setHandleId(secondVisual.getHandleId());
    }

    protected void bindVisuals(VisualM pre, VisualM p2) {
        // Links the live clips back to this item: pre records it as its transition id and p2 as
        // its effect id. adjustTrim reads these ids on neighbouring transitions.
        pre.setTransitionId(this);
        p2.setEffectId(this);
    }

    protected abstract boolean canAdjust(EnhanceVideoEditor editor);

    protected VisualM getFirst(boolean clean) {
        return resolveFirst(clean, null);
    }

    protected VisualM getSecond(boolean clean) {
        return resolveSecond(clean, null);
    }

    /**
     * Timing is derived from transitionDuration and the neighbours, so an outside range change is
     * refused with false.
     */
    @Override
    public boolean setClipRange(int startTimeTm, int endTimeTm) {
        Logger2.log("AlvaZa(T)", "Not support call setTimeRange");
        return false;
    }

    @Override
    public boolean setTimelineRange(int from, int end) {
        Logger2.log("AlvaZa(T)", "Not support call setTimelineRange");
        return false;
    }

    @Override
    public MediaItem clone_2() {
        // Always throws, so a transition cannot be copied through the generic clone path.
        throw new RuntimeException("Unsupport!");
    }

    @Override
    public int getFullDuration() {
        if (firstVisual != null && clipDurationEnabled) {
            return firstVisual.getDuration();
        }
        return transitionDuration;
    }

    @Override
    protected int getType() {
        return 0;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // This item owns its copies, so they are finalized along with it.
        if (null != firstVisual) {
            firstVisual.finalize();
            firstVisual = null;
        }
        if (null != secondVisual) {
            secondVisual.finalize();
            secondVisual = null;
        }
    }

    @Override
    protected void setFullDuration(int fullDuration) {
        super.setFullDuration(fullDuration);
    }

    public void setTransitionDuration(int transitionDuration) {
        // Values below 15 are raised to 15; for example, 10 becomes 15. The full duration follows
        // the raised value.
        this.transitionDuration = Math.max(transitionDuration, 15);
        setFullDuration(this.transitionDuration);
    }

    @Override
    public void release() {
        super.release();
        // Once the copies are released and dropped, getDuration falls back to transitionDuration.
        if (null != firstVisual) {
            firstVisual.release();
            firstVisual = null;
        }
        if (null != secondVisual) {
            secondVisual.release();
            secondVisual = null;
        }
    }

    protected VisualM getFirstVisual() {
        return getFirst(false);
    }

    protected VisualM getSecondVisual() {
        return getSecond(false);
    }

    public MGroup getSecondGroup() {
        return secondGroup;
    }

    public boolean isAutoAdjust() {
        // Bit 1 of the item flags. When it is clear, adjustTrim halves the transition span for
        // each side.
        return hasFlag(1L);
    }

    public void setAutoAdjust(boolean b) {
        if (b) {
            addFlags(1L);
        } else {
            removeFlags(1L);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order here must match readFromParcel. Each copy is preceded by a presence byte of 1
        // or 0.
        dest.writeByte(this.clipDurationEnabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.transitionDuration);
        if (firstVisual != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(this.firstVisual, flags);
        } else {
            dest.writeByte((byte) 0);
        }
        if (secondVisual != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(this.secondVisual, flags);
        } else {
            dest.writeByte((byte) 0);
        }
    }
}
