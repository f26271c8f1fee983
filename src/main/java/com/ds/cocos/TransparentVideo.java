/*
 * Plays a video with transparency in a single overlay view for Lua, sending playback through the
 * shared HttpProxyCacheServer so that cached files play from disk. setVideoView must run first to
 * set the static view and context. Each play is run on the UI thread and accepted only when no
 * other is active. The listener overload reports "1" to Lua exactly once per accepted play: a
 * second after the video ends, or at once on error or when it is offline with no cached copy.
 * stopVideo and the listenerless overload never call Lua.
 */
package com.ds.cocos;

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
    private static Cocos2dxActivity mContext;
    /**
     * Set when a play is accepted and cleared on end, error, offline refusal or stopVideo; a play
     * call made while it is set is dropped.
     */
    private static boolean isPlayVideo=false;
    private static MxVideoView mVideoView;
    /**
     * Must be called before any other method, because all of them dereference mVideoView and
     * mContext.
     */
    public static void setVideoView(MxVideoView view,Cocos2dxActivity context){
        mVideoView=view;
        mContext=context;
    }
    public static void stopVideo(){
        // Frees the slot and resets the view without telling any Lua listener.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isPlayVideo=false;
                mVideoView.reset();
                mVideoView.setVisibility(View.GONE);
            }
        });

    }
    /**
     * Plays the video and notifies the Lua function id with "1" once the play is over, whichever
     * way it ends.
     */
    public static void playVideo(final int listener,final String video){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isPlayVideo==false) {
                    isPlayVideo=true;
                    mVideoView.setVisibility(View.VISIBLE);
                    mVideoView.setOnVideoEndedListener(new MxVideoView.OnVideoEndedListener() {
                        @Override
                        public void onVideoEnded() {
                            isPlayVideo=false;
                            mVideoView.stop();
                            mVideoView.setVisibility(View.GONE);
                            // One-second delay before Lua is told, posted through a Handler on the
                            // UI thread, where this listener is registered.
                            new Handler().postDelayed(() -> mContext.runOnGLThread(() ->
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, "1")),
                                    1*1000);
                        }
                    });
                    mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            isPlayVideo=false;
                            mVideoView.reset();
                            mVideoView.setVisibility(View.GONE);
                            // Errors are reported to Lua with no delay.
                            mContext.runOnGLThread(() ->
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, "1")) ;
                            // Handled: false would make MediaPlayer go on to its completion
                            // listener, and Lua would get "1" a second time.
                            return true;
                        }
                    });
                    // A null active network means the device is offline.
                    ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    HttpProxyCacheServer proxy = App.getProxy();
                    String proxyUrl = proxy.getProxyUrl(video);
                    boolean isCache = proxy.isCached(video);
                    if (proxyUrl.contains("file:///")) {
                        mVideoView.setVideoFromSD(proxyUrl.replace("file://", ""));
                    } else if (info == null && !isCache) {
                        isPlayVideo = false;
                        mVideoView.reset();
                        mVideoView.setVisibility(View.GONE);
                        mContext.runOnGLThread(() ->
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, "1"));
                    } else {
                        // Streams through the proxy, which also caches the video for later plays.
                        mVideoView.setVideoByUrl(proxyUrl);
                    }

                }
            }
        });

    }

        /**
         * Same playback as the overload above, but with no Lua callback and no offline check.
         */
        public static void playVideo(final String video){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isPlayVideo==false) {
                    isPlayVideo=true;
                    mVideoView.setVisibility(View.VISIBLE);
                    mVideoView.setOnVideoEndedListener(new MxVideoView.OnVideoEndedListener() {
                        @Override
                        public void onVideoEnded() {
                            isPlayVideo=false;
                            mVideoView.stop();
                            mVideoView.setVisibility(View.GONE);
                        }
                    });
                    mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            isPlayVideo=false;
                            mVideoView.reset();
                            mVideoView.setVisibility(View.GONE);
                            // Returning false makes MediaPlayer go on to its completion listener
                            // after this error.
                            return false;
                        }
                    });

                    HttpProxyCacheServer proxy = App.getProxy();
                    String proxyUrl = proxy.getProxyUrl(video);
                    if (proxyUrl.contains("file:///")) {
                        mVideoView.setVideoFromSD(proxyUrl.replace("file://", ""));
                    } else {
                        mVideoView.setVideoByUrl(proxyUrl);
                    }

                }
            }
        });

    }
}
