/*
 * Places one animation fragment on a timeline and turns timeline progress into a source progress
 * for the player. It stores where the fragment starts, how long it shows and which part of the
 * source is trimmed in. Times use the same units as AEFragmentInfoImpl.getDuration, and trim
 * values are fractions from 0 to 1 of that source length. initPlayer must run before drawFrame,
 * seek or setLooping have any effect, and before applyTracks, which dereferences the player. reset
 * and recycle clear different subsets of the groups, tracks and audio lists held here.
 */
package com.alvaza.models.internal;

import android.content.Context;

import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.Canvas;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.utils.internal.LottieThumb;

import java.util.ArrayList;
import java.util.List;

import lottie.engine.core.FragmentPlayer;

public class FragmentTimeLine implements DrawableTimeLine {
    public final AEFragmentInfoImpl fragmentInfo;
    private float startTime;
    //时长
    private float duration;
    /**
     * Trim window as fractions of the source length; actualDurationProgress is always end minus
     * start, kept in step by setTrimProgress.
     */
    private float trimStartProgress = 0;
    private float trimEndProgress = 1;
    private float actualDurationProgress = 1;
    private float trimStartTime ;
    private float trimEndTime ;
    private boolean active ;
    public final boolean loopable;

    private AEFragmentInfo.FlexibleTimeParam timeParam;
    private transient List<MGroup> groups;
    private List<LottieThumb> primaryTracks;
    private List<LottieThumb> secondaryTracks;
    private List<AudioObject> audioObjects;

    private boolean infiniteDuration;
    private transient FragmentPlayer player;
    private BitmapEx cachedBitmap = null;


    public FragmentTimeLine(AEFragmentInfoImpl fragmentInfo, float startTime, float trimStartTime, float trimEndTime, boolean loopable) {
        this(fragmentInfo, startTime, trimStartTime, trimEndTime, null, loopable);
    }

    public FragmentTimeLine(AEFragmentInfoImpl fragmentInfo, float startTime, float trimStartTime, float trimEndTime, AEFragmentInfo.FlexibleTimeParam timeParam, boolean loopable) {
        this.loopable = loopable ;
        this.fragmentInfo = fragmentInfo;
        this.startTime = startTime ;
        groups = new ArrayList<>();
        primaryTracks = new ArrayList<>();
        secondaryTracks = new ArrayList<>();
        audioObjects = new ArrayList<>();
        // A positive trimEndTime clamps both ends into the range from 0 to the source length and
        // derives the window from them; setTrimProgress then sets duration to their difference.
        // Example: source 10 with trim 2 to 20 gives 2 and 10, progress 0.2 to 1.0 and duration 8.
        if (trimEndTime > 0) {
            float s = Math.max(0, Math.min(trimStartTime, getSourceDuration()));
            float e = Math.max(0, Math.min(trimEndTime, getSourceDuration()));
            this.trimStartTime = s;
            this.trimEndTime = e;
            setTrimProgress(s / getSourceDuration(), e / getSourceDuration());
        } else {
            duration = getSourceDuration();
            this.trimStartTime = 0;
            this.trimEndTime = duration;
            setTrimProgress(0, 1);
        }

        // Passes an end time derived from the duration just computed, so duration normally stays
        // the same while timeParam is recorded; if startTime plus duration is not positive,
        // duration falls back to the full source length.
        updateTiming(startTime, startTime + duration, timeParam);
    }

    public void addGroup(MGroup group) {
        groups.add(group);
    }
    public void setActive(boolean active){
        this.active = active ;
    }

