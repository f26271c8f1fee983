/*
 * Plays short sound effects through one Android SoundPool, keyed by file path. initData must run
 * before any other call, because it creates the pool and registers the load listener; end releases
 * the pool and calls initData again. mPathSoundIDMap caches the sound ID loaded for each path, and
 * mPathStreamIDsMap records every stream started for a path so that the stop, pause, resume and
 * volume calls can reach it. A play request for a path that is not yet loaded starts an
 * asynchronous load and is queued in mEffecToPlayWhenLoadedArray, and the load listener plays it
 * once its sound ID reports success. The pool object is the lock shared by that queue and the
 * listener.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Cocos2dxSoundWrapper {
    private static final String TAG = Cocos2dxSoundWrapper.class.getSimpleName();
    public static final int MAX_SOUNDPOOL_INSTANCES = 5;
    /**
     * Static, so initData on any instance changes it for all instances; end passes it back to
     * initData so the rebuilt pool keeps the same stream limit.
     */
    private static int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 5;
    private static int MAX_SIMULTANEOUS_STREAMS_I9100 = 3;
    private static final float SOUND_RATE = 1.0f;
    private static final int SOUND_PRIORITY = 1;
    private static final int SOUND_QUALITY = 20;
    /**
     * SoundPool.load returns 0 on failure; createSoundIDFromAsset maps that to -1 so callers test
     * a single value.
     */
    private static final int INVALID_SOUND_ID = -1;
    private static final int INVALID_STREAM_ID = -1;

    private final Context mContext;
    private SoundPool mSoundPool;
    private float mLeftVolume;
    private float mRightVolume;
    private final HashMap<String, ArrayList<Integer>> mPathStreamIDsMap = new HashMap<String, ArrayList<Integer>>();    //stream IDs played for each file path
    private final HashMap<String,Integer> mPathSoundIDMap = new HashMap<String, Integer>();
    private final ArrayList<SoundInfoForLoadedCompleted> mEffecToPlayWhenLoadedArray = new ArrayList<SoundInfoForLoadedCompleted>();
    /**
     * Written by the load listener: the stream ID of the queued effect it just played, or -1 after
     * a failed load. playEffect returns its current value for paths that are still loading.
     */
    private int mStreamIdSyn ;

    public Cocos2dxSoundWrapper(final Context context) {
        this.mContext = context;
    }

    private void setMaxStream(final int maxStream){
        MAX_SIMULTANEOUS_STREAMS_DEFAULT = maxStream;
    }

    /**
     * Also sets both channel volumes to 0.5, so getEffectsVolume reports 0.5 until
     * setEffectsVolume runs.
     */
    public void initData(final int maxStream)
    {
        MAX_SIMULTANEOUS_STREAMS_DEFAULT = maxStream;
        final String deviceModel = org.cocos2dx.lib.Cocos2dxHelper.getDeviceModel();
        // Any device model whose name contains this string gets a pool of 3 streams, whatever
        // maxStream is.
        if(deviceModel.indexOf("GT-I9100") != -1)
        {
            mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS_I9100, AudioManager.STREAM_MUSIC, SOUND_QUALITY);
        }
        else
        {
            mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS_DEFAULT, AudioManager.STREAM_MUSIC, SOUND_QUALITY);
        }
        // Without this listener, effects queued by playEffect for a loading path would never
        // start.
        mSoundPool.setOnLoadCompleteListener(new OnLoadCompletedListener());

        this.mLeftVolume = 0.5f;
        this.mRightVolume = 0.5f;
    }

    /**
     * Returns the cached sound ID for the path, or starts a load and caches the new ID. A failed
     * load returns -1 and caches nothing, so the next call tries again. Loading is asynchronous:
     * the ID is usable as a key at once, but the sample plays only after the listener reports
     * completion.
     */
    public int preloadEffect(final String path) {
        Integer soundID = this.mPathSoundIDMap.get(path);
        if (null == soundID) {
            soundID = this.createSoundIDFromAsset(path);
            if (Cocos2dxSoundWrapper.INVALID_SOUND_ID != soundID) {
                this.mPathSoundIDMap.put(path, soundID);
            }
        }

        return soundID;
    }

    /**
     * Stops every stream recorded for the path before unloading its sample, then drops both map
     * entries. An unknown path does nothing.
     */
    public void unloadEffect(final String path) {
        final ArrayList<Integer> streamIDs = this.mPathStreamIDsMap.get(path);
        if (null != streamIDs) {
            for (final int streamID : streamIDs) {
                this.mSoundPool.stop(streamID);
            }
        }
        this.mPathStreamIDsMap.remove(path);

        final Integer soundID = this.mPathSoundIDMap.get(path);
        if (null != soundID) {
            mSoundPool.unload(soundID);
            this.mPathSoundIDMap.remove(path);
        }
    }

    /**
     * A cached path plays at once and returns the new stream ID. An uncached path is loaded and
     * its request queued. The value returned is mStreamIdSyn as it stands, set by an earlier
     * completion (0 before any), because this request's stream only starts later in the listener.
     */
    public int playEffect(final String path, final boolean isLoop, final float pitch, final float pan, final float gain) {
        Integer soundID = this.mPathSoundIDMap.get(path);
        if (null != soundID) {
            return this.doPlayEffect(path, soundID, isLoop, pitch, pan, gain);
        } else {
            soundID = this.preloadEffect(path);
            if (soundID == Cocos2dxSoundWrapper.INVALID_SOUND_ID) {
                return Cocos2dxSoundWrapper.INVALID_STREAM_ID;
            }
            // the effect is played by the load listener once loading completes
            synchronized(mSoundPool){
                // Holds the pool lock, so the listener cannot walk the queue while this request is
                // being added.
                mEffecToPlayWhenLoadedArray.add(new SoundInfoForLoadedCompleted(path, soundID, isLoop, pitch, pan, gain));
                try{
                    return mStreamIdSyn;
                }
                catch (Exception e){
                    return -1;
                }
            }
        }
    }

    /**
     * Removes the stream ID from the first path list that holds it, so later loops over the map
     * skip it. indexOf gives a position, so remove takes the index overload.
     */
    public void stopEffect(final int streamID) {
        this.mSoundPool.stop(streamID);
        for (String path : mPathStreamIDsMap.keySet()) {
            if (mPathStreamIDsMap.get(path).contains(streamID)) {
                mPathStreamIDsMap.get(path).remove(mPathStreamIDsMap.get(path).indexOf(streamID));
                break;
            }
        }
    }

    /**
     * The stream stays recorded, so resumeAllEffects and stopAllEffects still reach it.
     */
    public void pauseEffect(final int streamID) {
        this.mSoundPool.pause(streamID);
    }

    public void resumeEffect(final int streamID) {
        this.mSoundPool.resume(streamID);
    }

    /**
     * Streams that ended on their own are still recorded, because only stopEffect, unloadEffect,
     * stopAllEffects and end remove IDs from the map.
     */
    public void pauseAllEffects() {
        if(this.mPathStreamIDsMap.isEmpty()){
            return;
        }
        Iterator<Map.Entry<String, ArrayList<Integer>>> it = this.mPathStreamIDsMap.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<String, ArrayList<Integer>> entry = it.next();
            for (Integer streamID : entry.getValue()) {
                this.mSoundPool.pause(streamID.intValue());
            }
        }
    }

    public void resumeAllEffects() {
        if(this.mPathStreamIDsMap.isEmpty()){
            return;
        }
        Iterator<Map.Entry<String, ArrayList<Integer>>> it = this.mPathStreamIDsMap.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<String, ArrayList<Integer>> entry = it.next();
            for (Integer streamID : entry.getValue()) {
                this.mSoundPool.resume(streamID.intValue());
            }
        }
    }

    /**
     * Stops each recorded stream and then empties the map. Cached sound IDs are kept, so replaying
     * a path needs no reload.
     */
    public void stopAllEffects() {
        if(this.mPathStreamIDsMap.isEmpty()){
        }
        else {
            Iterator<Map.Entry<String, ArrayList<Integer>>> it = this.mPathStreamIDsMap.entrySet().iterator();
            while(it.hasNext()){
                Map.Entry<String, ArrayList<Integer>> entry = it.next();
                for (Integer streamID : entry.getValue()) {
                    this.mSoundPool.stop(streamID.intValue());
                }
            }
        }
        this.mPathStreamIDsMap.clear();
    }

    /**
     * Mean of the two channels. initData, setEffectsVolume and end always set them equal, so this
     * equals either one.
     */
    public float getEffectsVolume() {
        return (mLeftVolume + mRightVolume) / 2;
    }

    /**
     * Clamps to 0..1 (for example 1.4 becomes 1.0), stores the result for both channels and
     * applies it to every recorded stream. The stored value also scales each later doPlayEffect.
     */
    public void setEffectsVolume(float volume) {
        if(volume < 0.0f){
            volume = 0.0f;
        }
        if(volume > 1.0f){
            volume = 1.0f;
        }
        this.mLeftVolume = this.mRightVolume = volume;

        if(this.mPathStreamIDsMap.isEmpty()){
            return;
        }
        Iterator<Map.Entry<String, ArrayList<Integer>>> it = this.mPathStreamIDsMap.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<String, ArrayList<Integer>> entry = it.next();
            for (Integer streamID : entry.getValue()) {
                this.mSoundPool.setVolume(streamID.intValue(), mLeftVolume, mRightVolume);
            }
        }
    }

    /**
     * The lock is the old pool. initData replaces mSoundPool inside this block, so later
     * synchronized blocks lock the new pool.
     */
    public void end() {
        synchronized(mSoundPool){
            this.mSoundPool.release();
            this.mPathStreamIDsMap.clear();
            this.mPathSoundIDMap.clear();
            mEffecToPlayWhenLoadedArray.clear();
            mLeftVolume = mRightVolume = 0.5f;
            initData(MAX_SIMULTANEOUS_STREAMS_DEFAULT);
        }
    }

    /**
     * Paths starting with "/" load from the filesystem, and anything else is opened as an APK
     * asset whose descriptor is closed in finally. Any exception is logged and leaves -1, and a 0
     * returned by load is also mapped to -1.
     */
    public int createSoundIDFromAsset(final String path) {
        int soundID = Cocos2dxSoundWrapper.INVALID_SOUND_ID;
        try {
            if(path.startsWith("/")){
                soundID = this.mSoundPool.load(path, 0);
            }else{
                AssetFileDescriptor assetFileDescritor = null;
                assetFileDescritor = this.mContext.getAssets().openFd(path);
                try {
                    soundID = this.mSoundPool.load(assetFileDescritor, 0);
                } finally {
                    assetFileDescritor.close();
                }
            }
        } catch (final Exception e) {
            Log.e(TAG, "error: " + e.getMessage(), e);
        }

        if (soundID != 0) {
            return soundID;
        } else {
            return Cocos2dxSoundWrapper.INVALID_SOUND_ID;
        }
    }

    /**
     * For example, clamp(2.5, 0.5, 2) gives 2 and clamp(-0.3, 0, 1) gives 0.
     */
    private float clamp(float value, float min_inclusive, float max_inclusive) {
        return Math.max(min_inclusive, Math.min(value, max_inclusive));
    }

    /**
     * A positive pan lowers the left channel and a negative pan the right. With volume 0.5, gain 1
     * and pan 0.25, left = 0.5·1·0.75 = 0.375 and right = 0.5·1·1 = 0.5. Pitch is clamped to
     * 0.5..2 and used as the rate. A loop count of -1 repeats forever and 0 plays once.
     */
    private int doPlayEffect(final String path, final int soundID, final boolean isLoop, final float pitch, final float pan, final float gain) {

        float left  = mLeftVolume  * gain * (1-clamp(pan, 0, 1));
        float right = mRightVolume * gain * (1-clamp(-pan, 0, 1));
        float rate = Cocos2dxSoundWrapper.SOUND_RATE * clamp(pitch, 0.5f, 2);

        final int streamID = mSoundPool.play(soundID, clamp(left, 0, 1), clamp(right, 0, 1), Cocos2dxSoundWrapper.SOUND_PRIORITY, isLoop ? -1 : 0, rate);

        ArrayList<Integer> streamIDs = this.mPathStreamIDsMap.get(path);
        if (null == streamIDs) {
            streamIDs = new ArrayList<Integer>();
            this.mPathStreamIDsMap.put(path, streamIDs);
        }
        streamIDs.add(streamID);

        return streamID;
    }

    /**
     * autoPause pauses the active streams, and autoResume resumes only the streams that autoPause
     * paused, so streams paused by pauseEffect stay paused.
     */
    public void onEnterBackground() {
        this.mSoundPool.autoPause();
    }

    public void onEnterForeground() {
        this.mSoundPool.autoResume();
    }


    // Inner classes
    public class OnLoadCompletedListener implements SoundPool.OnLoadCompleteListener {

        /**
         * Status 0 means success. Plays the first queued request with the matching sound ID and
         * removes it. The break right after the removal ends the for-each loop before it can fail
         * with a ConcurrentModificationException.
         */
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            synchronized(mSoundPool){
                if(status == 0){
                    for (SoundInfoForLoadedCompleted sound : mEffecToPlayWhenLoadedArray) {
                        if(sampleId == sound.soundID){
                            mStreamIdSyn = doPlayEffect(sound.path, sound.soundID, sound.isLoop, sound.pitch, sound.pan, sound.gain);
                            mEffecToPlayWhenLoadedArray.remove(sound);
                            break;
                        }
                    }
                }
                else{
                    // A failed load leaves its request in the queue. The -1 stored here is what
                    // the next playEffect call for an unloaded path returns.
                    mStreamIdSyn = -1;
                }
            }
        }

    }

    /**
     * The parameters of a playEffect call, held until its sound finishes loading.
     */
    public class SoundInfoForLoadedCompleted{
        public String path;
        public int soundID;
        public boolean isLoop;
        public float pitch;
        public float pan;
        public float gain;

        public SoundInfoForLoadedCompleted(String path,int soundID,boolean isLoop,float pitch,float pan,float gain){
            this.path = path;
            this.soundID = soundID;
            this.isLoop = isLoop;
            this.pitch = pitch;
            this.pan = pan;
            this.gain = gain;
        }
    }
}
