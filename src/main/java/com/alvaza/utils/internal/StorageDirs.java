/*
 * Resolves and creates the directory tree the library writes into and keeps the paths in static
 * fields, so initDirs must run before any getter; until then the getters return null. A root
 * directory, chosen by the caller or defaulted to external or cache storage, receives log, temp,
 * asset, mv and ae subfolders, while the plugin folder lives in private app storage. Every
 * directory created through ensureDir also gets a .nomedia marker. The remaining helpers build
 * timestamped temp names and asset paths and delete temp files by name prefix on top of these
 * paths.
 */
package com.alvaza.utils.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;

public final class StorageDirs {

    private static String assetDir;
    private static String logDir;
    private static String rootDir;
    private static String tempDir;
    private static String pluginDir;
    private static String mvDir;
    private static String aeDir;

    /**
     * 初始化存储目录
     */
    public static void initDirs(Context context, File prefDir) throws IllegalAccessException {
        // On API 23 and above, a caller-chosen directory outside the parent folders of both the
        // app's external files dir and its internal files dir needs the runtime storage
        // permission; otherwise initialisation throws IllegalAccessError.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && prefDir != null) {
            String absolutePath = prefDir.getAbsolutePath();
            File dir = context.getExternalFilesDir(null);
            if (dir == null || !absolutePath.startsWith(dir.getParent())) {
                dir = context.getFilesDir();
                if (dir == null || !absolutePath.startsWith(dir.getParent())) {
                    if (context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        throw new IllegalAccessError("Can`t get WRITE_EXTERNAL_STORAGE permission. " + absolutePath);
                    }
                }
            }
        }

        if (prefDir == null) {
            // With no directory given, a "ve" folder in external app storage is used if storage is
            // mounted and the folder exists, otherwise one under the cache dir.
            prefDir = getExternalOrCacheDir(context, "ve");
        }
        ensureDir(prefDir);
        rootDir = prefDir.toString();
        prefDir = new File(rootDir, "log/");
        ensureDir(prefDir);
        logDir = prefDir.toString();
        prefDir = new File(rootDir, "temp/");
        ensureDir(prefDir);
        tempDir = prefDir.toString();
        prefDir = new File(rootDir, "asset/");
        ensureDir(prefDir);
        assetDir = prefDir.toString();
        prefDir = new File(rootDir, "mv/");
        ensureDir(prefDir);
        mvDir = prefDir.toString();
        prefDir = new File(rootDir, "ae/");
        ensureDir(prefDir);
        aeDir = prefDir.toString();
        // Plugin files go to a private app directory rather than under the root, so the storage
        // choice above does not affect them.
        prefDir = context.getDir("AlvaZaPlugin", Context.MODE_PRIVATE);
        ensureDir(prefDir);
        pluginDir = prefDir.toString();
    }

    public static String getAssetDir() {
        return assetDir;
    }

    /**
     * 获取日志目录
     *
     * @return log目录
     */
    public static final String getLogDir() {
        String outPath = logDir;
        // Recreated on each call in case the log folder was removed after initDirs.
        ensureDir(new File(outPath));
        return outPath;
    }

    /**
     * 获取mv目录
     *
     * @return Mv目录
     */
    public static String getMvDir() {
        return mvDir;
    }

    public static File getPluginDir() {
        return new File(pluginDir);
    }

    /**
     * 获取根目录
     *
     * @return root目录
     */
    public static final String getRootDir() {
        return rootDir;
    }

    /**
     * 获取临时文件夹
     *
     * @return temp目录
     */
    public static final String getTempDir() {
        return tempDir;
    }

    public static String getTempFilePath(String prefix, String extension) {
        return createTimestampFile(tempDir, prefix, extension);
    }

    public static String getAeDir() {
        return aeDir;
    }

    private static File getExternalOrCacheDir(Context context, String prefix) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            final File extDir = context.getExternalFilesDir(prefix);
            if (extDir != null && extDir.isDirectory())
                return extDir;
        }
        // The fallback path is only built here; ensureDir in initDirs creates it.
        return new File(context.getCacheDir(), prefix);
    }

    public static void ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The .nomedia file keeps Android's media scanner out of the folder; a failure to create
        // it is ignored.
        final File noMediaFile = new File(dir, ".nomedia");
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
            }
        }
    }

    public static String createTimestampFile(String prefixDir, String prefix, String suffix) {
        final File dir = new File(prefixDir);
        ensureDir(dir);
        // Resolution is one second, so two calls with the same prefix and suffix within a second
        // return the same path; only the path is built, no file is created. For example, "clip"
        // and "mp4" give clip_<yyyyMMdd_kkmmss>.mp4 inside prefixDir.
        final CharSequence timestamp = DateFormat.format("yyyyMMdd_kkmmss", new Date());
        return new File(dir, String.format("%s_%s.%s", prefix, timestamp, suffix)).toString();
    }

    public static String getAssetFilePath(String id, String resource) {
        File assetPath = new File(getAssetDir());
        ensureDir(assetPath);

        // With id "a1" and resource "b.png" the path ends in a1_b.png; an empty or null id gives
        // just b.png.
        if (TextUtils.isEmpty(id)) {
            return new File(assetPath, resource).toString();
        }
        return new File(assetPath, String.format("%s_%s", id, resource)).toString();
    }

    public static void deleteTempFiles(String prefix) {
        final FilenameFilter filter = (dir, name) -> name.startsWith(prefix);
        File[] files = new File(getTempDir()).listFiles(filter);
        // listFiles returns null when the temp dir is missing or unreadable, which ends the call
        // quietly.
        if (files == null || files.length <= 0)
            return;
        for (File file : files) {
            if (file.exists())
                file.delete();
        }
    }

}
