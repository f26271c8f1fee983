/*
 * Keeps a list of timed animated fragments on top of a preview frame and draws the ones active at
 * the current time. Fragments are created and looked up by their info object, matched by identity,
 * and each one has its timeline prepared and seeked to zero before it is added. On each draw the
 * time is taken from the caller only while not playing. Otherwise the stored time is reused.
 * Play-state callbacks set that flag, and a user action also resets the stored time and every
 * fragment's offset. The public methods are synchronized on this frame, which guards the list.
 */
package com.alvaza.recorder.modal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.models.internal.DrawableTimeLine;
import com.alvaza.models.internal.FragmentTimeLine;
import com.alvaza.recorder.RecorderPreviewUtil;
import com.alvaza.recorder.RecorderConfig2;
import com.alvaza.recorder.api.RecorderAEFragmentCtrl;
import com.alvaza.utils.internal.AETimelineHandler;
import com.alvaza.utils.internal.CustomDrawUtils;

import java.util.ArrayList;
import java.util.List;

public class AEFragmentFrame extends PreviewFrame implements TimeListener {
    private List<RecorderFragment> fragments;
    private Rect clipRect = new Rect();
    private Paint paint = new Paint();

    AEFragmentFrame(ImageObject base, RecorderPreviewUtil previewUtil) {
        super(base, previewUtil);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        fragments = new ArrayList<>();
        internalFrame.setBatchMode(true);
        internalFrame.setLocked(true);
    }

    /**
     * Matches by reference equality on the info object, not equals, so a different instance with
     * the same content counts as new. Returns null for null info or when nothing matches.
     */
    private synchronized RecorderAEFragmentCtrl findFragment(AEFragmentInfo info) {
        if (info == null) {
            return null;
        }

        for (int i = 0; i < fragments.size(); i++) {
            final RecorderFragment overlay = fragments.get(i);
            if (overlay.getAEFragmentInfo() == info) {
                return overlay;
            }
        }
        return null;
    }

    /**
     * Returns the existing control for this info, or builds one. Null parameters become a default
     * Parameters, and the timeline is prepared and seeked to 0 before the fragment is appended.
     * With null info it returns null and adds nothing.
     */
    public synchronized RecorderAEFragmentCtrl getOrCreateFragment(Context context, AEFragmentInfo info, RecorderAEFragmentCtrl.Parameters parameters) {
        RecorderAEFragmentCtrl ctrl = findFragment(info);
        if (info != null && ctrl == null) {
            if (parameters == null) {
                parameters = new RecorderAEFragmentCtrl.Parameters();
            }
            AETimelineHandler handler = new AETimelineHandler();
            RecorderFragment overlay = new RecorderFragment((AEFragmentInfoImpl) info);
            overlay.setParameters(parameters);
            // Unplayed means the first visible draw will stamp this fragment's time offset.
            overlay.played = false;
            handler.prepareTimeline(context, overlay, false, null);
            overlay.seek(0);
            fragments.add(overlay);
            ctrl = overlay;
        }

        return ctrl;
    }

    /**
     * Recycles every fragment before clearing the list, then renders once so the removed fragments
     * vanish from the preview. Always returns true.
     */
    public synchronized boolean clearFragments() {
        for (RecorderFragment fragment : fragments) {
            fragment.recycle();
        }
        fragments.clear();
        previewUtil.renderFrame();
        return true;
    }

    public synchronized boolean hasFragments() {
        return fragments.size() > 0;
    }

    private long time;
    private boolean playing;

    /**
     * Marks every fragment unplayed so each one restamps its offset on its next visible draw. The
     * stored timeOffset values themselves are left unchanged.
     */
    public synchronized void reset() {
        time = 0;
        playing = false;
        for (FragmentTimeLine overlay : fragments) {
            RecorderFragment recorderFragment = (RecorderFragment) overlay;
            recorderFragment.played = false;
        }
    }

    /**
     * Removes only the first fragment whose info is the same instance. Returns true only when one
     * was removed.
     */
    public synchronized boolean removeFragment(AEFragmentInfo info) {
        boolean result = false;
        for (int i = 0; i < fragments.size(); i++) {
            final RecorderFragment overlay = fragments.get(i);
            if (overlay.getAEFragmentInfo() == info) {
                fragments.remove(overlay);
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * While playing, the passed time is ignored and the last stored time is reused. The value is
     * divided by 1000 before use, so 2500 becomes 2.5.
     */
    public synchronized void draw(Canvas canvas, long time) {
        if (!playing) {
            this.time = time;
        }
        drawFragments(canvas, this.time / 1000.0f);
    }

    /**
     * For each visible fragment the time is made relative to its offset, and the fragment is drawn
     * only inside its window: from start up to end, or from start onward when open ended. Example:
     * timeOff 5.0, offset 3.0, start 1.0 and end 4.0 give 2.0, which is inside the window, so the
     * fragment draws at 1.0.
     */
    private void drawFragments(Canvas canvas, double timeOff) {
        // The clip bounds are read once per pass and reused by drawFragment as each layer's
        // bounds.
        canvas.getClipBounds(clipRect);
        for (RecorderFragment fragment : fragments) {
            if (!fragment.isVisibility()) {
                continue;
            }

            if (!fragment.played) {
                fragment.played = true;
                // While capturing, the offset keeps its earlier value (0 initially or after a user
                // play action), so fragment time counts from that value instead.
                if (!RecorderConfig2.getInstance().isCapturing()) {
                    fragment.timeOffset = timeOff;
                }
            }
            // each fragment's time is measured from the same current time
            double fragmentTime = timeOff - fragment.timeOffset;
            if (fragmentTime >= fragment.getStartTime() && (fragmentTime < fragment.getEndTime() || fragment.isOpenEnded())) {
                fragmentTime -= fragment.getStartTime();
                drawFragment(canvas, fragment, fragmentTime);
            }

        }
    }

    /**
     * Draws into an offscreen layer bounded by the clip captured in drawFragments. Restoring to
     * the saved count keeps one fragment's centring transform from carrying into the next.
     */
    private void drawFragment(Canvas canvas, DrawableTimeLine fragment, double relativeTime) {
        int save = canvas.saveLayer(clipRect.left, clipRect.top, clipRect.right, clipRect.bottom, paint);
        CustomDrawUtils.centerCanvasForMedia(canvas, fragment);
        fragment.drawFrame(canvas, (float) relativeTime);
        canvas.restoreToCount(save);
    }

    @Override
    public synchronized void onPlayStateChanged(boolean isPlaying, boolean isUserAction) {
        this.playing = isPlaying;
        if (isUserAction) {
            time = RecorderConfig2.getInstance().getRecordDuration();
            for (RecorderFragment fragment : fragments) {
                fragment.timeOffset = 0;
            }
        }
    }

    @Override
    public void onTimeChanged(double current) {
    }
}
