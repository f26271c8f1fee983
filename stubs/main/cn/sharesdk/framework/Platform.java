/*
 * Stand-in for ShareSDK's Platform (third-party login and share; not served from Maven Central).
 * No QQ or WeChat client can be reached here: authorizing (showUser) and sharing end in the
 * listener's onError, on the main looper; the platform's account store stays empty.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int SHARE = 9;
    private static final Handler main = new Handler(Looper.getMainLooper());
    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean sso = true;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void removeAccount(boolean removeCookie) {
        db.userId = null;
    }

    public void SSOSetting(boolean disable) {
        sso = !disable;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        fail(ACTION_USER_INFOR);
    }

    public void share(ShareParams params) {
        fail(SHARE);
    }

    public PlatformDb getDb() {
        return db;
    }

    private void fail(int action) {
        PlatformActionListener l = listener;
        if (l != null) {
            main.post(() -> l.onError(this, action, new IllegalStateException(name + " client not available")));
        }
    }

    /** The authorized account; empty here. */
    public static class PlatformDb {
        String userId;

        public String getUserId() {
            return userId;
        }

        public String exportData() {
            return "{}";
        }
    }

    /** What is shared: the fields the app sets. */
    public static class ShareParams {
        public String title, text, url, imageUrl, titleUrl, wxUserName, wxPath;
        public int shareType;

        public void setTitle(String v) { title = v; }
        public void setText(String v) { text = v; }
        public void setUrl(String v) { url = v; }
        public void setImageUrl(String v) { imageUrl = v; }
        public void setTitleUrl(String v) { titleUrl = v; }
        public void setWxUserName(String v) { wxUserName = v; }
        public void setWxPath(String v) { wxPath = v; }
        public void setShareType(int v) { shareType = v; }
    }
}
