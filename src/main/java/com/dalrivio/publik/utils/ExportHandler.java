package com.dalrivio.publik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.Watermark;
import com.alvaza.utils.internal.StorageDirs;
import com.dalrivio.api.manager.ExportConfiguration;

import java.io.IOException;
import java.util.List;

/**
 * Audio and watermark steps of an export (the draft export itself is
 * {@link com.dalrivio.pro.utils.ExportHandler}).
 */
public class ExportHandler {
    private static final String TAG = "ExportHandler";

    /**
     * Adds the main music and the other tracks to virtualVideo.
     *
     * @param removeMVMusic whether the MV's own music is left out
     * @param paramData     the short video's other data
     * @param factor        mix factor (0..100) of the videos' original audio
     */
    public static void addMusic(VirtualVideo virtualVideo, Music music, List<Music> musics, boolean removeMVMusic,
                                IShortParamData paramData, int factor) {
        virtualVideo.removeMVMusic(removeMVMusic);
        virtualVideo.setOriginalMixFactor(factor);
        try {
            if (music != null) {
                virtualVideo.addMusic(music);
            }
            if (musics != null) {
                for (Music item : musics) {
                    virtualVideo.addMusic(item);
                }
            }
        } catch (InvalidArgumentException e) {
            Log.e(TAG, "addMusic: " + e.getMessage());
        }
    }

    /**
     * When enabled and the configuration has a watermark, scales its picture to its place in an
     * output frame whose shorter side is minSide and aspect ratio asp, writes it to a temporary
     * PNG and sets it as virtualVideo's watermark.
     *
     * @return the temporary file, for the caller to delete after the export; null if none
     */
    public static String addWatermark(Context context, boolean enable, ExportConfiguration config, int minSide,
                                      VirtualVideo virtualVideo, float asp) {
        String src = config.getWatermarkPath();
        RectF rect = config.getWatermarkShowRectF();
        if (!enable || TextUtils.isEmpty(src) || rect == null || asp <= 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            return null;
        }
        int frameWidth = asp >= 1 ? (int) (minSide * asp) : minSide;
        int frameHeight = asp >= 1 ? minSide : (int) (minSide / asp);
        int width = Math.max(1, (int) (rect.width() * frameWidth));
        int height = Math.max(1, (int) (rect.height() * frameHeight));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        String path = StorageDirs.getTempFilePath("Temp_watermark", "png");
        try {
            BitmapUtils.saveBitmapToFile(scaled, true, 100, path);
        } catch (IOException e) {
            Log.e(TAG, "addWatermark: " + e.getMessage());
            return null;
        } finally {
            if (scaled != bitmap) {
                scaled.recycle();
            }
            bitmap.recycle();
        }
        Watermark watermark = new Watermark(path);
        watermark.setShowRect(rect);
        virtualVideo.setWatermark(watermark);
        return path;
    }
}
