/*
 * Plays SVGA animations in two independent overlay channels on behalf of Lua. playSvga drives the
 * first view and playSvga2 the second, and each has its own busy flag and generation counter. A
 * play call parses the optional dictionary JSON on the caller's thread, then on the UI thread
 * decodes the file from a URL, the assets or the file system. It swaps in the images and texts and
 * plays the result once. When an accepted play finishes or fails, the view is hidden and the Lua
 * listener gets "1" one second later. svgaStop cancels both channels, and setVideoView must run
 * before any other call because every method dereferences the static views and context.
 */
package com.ds.cocos;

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
    /**
     * Static state shared by both channels and filled only by setVideoView; until it runs,
     * mContext and both views are null.
     */
    private static Cocos2dxActivity mContext;
    /**
     * Busy flags are set when a play is accepted and cleared on finish, on error, on a caught
     * exception or by svgaStop. A play call made while its flag is set is dropped, and its
     * listener never hears back.
     */
    private static boolean isPlaySvga = false;
    private static boolean isPlaySvga1 = false;
    /**
     * Generation counters: each accepted play captures the current value and svgaStop increments
     * it. Parse callbacks from before a stop then see a mismatch and return, for example captured
     * 0 against current 1, so they neither show the view nor call Lua.
     */
    private static int svgaGen = 0;
    private static int svgaGen1 = 0;

    private static SVGAImageView svgaView;
    private static SVGAImageView svgaView1;
    public static void setVideoView(SVGAImageView view, Cocos2dxActivity context, SVGAImageView view1) {
        svgaView = view;
        svgaView1 = view1;
        mContext = context;
    }

    /**
     * Same flow as playSvga, but it uses svgaView1, isPlaySvga1 and svgaGen1, so a second
     * animation can run alongside the first.
     */
    public static void playSvga2(final int listener,final String path, final String dic) {
        Map<String, String> imgDic = new HashMap<String, String>();
        Map<String, Map<String, String>> textDic = new HashMap<String, Map<String, String>>();
        // If dic is null or empty, Gson returns null and both maps stay empty, so the animation
        // plays unchanged. Malformed JSON throws here, before anything is posted to the UI thread.
        SvgaDicBean dicBean = new Gson().fromJson(dic, SvgaDicBean.class);
        if (dicBean != null && dicBean.getImgDic() != null)
            imgDic = dicBean.getImgDic();
        if (dicBean != null && dicBean.getTextDic() != null)
            textDic = dicBean.getTextDic();
        // The anonymous callbacks can capture only effectively final locals, hence these copies.
        final Map<String, String> finalImgDic = imgDic;
        final Map<String, Map<String, String>> finalTextDic = textDic;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPlaySvga1 == false) {
                    isPlaySvga1 = true;
                    // Captured before parsing starts so that onComplete and onError can tell
                    // whether svgaStop ran in between.
                    final int gen1 = svgaGen1;
                    svgaView1.setVisibility(View.VISIBLE);
                    SVGAParser parser = new SVGAParser(mContext);
                    try {
                        SVGAParser.ParseCompletion parseCompletion = new SVGAParser.ParseCompletion() {
                            @Override
                            public void onComplete(SVGAVideoEntity videoItem) {
                                // A stale parse from before svgaStop ends here and does not touch
                                // the view or the flag.
                                if (gen1 != svgaGen1) return;
                                SVGADynamicEntity data = new SVGADynamicEntity();
                                //替换文字\图片（图片只能用url(本地/资源)）
                                for (Map.Entry<String, String> entry : finalImgDic.entrySet()) {
                                    String key = entry.getKey();
                                    String value = entry.getValue();
                                    // Each key is an animation layer key and each value is an
                                    // image URL; entries with a null or empty URL are skipped.
                                    if (value != "" && value != null && value.length() > 0) {
                                        data.setDynamicImage(value, key);
                                    }
                                }
                                for (Map.Entry<String, Map<String, String>> entry : finalTextDic.entrySet()) {
                                    String key = entry.getKey();
                                    Map<String, String> valueMap = entry.getValue();
                                    // Every text entry needs "text", "fontsize" and "color". For
                                    // example, fontsize "24" becomes a 24 px text size and color
                                    // "FFFFFF" becomes "#FFFFFF". A missing or non-numeric
                                    // fontsize makes parseInt throw, and a bad color makes
                                    // parseColor throw.
                                    String text = valueMap.get("text");
                                    int fontsize = Integer.parseInt(valueMap.get("fontsize"));
                                    String color = "#" + valueMap.get("color");
                                    //文字
                                    TextPaint textPaint = new TextPaint();
                                    textPaint.setColor(Color.parseColor(color));
                                    textPaint.setTextSize(fontsize);
                                    data.setDynamicText(text, textPaint, key);
                                }
                                //创建SVGA的Drawable
                                SVGADrawable drawable = new SVGADrawable(videoItem, data);
                                svgaView1.setImageDrawable(drawable);
                                // One loop, and the last frame is cleared when playback stops, so
                                // nothing stays on screen.
                                svgaView1.setClearsAfterStop(true);
                                svgaView1.setLoops(1);
                                svgaView1.setCallback(new SVGACallback() {
                                    @Override
                                    public void onPause() {

                                    }

                                    @Override
                                    public void onFinished() {
                                        // The Lua notice is delayed a second inside svgaOver1, but
                                        // the flag is cleared at once. A new play can therefore be
                                        // accepted before Lua hears that this one ended.
                                        svgaOver1(listener);
                                        isPlaySvga1 = false;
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
                                // Reports failure only for the current generation; after a stop
                                // the failure is silent.
                                if (gen1 != svgaGen1) return;
                                svgaOver1(listener);
                                isPlaySvga1 = false;
                            }
                        };
                        // The path picks the source. Anything containing "http" is fetched as a
                        // URL. Anything containing "assets" has "assets/" removed, so
                        // "assets/fx/a.svga" becomes "fx/a.svga" inside the APK assets. Everything
                        // else is opened as a file path.
                        if (path.contains("http")) {
                            URL url = new URL(path);
                            parser.decodeFromURL(url, parseCompletion);
                        } else if (path.contains("assets")) {
                            String svgaPath = path.replace("assets/", "");
                            parser.decodeFromAssets(svgaPath, parseCompletion);
                        } else {
                            // Empty cache key; the final true tells the parser to close the stream
                            // itself.
                            parser.decodeFromInputStream(new FileInputStream(path), "", parseCompletion,true);
                        }
                    } catch (Exception e) {
                        svgaOver1(listener);
                        isPlaySvga1 = false;
                        e.printStackTrace();
                    }
                }
            }

        });
    }
    /**
     * Plays on the first channel, svgaView, and reports to the given Lua function id when done.
     */
    public static void playSvga(final int listener,final String path, final String dic) {
        Map<String, String> imgDic = new HashMap<String, String>();
        Map<String, Map<String, String>> textDic = new HashMap<String, Map<String, String>>();
        SvgaDicBean dicBean = new Gson().fromJson(dic, SvgaDicBean.class);
        if (dicBean != null && dicBean.getImgDic() != null)
            imgDic = dicBean.getImgDic();
        if (dicBean != null && dicBean.getTextDic() != null)
            textDic = dicBean.getTextDic();
        final Map<String, String> finalImgDic = imgDic;
        final Map<String, Map<String, String>> finalTextDic = textDic;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPlaySvga == false) {
                    isPlaySvga = true;
                    // Captured so that parse callbacks can detect an intervening svgaStop.
                    final int gen = svgaGen;
                    svgaView.setVisibility(View.VISIBLE);
                    SVGAParser parser = new SVGAParser(mContext);
                    try {
                        SVGAParser.ParseCompletion parseCompletion = new SVGAParser.ParseCompletion() {
                            @Override
                            public void onComplete(SVGAVideoEntity videoItem) {
                                // Ignores a parse that finished after svgaStop.
                                if (gen != svgaGen) return;
                                SVGADynamicEntity data = new SVGADynamicEntity();
                                //替换文字\图片（图片只能用url(本地/资源)）
                                for (Map.Entry<String, String> entry : finalImgDic.entrySet()) {
                                    String key = entry.getKey();
                                    String value = entry.getValue();
                                    if (value != "" && value != null && value.length() > 0) {
                                        data.setDynamicImage(value, key);
                                    }
                                }
                                for (Map.Entry<String, Map<String, String>> entry : finalTextDic.entrySet()) {
                                    String key = entry.getKey();
                                    Map<String, String> valueMap = entry.getValue();
                                    String text = valueMap.get("text");
                                    int fontsize = Integer.parseInt(valueMap.get("fontsize"));
                                    String color = "#" + valueMap.get("color");
                                    //文字
                                    TextPaint textPaint = new TextPaint();
                                    textPaint.setColor(Color.parseColor(color));
                                    textPaint.setTextSize(fontsize);
                                    data.setDynamicText(text, textPaint, key);
                                }
                                //创建SVGA的Drawable
                                SVGADrawable drawable = new SVGADrawable(videoItem, data);
                                svgaView.setImageDrawable(drawable);
                                svgaView.setClearsAfterStop(true);
                                svgaView.setLoops(1);
                                svgaView.setCallback(new SVGACallback() {
                                    @Override
                                    public void onPause() {

                                    }

                                    @Override
                                    public void onFinished() {
                                        // Clears the flag right away while svgaOver delays the Lua
                                        // notice by one second.
                                        svgaOver(listener);
                                        isPlaySvga = false;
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
                                // A stale error after svgaStop is ignored, so Lua is not told.
                                if (gen != svgaGen) return;
                                svgaOver(listener);
                                isPlaySvga=false;
                            }
                        };
                        // Same routing as playSvga2: a URL, an assets path with the "assets/"
                        // prefix removed, or a file path.
                        if (path.contains("http")) {
                            URL url = new URL(path);
                            parser.decodeFromURL(url, parseCompletion);
                        } else if (path.contains("assets")) {
                            String svgaPath = path.replace("assets/", "");
                            parser.decodeFromAssets(svgaPath, parseCompletion);
                        } else {
                            parser.decodeFromInputStream(new FileInputStream(path), "", parseCompletion,true);
                        }
                    } catch (Exception e) {
                        // A synchronous failure still reaches Lua, through the delayed svgaOver.
                        svgaOver(listener);
                        isPlaySvga=false;
                        e.printStackTrace();
                    }
                }
            }

        });
    }
    /**
     * Increments both counters first, so parses still in flight are dropped, then frees and hides
     * both channels and stops their animations. Nothing in this method calls a Lua listener.
     */
    public static void svgaStop() {
        mContext.runOnUiThread(()->{
            svgaGen++;
            svgaGen1++;
            isPlaySvga=false;
            svgaView.setVisibility(View.GONE);
            svgaView.stopAnimation (true);
            isPlaySvga1=false;
            svgaView1.setVisibility(View.GONE);
            svgaView1.stopAnimation (true);
        });
    }
    /**
     * Hides the first view at once, then after 1000 ms calls the Lua function with "1" on the GL
     * thread. The Handler binds to the calling thread's Looper, so this must run on a thread that
     * has one.
     */
    private static void svgaOver (final int listener){
        svgaView.setVisibility(View.GONE);
        new Handler().postDelayed(() -> mContext.runOnGLThread(() ->
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, "1")),
                1*1000);
    }
    /**
     * Same as svgaOver, but for svgaView1.
     */
    private static void svgaOver1 (final int listener){
        svgaView1.setVisibility(View.GONE);
        new Handler().postDelayed(() -> mContext.runOnGLThread(() ->
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, "1")),
                1*1000);
    }
}
