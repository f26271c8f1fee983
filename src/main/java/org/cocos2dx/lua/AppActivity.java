package org.cocos2dx.lua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ds.cocos.AudioPlayer;
import com.ds.cocos.VoiceRecord;
import com.ds.cocos.RongIm;
import com.ds.cocos.AreaPicker;
import com.ds.cocos.FaceProve;
import com.ds.cocos.Picker;
import com.ds.cocos.SVGAPlayer;
import com.ds.cocos.TransparentVideo;
import com.ds.utils.PermissionUtil;
import com.ds.voicesprite.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.xn.XnDevice;

/**
 * The game's activity and the one place that wires the Java side: it hands each bridge class
 * the game and its pages call this activity and the views it draws into, and passes on the
 * results the activity receives.
 */
public class AppActivity extends Cocos2dxActivity {
    private FrameLayout webFrame;
    private FrameLayout marqueeFrame;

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
    }
}
