/*
 * Stand-in for MobTech SecVerify (one-key login through the carrier; not served from Maven
 * Central). No carrier service can be reached here: pre-verification and verification fail with
 * a VerifyException, delivered on the main looper as the service would. Settings are kept.
 */
package com.mob.secverify;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.UiSettings;

/**
 * verify posts a task that opens a full-screen dialog holding the registered custom views and a
 * centered checkbox, whose changes reach the page callback's listener, then fails at once; the
 * dialog stays open until finishOAuthPage. Of the UI settings it reads only CheckboxDefaultState,
 * and the timeout and auto-finish flag are stored but never read.
 */
public class SecVerify {
    /** The error code and text every request fails with: no carrier service. */
    public static final int CODE_UNAVAILABLE = 6119;
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static int timeOut;
    private static boolean autoFinish = true;
    private static UiSettings uiSettings;
    private static OAuthPageEventCallback pageCallback;
    private static Dialog page;

    public static void preVerify(OperationCallback<Void> callback) {
        main.post(() -> callback.onFailure(unavailable()));
    }

    public static void verify(VerifyCallback callback) {
        main.post(() -> {
            showPage();
            callback.onFailure(unavailable());
        });
    }

    private static void showPage() {
        Activity activity = org.cocos2dx.lib.Cocos2dxHelper.getActivity();
        if (activity == null) {
            return;
        }
        finishOAuthPage();
        RelativeLayout layout = new RelativeLayout(activity);
        for (View view : CustomUIRegister.views) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            layout.addView(view);
        }
        CheckBox agreement = new CheckBox(activity);
        agreement.setId(android.R.id.checkbox);
        Object checked = uiSettings == null ? null : uiSettings.get("CheckboxDefaultState");
        agreement.setChecked(Boolean.TRUE.equals(checked));
        OAuthPageEventCallback.OAuthPageEventResultCallback events = new OAuthPageEventCallback.OAuthPageEventResultCallback();
        if (pageCallback != null) {
            pageCallback.initCallback(events);
        }
        agreement.setOnCheckedChangeListener((button, isChecked) -> {
            if (events.checkboxCallback != null) {
                events.checkboxCallback.handle(isChecked);
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(agreement, params);
        page = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        page.setContentView(layout);
        page.show();
    }

    public static void setTimeOut(int millis) {
        timeOut = millis;
    }

    public static void autoFinishOAuthPage(boolean value) {
        autoFinish = value;
    }

    public static void setUiSettings(UiSettings settings) {
        uiSettings = settings;
    }

    public static void OtherOAuthPageCallBack(OAuthPageEventCallback callback) {
        pageCallback = callback;
    }

    /** Closes the login page. */
    public static void finishOAuthPage() {
        if (page != null) {
            page.dismiss();
            page = null;
        }
    }

    private static VerifyException unavailable() {
        return new VerifyException(CODE_UNAVAILABLE, "one-key login service not available");
    }
}
