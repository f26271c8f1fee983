/*
 * The SDK's process-wide static entry point. initialize must succeed first: on a supported CPU it
 * sets up library paths, recording, the editor and auth, marks the SDK initialized, saves the
 * configuration and registers two native sources. A repeat call only hands a non-empty appName to
 * AlvaZaAuth.initOther. The plugin kit and library load mode are read during initialize, so they
 * must be set before it. Theme packages are unzipped into a cache keyed by path, loaded and kept
 * in mvList for lookup by id; fonts are registered by id and their Typefaces cached by path;
 * recycle clears these caches.
 */
package com.alvaza;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.CpuInfoReader;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InitializeException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.models.MVInfo;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.theme.ThemeInfo;
import com.alvaza.models.theme.ThemeInfo2;
import com.alvaza.models.theme.ThemeLoader;
import com.alvaza.models.internal.CoreConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.utils.internal.ClipLayoutHelper;
import com.alvaza.utils.internal.CoreConfigStore;
import com.alvaza.utils.internal.TextPathRenderer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public final class CoreHelper {
    /**
     * 系统加载so时的目标来源。
     */
    public enum LoadLibraryMode {
        /**
         * 默认模式。
         */
        Default,

        /**
         * 从外部路径中加载。
         */
        External;

    }


    /**
     * Set only at the end of the full initialize path; BaseVirtualView checks it before building
     * its editor view.
     */
    private static boolean initialized = false;
    /**
     * Copied from the last argument of the seven-argument initialize.
     */
    private static boolean forceSWDecoder = false;
    private static float globalFilterFeatherX = 0.1f;
    public static final int DEFAULT_MV_ID = 0;
    /**
     * Created and registered as a native source by initialize; recycle clears its cache only when
     * it exists.
     */
    private static TextPathRenderer globalFilter;
    /**
     * ttfPaths maps the font ids given to registerTTF to file paths, while typefaceCache is keyed
     * by the name passed to getTTFace, which is a path and not an id.
     */
    private static HashMap<String, String> ttfPaths = new HashMap();
    private static HashMap<String, Typeface> typefaceCache = new HashMap();
    private static LoadLibraryMode loadLibraryMode = LoadLibraryMode.Default;
    private static ArrayList<ThemeInfo> mvList = new ArrayList<ThemeInfo>();
    private static boolean supportedCpu;
    private static String logTag = "AlvaZa";
    private static File pluginKit;
    /**
     * Read by each BaseVirtualView when it is constructed.
     */
    private static int swDecoderArea = 2092800;
    private static boolean overlap = false;
    /**
     * Holds the raw setter value; getAEImageSizeLimit clamps it on read.
     */
    private static int aeImageSizeLimit = 1280;

    static {
        CpuInfoReader.readCpuAllInfo();
        supportedCpu = CpuInfoReader.isSupportedCPU();
    }

    /**
     * Also clears the editor cache through EnhanceVideoEditor.clearCache.
     */
    private static void clearMvList() {
        if (mvList != null) {
            mvList.clear();
        }
        EnhanceVideoEditor.clearCache(0xff);
    }

    public static int getAEImageSizeLimit() {
        // Clamps the stored limit to the range 720 to 4096: 500 reads as 720, 1280 as 1280, and
        // 5000 as 4096.
        return Math.max(720, Math.min(4096, aeImageSizeLimit));
    }

    public static float getGlobalFilterFeatherX() {
        return globalFilterFeatherX;
    }


    public static String getMediaPlaceHolderPath() {
        return EnhanceVideoEditor.getMediaPlaceHolderPath();
    }

    public static String getMimeType(String path) {
        return EditorUtils.getMimeType(path);
    }

    /**
     * 软件解码面积
     */
    public static int getSWDecoderArea() {
        return swDecoderArea;
    }

    /**
     * Returns null for an id that was never registered.
     */
    public static String getTTF(String name) {
        if (ttfPaths.containsKey(name)) {
            return ttfPaths.get(name);
        }
        return null;
    }

    /**
     * Typefaces are created on first request and reused afterwards. An empty name returns null,
     * and a name that FileUtils.isExist does not find returns null without being cached, so each
     * such call checks again.
     */
    public static Typeface getTTFace(String name) {
        if (!typefaceCache.containsKey(name)) {
            if (TextUtils.isEmpty(name))
                return null;
            if (FileUtils.isExist(EnhanceVideoEditor.getAppContext(), name)) {
                if (name.startsWith("asset://")) {
                    String subname = name.replaceFirst("asset:///", "");
                    subname = subname.replaceFirst("asset://", "");
                    typefaceCache.put(name,
                            Typeface.createFromAsset(EnhanceVideoEditor.getAppContext().getAssets(), subname));
                } else
                    typefaceCache.put(name, Typeface.createFromFile(name));
                return typefaceCache.get(name);
            }
            return null;
        } else {
            return typefaceCache.get(name);
        }
    }

    /**
     * Passes a null appName, and forceSWDecoder ends up false.
     */
    public static void initialize(Context appContext, String path, String appId, String appKey, boolean debug)
            throws InitializeException {
        initialize(appContext, path, appId, appKey, null, debug);
    }

    public static boolean isForceSWDecoder() {
        return forceSWDecoder;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isLoadLibrayExternal() {
        return loadLibraryMode == LoadLibraryMode.External;
    }

    public static boolean isOverlap() {
        return overlap;
    }

    /**
     * 判断当前SDK是否支持本机CPU架构。
     *
     * @return true代表库文件中包含当前芯片的架构指令集，反之不包含。
     */
    public static boolean isSupportCPUArch() {
        return supportedCpu;
    }

    /**
     * Clears themes, font paths, cached typefaces and the global filter cache. Plugin caches in
     * ClipLayoutHelper are cleared only when the SDK is initialized and isRecyclePlugin is true.
     */
    public static void recycle(boolean isRecyclePlugin) {
        clearMvList();
        ttfPaths.clear();
        typefaceCache.clear();


        if (isInitialized() && isRecyclePlugin) {
            ClipLayoutHelper.clearCaches();
        }


        if (globalFilter != null) {
            globalFilter.clearCache();
        }
    }

    public static int registerCustomFilter(Context context, String clazzName) {
        return EnhanceVideoEditor.registerFileFilter(context, clazzName);
    }

    public static MVInfo registerMV(String packagePath) throws JSONException, IOException {
        if (TextUtils.isEmpty(packagePath)) {
            return null;
        }
        // The cache folder is named after the package path's hash code, so a given path always
        // maps to the same folder.
        String id = Integer.toString(packagePath.hashCode());
        File cacheDir = new File(ClipLayoutHelper.getCachePath() + "/" + id);
        String resourceKey = null;
        ThemeInfo findMV = null;
        boolean needUnzip = true;
        // the timestamp is only recorded once a freshly unzipped theme has loaded
        boolean saveTimestamp = false;
        // The cache is reused only when both the folder and its first entry pass
        // ClipLayoutHelper.isStoredAtLeast for their modification times. An empty folder forces a
        // fresh unzip. If the listing returns null, there is no resource key, and the method
        // returns null.
        if (cacheDir.isDirectory()) {
            if (ClipLayoutHelper.isStoredAtLeast(id, cacheDir.lastModified())) {
                needUnzip = false;
                //判断路径是否存在
                File[] fileList = cacheDir.listFiles();
                if (fileList != null && fileList.length > 0) {
                    resourceKey = fileList[0].getAbsolutePath();
                    needUnzip = !ClipLayoutHelper.isStoredAtLeast(id, fileList[0].lastModified());
                } else if (fileList != null) {
                    needUnzip = true;
                }
            }
        }
        // The old cache folder is deleted before unzipping. The unzip result counts only if it is
        // a directory, and only then is the timestamp recorded, after the theme has loaded.
        if (needUnzip) {
            FileUtils.deleteAll(cacheDir);
            resourceKey = FileUtils.unzip(packagePath,
                    cacheDir.getAbsolutePath());
            cacheDir = new File(resourceKey);
            if (cacheDir.isDirectory()) {
                resourceKey = cacheDir.getAbsolutePath();
                saveTimestamp = true;
            } else {
                resourceKey = null;
            }

        }
        if (!TextUtils.isEmpty(resourceKey)) {
            findMV = new ThemeInfo();
            findMV.setResourceKey(resourceKey);

            ThemeInfo2 themeData = new ThemeInfo2();
            themeData.setDirectory(findMV.getResourceKey());
            // This first pass fills the ThemeInfo from the unzipped folder.
            ThemeLoader.getInstance().loadTheme(themeData,
                    findMV, findMV.getResourceKey());
            if (saveTimestamp) {
                ClipLayoutHelper.recordTimestamp(id);
            }

        }
        if (findMV != null) {
            // This second pass loads a separate ThemeInfo2 from the same folder, using the folder
            // path's hash code as its delay and the name from the first pass.
            ThemeInfo2 data = new ThemeInfo2();
            data.setDirectory(findMV.getResourceKey());
            data.setDelay(data.getDirectory().hashCode());
            data.setName(findMV.getName());
            ThemeLoader.getInstance().loadTheme(data, data.getDirectory());
            // ThemeInfo2 keeps the head and last durations in its width and height, in
            // milliseconds; they are stored as seconds: 1500 becomes 1.5.
            findMV.setHeadDuration(data.getWidth() / 1000f);
            findMV.setLastDuration(data.getHeight() / 1000f);
            findMV.setData(data);
            // A theme is added only when getCurrentMV finds no entry with its id, so registering
            // the same package again does not duplicate the list entry.
            if (mvList != null && getCurrentMV(findMV.getId()) == null) {
                mvList.add(findMV);
            }
        }
        return findMV;
    }

    public static void registerTTF(String id, String filepath) throws IOException {
        // Empty arguments and missing or zero-length files are ignored silently. An existing id is
        // overwritten, and typefaceCache is left as it is.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(filepath)) {
            return;
        }
        File file = new File(filepath);
        if (file.exists() && (file.length() > 0)) {
            ttfPaths.put(id, filepath);
        }
    }

    public static void setAEImageSizeLimit(int value) {
        // Any value is stored; getAEImageSizeLimit clamps it on read.
        aeImageSizeLimit = value;
    }

    public static void setGlobalFilterFeatherX(float globalFilterFeatherX) {
        CoreHelper.globalFilterFeatherX = globalFilterFeatherX;
    }

    public static void setLoadLibraryMode(LoadLibraryMode mode) {
        // A null mode is ignored. initialize reads the mode, so it must be set before initialize
        // to take effect.
        if (mode != null) {
            loadLibraryMode = mode;
        }
    }

    public static void setMediaPlaceHolderPath(String imagePath) {
        setMediaPlaceHolderPath(EnhanceVideoEditor.getAppContext(),
                imagePath);

    }

    public static void setOverlap(boolean overlap) {
        CoreHelper.overlap = overlap;
    }

    public static void setPluginKit(File file) {
        // Read only by initialize, which hands it to ClipLayoutHelper.setup, so it must be set
        // beforehand.
        pluginKit = file;
    }

    /**
     * 设置软件解码面积
     */
    public static void setSWDecoderArea(int swDecoderArea) {
        // Read by BaseVirtualView constructors, so it applies to views created after the change.
        CoreHelper.swDecoderArea = swDecoderArea;
    }

    public static boolean unregisterAllCustomFilters() {
        return EnhanceVideoEditor.clearFilters();
    }

    public static boolean unregisterCustomFilter(int customFilterIndex) {
        return EnhanceVideoEditor.unregisterFilter(customFilterIndex);
    }

    public static int getVersionCode() {
        return 153;
    }

    public static String getVersion() {
        return "2.x.20403DALRIVIO_";
    }

    public static ThemeInfo2 getCurrentMV(int mvId) {
        // DEFAULT_MV_ID, 0, always means no theme and returns null. Otherwise a linear search
        // returns the ThemeInfo2 data of the first theme with a matching id, or null.
        if (mvId == DEFAULT_MV_ID || mvList == null)
            return null;
        boolean found = false;
        ThemeInfo mv = null;
        for (int i = 0, n = mvList.size(); i < n; i++) {
            mv = mvList.get(i);
            if (mv.getId() == mvId) {
                found = true;
                break;
            }
        }
        if (found) {
            return mv.getData();
        }
        return null;
    }

    public static void initialize(Context appContext, String path, String appId, String appKey, String appName, boolean debug)
            throws InitializeException {
        // Passes forceSwDevoder as false.
        initialize(appContext, path, appId, appKey, appName, debug, false);

    }

    public static int registerCustomFilter(Context context, VisualCustomFilter visualCustomFilter) {
        // Returns -1 for a null filter; otherwise it returns the index from
        // EnhanceVideoEditor.registerFilter, which unregisterCustomFilter takes.
        if (visualCustomFilter != null) {
            return EnhanceVideoEditor.registerFilter
                    (visualCustomFilter.getFilterInternl());
        }
        return -1;
    }

    /**
     * 设置素材占位图路径
     *
     * @param imagePath 路径
     */
    public static void setMediaPlaceHolderPath(Context context, String imagePath) {
        // Sets the path in the editor and also stores it through CoreConfigStore, using the
        // editor's application context.
        EnhanceVideoEditor.setMediaPlaceHolderPath(imagePath);
        CoreConfigStore.setMediaPlaceholderPath(EnhanceVideoEditor.getAppContext(), imagePath);
    }

    public static void initialize(Context appContext, String path, String appId, String appKey, String appName, boolean debug, boolean forceSwDevoder)
            throws InitializeException {
        try {
            Context applicationContext = appContext.getApplicationContext();
            CoreUtils.init(applicationContext);
            // On an unsupported CPU this only logs a warning and returns, with no exception, and
            // initialized stays false.
            if (supportedCpu == false) {
                LogUtil.w("Cpu architecture not be supported.");
                return;
            }
            String internalVersionName = CoreHelper.getVersion();
            // A repeat call does not set anything up again; when the main auth is already
            // initialized, it only registers a non-empty appName.
            if (CoreHelper.isInitialized()) {
                if (!TextUtils.isEmpty(appName)) {
                    if (AlvaZaAuth.isMainIsInited()) {
                        AlvaZaAuth.initOther(appName);
                    }
                }
                LogUtil.w("AlvaZa be initialized.................");
                return;
            }


            // An empty appId throws InitializeException; the appKey itself is not checked here.
            if (TextUtils.isEmpty(appId)) {
                throw new InitializeException("AlvaZa initialize failed, AppKey invalid");
            } else {

                RecorderCore.setDebugable(debug);
                LogUtil.enableDebug(debug);
                LogUtil.setTag(logTag);
                Log.i(logTag, "initialize version:" + internalVersionName);
                // ClipLayoutHelper must be set up before EditorUtils and RecorderCore, which use
                // its path supplier and data path.
                ClipLayoutHelper.setup(applicationContext, path, pluginKit, loadLibraryMode == LoadLibraryMode.External);
                EditorUtils.init(applicationContext, debug, ClipLayoutHelper.getPathSupplier());
                RecorderCore.initialize(applicationContext, appId, appKey, appName, ClipLayoutHelper.getDataPath(), true);
                EnhanceVideoEditor.init(applicationContext, applicationContext.getPackageName(),
                        internalVersionName, applicationContext.getPackageName(), "");
                // Registered themes and fonts from before initialization are discarded.
                if (mvList != null) {
                    mvList.clear();
                }

                ttfPaths.clear();
                typefaceCache.clear();
                forceSWDecoder = forceSwDevoder;
                CoreHelper.initialized = true;
                CoreConfigStore.saveConfig(applicationContext,
                        new CoreConfig(path, appId, appKey, appName, forceSwDevoder));
                VideoConfig.checkEncoderProfile();
                // Both sources are registered after the SDK is marked initialized: one opens
                // content URIs, and the other is the global text path renderer.
                EnhanceVideoEditor.registerSource(new FileDescriptorProvider(applicationContext));

                globalFilter = new TextPathRenderer();
                EnhanceVideoEditor.registerSource(globalFilter);
            }

        } catch (UnsatisfiedLinkError ule) {
            throw new InitializeException(
                    "Library .so load failed.", ule);
        } catch (Exception ex) {

            throw new InitializeException(
                    ex);

        }
    }

    /**
     * Lets native code open content URIs through the ContentResolver and get back raw file
     * descriptors.
     */
    private static class FileDescriptorProvider implements EnhanceVideoEditor.FileDescriptorSource {
        private Context context;

        public FileDescriptorProvider(Context ctx) {
            this.context = ctx;
        }

        @Override
        public Object onNativeEvent(int openMode, int where, Object pathSourceObj) {
            // Only string path sources are handled; anything else, or a string that
            // EditorUtils.parseUri cannot parse, returns null.
            if (pathSourceObj instanceof String) {
                Uri uri = EditorUtils.parseUri((String) pathSourceObj);
                if (uri == null) {
                    return null;
                }
                try {
                    String mode;

                    // Bit 2 is checked before bit 1, so openMode 3 opens as rw, 1 as w and 0 as r.
                    if ((openMode & 2) == 2) {
                        mode = "rw";
                    } else if ((openMode & 1) == 1) {
                        mode = "w";
                    } else {
                        mode = "r";
                    }
                    ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, mode);
                    if (pfd != null) {
                        // detachFd gives the raw descriptor to the caller, boxed as a Long, and
                        // the ParcelFileDescriptor no longer owns it.
                        return (long) pfd.detachFd();
                    }
                } catch (FileNotFoundException e) {

                }
            }

            return null;
        }

        @Override
        public int getId() {
            return 1;
        }
    }

}
