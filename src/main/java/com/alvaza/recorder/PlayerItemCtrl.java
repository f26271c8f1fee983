/*
 * Drives one media layer of the recorder preview: the constructor adds the PreviewFrame as a layer
 * and opens a paused, non-repeating player that renders into it. Timeline ticks arrive through
 * onFrame and move the player to the matching point of the start-end range, starting it inside the
 * range and pausing it outside; pendingPosition holds the timeline offset from which the range is
 * counted. onPlayStateChanged pauses or resumes and can force a resync, onStop rewinds and starts
 * the player, and onStart releases the player and removes the frame. onTimeChanged sets the speed
 * to the inverse of the given factor.
 */
package com.alvaza.recorder;

import com.alvaza.internal.editor.utils.Logger2;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.internal.FragmentTimeLine;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.modal.PreviewFrame;

import java.io.IOException;

class PlayerItemCtrl implements RecorderResourceCtrl {
    private final RecorderPreviewUtil previewUtil;
    private final PreviewFrame owner;
    private RecordMediaPlayer player;
    private long startMs;
    private long endMs;
    private final String logTag;
    private AEFragmentInfo.FlexibleTimeParam flexibleParam;
    private float flexibleValue2;
    private boolean visible = true;
    /**
     * Last timeline position seen; onStop clears it.
     */
    private long position;
    private boolean paused;

    public PlayerItemCtrl(String log, RecorderPreviewUtil previewUtil, String path, PreviewFrame owner, int drawTop, boolean simulate) throws IOException {
        this.previewUtil = previewUtil;
        logTag = log;
        this.owner = owner;
        owner.setMirror(false);
        previewUtil.insertLayer(this.owner, drawTop);
        // A null path leaves player null, and every later use of the player checks for that.
        if (null != path) {
            player = new RecordMediaPlayer(previewUtil);
            // A failed setDataSource releases the new player before rethrowing, so the constructor
            // leaves no open player behind.
            try {
                player.setDataSource(path);
            } catch (IOException e) {
                player.release();
                throw e;
            }
            // Hardware decoding is turned off in simulate mode.
            player.enableHWDecoder(!simulate);
            player.setOutputFrame(this.owner);
            player.setAutoRepeat(false);
            player.pause();
        }
    }

    private float getFlexibleValue() {
        return flexibleValue2;
    }

    public void setRange(float start, float end) {
        // Converts seconds to milliseconds, so start 1.5 and end 0 give startMs 1500 and no upper
        // limit.
        startMs = (int) (start * 1000);
        endMs = (int) (end * 1000);
        if (endMs <= 0)
            endMs = Long.MAX_VALUE;//no set

    }

    @Override
    public void onStop() {
        owner.setMirror(false);
        // Resets the position and the paused flag, then rewinds and starts the player.
        position = 0;
        paused = false;
        if (null != player) {
            player.seekTo(0);
            player.start();
        }
    }

    /**
     * seekInternal calls this when the item becomes invisible while its frame is active; it clears
     * the mirror and pauses a playing player.
     */
    public void play() {
        owner.setMirror(false);
        if (null != player && player.isPlaying())
            player.pause();
    }

    @Override
    public boolean isVisibility() {
        return visible;
    }

    public PlayerItemCtrl setFlexibleParam(AEFragmentInfo.FlexibleTimeParam flexibleParam) {
        this.flexibleParam = flexibleParam;
        return this;
    }

    @Override
    public void setVisibility(boolean visibility) {
        visible = visibility;
        if (!visible) {
            owner.setMirror(false);
        }
    }

    public PlayerItemCtrl setFlexibleValue(float flexibleValue) {
        flexibleValue2 = flexibleValue;
        return this;
    }

    @Override
    public void onFrame(long timelinePosition) {
        seekInternal(timelinePosition, true);
    }

