/*
 * Plays one-shot SVGA animations on two separate overlay image views for Lua code in a Cocos2d-x
 * game. Images and styled text from a JSON dictionary are put into named slots of each animation.
 * setVideoView must run first because every other method uses the stored activity and views.
 * playSvga drives the first view and playSvga2 the second, and each view has its own busy flag and
 * generation counter, so the two can play at the same time. svgaStop raises both generations, so
 * parse results that arrive after a stop are dropped. When a play ends or fails, svgaOver or
 * svgaOver1 hides that view and calls the Lua listener with "1" one second later on the GL thread.
 */
package com.ds.cocossimon;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextPaint;
import android.view.View;

import com.ds.bean.SvgaDicBean;
import com.google.gson.Gson;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.FileInputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class SVGAPlayer {
    static private Cocos2dxActivity mContext;
    static private SVGAImageView svgaView;
    static private SVGAImageView svgaView1;
    /**
     * Busy flags for the two views. They are set and cleared only in code that runs on the UI
     * thread or in animation callbacks, and while one is set, new requests for that view are
     * ignored.
     */
    static private boolean isPlaySvga = false;
    static private boolean isPlaySvga1 = false;
    /**
     * Generation counters that each request captures. svgaStop increments them, which marks every
     * parse still in flight as stale.
     */
    static private int svgaGen = 0;
    static private int svgaGen1 = 0;

    /**
     * Must run before any play or stop call, since those dereference mContext and both views
     * without null checks.
     */
    public static void setVideoView(SVGAImageView videoView,Cocos2dxActivity context ,SVGAImageView svgaView1){
        svgaView = videoView;
        SVGAPlayer.svgaView1 = svgaView1;
        mContext = context;
    }

    /**
     * Same flow as playSvga, but uses svgaView1, isPlaySvga1, svgaGen1 and svgaOver1. The
     * dictionary is parsed on the calling thread, and only the view work is posted to the UI
     * thread.
     */
    public static void playSvga2(int listener, String url, String dicJson){
        Map<String,Map<String, String>> textDic = new HashMap<>();
        Map<String,String> imgDic = new HashMap<>();
        Gson gson = new Gson();
        SvgaDicBean model = gson.fromJson(dicJson, SvgaDicBean.class);
        // When dicJson yields no model or a map is absent, the empty HashMap stays, so the
        // animation plays with no replacements.
        if (model != null && model.getImgDic() != null)
            imgDic = model.getImgDic();
        if (model != null && model.getTextDic() != null)
            textDic = model.getTextDic();
        // Copies into final locals so the anonymous callbacks can capture them.
        final Map<String, String> finalImgDic = imgDic;
        final Map<String, Map<String, String>> finalTextDic = textDic;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A request that arrives while this view is busy is dropped, and its listener is
                // never called.
                if (isPlaySvga1)
                    return;
                isPlaySvga1 = true;
                // Records the generation at start. If svgaStop runs before parsing finishes,
                // svgaGen1 no longer matches, and the callbacks below do nothing.
                final int gen1 = svgaGen1;
                svgaView1.setVisibility(View.VISIBLE);
                SVGAParser parser = new SVGAParser(mContext);
                try {
                    SVGAParser.ParseCompletion cb = new SVGAParser.ParseCompletion(){
                        @Override
                        public void onComplete(SVGAVideoEntity videoItem) {
                            // A stale result is ignored without touching isPlaySvga1, because
                            // svgaStop has already cleared it and a newer request may own it now.
                            if (gen1 != svgaGen1) return;
                            SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
                            //设置图片
                            for (Map.Entry<String, String> entry : finalImgDic.entrySet()){
                                String imgKey = entry.getKey();
                                String imgPath = entry.getValue();
                                // Only entries with a non-empty value are used. The key names the
                                // image slot in the animation, and the value is passed as the
                                // image source.
                                if (imgPath != "" && imgPath != null && imgPath.length() > 0){
                                    dynamicEntity.setDynamicImage(imgPath, imgKey);
                                }
                            }
                            //设置文字
                            for (Map.Entry<String,Map<String, String>> entry : finalTextDic.entrySet()){
                                String textKey = entry.getKey();
                                Map<String, String> dic = entry.getValue();
                                String text = dic.get("text");
                                // Each text entry must contain "fontsize" as a decimal integer and
                                // "color" as hex digits with no leading '#'. For example,
                                // {"text":"Hi","fontsize":"24","color":"FF0000"} becomes size 24
                                // and "#FF0000".
                                int fontSize = Integer.parseInt(dic.get("fontsize"));
                                String colorStr = "#"+dic.get("color");
                                TextPaint textPaint = new TextPaint();
                                textPaint.setColor(Color.parseColor(colorStr));
                                textPaint.setTextSize(fontSize);
                                dynamicEntity.setDynamicText(text, textPaint, textKey);
                            }

                            SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
                            svgaView1.setImageDrawable(drawable);
                            svgaView1.setClearsAfterStop(true);
                            // One loop, so onFinished fires after a single pass.
                            // setClearsAfterStop removes the last frame when it stops.
                            svgaView1.setLoops(1);
                            svgaView1.setCallback(new SVGACallback() {
                                @Override
                                public void onPause() {

                                }

                                @Override
                                public void onFinished() {
                                    // Hides the view and schedules the Lua callback before
                                    // releasing the busy flag for the next request.
                                    svgaOver1(listener);
                                    isPlaySvga1=false;
                                }

                                @Override
                                public void onRepeat() {

                                }

                                @Override
                                public void onStep(int i, double v) {

                                }
                            });
                            svgaView1.startAnimation();
                        }

                        @Override
                        public void onError() {
                            // A parse failure for the current generation is reported to Lua like a
                            // normal finish, so the caller is not left waiting.
                            if (gen1 != svgaGen1) return;
                            svgaOver1(listener);
                            isPlaySvga1 = false;
                        }
                    };
                    // The source is picked by substring, in this order. Any url containing "http"
                    // (including https) is downloaded. Otherwise, one containing "assets" loads
                    // from the APK assets with "assets/" removed: for example,
                    // "assets/fx/gift.svga" becomes "fx/gift.svga". Anything else is opened as a
                    // local file path.
                    if (url.contains("http")){
                        parser.decodeFromURL(new URL(url), cb);
                    }else if (url.contains("assets")){
                        parser.decodeFromAssets(url.replace("assets/",""), cb);
                    }else {
                        FileInputStream fileInputStream = new FileInputStream(url);
                        // The file stream goes to the parser with an empty cache key.
                        parser.decodeFromInputStream(fileInputStream,"", cb, true);
                    }
                }catch (Exception e){
                    // Covers errors such as a malformed URL or a missing file. These are reported
                    // as finished right away, and the flag is freed so later requests are not
                    // blocked.
                    svgaOver1(listener);
                    isPlaySvga1 = false;
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Plays on svgaView with isPlaySvga and svgaGen. The listener is a Lua function handle that
     * receives "1" when playback ends or fails.
     */
    public static void playSvga(int listener, String url,String dicJson){
        Map<String,Map<String, String>> textDic = new HashMap<>();
        Map<String,String> imgDic = new HashMap<>();
        Gson gson = new Gson();
        SvgaDicBean model = gson.fromJson(dicJson, SvgaDicBean.class);
        if (model != null && model.getImgDic() != null)
            imgDic = model.getImgDic();
        if (model != null && model.getTextDic() != null)
            textDic = model.getTextDic();
        final Map<String, String> finalImgDic = imgDic;
        final Map<String, Map<String, String>> finalTextDic = textDic;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same drop-if-busy rule as playSvga2, applied to the first view.
                if (isPlaySvga)
                    return;
                isPlaySvga = true;
                final int gen = svgaGen;
                svgaView.setVisibility(View.VISIBLE);
                SVGAParser parser = new SVGAParser(mContext);
                try {
                    SVGAParser.ParseCompletion cb = new SVGAParser.ParseCompletion(){
                        @Override
                        public void onComplete(SVGAVideoEntity videoItem) {
                            // Discards a result whose request was cancelled by svgaStop before
                            // parsing completed.
                            if (gen != svgaGen) return;
                            SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
                            //设置图片
                            for (Map.Entry<String, String> entry : finalImgDic.entrySet()){
                                String imgKey = entry.getKey();
                                String imgPath = entry.getValue();
                                // Empty or null paths are skipped, so that slot keeps the image
                                // built into the animation.
                                if (imgPath != "" && imgPath != null && imgPath.length() > 0){
                                    dynamicEntity.setDynamicImage(imgPath, imgKey);
                                }
                            }

                            //设置文字
                            for (Map.Entry<String,Map<String, String>> entry : finalTextDic.entrySet()){
                                String textKey = entry.getKey();
                                Map<String, String> dic = entry.getValue();
                                String text = dic.get("text");
                                int fontSize = Integer.parseInt(dic.get("fontsize"));
                                String colorStr = "#"+dic.get("color");
                                TextPaint textPaint = new TextPaint();
                                textPaint.setColor(Color.parseColor(colorStr));
                                textPaint.setTextSize(fontSize);
                                dynamicEntity.setDynamicText(text, textPaint, textKey);
                            }

                            SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
                            svgaView.setImageDrawable(drawable);
                            svgaView.setClearsAfterStop(true);
                            // Only onFinished does anything; pause, repeat and step events are
                            // ignored.
                            svgaView.setLoops(1);
                            svgaView.setCallback(new SVGACallback() {
                                @Override
                                public void onPause() {

                                }

                                @Override
                                public void onFinished() {
                                    svgaOver(listener);
                                    isPlaySvga=false;
                                }

                                @Override
                                public void onRepeat() {

                                }

                                @Override
                                public void onStep(int i, double v) {

                                }
                            });
                            svgaView.startAnimation();
                        }

                        @Override
                        public void onError() {
                            if (gen != svgaGen) return;
                            svgaOver(listener);
                            isPlaySvga = false;
                        }
                    };
                    // Same source rules as playSvga2: "http" means URL, "assets" means asset path
                    // with the prefix removed, and anything else is a file path.
                    if (url.contains("http")){
                        parser.decodeFromURL(new URL(url), cb);
                    }else if (url.contains("assets")){
                        parser.decodeFromAssets(url.replace("assets/",""), cb);
                    }else {
                        FileInputStream fileInputStream = new FileInputStream(url);
                        parser.decodeFromInputStream(fileInputStream,"", cb, true);
                    }
                }catch (Exception e){
                    svgaOver(listener);
                    isPlaySvga = false;
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Cancels both views at once. Bumping the generations invalidates pending parses, and
     * stopAnimation(true) clears what is on screen. Neither listener is called, so Lua gets no "1"
     * for a stopped animation.
     */
    public static void svgaStop(){
        mContext.runOnUiThread(()-> {
            svgaGen++;
            svgaGen1++;
            isPlaySvga = false;
            svgaView.setVisibility(View.GONE);
            svgaView.stopAnimation(true);
            isPlaySvga1 = false;
            svgaView1.setVisibility(View.GONE);
            svgaView1.stopAnimation(true);
        });
    }


    /**
     * Hides the view at once but waits 1000 ms before notifying Lua. new Handler() binds to the
     * calling thread's Looper, so this must be called from a thread that has one. The UI thread
     * does.
     */
    private static void svgaOver(int listener){
        svgaView.setVisibility(View.GONE);
        Handler handler = new Handler();
        handler.postDelayed(()->{
            mContext.runOnGLThread(()-> {
                // Lua functions are called on the GL thread through runOnGLThread, where the Cocos
                // Lua state runs.
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, "1");
            });
        }, 1000);
    }

    /**
     * Same as svgaOver, but for the second view and its listener.
     */
    private static void svgaOver1(int listener){
        svgaView1.setVisibility(View.GONE);
        Handler handler = new Handler();
        handler.postDelayed(()->{
            mContext.runOnGLThread(()->  {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, "1");
            });
        }, 1000);
    }
}
