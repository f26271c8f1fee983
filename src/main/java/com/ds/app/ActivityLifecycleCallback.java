/*
 * Counts the activities that are currently started, to tell when the whole app moves between
 * foreground and background, and keeps the AppManager activity registry in step with creation and
 * destruction. When the last started activity stops, it starts LiveService and keeps that Intent.
 * When the first activity starts again, it stops that service. init must be called once with the
 * Application, or no callback arrives.
 */
package com.ds.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.ds.utils.AppManager;
import com.ds.utils.LiveService;
import com.ds.utils.LogUtil;

public class ActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily, and JVM class initialization makes that happen once.
     */
    private static final class HolderClass {
        private static final ActivityLifecycleCallback INSTANCE = new ActivityLifecycleCallback();
    }

    public static ActivityLifecycleCallback getInstance() {
        return HolderClass.INSTANCE;
    }

    private ActivityLifecycleCallback() {

    }

    /**
     * Number of activities between onStart and onStop, where 0 means background. Going from
     * activity A to B starts B (count 2) before A stops (count 1), so no background switch is
     * seen.
     */
    private int mCount = 0;

    private boolean isFirstOpen = true;

    // 应用是否处于前台（当开启一个页面时，有activity 开启，生命周期变为[started-->resumed]
    public static boolean isFront = true;


    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Intent of the started live service, kept so the next foreground switch can stop it; null
     * when none is running.
     */
    private Intent liveService;


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        AppManager.getAppManager().addActivity(activity);
        LogUtil.i(activity + " - onActivityCreated");

    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogUtil.i(activity + " - onActivityStarted");
        mCount++;
        // Only the 0-to-1 step counts as coming to the foreground; further starts just raise the
        // count.
        if (mCount == 1) {
            //前台
            LogUtil.i(activity + "在前台");
            isFront = true;

            //关闭直播服务
            try {
                if (liveService != null){
                    activity.stopService(liveService);
                    liveService = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isFirstOpen = false;

        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtil.i(activity + " - onActivityResumed");


    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogUtil.i(activity + " - onActivityPaused");

    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogUtil.i(activity + " - onActivityStopped");
        mCount--;
        if (mCount == 0) {
            //退后台
            LogUtil.i(activity + "在后台");
            isFront = false;

            // The live service keeps an in-room notification while the app is away; it is stopped on return.
            try {
                // A new Intent is stored each time the app goes to the background, replacing any
                // earlier one.
                liveService = new Intent(activity, LiveService.class);
                activity.startService(liveService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        LogUtil.i(activity + " - onActivitySaveInstanceState");

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtil.i(activity + " - onActivityDestroyed");
        AppManager.getAppManager().removeActivity(activity);
    }

}