    public void applyTracks() {
        player.setTracks(primaryTracks, secondaryTracks, fragmentInfo);
    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
        }
    }

    public void reset() {
        groups.clear();
        audioObjects.clear();
        active = false ;
    }

    public AEFragmentInfoImpl getFragmentInfo() {
        return fragmentInfo;
    }

    public float getSourceDuration() {
        return fragmentInfo.getDuration();
    }

    public AEFragmentInfo getAEFragmentInfo() {
        return fragmentInfo;
    }

    @Override
    public float getDuration() {
        return duration;
    }

    @Override
    public float getEndTime() {
        return startTime + getDuration();
    }

    @Override
    public float getStartTime() {
        return startTime;
    }

    public FragmentPlayer getPlayer() {
        return player;
    }

    public List<LottieThumb> getPrimaryTracks() {
        return primaryTracks;
    }

    public List<MGroup> getGroups() {
        return groups;
    }

    public List<LottieThumb> getSecondaryTracks() {
        return secondaryTracks;
    }

    public List<AudioObject> getAudioObjects() {
        return audioObjects;
    }

    public float getTrimEndTime() {
        return trimEndTime;
    }
    public float getTrimStartTime(){
        return trimStartTime ;
    }

    public boolean isActive() {
        return active;
    }

    public void recycle() {
        // Frees the last offscreen frame kept by drawFrame, resets the trim window to the full
        // source, which also resets duration, and releases the player; audio objects are kept.
        if (cachedBitmap != null && !cachedBitmap.isRecycled()){
            cachedBitmap.recycle();
        }
        cachedBitmap = null ;
        groups.clear();
        primaryTracks.clear();
        secondaryTracks.clear();
        setTrimProgress(0,1);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public String toString() {
        return "AEFragTimeLineInfo{" +
                "hash=" + hashCode() +
                ", mStartTime=" + startTime +
                ", mTrimStartProgress=" + trimStartProgress +
                ", mTrimEndProgress=" + trimEndProgress +
                ", mActualDurationProgress=" + actualDurationProgress +
                ", mDuration=" + duration +
                '}';
    }

    /**
     * 添加音频
     */
    public void addAudio(AudioObject object) {
        audioObjects.add(object);
    }


    /**
     * 更新动画的时间设置
     *
     * @param startTime        显示的开始时间，为负数或NaN时保持原值
     * @param endTime          显示的结束时间，NaN或无穷大表示无限时长，不大于0时使用片段时长
     * @param flexibleTimeParam 固定时间配置
     */
    protected void updateTiming(float startTime, float endTime, AEFragmentInfo.FlexibleTimeParam flexibleTimeParam) {
        timeParam = flexibleTimeParam;
        if (!Float.isNaN(startTime) && startTime >= 0) {
            this.startTime = startTime;
        }
        //无限时长
        if (Float.isNaN(endTime) || Float.isInfinite(endTime)) {
            // Infinite timelines use a nominal duration of 1; drawFrame then ignores duration and
            // maps progress through its infinite branch.
            duration = 1;
            infiniteDuration = true;
        } else {
            infiniteDuration = false;
            if (endTime > 0) {
                // Measured from the possibly updated start; for example, start 3 and end 11 give
                // 8.
                duration = endTime - this.startTime;
            } else {
                duration = getSourceDuration();
            }
        }
    }

    @Override
    public void drawFrame(Canvas canvas, float progress) {
        if (player != null){
            float needProgress;
            if (infiniteDuration) {
                if (timeParam != null) {
                    needProgress = computeProgress(timeParam, getSourceDuration(), Float.POSITIVE_INFINITY, progress);
                } else {
                    //无限循环
                    float d = getSourceDuration();
                    // Loops the source: with source length 4, progress 9 maps to 1 / 4 = 0.25.
                    needProgress = (progress % d) / d;
                }
            } else {
                if (timeParam != null) {
                    //progress 是相对于TimeLine的时间进度。
                    needProgress = computeProgress(timeParam, getSourceDuration(), getDuration(), progress * getDuration());
                } else {
                    // Maps timeline progress into the trim window and caps it at the window's end;
                    // with window 0.2 to 1.0, progress 0.5 gives 0.2 + 0.5 * 0.8 = 0.6.
                    needProgress = Math.min(trimStartProgress + progress * actualDurationProgress, trimEndProgress);
                }
            }
            player.setProgress(needProgress);
            if (fragmentInfo.getRenderType() == 1) {
                // Render type 1 draws into a fresh canvas-sized ARGB bitmap and copies it onto the
                // target. The bitmap is kept in cachedBitmap and the previous one is recycled, so
                // only the latest frame stays allocated.
                BitmapEx bmp = BitmapEx.createBitmap(canvas.getWidth(), canvas.getHeight(), BitmapEx.Config.ARGB_8888);
                Canvas bc = new Canvas(bmp);
                player.draw(bc);
                canvas.drawBitmap(bmp, 0, 0, null);
                if (cachedBitmap != null && !cachedBitmap.isRecycled()){
                    cachedBitmap.recycle();
                }
                cachedBitmap = bmp;
            }else {
                player.draw(canvas);
            }
        }
    }

    public void initPlayer(Context context,boolean autoplay) {
        // Creates the player once; later calls keep the existing player and ignore a different
        // autoplay value.
        if (player == null) {
            player = new FragmentPlayer(context);
            player.setAutoPlay(autoplay);
            player.setFragmentInfo(fragmentInfo);
            player.setImagesFolder(fragmentInfo.getImagesFolder());
            player.setComposition(fragmentInfo.getComposition());
        }
    }

    public void seek(float time) {
        if (player != null){
            // Scales time by 1000, the inverse of the division in AEFragmentInfoImpl.getDuration.
            player.seekTo(time * 1000);
        }
    }
    public FragmentTimeLine setTrimProgress(float start, float end) {
        trimStartProgress = start;
        trimEndProgress = end;
        actualDurationProgress = trimEndProgress - trimStartProgress;
        // Recomputed from the full source length, overriding any duration set by updateTiming.
        duration = actualDurationProgress * fragmentInfo.getDuration();
        return this;
    }

    public void setLooping(boolean looping){
        if (player!=null){
            player.setLooping(looping);
        }
    }

    /**
     * 计算时间进度
     *
     * @param evenProgress 时间进度
     */
    public static float computeProgress(AEFragmentInfo.FlexibleTimeParam param, float aeDuration, float timeLineDuration, float evenProgress) {
        //播放时间与timeline比较，比较结束时间
        float temp = param.getFixedEnd();
        // Tail case: once the timeline is within fixedEnd of its end, the source plays its final
        // fixedEnd section in step with the timeline, giving aeDuration - timeLineDuration +
        // evenProgress. Example: source 10, timeline 20, fixedEnd 2 and time 19 give 8 + (2 - 1) =
        // 9, so 0.9. An infinite timeline never reaches this case.
        if (!Float.isInfinite(evenProgress) && evenProgress >=timeLineDuration -temp) {
            //ae的结束时间
            float end = aeDuration - temp;
            //timeline中距离结束时间还差多少
            float endDd = timeLineDuration - evenProgress;
            //进度时间
            float pTime = end + (temp - endDd);
            return pTime / aeDuration;
        }
        float needProgress;
        {
            // Length of the looping middle section between the fixed start and the fixed end.
            needProgress = aeDuration - param.getFixedStart() - param.getFixedEnd();
        }

        temp = evenProgress;

        // With a visible fixed start, the start plays once and only the time after it wraps.
        // Example: source 10, fixedStart 1 and fixedEnd 2 give a middle of 7, and time 12 becomes
        // 11, wraps to 4 and shifts back to 5, so 0.5. Times inside the start section go negative
        // after the shift and pass through unchanged. Without visibility, the raw time wraps by
        // the middle length.
        if (param.isFixedStartVisibility()) {
            temp -= param.getFixedStart();
        }

            if (temp >= 0) {
                temp %= needProgress;
            }

            if (param.isFixedStartVisibility()) {
                temp += param.getFixedStart();
            }
        return temp / aeDuration;
    }

}
