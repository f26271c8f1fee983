/*
 * Persists a parcel-serialized CoreConfig and a media placeholder path in the private
 * SharedPreferences file "coreConfig". initializeAfterCrash replays them to re-initialize
 * CoreHelper. It throws unless saveConfig stored a config earlier. Writes are skipped when the
 * stored value is unchanged, and they go through apply().
 */
package com.alvaza.utils.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ParcelableUtils;
import com.alvaza.exception.InitializeException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.models.internal.CoreConfig;

public class CoreConfigStore {
    /**
     * Returns null without a context and "" when the key is missing.
     */
    private static String readPreference(Context context, String key) {
        if (context == null)
            return null;
        return getPreferences(context).getString(key, "");
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("coreConfig", Context.MODE_PRIVATE);
    }

    /**
     * Switches to the application context before reading. Throws InitializeException for a null
     * context or when no config can be restored. The placeholder path is reapplied only when one
     * was stored.
     */
    public static void initializeAfterCrash(Context context) throws InitializeException {
        if (context == null)
            throw new InitializeException("initializeAfterCrash: context is null");
        context = context.getApplicationContext();
        CoreConfig coreConfig = loadConfig(context);
        if (coreConfig == null)
            throw new InitializeException("initializeAfterCrash: restore failed");
        LogUtil.i("AppHandler", "init: " + coreConfig);
        CoreHelper.initialize(context, coreConfig.getRootPath(),
                coreConfig.getAppKey(), coreConfig.getAppSecret(),
                coreConfig.getLicenseKey(), false, coreConfig.isForceSWDecoder());
        String loadingImage = readPreference(context, "mediaplaceholderpath");
        if (!TextUtils.isEmpty(loadingImage)) {
            CoreHelper.setMediaPlaceHolderPath(loadingImage);
        }
        readPreference(context, "player_bg_holder_path");
    }


    /**
     * Null when nothing is stored; otherwise the stored string is parsed back with
     * CoreConfig.CREATOR.
     */
    private static CoreConfig loadConfig(Context context) {
        if (context == null) {
            return null;
        }
        String result = readPreference(context, "init");
        if (!TextUtils.isEmpty(result)) {
            CoreConfig coreConfig = ParcelableUtils.toParcelObj(result,
                    CoreConfig.CREATOR);
            return coreConfig;
        }
        return null;
    }

    /**
     * Does nothing for a null context, an empty path or a path equal to the stored one.
     */
    public static void setMediaPlaceholderPath(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path))
            return;
        SharedPreferences sp = getPreferences(context);
        if (TextUtils.equals(sp.getString("mediaplaceholderpath", ""), path)
                || TextUtils.isEmpty(path))
            return;
        writePreference(sp, "mediaplaceholderpath", path);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    private static void writePreference(SharedPreferences sp, String key, String string) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, string);
        editor.apply();
    }

    /**
     * Serializes first and compares with the stored string, so an identical or empty serialization
     * causes no write.
     */
    public static void saveConfig(Context context, CoreConfig config) {
        if (context == null || config == null) return;
        SharedPreferences sp = getPreferences(context.getApplicationContext());
        String old = sp.getString("init", "");
        String result = ParcelableUtils.toParcelStr(config);
        if (TextUtils.equals(old, result) || TextUtils.isEmpty(result))
            return;
        writePreference(sp, "init", result);
    }


    public static Context getAppContext() {
        return EnhanceVideoEditor.getAppContext();
    }
}
