package org.cocos2dx.lua;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ds.cocos.AudioPlayer;
import com.ds.cocos.VoiceRecord;
import com.ds.cocos.RongIm;
import com.ds.utils.PermissionUtil;
import com.ds.voicesprite.R;

import org.cocos2dx.lib.Cocos2dxActivity;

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
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
