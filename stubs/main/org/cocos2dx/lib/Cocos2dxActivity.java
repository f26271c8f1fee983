/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine is a native renderer and is
 * not rebuilt here). It keeps the members the project's Java side calls: the static context,
 * runOnGLThread (run on the main looper, where the real engine queues onto its GL thread), and
 * the activity-result hand-on to Cocos2dxHelper's listeners. The game's surface is a plain frame.
 */
package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.aliyun.player.AliPlayer;

public class Cocos2dxActivity extends FragmentActivity {
    private static Cocos2dxActivity sContext = null;
    private final Handler mGLHandler = new Handler(Looper.getMainLooper());
    /** The frame the game draws into; subclasses add their own views over it. */
    protected FrameLayout mFrameLayout = null;
    /** The engine's video layer: the dialog it plays in, the black cover behind it, the player. */
    public static Dialog videoDialog;
    public static View blackLayout;
    public static AliPlayer mAliCustomPlayer;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
        blackLayout = new View(this);
        blackLayout.setBackgroundColor(0xFF000000);
        blackLayout.setVisibility(View.GONE);
        mFrameLayout.addView(blackLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        videoDialog = new Dialog(this);
        mAliCustomPlayer = new AliPlayer();
    }

    /** Stops the video the engine plays and takes its dialog and cover away. */
    public static void videoStopPlay() {
        if (mAliCustomPlayer != null) {
            mAliCustomPlayer.stop();
        }
        if (videoDialog != null && videoDialog.isShowing()) {
            videoDialog.dismiss();
        }
        if (blackLayout != null) {
            blackLayout.setVisibility(View.GONE);
        }
    }

    /** Asks for the camera permissions and opens the camera; the game's activity supplies it. */
    public void getPermissions() {
    }

    /** Starts the one-key login SDK; the game's activity supplies it. */
    public void initshowSDK() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        Cocos2dxHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Cocos2dxHelper.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (PreferenceManager.OnActivityResultListener listener : Cocos2dxHelper.getOnActivityResultListeners()) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Runs r where the game's Lua state lives. */
    public void runOnGLThread(final Runnable r) {
        mGLHandler.post(r);
    }

    public void setKeepScreenOn(boolean value) {
        if (value) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