    private void seekInternal(long timelinePosition, boolean fromFrame) {

        // Frame ticks are ignored while paused, but calls from onPlayStateChanged pass fromFrame
        // false and still run.
        if (paused && fromFrame) {
            return;
        }
        position = timelinePosition;
        if (visible) {
            // On first activation the looping flag is set as a one-shot marker that the next
            // in-range pass seeks and then clears; in preview, pendingPosition is set to the
            // current position so that the range is counted from now.
            if (!owner.isActive()) {
                owner.setMirror(true);
                if (player != null && player.isPrepared()) {
                    player.setLooping(true);
                    if (!RecorderConfig2.getInstance().isCapturing()) {
                        //预览状态，显示第一帧
                        player.pendingPosition = timelinePosition;
                    }
                }
            }

            if (player != null && player.isPrepared()) {
                // The offset position is checked against the range and wrapped by the clip
                // duration: position 5000 with pendingPosition 2000 gives 3000, and with startMs
                // 1000 and a 1500 ms clip that is 2000 % 1500 = 500.
                int ptsTemp = (int) (position - player.pendingPosition);
                if (ptsTemp >= startMs && ptsTemp <= endMs) {
                    long pts = ptsTemp - startMs;
                    pts %= player.getDuration();
                    if (player.isLooping()) {
                        boolean needSeeTo;
                        // Frame ticks always seek, while a forced resync seeks only when the
                        // player is 200 ms or more away from the target.
                        if (fromFrame) {
                            //外部在采集，需要跟随时间
                            needSeeTo = true;
                        } else {
                            long ptsCur = player.getCurrentPosition();
                            long subVal = Math.abs(ptsCur - pts);
                            needSeeTo = subVal >= 200L;
                        }
                        if (needSeeTo) {
                            Logger2.print(logTag, "Player seek, current:" + player.getCurrentPosition() + ", update pts:" + pts + ",speed:" + player.getSpeed() + ",duration:" + player.getDuration());
                            player.seekTo((int) pts);
                        }
                        player.setLooping(false);

                    }
                    if (fromFrame
                            && !player.isPlaying()) {
                        // While recording, the player starts only if the preview limit exceeds its
                        // duration by more than 200 ms, so a 3000 ms clip needs a limit above
                        // 3200.
                        if (RecorderCore.isRecording()) {
                            if (null != previewUtil && previewUtil.getLimit() > player.getDuration() + 200) {
                                player.start();
                            }
                        } else
                            player.start();
                    }
                } else {
                    // Outside the range the player is paused, not rewound.
                    if (player.isPlaying()) {
                        player.pause();
                    }
                }
            }
            // With a flexible-time parameter and an infinite flexible value, progress comes from
            // FragmentTimeLine, and the player seeks only when it is more than 500 ms away from
            // it.
            if (null != player && null != flexibleParam && Float.isInfinite(getFlexibleValue())) {
                int pst = (int) (FragmentTimeLine.computeProgress(flexibleParam, player.getDuration() / 1000.0f, getFlexibleValue(), (position - startMs) / 1000.0f) * player.getDuration());

                if (Math.abs(pst - this.player.getCurrentPosition()) > 500) {
                    player.seekTo(pst);
                }
            }
        } else if (owner.isActive())
            play();
    }

    @Override
    public void onStart() {
        if (null != player) {
            player.stop();
            player.release();
            player = null;
        }
        owner.removeFromPreview();
        owner.releaseInternal();
    }

    @Override
    public void onPlayStateChanged(boolean pause, boolean force) {
        paused = pause;
        if (null != player && player.isPrepared()) {
            // A forced change clears the offset, re-arms the one-shot seek and resyncs to the
            // current record duration before pausing or resuming.
            if (force) {
                player.pendingPosition = 0;
                player.setLooping(true);
                seekInternal(RecorderConfig2.getInstance().getRecordDuration(), false);
            }
            if (pause)
                player.pause();
            else
                player.start();
        }
    }

    @Override
    public void onTimeChanged(double fun) {
        if (null != player) {
            // The factor is inverted, so 2.0 plays at speed 0.5 and 0 gives an infinite speed
            // value.
            player.setSpeed(1 / fun);
        }
    }
}
