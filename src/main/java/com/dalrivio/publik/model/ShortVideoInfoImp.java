/*
 * Holds one short-video draft. It keeps a private copy of the scene list plus the player aspect
 * ratio and the UI and export settings fixed at construction. It also keeps list layers (captions,
 * stickers, de-watermark areas, collages, voice-overs, sound effects, extra music, effects) and
 * single settings such as watermark, main music, MV, lookup filter, cover caption and background
 * colour. Each list is created once, is final, and is returned as is, so callers edit the draft by
 * changing those lists. isExist and getDuration walk the scenes to check files and add up length.
 */
package com.dalrivio.publik.model;

import com.alvaza.Music;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionLiteObject;
import com.dalrivio.api.IShortVideoInfo;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.publik.fragment.AudioInfo;
import com.dalrivio.publik.utils.IParamDataImp;
import com.dalrivio.publik.utils.IShortParamData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A short-video draft: its scenes and everything laid over them. The lists are the draft's own
 * and never null; callers add to them.
 */
public class ShortVideoInfoImp implements IShortVideoInfo, IShortParamData, IParamDataImp {
    private final ArrayList<Scene> mSceneList;
    private final float mPlayerAsp;
    private final UIConfiguration mUIConfiguration;
    private final ExportConfiguration mExportConfiguration;
    private final List<WordInfo> mWordInfoList = new ArrayList<>();
    private final List<StickerInfo> mStickerList = new ArrayList<>();
    private final List<MOInfo> mMOInfos = new ArrayList<>();
    private final List<CollageInfo> mCollageInfos = new ArrayList<>();
    private final List<AudioInfo> mAudioInfos = new ArrayList<>();
    private final List<SoundInfo> mSoundInfos = new ArrayList<>();
    private final List<SoundInfo> mMusicInfos = new ArrayList<>();
    private final ArrayList<EffectInfo> mEffectInfos = new ArrayList<>();
    private CollageInfo mWatermark;
    private Music mMusic;
    private int mMVId;
    private boolean mRemoveMVMusic;
    private VisualFilterConfig mLookupConfig;
    private CaptionLiteObject mCoverCaption;
    /**
     * Starts at -1, which the getter treats as no chosen colour.
     */
    private int mBgColor = -1;

    public ShortVideoInfoImp(List<Scene> scenes, float playerAsp, UIConfiguration uiConfiguration,
                             ExportConfiguration exportConfiguration) {
        // Copies the list itself, so later changes to the caller's list do not reach the draft;
        // the Scene objects themselves are shared.
        mSceneList = new ArrayList<>(scenes);
        mPlayerAsp = playerAsp;
        mUIConfiguration = uiConfiguration;
        mExportConfiguration = exportConfiguration;
    }

    /** Whether every media file of the draft's scenes still exists. */
    public boolean isExist() {
        // Returns false at the first missing file; a draft with no scenes counts as existing.
        for (Scene scene : mSceneList) {
            for (MediaObject media : scene.getAllMedia()) {
                if (!new File(media.getMediaPath()).exists()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Length of the draft (s): the scenes' durations summed. */
    public float getDuration() {
        // An empty scene list gives 0; for example, scenes of 3.5 s and 2 s give 5.5 s.
        float duration = 0;
        for (Scene scene : mSceneList) {
            duration += scene.getDuration();
        }
        return duration;
    }

    public ArrayList<Scene> getSceneList() {
        // Returns the live list, so adding or removing scenes here changes the draft.
        return mSceneList;
    }

    public float getPlayerAsp() {
        return mPlayerAsp;
    }

    public UIConfiguration getUIConfiguration() {
        return mUIConfiguration;
    }

    public ExportConfiguration getExportConfiguration() {
        return mExportConfiguration;
    }

    public List<WordInfo> getWordInfoList() {
        return mWordInfoList;
    }

    public List<StickerInfo> getStickerList() {
        return mStickerList;
    }

    public List<MOInfo> getMOInfos() {
        return mMOInfos;
    }

    public List<CollageInfo> getCollageInfos() {
        return mCollageInfos;
    }

    public List<AudioInfo> getAudioInfos() {
        return mAudioInfos;
    }

    /** Sound effects. */
    public List<SoundInfo> getSoundInfos() {
        return mSoundInfos;
    }

    /** Music tracks besides the main one. */
    public List<SoundInfo> getMusicInfos() {
        return mMusicInfos;
    }

    public ArrayList<EffectInfo> getEffectInfos() {
        return mEffectInfos;
    }

    /** The watermark, stretched over the whole video on export; null for none. */
    public CollageInfo getWatermark() {
        return mWatermark;
    }

    /**
     * Passing null removes the watermark.
     */
    public void setWatermark(CollageInfo watermark) {
        mWatermark = watermark;
    }

    /** The main music track, or null. */
    public Music getMusic() {
        return mMusic;
    }

    public void setMusic(Music music) {
        mMusic = music;
    }

    @Override
    public int getMVId() {
        return mMVId;
    }

    @Override
    public boolean isRemoveMVMusic() {
        return mRemoveMVMusic;
    }

    /**
     * The MV id and whether to drop the MV's own music are always set together.
     */
    public void setMV(int mvId, boolean removeMVMusic) {
        mMVId = mvId;
        mRemoveMVMusic = removeMVMusic;
    }

    @Override
    public VisualFilterConfig getLookupConfig() {
        return mLookupConfig;
    }

    public void setLookupConfig(VisualFilterConfig lookupConfig) {
        mLookupConfig = lookupConfig;
    }

    @Override
    public CaptionLiteObject getCoverCaption() {
        return mCoverCaption;
    }

    public void setCoverCaption(CaptionLiteObject coverCaption) {
        mCoverCaption = coverCaption;
    }

    /** Background colour of the export, or -1 for the encoder's default. */
    public int getBgColor() {
        return mBgColor;
    }

    public void setBgColor(int bgColor) {
        mBgColor = bgColor;
    }
}
