/*
 * Describes one animation layer: its name, refId, edit type, media and a list of time ranges given
 * as fractions of the layer duration. Start and end times come from the smallest start and largest
 * end fraction across the ranges. Layers order themselves by their earliest range, which lets
 * AEFragmentInfoImpl sort them. copy makes a layer with its own range list and a copied media
 * object, but the range objects are shared and the callback is not carried over.
 */
package com.alvaza.models.internal;

import android.graphics.RectF;

import com.alvaza.models.AEFragmentInfo.LayerCallBack;
import com.alvaza.models.AEFragmentInfo.LayerInfo;
import com.alvaza.models.AEFragmentInfo.LayerType;
import com.alvaza.models.AEFragmentInfo.TimeLine;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 层信息
 */
public class LayerInfoImpl implements LayerInfo, Comparable<LayerInfoImpl> {

    private MediaObject mediaObject;

    private String name;
    private String refId;
    private float duration;
    private List<TimeLine> timeLines;
    private String path;
    private LayerType layerType = LayerType.UNKNOWN;
    private float aspectRatio = 1.0f;
    private LayerCallBack callBack;

    @Override
    public float getAspectRatio() {
        return aspectRatio;
    }


    @Override
    public float getStartTime() {
        // With no timelines, start equals the duration and end is 0, because the minimum begins at
        // 1 and the maximum at 0. Example: fractions 0.25 to 0.5 and 0.4 to 0.75 with duration 8
        // give 2 to 6.
        return getMinStartProgress() * duration;
    }

    @Override
    public float getEndTime() {
        return getMaxEndProgress() * duration;
    }

    @Override
    public LayerType getLayerType() {
        return layerType;
    }

