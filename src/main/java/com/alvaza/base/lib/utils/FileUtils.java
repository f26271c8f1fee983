package com.alvaza.base.lib.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers of the SDK. Paths starting with "asset://" name files in the app's assets.
 */
public final class FileUtils {

    private static final String ASSET = "asset://";

    private FileUtils() {
    }

    /**
     * How a background copy reports: onProgress(done, max) after each chunk (max = 100, percent),
     * returning true to stop the copy (the partial file is deleted and no more calls follow);
     * onError when the copy fails.
     */
    public interface IExport2 {
        void onError();

        boolean onProgress(int progress, int max);
    }

    public static boolean isExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * As {@link #isExist(String)}, and an "asset://" path exists when context can open it.
     */
    public static boolean isExist(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (path.startsWith(ASSET)) {
            if (context == null) {
                return false;
            }
            String name = path.substring(ASSET.length());
            while (name.startsWith("/")) {
                name = name.substring(1);
            }
            try (InputStream in = context.getAssets().open(name)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return isExist(path);
    }

    public static void deleteAll(String path) {
        if (!TextUtils.isEmpty(path)) {
            deleteAll(new File(path));
        }
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static void deleteAll(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /**
     * Makes file as a folder (isDir) or makes its parent folder, and returns it.
     */
    public static File buildFile(File file, boolean isDir) {
        if (isDir) {
            file.mkdirs();
        } else {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
        }
        return file;
    }

    /**
     * Unpacks the zip into dstDir (entries that would land outside it are skipped) and returns the
     * path of the first entry's top-level item, e.g. dstDir/theme for a zip holding theme/...
     * (dstDir itself when the zip is empty).
     */
    public static String unzip(String zipPath, String dstDir) throws IOException {
        File dst = buildFile(new File(dstDir), true);
        String dstCanonical = dst.getCanonicalPath() + File.separator;
        String first = null;
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zin.getNextEntry()) != null) {
                File target = new File(dst, entry.getName());
                if (!target.getCanonicalPath().startsWith(dstCanonical)) {
                    continue;
                }
                if (first == null) {
                    String name = entry.getName();
                    int slash = name.indexOf('/');
                    first = new File(dst, slash > 0 ? name.substring(0, slash) : name).getAbsolutePath();
                }
                if (entry.isDirectory()) {
                    buildFile(target, true);
                    continue;
                }
                try (OutputStream out = new FileOutputStream(buildFile(target, false))) {
                    int len;
                    while ((len = zin.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        }
        return first != null ? first : dst.getAbsolutePath();
    }

    /**
     * The file's text (UTF-8), or null when it cannot be read.
     */
    public static String readTxtFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            int len;
            while (off < bytes.length && (len = in.read(bytes, off, bytes.length - off)) > 0) {
                off += len;
            }
            return new String(bytes, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies src to dst on a pool thread, reporting to listener as {@link IExport2} says.
     */
    public static void AsyncCopyFile(final File src, final File dst, final IExport2 listener) {
        ThreadPoolUtils.executeEx(() -> {
            long total = src.length();
            long done = 0;
            boolean stopped = false;
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(buildFile(dst, false))) {
                byte[] buffer = new byte[64 * 1024];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                    done += len;
                    if (done < total && listener.onProgress((int) (done * 100 / total), 100)) {
                        stopped = true;
                        break;
                    }
                }
            } catch (IOException e) {
                dst.delete();
                listener.onError();
                return;
            }
            if (stopped) {
                dst.delete();
            } else {
                listener.onProgress(100, 100);
            }
        });
    }
}
