/*
 * Extracts a zip archive into a folder and copies an asset directory tree from the APK into the
 * Cocos2d-x writable path. unzipFile walks each entry of the archive, checks that the entry's
 * canonical path stays under the target folder, then creates a directory or streams the file
 * contents. copyH5Folder guards a one-time copy of res/HTML through copyAssets, which recurses
 * through the asset tree and hands each leaf to copy for the byte transfer. All methods are static
 * and share no fields.
 */
package com.ds.cocos;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.lib.Cocos2dxHelper;

public class simonzip {

    final static String TAG = "simonzip";


    /**
     * Creates newFolder if needed, then resolves newFolder + separator + entry name for each entry
     * and refuses any path that escapes the folder. For example, an entry named ../x resolves one
     * level above newFolder and raises IOException before that entry is written. Entries ending in
     * a slash become directories; all others get their parent directories created and their bytes
     * copied.
     */
    public static void unzipFile(String filename, String newFolder) throws IOException {
        File zipFile = new File(filename);
        File NewF = null;
        NewF = new File(newFolder);
        if (!NewF.exists()) {
            NewF.mkdirs();
        }
        final int BUFFER = 1024 * 1024;
        ZipEntry entry = null;
        // Opened before the try so the finally below closes it even when an entry check throws
        // midway, which leaves earlier entries already extracted.
        ZipFile zfile = new ZipFile(zipFile);
        try {
        Enumeration zList = zfile.entries();
        byte[] buf = new byte[BUFFER];
        // The canonical form resolves symlinks and .. segments, so the prefix test below compares
        // paths in the same form.
        String basePath = NewF.getCanonicalPath();
        while (zList.hasMoreElements()) {
            entry = (ZipEntry) zList.nextElement();
            String entryName = entry.getName();
            entryName = newFolder
                    + File.separator + entryName;
            File entryDir = new File(entryName);
            String entryPath = entryDir.getCanonicalPath();
            // Appending the separator to basePath keeps a sibling such as /data/out2 from passing
            // a prefix check against /data/out.
            if (!entryPath.equals(basePath)
                    && !entryPath.startsWith(basePath + File.separator)) {
                throw new IOException("Entry is outside of the target dir: " + entry.getName());
            }
            if (entryName.endsWith("/")) {
                if (!entryDir.exists()) {
                    entryDir.mkdirs();
                }
            } else {
                // An archive may list a file without a separate entry for its directory, so
                // parents are created here rather than relying on entry order.
                entryDir.getParentFile().mkdirs();
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(entryName + "/"));
                BufferedInputStream bis = null;
                try {
                    bis = new BufferedInputStream(
                            zfile.getInputStream(entry));
                    int readLen = 0;
                    // Each call reads at most 1024 bytes whatever the buffer size; read returns -1
                    // only at the end of the entry's stream.
                    while ((readLen = bis.read(buf, 0, 1024)) != -1) {
                        bos.write(buf, 0, readLen);
                    }
                    bos.flush();
                } finally {
                    // bos is closed first, and the inner finally still closes bis if closing bos
                    // throws.
                    try {
                        bos.close();
                    } finally {
                        if (bis != null) {
                            bis.close();
                        }
                    }
                }
            }
        }
        } finally {
            zfile.close();
        }

    }


    //将assets中的res/HTML拷贝到可写目录
    public static void copyH5Folder() {

        // The presence of index.html marks an earlier copy as done, and in that case nothing is
        // copied again.
        String indexPath = Cocos2dxHelper.getCocos2dxWritablePath() + "/GameLobby/res/HTML/index.html";
        File indexFile = new File(indexPath);
        if (indexFile.exists()) {
            return;
        }
        try {
            String targetDir = Cocos2dxHelper.getCocos2dxWritablePath() + "/GameLobby/res/HTML";
            copyAssets(Cocos2dxHelper.getActivity(), "res/HTML", targetDir);
        } catch (Exception e) {
            // Deleting the marker after any failure makes the next call retry the copy instead of
            // returning early on a partial one.
            Log.e(TAG, "copyH5Folder failed", e);
            indexFile.delete();
        }
    }

    /**
     * AssetManager.list returns child names for a directory and an empty array for a file, so a
     * non-empty result means recurse and an empty one means copy. An empty asset directory is
     * therefore handed to copy as if it were a file.
     */
    public static void copyAssets(Context context, String assetPath, String targetDir)
            throws Exception {
        String Separator = File.separator;
        String[] fileNames = context.getResources().getAssets().list(assetPath);
        Log.e(TAG, "copyAssets: fileNames.length==" + fileNames.length);
        if (fileNames.length > 0) {// 如果是目录
            File file = new File(targetDir);
            // The directory is recreated only when it already exists; when it is missing, copy
            // creates the parents for each file it writes.
            if (file.exists()) {//如果存在，删掉重新来
                file.delete();
                file.mkdirs();
            }
            for (String fileName : fileNames) {
                String tassetPath = assetPath + Separator + fileName;
                Log.e(TAG, "copyAssets: " + tassetPath);
                // The target path mirrors the asset path, so res/HTML/js/a.js lands at
                // targetDir/js/a.js.
                copyAssets(context, tassetPath, targetDir + Separator + fileName);
            }
        } else {// 如果是文件
            copy(context, assetPath, targetDir);
        }
    }


    /**
     * 复制asset文件到指定路径
     */
    public static void copy(Context context, String assetName, String outFileName) throws Exception {
        // Streams one asset to outFileName in 1024-byte chunks after creating its parent
        // directories. Any IO error is held in exception and rethrown only after both streams are
        // closed, so callers get a checked Exception wrapping the cause; an error while closing
        // replaces an earlier one.
        InputStream is = null;
        BufferedOutputStream bos = null;
        Exception exception = null;
        try {
            File file = new File(outFileName);
            file.getParentFile().mkdirs();
            //InputStream输入流
            is = new BufferedInputStream(context.getAssets().open(assetName));
            //OutPutpath输出流
            bos = new BufferedOutputStream(new FileOutputStream(file));
            //创建缓存数组
            byte[] buffer = new byte[1024];
            int length = 0;
            //将输入流is读入到buffer中，并且将buffer的数据写入到output中
            while ((length = is.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
            //将输出流bos和输入流is关闭
            bos.close();
            is.close();
        } catch (FileNotFoundException e) {
            exception = new Exception(e);
        } catch (IOException e) {
            exception = new Exception(e);
        } finally {
            // bos is closed before is, and the inner finally still closes is if closing bos
            // throws.
            try {
                try {
                    if (bos != null) bos.close();
                } finally {
                    if (is != null) is.close();
                }
            } catch (IOException e) {
                exception = new Exception(e);
            }
        }
        if (exception != null) throw exception;
    }

}