    @Override
    public MediaObject getMediaObject() {
        return mediaObject;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getRefId() {
        return refId;
    }

    @Override
    public List<TimeLine> getTimeLine() {
        return timeLines;
    }

    @Override
    public void setCallBack(LayerCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public LayerInfo setLayerType(LayerType type) {
        layerType = type;
        return this;
    }

    @Override
    public void setMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }


    public void addTimeLine(TimeLine timeline) {
        timeLines.add(timeline);
    }

    /**
     * Every timeline must be a TimeRange, or the cast throws; the same holds for
     * getMinStartProgress.
     */
    public float getMaxEndProgress() {
        float mMaxEndProgress = 0;
        List<TimeLine> newTL = getTimeLine();
        for (TimeLine timeLine : newTL) {
            if (((TimeRange) timeLine).getEndProgress() > mMaxEndProgress) {
                mMaxEndProgress = ((TimeRange) timeLine).getEndProgress();
            }
        }
        return mMaxEndProgress;
    }

    public float getMinStartProgress() {
        float mMinStartProgress = 1;
        for (TimeLine timeLine : getTimeLine()) {
            if (((TimeRange) timeLine).getStartProgress() < mMinStartProgress) {
                mMinStartProgress = ((TimeRange) timeLine).getStartProgress();
            }
        }
        return mMinStartProgress;
    }

    /**
     * 这个层是否有重叠的部分
     */
    public boolean hasOverlap() {
        // Compares every pair in both orders and stops at the first overlap. Ranges that are equal
        // by TimeRange.equals, including a range with itself, are skipped, so two nearly identical
        // ranges do not count. The test is strict: ranges 0 to 2 and 2 to 4 only touch and do not
        // overlap.
        boolean v = false;
        for (TimeLine half : timeLines) {
            for (TimeLine other : timeLines) {

                if (!other.equals(half)) {
                    if (half.getStartTime() < other.getEndTime() && half.getEndTime() > other.getStartTime()) {
                        v = true;
                        break;
                    }
                }

            }
            if (v) {
                break;
            }
        }
        return v;
    }



    @Override
    public int compareTo(LayerInfoImpl another) {
        TimeLine l1 = getFirstTimeLine();
        TimeLine l2 = another.getFirstTimeLine();
        // A layer without timelines compares equal to every other layer.
        if (l1 == null || l2 == null) {
            return 0;
        }

        // Only start times are compared; equal starts give 0 even when the ends differ.
        if (l1.getStartTime() < l2.getStartTime())
            return -1;
        else if (l1.getStartTime() == l2.getStartTime())
            return 0;
        else
            return 1;
    }

    /**
     * Picks the range with the earliest start and breaks ties by the earlier end; among exact ties
     * the first in list order wins. Returns null when there are no ranges.
     */
    public TimeLine getFirstTimeLine() {
        TimeLine first = null;
        if (timeLines != null && timeLines.size() > 0) {
            first = timeLines.get(0);
            for (int index = 1, len = timeLines.size(); index < len; index++) {
                TimeLine other = timeLines.get(index);
                if (other.getStartTime() < first.getStartTime() ||
                        (other.getStartTime() == first.getStartTime() && other.getEndTime() < first.getEndTime())) {
                    first = other;
                }
            }
        }
        return first;
    }

    public List<TimeLine> getSortedTimeLines() {
        List<TimeLine> lines = new ArrayList<>(timeLines);
        // Sorts a copy, so the stored order, which addTimeLine appends to, is left as it is.
        Collections.sort(lines, TIMELINE_START_ORDER);
        return lines;
    }


    private static final Comparator<TimeLine> TIMELINE_START_ORDER = new Comparator<TimeLine>() {//按开始时间排序
        @Override
        public int compare(TimeLine o1, TimeLine o2) {
            return Float.compare(o1.getStartTime(), o2.getStartTime());
        }
    };

    public LayerInfoImpl(String name, String refId, float mDuration) {
        this.name = name;
        this.refId = refId;
        this.duration = mDuration;
        timeLines = new ArrayList<>();
    }

    @Override
    public String toString() {
        return "LayerInfoImpl{" +
                "hash='" + hashCode() + '\'' +
                ", name='" + name + '\'' +
                ", refId='" + refId + '\'' +
                ", mDuration=" + duration +
                ", path='" + path + '\'' +
                ", mLayerType=" + layerType +
                ", mMediaObject=" + mediaObject +
                ", mAspectRatio=" + aspectRatio +
                " ,line=" + getStartTime() + " <>" + getEndTime() +
                '}';
    }

    private LayerInfoImpl(LayerInfoImpl layerInfo) {
        this.name = layerInfo.name;
        this.refId = layerInfo.refId;
        this.duration = layerInfo.duration;
        this.layerType = layerInfo.layerType;
        this.path = layerInfo.path;
        if (layerInfo.mediaObject != null) {
            this.mediaObject = layerInfo.mediaObject.copy();
        }
        this.timeLines = new ArrayList<>();
        if (layerInfo.timeLines != null) {
            // Copies the list but not its elements, so both layers share the same range objects.
            this.timeLines.addAll(layerInfo.timeLines);
        }
        this.aspectRatio = layerInfo.aspectRatio;
    }

    @Override
    public LayerInfoImpl copy() {
        return new LayerInfoImpl(this);
    }

    public void setAspectRatio(RectF aspectRatio) {
        if (aspectRatio != null) {
            // Width divided by height, so 200 by 100 gives 2; a null rectangle gives 1.
            this.aspectRatio = aspectRatio.width() / aspectRatio.height();
        } else {
            this.aspectRatio = 1;
        }
    }

    public LayerCallBack getCallBack() {
        return callBack;
    }

    /**
     * A time range stored as start and end fractions clamped to 0..1 and scaled by a duration to
     * give times. Example: 1.2 clamps to 1 and -0.1 to 0, while fractions 0.25 and 0.5 with
     * duration 8 give 2 to 4.
     */
    public static class TimeRange implements TimeLine {
        private float startProgress;

        @Override
        public String toString() {
            return "Timeline{" + "start:" + startProgress + "end:" + endProgress + '}';
        }

        private float endProgress;
        private float timeScale ;

        public float getEndProgress(){
            return endProgress ;
        }
        public float getStartProgress(){
            return startProgress ;
        }



        public TimeRange(float startProgress, float endProgress,float duration) {
            this.startProgress = Math.min(1,Math.max(0, startProgress));
            this.endProgress = Math.min(1,Math.max(0, endProgress));
            timeScale = duration ;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o instanceof TimeLine) {
                TimeLine dO = (TimeLine) o;
                // Equality uses the derived times with a tolerance of 0.0001, not the fractions,
                // so ranges with different fractions and scales can be equal.
                return nearlyEqual(getStartTime(), dO.getStartTime()) &&
                        nearlyEqual(getEndTime(), dO.getEndTime());
            }

            return super.equals(o);
        }

        boolean nearlyEqual(float a, float b) {
            return Math.abs(a - b) < 0.0001;
        }

        @Override
        public float getEndTime() {
            return endProgress * timeScale;
        }

        @Override
        public float getStartTime() {
            return startProgress * timeScale;
        }

    }

}
