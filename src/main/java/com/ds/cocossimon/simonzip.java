/*
 * Extracts zip archives into a directory and copies a tree of bundled Android assets into
 * Cocos2d-x writable storage. unzipFile walks each zip entry, makes directories for names ending
 * in "/" and streams file entries to disk. copyH5Folder copies the assets under res/HTML into
 * GameLobby/res/HTML once, through copyAssets, which recurses through asset directories and hands
 * each leaf file to copy.
 */
package com.ds.cocossimon;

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
    static final String TAG="simonzip";

    public static void unzipFile(String srcPath, String dstPath) throws IOException {
        File srcFile = new File(srcPath); //定义的压缩文件所在的路径
        File dstFile = new File(dstPath);  //定义的解压文件所在的路径
        if (!dstFile.exists()) {
            dstFile.mkdirs();
        }
        ZipFile zipFile = null;
        Enumeration<?> entries = null;
        ZipEntry entry = null;
        byte[] buffer = new byte[1024 * 1024];
        BufferedOutputStream out = null;
        BufferedInputStream in = null;

        // The archive is opened before the try, so a failed open just propagates. Once the archive
        // is open, the finally closes it even when an entry fails.
        zipFile = new ZipFile(srcFile);
        try {
        entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            entry = (ZipEntry) entries.nextElement();
            // Entry names are appended to dstPath as given. The check below adds a trailing
            // separator to the target's canonical path, so a sibling such as "outX" cannot pass as
            // lying inside "out".
            String fileName = dstPath + File.separator + entry.getName();
            File file = new File(fileName);
            // 跳过解压后会落在目标目录之外的条目（如名字中含 "../"）
            if (!file.getCanonicalPath().startsWith(dstFile.getCanonicalPath() + File.separator)) {
                continue;
            }
            // Names ending in "/" are directory entries.
            if (fileName.endsWith("/")) {
                if (!file.exists()) {
                    file.mkdirs();
                }
            } else {
                // Parent folders are made here because a file entry may come before its folder's
                // directory entry, or without one.
                file.getParentFile().mkdirs();
                out = new BufferedOutputStream(new FileOutputStream(fileName));
                try {
                in = new BufferedInputStream(zipFile.getInputStream(entry));

                int count = -1;
                while ((count = in.read(buffer, 0, 1024)) != -1) {
                    out.write(buffer, 0, count);
                }

                out.flush();
                } finally {
                    // The nested finally closes the entry stream first and then the output file,
                    // so out is closed even if in.close() throws. A failing entry aborts the whole
                    // extraction and leaves earlier entries on disk.
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } finally {
                        out.close();
                    }
                }
            }
        }
        } finally {
            zipFile.close();
        }
    }

    public static void copyH5Folder(){
       // The presence of index.html marks the HTML assets as already copied, and nothing is copied
       // then. A failed copy is logged and its index.html is deleted, so it is tried again on the
       // next call.
       if( new File(Cocos2dxHelper.getCocos2dxWritablePath()+"/GameLobby/res/HTML/index.html").exists())return;
       try{
       String dstpath=Cocos2dxHelper.getCocos2dxWritablePath()+"/GameLobby/res/HTML";
        copyAssets(Cocos2dxHelper.getActivity(), "res/HTML", dstpath);
       }catch (Exception e){
           Log.e(TAG, "copyH5Folder failed", e);
           new File(Cocos2dxHelper.getCocos2dxWritablePath()+"/GameLobby/res/HTML/index.html").delete();
       }

    }

    public static void copyAssets(Context context, String path, String dst) throws Exception {
        String separator=File.separator;
        String fileNames[] = context.getResources().getAssets().list(path);
        Log.e(TAG, "copyAssets: fileNames.length=="+fileNames.length);
        // AssetManager.list gives a directory's children and an empty array for a plain file, so a
        // non-empty listing means a directory. An empty asset directory also lists nothing, so it
        // takes the file branch.
        if (fileNames.length > 0) {
            // 如果是目录则逐项递归复制
            File file = new File(dst);
            // File.delete removes a directory only when it is empty, so files in a non-empty
            // target stay and are overwritten one by one. A missing target is not created here,
            // because copy makes each file's parent folders.
            if(file.exists()){
                file.delete();
                file.mkdirs();
            }
            for (String fileName : fileNames) {//递归
                String ssrc=path + separator +fileName;
                Log.e(TAG, "copyAssets: "+ssrc);
                copyAssets(context,ssrc, dst+separator+ fileName);
            }
        } else {
            // 如果是文件将其复制到 dst
            copy(context,path, dst);
        }

    }
    /**
     * Copies one asset to dstFileName in 1 KB chunks after creating its parent folders. Any
     * IOException, including a missing asset, is wrapped in a plain Exception and thrown only
     * after both streams are closed. If closing also fails, that close error is the one thrown.
     */
    public static void copy(Context context,String srcAssetsName, String dstFileName) throws Exception {

        InputStream in = null;
        BufferedOutputStream out = null;
        Exception error = null;

        try {
            File dstFile=new File(dstFileName);
            dstFile.getParentFile().mkdirs();
            in = new BufferedInputStream(context.getAssets().open(srcAssetsName));
            out = new BufferedOutputStream(new FileOutputStream(dstFile));

            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }

        } catch (FileNotFoundException e) {
            error = new Exception(e);
        } catch (IOException e2) {
            error = new Exception(e2);
        } finally {
            try {
                try {
                    if (out != null) {
                        out.close();
                    }
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }

            } catch (IOException e3) {
                error = new Exception(e3);
            }
        }
        if (error != null) {
            throw error;
        }
    }

}
