package com.alvaza.internal.editor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;
import java.util.Objects;

/**
 * Helpers of the SDK editor: paths and content URIs, MIME types, sizes, API levels.
 */
public final class EditorUtils {

    /**
     * Gives the directory the editor's native side writes to.
     */
    public interface PathProvider {
        String getPath();
    }

    private static Context appContext;
    private static boolean enabled;
    private static PathProvider pathProvider;

    private EditorUtils() {
    }

    /**
     * @param debug turns on the editor's debug output ({@link #isEnabled()})
     */
    public static void init(Context context, boolean debug, PathProvider provider) {
        appContext = context.getApplicationContext();
        enabled = debug;
        pathProvider = provider;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * The provider's path, or null before init.
     */
    public static String getBasePath() {
        return pathProvider != null ? pathProvider.getPath() : null;
    }

    /**
     * The size in bytes of the app's APK, as text.
     */
    public static String getApkSize(Context context) {
        return String.valueOf(new File(context.getApplicationInfo().sourceDir).length());
    }

    /**
     * The URI of a content:// path (its display name fragment included), null for other paths.
     */
    public static Uri parseUri(String path) {
        if (path != null && path.startsWith(ContentResolver.SCHEME_CONTENT + "://")) {
            return Uri.parse(path);
        }
        return null;
    }

    /**
     * Gives a content:// path its display name as a fragment ("content://...#clip.mp4"), so the
     * type can be read from the name. Other paths, and content paths that have a fragment or
     * whose name can't be read, come back as they are.
     */
    public static String appendDisplayName(Context context, String path) {
        Uri uri = parseUri(path);
        if (uri == null || uri.getFragment() != null || context == null) {
            return path;
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                return path + "#" + Uri.encode(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            // an unreadable name leaves the path as it is
        }
        return path;
    }

    /**
     * The MIME type from the file name's extension (for a content path, the name appended by
     * appendDisplayName, else the resolver's type); "" when unknown.
     */
    public static String getMimeType(String path) {
        if (path == null) {
            return "";
        }
        Uri uri = parseUri(path);
        String name = path;
        if (uri != null) {
            if (uri.getFragment() == null) {
                String type = appContext != null ? appContext.getContentResolver().getType(uri) : null;
                return type != null ? type : "";
            }
            name = uri.getFragment();
        }
        int dot = name.lastIndexOf('.');
        String type = dot >= 0 ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(dot + 1).toLowerCase(Locale.ROOT)) : null;
        return type != null ? type : "";
    }

    /**
     * The largest power of two that keeps the sampled image at least width by height.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
        int inSampleSize = 1;
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        while (halfWidth / inSampleSize >= width && halfHeight / inSampleSize >= height) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Rounds value up to a multiple of alignment: alignUp(405, 16) is 416.
     */
    public static int alignUp(int value, int alignment) {
        return (value + alignment - 1) / alignment * alignment;
    }

    public static boolean equalsSafe(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /**
     * Whether a method of this name is on the calling thread's stack.
     */
    public static boolean isCallerMethod(String methodName) {
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            if (element.getMethodName().equals(methodName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isJellyBeanMr2OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
