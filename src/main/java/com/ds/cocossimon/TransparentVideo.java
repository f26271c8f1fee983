/*
 * Plays a video on a single MxVideoView overlay for Lua code. Addresses are routed through the
 * app's shared HttpProxyCacheServer, so fully cached videos play from a local file. setVideoView
 * must run first, and isPlayVideo lets only one playback run at a time. The listener overload
 * reports "1" to Lua when the video ends (after a one-second delay), when it fails, or when the
 * device is offline and the video is not cached. The other overload plays without reporting
 * anything. stopVideo resets and hides the view without notifying Lua.
 */
package com.ds.cocossimon;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;

import com.danikula.videocache.HttpProxyCacheServer;
import com.ds.app.App;
import com.ds.widget.transparentview.MxVideoView;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class TransparentVideo {
    static private Cocos2dxActivity mContext;
    static private MxVideoView mVideoView;
    /**
     * Read and written only inside UI-thread runnables and the view's listeners, so checking and
     * setting it in playVideo happens in the same sequence as clearing it.
     */
    private static boolean isPlayVideo = false;


    public static void setVideoView(MxVideoView videoView,Cocos2dxActivity context){
        mVideoView = videoView;
        mContext = context;
    }


    /**
     * Clears the busy flag so a new playVideo is accepted. The pending listener is not called.
     */
    public static void stopVideo(){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isPlayVideo = false;
                mVideoView.reset();
                mVideoView.setVisibility(View.GONE);
            }
        });
    }

    public static void playVideo(int listener,String url){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While a video is playing, later requests are dropped without calling their
                // listener.
                if (isPlayVideo)
                    return;
                isPlayVideo = true;
                mVideoView.setVisibility(View.VISIBLE);
                // Listeners are installed again on every play, replacing those of the previous
                // request, so only the latest listener handle gets notified.
                mVideoView.setOnVideoEndedListener(new MxVideoView.OnVideoEndedListener() {
                    @Override
                    public void onVideoEnded() {
                        isPlayVideo = false;
                        mVideoView.stop();
                        mVideoView.setVisibility(View.GONE);
                        Handler handler = new Handler();
                        // The handler is created on the UI thread. Lua is called after 1000 ms, on
                        // the GL thread.
                        handler.postDelayed(()->{
                            mContext.runOnGLThread(() -> {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, "1");
                            });

                        }, 1000);
                    }
                });
                mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Unlike the end case, an error resets the view and calls Lua right away,
                        // with no delay.
                        isPlayVideo = false;
                        mVideoView.reset();
                        mVideoView.setVisibility(View.GONE);
                        mContext.runOnGLThread(() -> {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, "1");
                        });
                        return false;
                    }
                });


                ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                // This is null when there is no active network, which the branch below uses to
                // fail fast.
                NetworkInfo info = connectivity.getActiveNetworkInfo();



                HttpProxyCacheServer proxy = App.getProxy();
                String proxyUrl = proxy.getProxyUrl(url);
                boolean isCached = proxy.isCached(url);

                if (proxyUrl.contains("file:///")){
                    mVideoView.setVideoFromSD(proxyUrl.replace("file://", ""));
                }else if (info == null && !isCached){
                    // With no network and no cached copy, playback is abandoned. The view is reset
                    // and Lua is told right away, as if the video had finished.
                    isPlayVideo=false;
                    mVideoView.reset();
                    mVideoView.setVisibility(View.GONE);
                    mContext.runOnGLThread(() -> {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, "1");
                    });
                }else {
                    mVideoView.setVideoByUrl(proxyUrl);
                }

            }
        });
    }

    /**
     * 播放视频，结束时不回调 Lua
     * @param url 播放的url
     */
    public static void playVideo(String url){
        // Same start sequence as the listener overload, but end and error only reset the view, and
        // there is no connectivity check. Offline, uncached URLs go to setVideoByUrl, and the
        // error listener handles the failure.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPlayVideo)
                    return;
                isPlayVideo = true;
                mVideoView.setVisibility(View.VISIBLE);
                mVideoView.setOnVideoEndedListener(new MxVideoView.OnVideoEndedListener() {
                    @Override
                    public void onVideoEnded() {
                        isPlayVideo = false;
                        mVideoView.stop();
                        mVideoView.setVisibility(View.GONE);

                    }
                });
                mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        isPlayVideo = false;
                        mVideoView.reset();
                        mVideoView.setVisibility(View.GONE);
                        return false;
                    }
                });

                String proxyUrl = App.getProxy().getProxyUrl(url);

                if (proxyUrl.contains("file:///")){
                    mVideoView.setVideoFromSD(proxyUrl.replace("file://", ""));
                }else {
                    mVideoView.setVideoByUrl(proxyUrl);
                }

            }
        });
    }


}
