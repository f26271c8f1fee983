/*
 * Holds one audio clip's placement: its file path, a trim range within the source, and a start and
 * end on an output timeline, all exposed through getters. The class has no setters or constructor
 * arguments, so the fields keep their default values of null and 0 unless filled some other way.
 */
package com.ds.cocos;

class AudioConcat
{
    private String audioPath;
    private float timeLineStart;
    private float trimStart;
    private float trimEnd;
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
        return "AudioConcat : { "
                +"audioPath="+audioPath
                +"  timeLineStart="+timeLineStart
                +"  trimStart="    + trimStart
                +"  trimEnd="    + trimEnd
                +" }";
    }
}
