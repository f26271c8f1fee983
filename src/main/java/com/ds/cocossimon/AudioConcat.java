/*
 * Holds one audio clip's file path, trim range and place on the timeline as read-only values;
 * nothing in this class sets them.
 */
package com.ds.cocossimon;

class AudioConcat {
    /**
     * audioPath : 音频文件路径
     * trimStart : 音频文件剪切的起始点
     * trimEnd : 音频文件剪切的结束点
     * timeLineStart : 音频文件在时间轴上的起始点
     * timeLineEnd : 音频文件在时间轴上的结束点
     */

    private String audioPath;
    private float trimStart;
    private float trimEnd;
    private float timeLineStart;
    private float timeLineEnd;

    public String getAudioPath() {
        return audioPath;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    public float getTimeLineStart() {
        return timeLineStart;
    }

    public float getTimeLineEnd() {
        return timeLineEnd;
    }

    @Override
    public String toString() {
        // The text includes the path, timeLineStart and the trim range, but leaves out
        // timeLineEnd.
        return "AudioConcat : { audioPath=" + audioPath + "  timeLineStart=" + timeLineStart  + "  trimStart=" + trimStart + "  trimEnd=" + trimEnd +" }";
    }
}
