/*
 * Static helpers for a video-editing pipeline. setup stores a private SharedPreferences handle and
 * initialises StorageDirs, then either extracts a plugin archive into the plugin directory and
 * reports it to ExportState, or marks ExportState finished. Path getters delegate to StorageDirs,
 * and size helpers compute aligned output dimensions and decide whether hardware H.264 encoding
 * fits the encoder's limits. Filter helpers turn a MediaObject's chroma key, filter list, blur
 * keyframes and timed effects into EffectParams on an ImageObject. The alpha helpers then map
 * opacity to a 0-based transparency value and read the blend flag that the filter step may have
 * set.
 */
package com.alvaza.utils.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaCodecInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Range;
import android.view.View;

import com.alvaza.BaseVirtual;
import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioEncodeConfig;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.MediaInfo;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.BlurKeyframe;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.Log;
import com.alvaza.utils.MiscUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ClipLayoutHelper {
    /**
     * Stays null until setup runs, so before that isStoredAtLeast returns false and
     * recordTimestamp does nothing.
     */
    private static SharedPreferences prefs;

    /**
     * A null workDir passes a null File to StorageDirs.initDirs. In release mode the plugin
     * argument is ignored and ExportState.finished is set directly. Otherwise a missing plugin
     * file, or an IOException while extracting it, reports a null directory to ExportState instead
     * of the plugin directory.
     */
    public static void setup(Context context, String workDir,
                             File plugin, boolean release) throws IllegalAccessException {
        File workDirectory = workDir != null ? new File(workDir) : null;

        prefs = context.getSharedPreferences("coreData", Context.MODE_PRIVATE);

        StorageDirs.initDirs(context, workDirectory);
        if (!release) {
            if (plugin != null && plugin.exists()) {
                try {
                    unzipFile(plugin, StorageDirs.getPluginDir());
                    ExportState.updateState(context, StorageDirs.getPluginDir());
                } catch (IOException e) {
                    ExportState.updateState(context, null);
                }
            } else {
                ExportState.updateState(context, null);
            }
        } else {
            ExportState.finished = true;
        }
    }

    public static String getWorkPath() {
        return StorageDirs.getAeDir();
    }

    public static String getCachePath() {
        return StorageDirs.getMvDir();
    }

    /**
     * Resolves the log directory on every getPath call rather than once, so it reflects whatever
     * StorageDirs holds at call time, including after setup.
     */
    private static EditorUtils.PathProvider pathSupplier = new EditorUtils.PathProvider() {
        @Override
        public String getPath() {
            return StorageDirs.getLogDir();
        }
    };

    public static EditorUtils.PathProvider getPathSupplier() {
        return pathSupplier;
    }

    public static String getDataPath() {
        return StorageDirs.getRootDir();
    }

    /**
     * Looks up a vendor build class by reflection and calls its static getOsBrand; the receiver
     * passed to invoke is ignored for a static method. It returns true only when that class came
     * from a loader with no parent and the brand equals "harmony". Any exception, such as the
     * class being absent, yields false.
     */
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);

            ClassLoader classLoader = buildExClass.getClassLoader();
            if (classLoader != null && classLoader.getParent() == null) {
                return "harmony".equals(osBrand);
            } else {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A missing key reads as 0, so with nothing stored only a timeStamp of 0 or less passes.
     * Example: stored 1000, timeStamp 900 gives true; timeStamp 1200 gives false.
     */
    public static boolean isStoredAtLeast(String key, long timeStamp) {
        return prefs != null && timeStamp <= prefs.getLong(key, 0);
    }

    public static void recordTimestamp(String key) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // commit writes synchronously; its boolean result is not checked.
                editor.putLong(key, System.currentTimeMillis());
                editor.commit();
            }
        }
    }

    /**
     * Removes temporary files by name prefix, covering both the watermark and the sub families.
     */
    public static void clearCaches() {
        StorageDirs.deleteTempFiles("watermark_");
        StorageDirs.deleteTempFiles("sub_");
    }

    public static void saveViewAsPng(View view, String fileName) {
        // Measuring with UNSPECIFIED lets the view take its own desired size, and the layout call
        // gives it non-zero getWidth/getHeight before rendering. A zero measured size makes
        // Bitmap.createBitmap throw outside the try block, so that exception reaches the caller.
        int size = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(size, size);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap bitmap = renderViewToBitmap(view);
        try {
            // The PNG is written only when external storage is mounted; otherwise the thrown
            // exception is caught and printed like any write error, so no failure here reaches the
            // caller.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File file = new File(fileName);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                }
            } else {
                throw (new Exception("水印文件创建失败!"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.destroyDrawingCache();
    }

    private static Bitmap renderViewToBitmap(View v) {
        // The bitmap matches the view's current size and uses ARGB_8888, so transparent areas of
        // the view stay transparent in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        v.layout(0, 0, v.getWidth(), v.getHeight());

        v.draw(canvas);

        return bitmap;
    }

    /**
     * 以dstSize显示不失真的原则显示在rect中
     */
    public static void fitAspectRect(int cuW, int cuH, Rect rect, int dstW, int dstH) {
        if (rect == null) {
            return;
        }

        // Fills rect at the origin with the largest size of the cuW:cuH shape that fits inside
        // dstW x dstH. Example: 1920x1080 (1.78) into 1000x1000 (1.0) is wider, so the width is
        // kept and the height is 1000/1.78, giving 1000x562.
        float ratio = (float) dstW / dstH;
        float src = (float) cuW / cuH;

        if (src > ratio) {
            rect.set(0, 0, dstW, (int) (dstW / src));
        } else {
            rect.set(0, 0, (int) (dstH * src), dstH);
        }
    }


    /**
     * 将size使用Range最大值进行转换
     *
     * @param srcWidth  传入宽
     * @param srcHeight 传入高
     * @param dstRect   提供结果
     * @param maxSize   输出最长边，限制在176~3840之间
     */
    public static void fitSizeToMax(int srcWidth, int srcHeight, Rect dstRect, int maxSize) {
        if (dstRect == null) {
            return;
        }

        // The limit is clamped to 176..3840 before use. Example: 4000x3000 with maxSize 5000
        // becomes a limit of 3840, ratio 0.96, giving 3840x2880 before alignment to 2. Sources
        // within the limit are copied unaligned.
        maxSize = Math.max(176, Math.min(3840, maxSize));
        if (srcWidth > maxSize || srcHeight > maxSize) {//进行缩小
            // The scale comes from the longer side, so that side becomes exactly maxSize and the
            // other shrinks proportionally, truncated by the int cast.
            float ratio = maxSize / (float) Math.max(srcWidth, srcHeight);
            int w, h;
            if (srcWidth >= srcHeight) {
                w = maxSize;
                h = (int) (ratio * srcHeight);
            } else {
                w = (int) (ratio * srcWidth);
                h = maxSize;
            }
            dstRect.set(0, 0, MiscUtils.alignValue(w, 2), MiscUtils.alignValue(h, 2));
        } else {
            dstRect.set(0, 0, srcWidth, srcHeight);
        }
    }


    public static float enhanceVideoFile(String src, VideoConfig conf, boolean videoOnly) {
        int ret;

        // The audio config is requested only in videoOnly mode; when conf has none, a fresh
        // AudioEncodeConfig is filled in by getMediaInfo.
        AudioEncodeConfig ac = null;

        MediaInfo vDesc = null;
        String[] info = new String[1];
        if (conf != null) {
            vDesc = conf.getVideoConfiguration();
            if (videoOnly) {
                ac = conf.getAudioConfiguration();
                if (ac == null) {
                    ac = new AudioEncodeConfig();
                }
            }
        }

        // getMediaInfo fills info[0] with a description string and may populate vDesc and ac in
        // place.
        ret = EnhanceVideoEditor.getMediaInfo(src, vDesc, ac, info, videoOnly);
        if (conf != null) {
            conf.setVideoDescription(info[0]);
        }
        // ac is non-null only when conf was non-null, so conf cannot be null here. The probed
        // audio values are copied back into conf.
        if (videoOnly && ac != null) {
            conf.setAudioEncodingParameters(ac.getChannelCount(), ac.getSampleRate(), ac.getBitRate());
        }
        // A positive result is scaled by 1/1000, e.g. 12500 becomes 12.5. Zero and negative codes
        // are returned unchanged so callers can tell them apart.
        if (ret > 0) {
            return ret / 1000f;
        }
        return ret;
    }

    /**
     * Rounds toward negative infinity from the float's shortest decimal form, so 0.7f stays 0.7 and
     * 1.779f becomes 1.77 at size 2. NaN is returned unchanged because BigDecimal rejects it;
     * infinities throw inside and yield 0.01f.
     */
    public static float roundFloat(float src, int size) {
        if (!Float.isNaN(src)) {
            try {
                BigDecimal bigDecimal = new BigDecimal(Float.toString(src));
                // ROUND_FLOOR also moves negatives downward: -1.771f at size 2 becomes -1.78, not
                // -1.77.
                bigDecimal = bigDecimal.setScale(size, BigDecimal.ROUND_FLOOR);
                return bigDecimal.floatValue();
            } catch (Exception e) {
                e.printStackTrace();
                return 0.01f;
            }
        } else {
            return src;
        }

    }

    public static void applyFiltersToImages(MediaObject src, float dstRatio, List<ImageObject> imageObjects) {
        if (imageObjects == null || src == null) {
            return;
        }

        // Flooring the ratio to hundredths means the 0.7 threshold and the 0.05 margin in
        // buildVisualFilters compare rounded values.
        dstRatio = roundFloat(dstRatio, 2);

        for (ImageObject image : imageObjects) {
            if (image == null) {
                continue;
            }

            // Media type 2 takes the animation path with the clip duration converted by s2ms.
            // Every other type gets a freshly built effect list that replaces the image's effects,
            // so earlier effects on the image are not kept.
            if (src.getInternalObj().getMediaType() == 2) {
                AnimationEffectUtils.applyMediaAnimations(src, image, MiscUtils.s2ms(src.getDuration()));
            } else {
                ArrayList<VisualM.EffectParams> paramsList = new ArrayList<>();

                buildVisualFilters(src, dstRatio, image, paramsList);

                image.setEffects(paramsList);
            }
        }
    }

    public static void buildVisualFilters(MediaObject src, float dstRatio, ImageObject image, List<VisualM.EffectParams> paramsList) {
        // Effects are appended in a fixed order: chroma key, then filters, then blur, then timed
        // effects. A default VisualFilterConfig(0) is added only when there is no chroma key and
        // no filters.
        VisualFilterConfig.ChromaKey chromaKey = src.getChromaKey();
        List<VisualFilterConfig> filterList = src.getFilterList();
        if (chromaKey != null) {
            VisualM.EffectParams effectParams = chromaKey.build();

            // A global feather is applied only when all of these hold: the background is visible,
            // the fit mode is KEEP_ASPECTRATIO, dstRatio is at least 0.7, the displayed ratio plus
            // 0.05 is below dstRatio, the item's own featherX is NaN and the global featherX is
            // set. Example: displayed 0.56 and dstRatio 1.0 gives 0.61 < 1.0, so feather is
            // applied; displayed 0.98 gives 1.03 and skips it.
            if (src.isBackgroundVisiable()
                    && src.getAspectRatioFitMode() != null &&
                    src.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO
                    && dstRatio >= 0.7) {
                float disAspectRatio = roundFloat(src.getDisAspectRatio(0), 2);
                if (disAspectRatio + 0.05f < dstRatio && Float.isNaN(chromaKey.getFeatherX()) && !Float.isNaN(CoreHelper.getGlobalFilterFeatherX())) {
                    effectParams.setFloat("feather", CoreHelper.getGlobalFilterFeatherX());
                    // Besides setting feather, this marks src for blending and puts the image in
                    // batch mode; applyAlphaToImage later reads the blend flag.
                    src.setBlendEnabled(true);
                    image.setBatchMode(true);

                }
            }
            paramsList.add(effectParams);
        } else if (filterList == null || filterList.size() == 0) {
            filterList = new ArrayList<>();
            filterList.add(new VisualFilterConfig(0));
        }

        if (filterList != null) {
            for (int j = 0; j < filterList.size(); j++) {
                VisualFilterConfig vfConfig = filterList.get(j);
                VisualM.EffectParams effectParams = vfConfig.build();
                // Each filter runs the same feather test as the chroma key, checked against that
                // filter's own featherX.
                if (src.isBackgroundVisiable()
                        && src.getAspectRatioFitMode() != null &&
                        src.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO
                        && dstRatio >= 0.7) {
                    float disAspectRatio = roundFloat(src.getDisAspectRatio(0), 2);
                    if (disAspectRatio + 0.05f < dstRatio && Float.isNaN(vfConfig.getFeatherX()) && !Float.isNaN(CoreHelper.getGlobalFilterFeatherX())) {
                        effectParams.setFloat("feather", CoreHelper.getGlobalFilterFeatherX());
                        src.setBlendEnabled(true);
                        image.setBatchMode(true);
                    }
                }
                paramsList.add(effectParams);
            }
        }

        VisualFilterConfig.BlurConfig blurConfig = src.getBlurConfig();
        if (blurConfig != null) {//模糊配置
            List<BlurKeyframe> list = blurConfig.getFrameList();
            // Each keyframe starting before the clip end produces one segment running to the next
            // keyframe. The last keyframe is paired with a synthetic keyframe built from the
            // config's own center, intensity and inner radius, and it runs to the clip end.
            if (list != null && list.size() > 0) {
                int totalTime = MiscUtils.s2ms(src.getDuration());

                for (int i = 0; i < list.size(); ++i) {
                    BlurKeyframe blurKeyframe = list.get(i);
                    int startTime = MiscUtils.s2ms(blurKeyframe.getAtTime());
                    // Keyframes at or after the clip length, both in milliseconds, produce no
                    // segment.
                    if (startTime < totalTime) {
                        BlurKeyframe nextKframe = null;
                        if (i < list.size() - 1) {
                            nextKframe = list.get(i + 1);
                        } else {
                            nextKframe = new BlurKeyframe(blurConfig.getBlurType());
                            nextKframe.setCenterPointF(blurConfig.getCenterPointF())
                                    .setIntensity(blurConfig.getIntensity())
                                    .setInnerRadius(blurConfig.getInnerRadius());
                        }

                        VisualM.EffectParams effectParams = blurKeyframe.build(nextKframe);
                        // Example with a 5 s clip and keyframes at 0 s and 2 s: segments are
                        // 0-2000 and 2000-5000, the second ending at totalTime because it is last.
                        int endTime = i == list.size() - 1 ? totalTime : MiscUtils.s2ms(nextKframe.getAtTime());
                        effectParams.setSize(startTime, endTime);
                        // Every segment carries the blur config's id as its effect type, so all
                        // segments share one type.
                        effectParams.effectType = blurConfig.getId();
                        paramsList.add(effectParams);
                        if (nextKframe.getAtTime() == totalTime) {
                            break;
                        }
                    }
                }
            } else {
                // Without keyframes a single static blur is added, under the same feather test
                // against the blur's featherX.
                VisualM.EffectParams effectParams = blurConfig.build();
                if (src.isBackgroundVisiable()
                        && src.getAspectRatioFitMode() != null &&
                        src.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO
                        && dstRatio >= 0.7) {
                    float disAspectRatio = roundFloat(src.getDisAspectRatio(0), 2);
                    if (disAspectRatio + 0.05f < dstRatio && Float.isNaN(blurConfig.getFeatherX()) && !Float.isNaN(CoreHelper.getGlobalFilterFeatherX())) {
                        effectParams.setFloat("feather", CoreHelper.getGlobalFilterFeatherX());
                        src.setBlendEnabled(true);
                        image.setBatchMode(true);
                    }
                }
                paramsList.add(effectParams);
            }
        }

        ArrayList<EffectInfo> effectInfos = src.getEffectInfos();
        if (effectInfos != null) {
            for (int j = 0, size = effectInfos.size(); j < size; ++j) {
                EffectInfo e = effectInfos.get(j);
                // Entries with filter id -1 are skipped entirely. A valid window (start before
                // end, end above 0) uses the effect's own build. Any other window still adds an
                // entry with that id and setSize(0, 0).
                if (e.getFilterId() != -1) {
                    if (e.getStartTime() < e.getEndTime() && e.getEndTime() > 0) {
                        paramsList.add(e.build());
                    } else {
                        VisualM.EffectParams effectParams1 = new VisualM.EffectParams();
                        effectParams1.effectType = e.getFilterId();
                        effectParams1.setSize(0, 0);
                        paramsList.add(effectParams1);
                    }
                }
            }
        }
    }

    public static void applyObjectMask(MediaObject src, VisualM assetM) {
        // A null assetM does nothing, but src must be non-null.
        if (assetM != null) {
            // Media type 2 takes the animation path with the line duration. Other types get mask
            // animations from the mask object, the clip duration and the line duration. The
            // mask-applied flag is set in both cases.
            if (src.getInternalObj().getMediaType() == 2) {
                AnimationEffectUtils.applyMediaAnimations(src, assetM, src.getInternalObj().getLineDuration());
            } else {
                AnimationEffectUtils.applyMaskAnimations(src, src.getMaskObject(), src.getDuration(), assetM, src.getInternalObj().getLineDuration());
            }
            assetM.setMaskApplied(true);
        }
    }

    private static void unzipFile(File zipFile, File dstDir) throws IOException {
        InputStream inputStream = null;
        BufferedOutputStream fos = null;
        ZipFile zipFiles = null;
        String dstDirCanonicalPath;
        try {
            // A null destination becomes a sibling directory named after the archive without its
            // extension, e.g. /a/plugin.zip extracts to /a/plugin. A path with no dot makes
            // substring throw.
            if (null == dstDir) {
                String filePath = zipFile.getAbsolutePath();
                String dstPath = filePath.substring(0, filePath.lastIndexOf("."));
                dstDir = new File(dstPath);
            }
            zipFiles = new ZipFile(zipFile);
            Enumeration enumeration = zipFiles.entries();
            ZipEntry zipEntry;
            if (null == enumeration) {
                return;
            }


            dstDirCanonicalPath = dstDir.getCanonicalPath();
            while (enumeration.hasMoreElements()) {
                zipEntry = (ZipEntry) enumeration.nextElement();
                String zipName = zipEntry.getName();
                File dstTarget = new File(dstDir, zipName);

                // Two checks keep output under dstDir: names containing "../" are skipped, and so
                // is any entry whose canonical path does not start with the destination's
                // canonical path. Skipped entries are only logged, and extraction continues with
                // the next one.
                if (zipName.contains("../")) {
                    Log.e("AlvaZaUtils", "unzip:  SecurityException  zipName: " + zipName);
                    continue;
                }

                String canonicalPath = dstTarget.getCanonicalPath();
                if (!canonicalPath.startsWith(dstDirCanonicalPath)) {
                    Log.e("AlvaZaUtils", "unzip:  SecurityException : " + dstTarget.getAbsolutePath() + " canonicalPath:" + canonicalPath + " dstDirCanonicalPath:" + dstDirCanonicalPath);
                    continue;
                }

                // Directory entries are created with buildFile(..., true). File entries are
                // created with false, and the returned File is written.
                if (zipEntry.isDirectory()) {
                    FileUtils.buildFile(dstTarget, true);
                    continue;
                }

                File target = FileUtils.buildFile(dstTarget, false);
                inputStream = zipFiles.getInputStream(zipEntry);
                // When the stream's available() count equals the existing file length, the entry
                // is not rewritten. Otherwise the whole entry is copied in 8196-byte chunks until
                // read returns -1.
                if (inputStream.available() != target.length()) {
                    fos = new BufferedOutputStream(new FileOutputStream(target));
                    byte[] bytes = new byte[8196];
                    int len;
                    while ((len = inputStream.read(bytes, 0, bytes.length)) >= 0) {
                        fos.write(bytes, 0, len);
                    }
                    fos.flush();
                    fos.close();
                }
                inputStream.close();
            }
        } finally {
            if (null != inputStream) {
                inputStream.close();
            }
            if (fos != null) {
                fos.close();
            }
            if (zipFiles != null) {
                zipFiles.close();
            }
        }


    }


    public static boolean isSuccessCode(int resultcode) {
        boolean flag = false;
        // Any code at or above RESULT_SUCCESS counts as success. So do the listed negative codes
        // and the export-cancel code, so callers do not treat those as failures.
        if (resultcode >= BaseVirtual.RESULT_SUCCESS) {
            flag = true;
        } else if (resultcode == -2 ||
                resultcode == -401 ||
                resultcode == -4 ||
                resultcode == -9 ||
                resultcode == -7 ||
                resultcode == -10 ||
                resultcode == -11 ||
                resultcode == BaseVirtual.WHAT_EXPORT_CANCEL) {
            flag = true;
        }
        return flag;
    }

    /**
     * @param size                    对齐调整后可直接用于输出
     * @param h264VideoWidthAlignment 硬件编码时宽是否对齐8
     * @return true 表示需使用软件编码
     */
    public static boolean fixOutputSize(BaseVirtual.Size size, boolean h264VideoWidthAlignment) {
        // Defaults allow sides of at least 176 and at most 640*360*4 = 921600 pixels. On Lollipop
        // and later, the H.264 encoder's reported ranges replace these values.
        int minV = 176;
        int minH = 176;
        int maxPix = 640 * 360 * 4;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaCodecInfo.VideoCapabilities capabilities = VideoConfig.getEncoderVideoCapabilities("video/avc");
            if (capabilities != null) {
                Range<Integer> widths = capabilities.getSupportedWidths();
                Range<Integer> h = capabilities.getSupportedHeights();
                LogUtil.i("AlvaZaUtils", "fixOutputSize," + h264VideoWidthAlignment + " Support range: " + widths + "*" + h + " src:" + size + " ver:2.x.20403DALRIVIO_");
                try {
                    minV = widths.getLower();
                    minH = h.getLower();

                    // The larger upper bound, capped at 3840, is treated as the long side of a
                    // 16:9 frame. For 1920: (1920/16*9)*1920 = 1080*1920 = 2073600 pixels; for
                    // 3840: 2160*3840 = 8294400.
                    maxPix = Math.min(3840, Math.max(widths.getUpper(), h.getUpper()));
                    maxPix = (maxPix / 16 * 9) * maxPix;
                } catch (RuntimeException e) {
                }

            }
        }


        // The hardware test runs on the size before alignment. Example with the defaults:
        // 1920x1080 is 2073600 pixels, above 921600, so software encoding is chosen.
        final boolean hw = size.width >= minV && size.height >= minH && size.width * size.height <= maxPix;

        // Width is aligned to 8 only when the size fits hardware and alignment was requested;
        // otherwise to 2. Height is always aligned to 2.
        final int align = hw && h264VideoWidthAlignment ? 8 : 2;
        size.width = MiscUtils.alignValue(size.width, align);
        size.height = MiscUtils.alignValue(size.height, 2);

        if (hw) {
            LogUtil.i("AlvaZaUtils", "fixOutputSize, HW" + size);
        } else {
            LogUtil.w("AlvaZaUtils", "fixOutputSize, SW" + size);
        }

        return !hw;
    }

    /**
     * @param scenes                  输入
     * @param aspectRatio             输入比例
     * @param size                    输出尺寸
     * @param h264VideoWidthAlignment 是否对齐8
     * @return 原始比例
     */
    public static float computeOutputSize(List<Scene> scenes, float aspectRatio, BaseVirtual.Size size, boolean h264VideoWidthAlignment) {
        // A caller's non-positive size.min() falls back to a 540 short side.
        int defMinSize = size.min() > 0 ? size.min() : 540;
        float rawAspectRatio = aspectRatio;
        // Also true for NaN and negative ratios. The first scene that has media decides the ratio.
        // A non-zero show angle uses width/height, inverted when checkIsLandRotate holds;
        // otherwise angles 90 and 270 swap the sides.
        if (!(aspectRatio > 0)) {
            boolean matched = false;
            for (Scene scene : scenes) {
                if (scene.getAllMedia().size() == 0) {
                    continue;
                }
                final MediaObject source = scene.getAllMedia().get(0);
                if (source.getShowAngle() != 0) {//以角度优先
                    aspectRatio = source.getWidth() / (float) source.getHeight();
                    if (source.checkIsLandRotate()) {
                        aspectRatio = 1.0f / aspectRatio;
                    }
                } else if (source.getAngle() != 90 && source.getAngle() != 270) {
                    aspectRatio = source.getWidth() / (float) source.getHeight();
                } else {
                    aspectRatio = source.getHeight() / (float) source.getWidth();
                }
                matched = true;
                break;
            }
            // The raw ratio returned to the caller keeps the input value when no scene matched,
            // while layout continues with 1.0. An empty scene list therefore gives a square
            // output.
            rawAspectRatio = aspectRatio;
            //鲁棒性处理：没有可用媒体时
            if (!matched) {
                aspectRatio = 1.0f;
            }
        }
        float maxAspectRatio = 16 / 9f;

        defMinSize = alignTo(defMinSize, h264VideoWidthAlignment ? 8 : 2);//最小边长
        // The long side is capped at the short side times 16/9. For a short side of 540 the cap is
        // floor(960.0) = 960.
        int defMaxSize = (int) Math.floor((defMinSize * maxAspectRatio));//最大边长
        final int max = defMaxSize;

        final boolean portrait;
        // Portrait ratios are inverted so the comparison below always works with a value of at
        // least 1, and portrait only decides which side gets which length.
        if (aspectRatio < 1) {
            aspectRatio = 1.0f / aspectRatio;
            portrait = true;
        } else {
            portrait = false;
        }

        // Example with a short side of 540: 4:3 gives a long side of round(720) = 720, so
        // landscape is 720x540 and portrait is 540x720. A ratio of 2.0 reaches the cap, giving
        // width 960 and height round(480) = 480.
        if (aspectRatio < maxAspectRatio) {
            final int h = Math.min(Math.round((defMinSize * aspectRatio)), max);
            final int w = defMinSize;
            if (portrait) {
                size.set(w, h);
            } else {
                size.set(h, w);
            }
        } else {
            final int w = max;
            final int h = Math.round((w / aspectRatio));
            if (portrait) {
                size.set(h, w);
            } else {
                size.set(w, h);
            }
        }

        final int align = h264VideoWidthAlignment ? 8 : 2;
        size.width = alignTo(size.width, align);
        size.height = alignTo(size.height, 2);

        return rawAspectRatio;
    }

    private static int alignTo(int in, int align) {
        return MiscUtils.alignValue(in, align);
    }

    public static void fillSizeFromRatio(float aspectRatio, boolean h264VideoWidthAlignment, BaseVirtual.Size size) {
        // Runs only when one dimension is 0. The shorter side is taken from size.min(), and the
        // other side is truncated from the ratio. Example: ratio 1.5 and min 720 give 1080x720.
        if (size.width == 0 || size.height == 0) {
            final int w, h;
            if (aspectRatio >= 1) {
                h = size.min();
                w = (int) (h * aspectRatio);
            } else {
                w = size.min();
                h = (int) (w / aspectRatio);
            }

            size.height = h;
            size.width = w;
            // Alignment happens only when the flag is set, with width to 8 and height to 2.
            // Otherwise the computed values are left unaligned.
            if (h264VideoWidthAlignment) {
                final int align = h264VideoWidthAlignment ? 8 : 2;
                size.width = alignTo(size.width, align);
                size.height = alignTo(size.height, 2);
            }
        }
    }

    /**
     * Delegates to MiscUtils.buildSize.
     */
    public static Rect buildRectFromRatio(float aspectRatio, Rect in) {
        return MiscUtils.buildSize(aspectRatio, in);
    }

    /**
     * 0~1区域相对位置转局部
     */
    public static PointF mapPointToRect(PointF relativePt, Rect rect) {
        // Maps a point in 0..1 relative coordinates into rect. Example: (0.5, 0.25) in Rect(100,
        // 200, 300, 600) gives (100+0.5*200, 200+0.25*400) = (200, 300).
        if (relativePt == null || rect == null) {
            return null;
        }
        return new PointF(rect.left + relativePt.x * rect.width(), rect.top + relativePt.y * rect.height());
    }

    /**
     * Converts the relative rect in place, so the caller's RectF is overwritten with absolute
     * coordinates. Null arguments leave it untouched.
     */
    public static void mapRectToRect(RectF srcRelativeRect, Rect rect) {
        if (srcRelativeRect == null || rect == null) {
            return;
        }
        int w = rect.width();
        int h = rect.height();
        srcRelativeRect.set(
                rect.left + w * srcRelativeRect.left,
                rect.top + h * srcRelativeRect.top,
                rect.left + w * srcRelativeRect.right,
                rect.top + h * srcRelativeRect.bottom);
    }

    public static void applyAlphaToImage(MediaObject src, ImageObject image) {
        // Batch mode follows the blend flag unless alpha is below 1. That flag may be set by the
        // feather path in buildVisualFilters, so the outcome depends on running after it.
        if (src.getAlpha() < 1.0f) {
            image.setBatchMode(true);
        } else {
            image.setBatchMode(src.isBlendEnabled());
        }
        applyOpacity(image, src.getAlpha());
        image.setLocked(true);
    }

    public static void applyAlphaToGroup(MediaObject src, MGroup group) {
        // Same rule as applyAlphaToImage, applied to a group.
        if (src.getAlpha() < 1.0f) {
            group.setBatchMode(true);
        } else {
            group.setBatchMode(src.isBlendEnabled());
        }
        applyOpacity(group, src.getAlpha());

        group.setLocked(true);
    }

    public static void applyOpacity(VisualM src, float opacity) {
        // Passes -1 for the first two range values and the derived transparency as the third.
        src.setRange(-1, -1, alphaToTransparency(opacity));
    }

    public static int alphaToTransparency(float alpha) {
        // Maps alpha to an inverted percentage: 1.0 gives 0, 0.25 gives 75, and alpha above 1
        // clamps to 0. There is no upper clamp, so -0.5 gives 150.
        return Math.max(0, (int) (100.0f - alpha * 100.0f));
    }

    public static String queryFilePath(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        String path = null;
        Cursor cursor = null;
        // Only the DATA column is requested, and only the first row is read. A null cursor or an
        // empty result gives null.
        String[] projection = {MediaStore.Images.Media.DATA};
        try {
            cursor = context.getContentResolver().query(contentUri,
                    projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the column is
                // missing. The finally block still closes the cursor, and the exception reaches
                // the caller.
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return path;
    }

    /**
     * Unchecked cast: because of type erasure, a wrong type does not fail here but throws
     * ClassCastException where the caller uses the result as T.
     */
    @SuppressWarnings({"RedundantCast", "unchecked"})
    public static <T> T cast(Object obj) {
        return (T) obj;
    }
}
