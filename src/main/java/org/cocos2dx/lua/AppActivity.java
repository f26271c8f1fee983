package org.cocos2dx.lua;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ds.cocos.AreaPicker;
import com.ds.cocos.FaceProve;
import com.ds.cocos.Picker;
import com.ds.cocos.SVGAPlayer;
import com.ds.cocos.TransparentVideo;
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
        Picker.init(this);
        AreaPicker.init(this);
        FaceProve.init(this);
        SVGAPlayer.setVideoView(findViewById(R.id.svga_view), this, findViewById(R.id.svga_view1));
        TransparentVideo.setVideoView(findViewById(R.id.video_view), this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
