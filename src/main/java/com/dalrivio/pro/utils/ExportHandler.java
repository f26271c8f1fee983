/*
 * Builds a VirtualVideo from a short-video draft or from loose edit parameters, renders it to a
 * file or a MediaStore entry, and cleans up once the render ends. Both public export methods
 * funnel into the private export, which loads scenes, captions, audio and watermark into the
 * VirtualVideo, builds a VideoConfig and picks the output target. The end callback releases the
 * VirtualVideo held in mVirtualVideoSave, publishes or deletes the output, and deletes the
 * watermark temp path before forwarding the result. mVirtualVideoSave and
 * mStrCustomWatermarkTempPath are per-export state, so one handler serves one export at a time.
 */
package com.dalrivio.pro.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.dalrivio.api.IShortVideoInfo;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.publik.fragment.AudioInfo;
import com.dalrivio.publik.model.CollageInfo;
import com.dalrivio.publik.model.MOInfo;
import com.dalrivio.publik.model.ShortVideoInfoImp;
import com.dalrivio.publik.model.SoundInfo;
import com.dalrivio.publik.model.StickerInfo;
import com.dalrivio.publik.model.WordInfo;
import com.dalrivio.publik.utils.ExportUtils;
import com.dalrivio.publik.utils.IParamDataImp;
import com.dalrivio.publik.utils.IShortParamData;
import com.dalrivio.publik.utils.PathUtils;
import com.dalrivio.publik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ExportHandler {
    private static final String TAG = "ExportHandler";
    /**
     * VirtualVideo released by release() when the current export ends; set by both public export
     * methods.
     */
    private VirtualVideo mVirtualVideoSave;
    private Context mContext;
    /**
     * Temp path returned by addWatermark; deleted and cleared in the export end callback.
     */
    private String mStrCustomWatermarkTempPath;
    /**
     * Drives both the hardware encoder and the hardware decoder flags of the VideoConfig.
     */
    private boolean mHWCodecEnabled = true;

    public boolean isHWCodecEnabled() {
        return mHWCodecEnabled;
    }

    public void setHWCodecEnabled(boolean enabled) {
        mHWCodecEnabled = enabled;
    }

    public ExportHandler(Context context) {
        // Hardware codecs are on only when CoreUtils.hasJELLY_BEAN_MR2() is true;
        // setHWCodecEnabled can still override this before an export.
        mContext = context;
        if (CoreUtils.hasJELLY_BEAN_MR2()) {
            mHWCodecEnabled = true;
        } else mHWCodecEnabled = false;
    }

    /**
     * 通过可以保存的基本参数，保存短视频
     *
     * @param shortVideoInfo 短视频数据
     * @param exportListener 保存监听
     */
    public String export(VirtualVideo virtualVideo, IShortVideoInfo shortVideoInfo, ExportListener exportListener, boolean enableWatermark) throws InvalidArgumentException {
        // The argument must be a ShortVideoInfoImp, since any other IShortVideoInfo makes this
        // cast throw ClassCastException.
        final ShortVideoInfoImp shortVideoInfoImp = (ShortVideoInfoImp) shortVideoInfo;
        boolean isExists = shortVideoInfoImp.isExist();
        // A draft whose isExist() is false is rejected before any list is built.
        if (!isExists) {
            throw new InvalidArgumentException("MediaObject is deleted...");
        }
        List<CaptionObject> captionObjectList = null;
        // Each WordInfo yields one CaptionObject; when the draft has no word list,
        // captionObjectList stays null rather than empty.
        if (shortVideoInfoImp.getWordInfoList() != null) {
            int len = shortVideoInfoImp.getWordInfoList().size();
            captionObjectList = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                captionObjectList.add(shortVideoInfoImp.getWordInfoList().
                        get(i).getCaptionObject());
            }
        }

        List<CaptionLiteObject> captionLiteObjectList = null;
        // Each sticker holds its own list of CaptionLiteObject; these are flattened into one list,
        // and stickers whose list is null add nothing.
        if (shortVideoInfoImp.getStickerList() != null) {
            int len = shortVideoInfoImp.getStickerList().size();
            captionLiteObjectList = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                ArrayList<CaptionLiteObject> list = shortVideoInfoImp.
                        getStickerList().get(i).
                        getList();
                if (list != null) {
                    captionLiteObjectList.addAll(list);
                }
            }
        }
        List<DewatermarkObject> dewatermarkObjectList = null;
        // One DewatermarkObject per MOInfo, in the same order; null when the draft has no MOInfo
        // list.
        if (shortVideoInfoImp.getMOInfos() != null) {
            int len = shortVideoInfoImp.getMOInfos().size();
            dewatermarkObjectList = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                dewatermarkObjectList.add(shortVideoInfoImp.getMOInfos().get(i).getObject());
            }
        }

        // A copy: the watermark is appended for this export only, not to the draft's own list.
        List<CollageInfo> collageInfos = new ArrayList<>(shortVideoInfoImp.getCollageInfos());
        CollageInfo watermark = shortVideoInfoImp.getWatermark();
        if (watermark != null) {
            // The watermark object itself is changed here to span from 0 to the draft's duration,
            // even though the list it joins is a copy.
            watermark.fixMediaLine(0f, shortVideoInfoImp.getDuration());
            collageInfos.add(watermark);
        }
        // Storing the caller's VirtualVideo means release() at the end of the export releases it
        // too.
        mVirtualVideoSave = virtualVideo;
        // Forwards all three callbacks unchanged to the caller's listener.
        ExportListener lis = new ExportListener() {
            @Override
            public void onExportStart() {
                exportListener.onExportStart();
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return exportListener.onExporting(progress, max);
            }

            @Override
            public void onExportEnd(int result, int errCode, String describe) {
                exportListener.onExportEnd(result, errCode, describe);
            }
        };
        // Returns the output target from the private export: a content URI string or a file path.
        return export(virtualVideo, shortVideoInfoImp.getSceneList(),
                shortVideoInfoImp.getMVId(), shortVideoInfoImp.isRemoveMVMusic(),
                shortVideoInfoImp.getUIConfiguration(), captionObjectList,
                captionLiteObjectList, shortVideoInfoImp.getMusic(),
                shortVideoInfoImp.getAudioInfos(), shortVideoInfoImp.getSoundInfos(),
                shortVideoInfoImp.getMusicInfos(), shortVideoInfoImp.getExportConfiguration(),

                shortVideoInfoImp.getLookupConfig(), shortVideoInfoImp.getPlayerAsp(),
                lis,
                enableWatermark,
                shortVideoInfoImp.getEffectInfos(),
                dewatermarkObjectList, collageInfos,
                shortVideoInfoImp.getBgColor(), shortVideoInfoImp);
    }


    /**
     * 导出视频文件
     */
    public String export(ArrayList<Scene> sceneList, IParamDataImp paramDataImp,
                         UIConfiguration uiConfiguration, List<CaptionObject> captionObjectList,
                         List<CaptionLiteObject> captionLiteObjectList, Music timeline,
                         List<AudioInfo> audios, List<SoundInfo> effectSounds,
                         List<SoundInfo> musicSounds, ExportConfiguration exportConfiguration,
                         float playerAsp, ExportListener exportListener, boolean enableWatermark,
                         ArrayList<EffectInfo> fxList,
                         List<DewatermarkObject> dewatermarkObjectList,
                         List<CollageInfo> collageInfos,
                         int videoBackgroundColor, IShortParamData shortParamData) {
        // A fresh VirtualVideo is created for each call, and it is released when that export ends.
        VirtualVideo virtualVideo = new VirtualVideo();
        mVirtualVideoSave = virtualVideo;
        // MV id, the remove-MV-music flag and the lookup filter come from paramDataImp rather than
        // from separate arguments.
        return export(virtualVideo, sceneList, paramDataImp.getMVId(),
                paramDataImp.isRemoveMVMusic(), uiConfiguration,
                captionObjectList, captionLiteObjectList, timeline, audios,
                effectSounds, musicSounds, exportConfiguration, paramDataImp.getLookupConfig(), playerAsp,
                exportListener, enableWatermark, fxList, dewatermarkObjectList,
                collageInfos, videoBackgroundColor, shortParamData);
    }

    private String export(VirtualVideo virtualVideo,
                          List<Scene> scenes, int mvId,
                          boolean removeMVMusic,
                          UIConfiguration uiConfiguration, List<CaptionObject> captionObjects,
                          List<CaptionLiteObject> captionLiteObjects, Music timeline,
                          List<AudioInfo> audios, List<SoundInfo> effectSounds,
                          List<SoundInfo> musicSounds, ExportConfiguration exportConfiguration,
                          VisualFilterConfig colorFilterConfig, float playerAsp,
                          ExportListener exportListener, boolean enableWatermark,
                          ArrayList<EffectInfo> fxList,
                          List<DewatermarkObject> dewatermarkObjectList,
                          List<CollageInfo> collageInfos, int videoBackgroundColor,
                          IShortParamData shortParamData) {
        // Scenes, effects, captions, stickers, dewatermark areas and collages all go to
        // DataHelper.addDataSouce, which loads them into virtualVideo.
        DataHelper.addDataSouce(virtualVideo, scenes,
                fxList, mvId,
                uiConfiguration.enableTitlingAndSpecialEffectOuter,
                captionObjects,
                captionLiteObjects, dewatermarkObjectList,
                collageInfos, shortParamData);

        CaptionLiteObject coverCaptionObject = shortParamData.getCoverCaption();
        if (coverCaptionObject != null) {
            // The cover caption is adapted to playerAsp and is only added as a subtitle if
            // Utils.getCover returns a non-null result.
            coverCaptionObject = Utils.getCover(coverCaptionObject, playerAsp);
            if (coverCaptionObject != null) {
                virtualVideo.addSubtitle(coverCaptionObject);
            }
        }

        // Merges audio tracks, effect sounds and music sounds, in that order, into one list; it
        // stays null only when all three inputs are null, and is an empty list when any of them is
        // non-null but empty.
        List<Music> musics = null;
        if (audios != null) {
            musics = new ArrayList<>();
            int len = audios.size();
            for (int i = 0; i < len; i++) {
                musics.add(audios.get(i).getAudio());
            }
        }
        if (effectSounds != null) {
            if (musics == null) {
                musics = new ArrayList<>();
            }
            for (SoundInfo soundInfo : effectSounds) {
                musics.add(soundInfo.getmMusic());
            }
        }
        if (musicSounds != null) {
            if (musics == null) {
                musics = new ArrayList<>();
            }
            for (SoundInfo soundInfo : musicSounds) {
                musics.add(soundInfo.getmMusic());
            }
        }
        com.dalrivio.publik.utils.ExportHandler.addMusic(virtualVideo, timeline, musics, removeMVMusic,
                shortParamData, 100);

        // The path returned is kept so the end callback can delete it whatever the result.
        mStrCustomWatermarkTempPath = com.dalrivio.publik.utils.ExportHandler.addWatermark(mContext, enableWatermark,
                exportConfiguration,
                exportConfiguration.getVideoMinSide(),
                virtualVideo, playerAsp);

        VideoConfig videoConfig = new VideoConfig();
        videoConfig.setVideoEncodingBitRate(exportConfiguration.getVideoBitratebps());
        videoConfig.setVideoFrameRate(exportConfiguration.exportVideoFrameRate);
        videoConfig.enableHWEncoder(mHWCodecEnabled);
        // Encoder and decoder share the single mHWCodecEnabled flag.
        videoConfig.enableHWDecoder(mHWCodecEnabled);
        // -1 means no background colour is set on the config.
        if (videoBackgroundColor != -1) {
            videoConfig.setBackgroundColor(videoBackgroundColor);
        }
        // This must run before the MediaStore values are built, because they read the width and
        // height it produces.
        videoConfig.setAspectRatio(exportConfiguration.getVideoMinSide(), playerAsp);

        ContentValues values = null;
        /*是否存到相册*/
        boolean enableUri = false;
        String path = null;
        // The MediaStore route is used only on Android 10 (Q) and later when saveToAlbum is set;
        // otherwise the output is a file under saveDir.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && exportConfiguration.saveToAlbum) {
            enableUri = true;
        }


        if (enableUri) {
            String fileName = PathUtils.createVideoDisplayName();
            values = ExportUtils.createContentValue(videoConfig.getVideoWidth(),
                    videoConfig.getVideoHeight(), 0,
                    exportConfiguration.getArtist(), fileName, 0);
            values.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, exportConfiguration.getRelative_path());
            // IS_PENDING = 1 keeps the new MediaStore row pending until the export ends, where it
            // is either cleared to 0 or the row is deleted.
            values.put(MediaStore.Video.VideoColumns.IS_PENDING, 1);
            Uri uri = mContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // From here on, path holds a content URI string; it is passed to virtualVideo.export
            // as the target and later parsed back with Uri.parse.
            path = uri.toString();
        } else {
            String targetPath = exportConfiguration.saveDir;
            path = PathUtils.getDstFilePath(targetPath);
        }
        // Effectively final copies so the anonymous listener can capture them.
        boolean finalEnableUri = enableUri;
        String finalPath = path;
        ContentValues finalValues = values;

        virtualVideo.export(mContext, path, videoConfig, new ExportListener() {
            @Override
            public void onExportStart() {
                exportListener.onExportStart();
            }

            @Override
            public boolean onExporting(int progress, int total) {
                return exportListener.onExporting(progress, total);
            }

            @Override
            public void onExportEnd(int result, int errCode, String describe) {
                // The VirtualVideo is released first, on success and on failure alike, before the
                // output is handled.
                release();
                // Any result at or above RESULT_SUCCESS counts as success.
                if (result >= VirtualVideo.RESULT_SUCCESS) {
                    if (finalEnableUri) {
                        try {
                            MediaObject mediaObject = new MediaObject(mContext, finalPath);
                            // The duration is read in seconds and converted to milliseconds; if
                            // reading the media fails, the row is still published, just without a
                            // duration.
                            finalValues.put(MediaStore.Video.VideoColumns.DURATION, Utils.s2ms(mediaObject.getDuration()));
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                        // Clearing IS_PENDING ends the pending state of the row.
                        finalValues.put(MediaStore.Video.VideoColumns.IS_PENDING, 0);
                        mContext.getContentResolver().update(Uri.parse(finalPath), finalValues, null, null);
                    } else {
                        // This branch is reached only below Android 10 with saveToAlbum set, since
                        // otherwise the URI route was taken; the finished file is registered with
                        // its measured size and duration.
                        if (exportConfiguration.saveToAlbum) {
                            try {
                                MediaObject mediaObject = new MediaObject(mContext, finalPath);
                                ExportUtils.insertToAlbumP(mContext, finalPath,
                                        mediaObject.getWidth(), mediaObject.getHeight(), 0,
                                        exportConfiguration.getArtist(),
                                        Utils.s2ms(mediaObject.getDuration()));
                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // On failure, the partly written output is removed: the MediaStore row on the
                    // URI route, the file otherwise.
                    if (finalEnableUri) {
                        mContext.getContentResolver().delete(Uri.parse(finalPath), null, null);
                    } else {
                        FileUtils.deleteAll(finalPath);
                    }
                }
                // The watermark temp path is deleted on every outcome, and only then is the caller
                // notified.
                FileUtils.deleteAll(mStrCustomWatermarkTempPath);
                mStrCustomWatermarkTempPath = null;
                exportListener.onExportEnd(result, errCode, describe);
            }
        });
        // Returns the same path or URI string that was handed to virtualVideo.export.
        return path;
    }


    /**
     * Safe to call more than once, because the field is nulled after the first release.
     */
    private void release() {
        if (mVirtualVideoSave != null) {
            mVirtualVideoSave.release();
            mVirtualVideoSave = null;
        }
    }
}
