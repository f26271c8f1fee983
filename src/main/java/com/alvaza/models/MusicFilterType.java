/*
 * Lists the audio filter types, where the order of the constants matters because valueOf(int) maps
 * an index straight to a constant. The nested MusicReverbOption carries a reverb delay and
 * strength through a Parcel. It turns them into an AudioObject curve point.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.AudioObject;

/**
 * 音乐滤镜类型
 */
@SuppressWarnings("unused")
public enum MusicFilterType {
    /**
     * 清除滤镜时使用
     */
    MUSIC_FILTER_NORMAL,
    /**
     * 变声为男生
     */
    MUSIC_FILTER_BOY,
    /**
     * 变声为女生
     */
    MUSIC_FILTER_GIRL,
    /**
     * 变声为怪物
     */
    MUSIC_FILTER_MONSTER,
    /**
     * 变声为卡通
     */
    MUSIC_FILTER_CARTOON,
    /**
     * 音乐混响
     */
    MUSIC_FILTER_REVERB,
    /**
     * 回音
     */
    MUSIC_FILTER_ECHO,
    /**
     * 回音室
     */
    MUSIC_FILTER_ECHO2,
    /**
     * 回音室
     */
    MUSIC_FILTER_ECHO3,
    /**
     * 回音室
     */
    MUSIC_FILTER_ECHO4,
    /**
     * 房间
     */
    MUSIC_FILTER_ROOM,
    /**
     * 舞厅
     */
    MUSIC_FILTER_DANCE,
    /**
     * KTV1
     */
    MUSIC_FILTER_KTV,
    /**
     * 工厂
     */
    MUSIC_FILTER_FACTORY,
    /**
     * 竞技场
     */
    MUSIC_FILTER_ARENA,
    /**
     * 电音
     */
    MUSIC_FILTER_ELECTRI,

    /**
     * 自定义滤镜
     */
    MUSIC_FILTER_CUSTOM;

    /**
     * Index 2 gives MUSIC_FILTER_GIRL. Any index below 0 or at least values().length, 17 here,
     * falls back to MUSIC_FILTER_NORMAL.
     */
    public static MusicFilterType valueOf(int index) {
        if (index >= 0 && index < values().length)
            return values()[index];
        else
            return MUSIC_FILTER_NORMAL;
    }


    /**
     * 混响
     */
    public static class MusicReverbOption implements Parcelable {
        private float delaySecond;//[0,0.02],单位秒，延迟
        private float attenuation;//[0,1] 音效强度


        /**
         * Values are stored as given, with no clamping to the ranges noted on the fields.
         */
        public MusicReverbOption(float delaySecond/*单位秒*/, float attenuation/*音效强度*/) {
            this.delaySecond = delaySecond;
            this.attenuation = attenuation;
        }

        public float getAttenuation() {
            return attenuation;
        }

        public float getDelaySecond() {
            return delaySecond;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The Parcel constructor reads delay then strength, so this order must match it.
            dest.writeFloat(delaySecond);
            dest.writeFloat(attenuation);
        }

        protected MusicReverbOption(Parcel in) {
            delaySecond = in.readFloat();
            attenuation = in.readFloat();
        }

        public static final Creator<MusicReverbOption> CREATOR = new Creator<MusicReverbOption>() {
            @Override
            public MusicReverbOption createFromParcel(Parcel in) {
                return new MusicReverbOption(in);
            }

            @Override
            public MusicReverbOption[] newArray(int size) {
                return new MusicReverbOption[size];
            }
        };

        /**
         * Builds a curve point with the delay as the first value and the strength as the second.
         */
        public AudioObject.AudioCurveBuilder.CurvePoint toReverOption() {
            return new AudioObject.AudioCurveBuilder.CurvePoint(delaySecond, attenuation);
        }
    }
}
