package org.cocos2dx.lua;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ds.cocos.AudioPlayer;
import com.ds.cocos.VoiceRecord;
import com.ds.cocos.RongIm;
import com.ds.cocos.AreaPicker;
import com.ds.cocos.FaceProve;
import com.ds.cocos.Picker;
import com.ds.cocos.SVGAPlayer;
import com.ds.cocos.TransparentVideo;
import com.ds.cocos.AliOss;
import com.ds.cocos.DouyinReport;
import com.ds.cocos.MarqueePlay;
import com.ds.cocos.MobileData;
import com.ds.cocos.Pay;
import com.ds.cocos.PictureSelector;
import com.ds.cocos.RongImH5;
import com.ds.cocos.SecVerifyLogin;
import com.ds.cocos.VideoEdit;
import com.ds.cocos.VoiceRecordH5;
import com.ds.cocos.WebViewCocos;
import com.ds.im.IMManager;
import com.ds.utils.ConfigData;
import com.ds.utils.PermissionUtil;
import com.ds.voicesprite.R;
import com.luck.picture.lib.tools.SPUtils;
import com.mob.MobSDK;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditBoxChatDialogH5;
import org.cocos2dx.xn.XnDevice;

/**
 * The game's activity and the one place that wires the Java side: it hands each bridge class
 * the game and its pages call this activity and the views it draws into, and passes on the
 * results the activity receives.
 */
public class AppActivity extends Cocos2dxActivity {
    private FrameLayout webFrame;
    private FrameLayout marqueeFrame;
    private static final int CAMERA_REQUEST = 16998;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_app, mFrameLayout, true);
        webFrame = findViewById(R.id.web_frame);
        marqueeFrame = findViewById(R.id.marquee_frame);

        PermissionUtil.init(this);
        AudioPlayer.init(this);
        VoiceRecord.init(this);
        RongIm.init(this);
        XnDevice.init(this);
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        Picker.init(this);
        AreaPicker.init(this);
        FaceProve.init(this);
        SVGAPlayer.setVideoView(findViewById(R.id.svga_view), this, findViewById(R.id.svga_view1));
        TransparentVideo.setVideoView(findViewById(R.id.video_view), this);

        WebViewCocos.init(this, webFrame);
        // The game's page, whose calls the web view's "cocos" interface answers.
        WebViewCocos.getInstance().setMiandata();
        MarqueePlay.setMarqueeLayout(marqueeFrame, this);
        Pay.init(this);
        AliOss.init(this);
        MobileData.init(this);
        PictureSelector.init(this);
        PictureSelector.initPicView(findViewById(R.id.pic_fragment));
        RongImH5.init(this);
        IMManager.getInstance().init(getApplication(), this);
        SecVerifyLogin.init(this);
        VoiceRecordH5.init(this);
        VideoEdit.init(this, new ConfigData());
        Cocos2dxEditBoxChatDialogH5.init(this);
        DouyinReport.init(this);
        storeKeyboardHeight();
    }

    /**
     * Measures the soft keyboard as the page's chat box does (the hidden part of the window, open
     * past 100 dp) and stores its height when it opens, for MobileData's getSoftKeyBoardHeight.
     */
    private void storeKeyboardHeight() {
        final View root = getWindow().getDecorView();
        final Rect r = new Rect();
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            root.getWindowVisibleDisplayFrame(r);
            int heightDiff = root.getRootView().getHeight() - r.height();
            if (heightDiff > 100 * getResources().getDisplayMetrics().density) {
                SPUtils.getInstance().put("softKeyboardHeight", heightDiff);
            }
        });
    }

    /** The page's openCamera: asks for the camera, then opens it (the photo comes back as result 909). */
    @Override
    public void getPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            PictureSelector.takePictureH5();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
        }
    }

    /** SecVerifyLogin.initSDK: the player has accepted the privacy terms, which the login SDK needs first. */
    @Override
    public void initshowSDK() {
        MobSDK.submitPolicyGrantResult(true, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 909 && resultCode == RESULT_OK) {
            PictureSelector.takePictureResult(com.luck.picture.lib.PictureSelector.obtainMultipleResult(data));
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    /** Battery level in percent, to XnDevice (and so to the game's battery listener). */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            if (level >= 0 && scale > 0) {
                XnDevice.updateBattert(level * 100 / scale);
            }
        }
    };

    /** Network type to XnDevice (and so to the game's network listener): 0 none, 1 Wi-Fi, 2 mobile or other. */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                XnDevice.updateWifi(0);
            } else {
                XnDevice.updateWifi(info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2);
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PictureSelector.takePictureH5();
        }
    }
}
