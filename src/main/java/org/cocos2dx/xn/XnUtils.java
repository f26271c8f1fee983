package org.cocos2dx.xn;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for XnDevice: the app's own directory on shared external storage (named after the
 * package, so that what is kept there, such as the UUID, outlives a reinstall) and whole-file
 * reads and writes.
 */
public class XnUtils {
    private static final String TAG = "XnUtils";
    private static String mCustomDirectory;

    public static void init(Activity context) {
        mCustomDirectory = context.getPackageName();
    }

    /** The directory name under external storage, relative to it. */
    public static String getCustomDirectory() {
        return mCustomDirectory;
    }

    /** The root of shared external storage, or null when it is not mounted. */
    public static String getExternalStorageDirectory() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The whole file, or null when it can't be read. */
    public static byte[] readFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    /** Writes data as the whole file dir/name, making dir first; false when that fails. */
    public static boolean writeFile(String dir, String name, byte[] data) {
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(data);
            return true;
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }
}
