/*
 * Shows broadcast banners over a Cocos2d-x activity and tells Lua when each one ends.
 * setMarqueeLayout must run first, because every other method reads the activity and container it
 * stores. playMarquee parses a JSON description on the UI thread and picks a layout from its way
 * code. It fills up to three identical item views through setViewChild so the scrolling strip
 * repeats, slides the banner in and out, and calls the Lua completion handle with "1" when it
 * leaves or when building it fails. Ways without a banner case get a simpler system-message strip
 * instead.
 */
package com.ds.cocos;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds.app.App;
import com.ds.bean.MarqueeInfoModel;
import com.ds.bean.alcohol;
import com.ds.utils.ScreenUtils;
import com.ds.utils.glide.GlideUtils;
import com.ds.voicesprite.R;
import com.ds.widget.marquee.MarqueeView;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.FileInputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class MarqueePlay {

    /**
     * Activity used to inflate views, post to the UI and GL threads and read resources. It is null
     * until setMarqueeLayout runs, so a playMarquee call before then fails with
     * NullPointerException.
     */
    private static Cocos2dxActivity mContext;
    /**
     * Container that every banner and system strip is added to and removed from.
     */
    private static FrameLayout mFragment;
    /**
     * Handler of the most recent display. Each call overwrites it, and each finished display sets
     * it to null, even while a newer display is still running.
     */
    private static Handler handler;
    /**
     * Newest banner-style view, so destoryBanner can remove it. System strips never go here. A
     * banner's end clears it only if no newer banner replaced it.
     */
    private static View marqueeView;

    /**
     * Stores the container and activity that all other methods rely on. Call it before playMarquee
     * or destoryBanner.
     */
    public static void setMarqueeLayout(FrameLayout f, Cocos2dxActivity c) {
        mFragment = f;
        mContext = c;
    }

    private static void toCocos(final int callback, final String des) {
        // Lua functions must run on the Cocos GL thread, so the call is queued there rather than
        // made from the UI thread. callback is a Lua function handle, and des is the single string
        // it receives.
        mContext.runOnGLThread(() -> Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, des));
    }

    /**
     * Removes the newest banner at once, without its slide-out; strips from the default branch are
     * not reached. marqueeView is not cleared here, and any exception during removal is swallowed.
     */
    public static void destoryBanner() {
        if(marqueeView != null){
            mContext.runOnUiThread(() -> {
                try {
                    mFragment.removeView(marqueeView);
                } catch (Exception e) {
                }
            });
        }
    }

    /**
     * 播放跑马灯
     *
     * @param callback      播放完毕回调
     * @param clickcallback 跑马灯点击回调
     * @param json          跑马灯参数
     * @param roomName      房间名
     * @param userName      用户名
     * @param detail        附加描述
     */
    public static void playMarquee(final int callback,final int clickcallback, final String json, String roomName ,String userName,String detail) {
        Log.e("横幅消息",json);
        // All view work runs on the UI thread, so this method returns at once. The try covers only
        // the synchronous build; exceptions thrown later in posted runnables, animation callbacks
        // or the click listener are not caught by it.
        mContext.runOnUiThread(() -> {
            try {
                //礼物横幅
                MarqueeInfoModel model = new GsonBuilder().setLenient().create().fromJson(json, MarqueeInfoModel.class);
                String way = model.getWay();
                // path locates the SVGA background animation and is read only on the banner path.
                String path = model.getPath();
                //添加跑马灯
                View banner = LayoutInflater.from(mContext).inflate(R.layout.marquee_layout,null);
                // The banner spans the container width at 155 dp tall; it is not attached until
                // after the switch.
                FrameLayout.LayoutParams mLay = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) ScreenUtils.dp2Px(mContext, 155f));
                banner.setLayoutParams(mLay);
                MarqueeView marquee = banner.findViewById(R.id.marquee_view);
                // Horizontal strip that holds the item copies side by side. After setParentView,
                // MarqueeView scrolls it as one unit.
                LinearLayout marqueeViewChild = new LinearLayout(mContext);
                marqueeViewChild.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                marqueeViewChild.setOrientation(LinearLayout.HORIZONTAL);
                // 跑马灯左侧图片
                ImageView iconWg = banner.findViewById(R.id.icon_wg);
                // This listener runs later, outside the surrounding try, so the catch below does
                // not cover it.
                iconWg.setOnClickListener(v->{
                    // Bar type "2" sends the JSON unchanged. Any other value replaces every
                    // occurrence of the text roomtype with gameid before sending, e.g.
                    // {"roomtype":"5"} becomes {"gameid":"5"}.
                    if("2".equals(model.getBar_type())){
                        toCocos(clickcallback,json);
                    }else{
                        toCocos(clickcallback,json.replace("roomtype","gameid"));
                    }
                });
                //礼物图
                ImageView bigGiftImg = banner.findViewById(R.id.big_gift_img);
                // Every banner case assigns child1. child2 and child3 stay null only for way "9",
                // which shows a single item.
                View child1;
                View child2 = null;
                View child3 = null;

                // Each case inflates its item layout, fills the copies with the same data, then
                // sets the icon drawable and the margins of the marquee and icon for that way.
                // Most margins go through dp2PxInt, so they scale with screen density.
                switch (way) {
                    case "15":
                    case "16":
                        child1 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item15, null);
                        child2 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item15, null);
                        child3 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item15, null);
                        setViewChild(child1, way, model, roomName, userName, detail);
                        setViewChild(child2, way, model, roomName, userName, detail);
                        setViewChild(child3, way, model, roomName, userName, detail);
                        iconWg.setImageResource(R.drawable.icon_wg5);
                        iconWg.setVisibility(View.VISIBLE);
                        // The casts need marquee and iconWg to sit directly inside a LinearLayout
                        // in marquee_layout; otherwise a ClassCastException ends in the catch
                        // before anything is attached.
                        LinearLayout.LayoutParams params15 = (LinearLayout.LayoutParams) marquee.getLayoutParams();
                        params15.setMargins(ScreenUtils.dp2PxInt(mContext, 30f), 0, 0, ScreenUtils.dp2PxInt(mContext, 0f));
                        marquee.setLayoutParams(params15);

                        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) iconWg.getLayoutParams();
                        params1.setMargins(ScreenUtils.dp2PxInt(mContext, 5f), 0, ScreenUtils.dp2PxInt(mContext, 20f), 0);
                        iconWg.setLayoutParams(params1);
                        break;
                    case "13":
                        child1 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item13, null);
                        child2 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item13, null);
                        child3 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item13, null);
                        setViewChild(child1, way, model, roomName, userName, detail);
                        setViewChild(child2, way, model, roomName, userName, detail);
                        setViewChild(child3, way, model, roomName, userName, detail);

                        bigGiftImg.setVisibility(View.VISIBLE);
                        GlideUtils.intoNoDefault(mContext, model.getImg(), bigGiftImg);
                        LinearLayout.LayoutParams params13 = (LinearLayout.LayoutParams) marquee.getLayoutParams();
                        params13.setMargins(ScreenUtils.dp2PxInt(mContext, 5f), 0, ScreenUtils.dp2PxInt(mContext, 5f), 0);
                        marquee.setLayoutParams(params13);

                        iconWg.setImageResource(R.drawable.icon_bar_look);
                        LinearLayout.LayoutParams params13a = (LinearLayout.LayoutParams) iconWg.getLayoutParams();
                        params13a.setMargins(0, 0, ScreenUtils.dp2PxInt(mContext, 30f), 0);
                        iconWg.setLayoutParams(params13a);
                        iconWg.setVisibility(View.VISIBLE);
                        break;
                    case "12":
                        child1 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item12, null);
                        child2 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item12, null);
                        child3 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item12, null);
                        iconWg.setImageResource(R.drawable.icon_bar_gift);
                        bigGiftImg.setVisibility(View.VISIBLE);
                        GlideUtils.intoNoDefault(mContext, model.getImg(), bigGiftImg);
                        LinearLayout.LayoutParams para12 = (LinearLayout.LayoutParams) marquee.getLayoutParams();
                        para12.setMargins(ScreenUtils.dp2PxInt(mContext, 5f), 0, ScreenUtils.dp2PxInt(mContext, 5f), 0);
                        marquee.setLayoutParams(para12);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconWg.getLayoutParams();
                        params.setMargins(0, 0, ScreenUtils.dp2PxInt(mContext, 45f), 0);
                        iconWg.setLayoutParams(params);
                        iconWg.setVisibility(View.VISIBLE);
                        // For way 12, setViewChild reads model.getInfo(), and a null array throws
                        // here. Because the banner is not attached yet, the catch leaves nothing
                        // on screen.
                        setViewChild(child1, way, model, roomName, userName, detail);
                        setViewChild(child2, way, model, roomName, userName, detail);
                        setViewChild(child3, way, model, roomName, userName, detail);
                        break;
                    case "10":
                        child1 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item10, null);
                        child2 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item10, null);
                        child3 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item10, null);
                        setViewChild(child1, way, model, roomName, userName, detail);
                        setViewChild(child2, way, model, roomName, userName, detail);
                        setViewChild(child3, way, model, roomName, userName, detail);

                        // showType must be non-null. "1" picks icon_love4, "2" and "3" both pick
                        // icon_love3, and any other value picks icon_love5.
                        String showType = model.getShowtype();
                        if (showType.equals("1")) {
                            iconWg.setImageResource(R.drawable.icon_love4);
                        } else if (showType.equals("2")) {
                            iconWg.setImageResource(R.drawable.icon_love3);
                        } else if (showType.equals("3")) {
                            iconWg.setImageResource(R.drawable.icon_love3);
                        } else {
                            iconWg.setImageResource(R.drawable.icon_love5);
                        }
                        iconWg.setVisibility(View.VISIBLE);

                        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) marquee.getLayoutParams();
                        params2.setMargins(ScreenUtils.dp2PxInt(mContext, 30), 0, 0, ScreenUtils.dp2PxInt(mContext, 15));
                        marquee.setLayoutParams(params2);

                        LinearLayout.LayoutParams params22 = (LinearLayout.LayoutParams) iconWg.getLayoutParams();
                        // The final 15 is raw pixels, unlike the dp-converted values beside it.
                        params22.setMargins(0, ScreenUtils.dp2PxInt(mContext, 6f), ScreenUtils.dp2PxInt(mContext, 23), 15);
                        iconWg.setLayoutParams(params22);
                        break;
                    case "9":
                        // Way 9 shows a single copy of the item8 layout. setViewChild writes
                        // nothing into it for this way, so the layout's own content shows.
                        child1 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item8, null);
                        setViewChild(child1, way, model, roomName, userName, detail);

                        iconWg.setImageResource(R.drawable.icon_wg9);
                        iconWg.setVisibility(View.VISIBLE);

                        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) iconWg.getLayoutParams();
                        params3.setMargins(0, ScreenUtils.dp2PxInt(mContext, 5f), ScreenUtils.dp2PxInt(mContext, 40f), 0);
                        iconWg.setLayoutParams(params3);
                        break;
                    case "7":
                        child1 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item7, null);
                        child2 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item7, null);
                        child3 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item7, null);
                        setViewChild(child1, way, model, roomName, userName, detail);
                        setViewChild(child2, way, model, roomName, userName, detail);
                        setViewChild(child3, way, model, roomName, userName, detail);
                        iconWg.setImageResource(R.drawable.icon_wg7);
                        iconWg.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params7 = (LinearLayout.LayoutParams) marquee.getLayoutParams();
                        params7.setMargins(ScreenUtils.dp2PxInt(mContext, 30f), 0, 0, ScreenUtils.dp2PxInt(mContext, 10f));
                        marquee.setLayoutParams(params7);
                        LinearLayout.LayoutParams paramsa = (LinearLayout.LayoutParams) iconWg.getLayoutParams();
                        paramsa.setMargins(ScreenUtils.dp2PxInt(mContext, 5f), 0, ScreenUtils.dp2PxInt(mContext, 20f), 0);
                        iconWg.setLayoutParams(paramsa);
                        break;
                    case "6":
                        child1 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item6, null);
                        child2 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item6, null);
                        child3 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item6, null);
                        setViewChild(child1, way, model, roomName, userName, detail);
                        setViewChild(child2, way, model, roomName, userName, detail);
                        setViewChild(child3, way, model, roomName, userName, detail);
                        LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) marquee.getLayoutParams();
                        params5.setMargins(ScreenUtils.dp2PxInt(mContext, 70f), 0, ScreenUtils.dp2PxInt(mContext, 0f), 0);
                        marquee.setLayoutParams(params5);
                        iconWg.setImageResource(R.drawable.icon_wg6);
                        LinearLayout.LayoutParams params51 = (LinearLayout.LayoutParams) iconWg.getLayoutParams();
                        params51.setMargins(ScreenUtils.dp2PxInt(mContext, 0f), 0, ScreenUtils.dp2PxInt(mContext, 35f), 0);
                        iconWg.setLayoutParams(params51);
                        iconWg.setVisibility(View.VISIBLE);
                        break;
                    case "5":
                        child1 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item5, null);
                        child2 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item5, null);
                        child3 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item5, null);
                        setViewChild(child1, way, model, roomName, userName, detail);
                        setViewChild(child2, way, model, roomName, userName, detail);
                        setViewChild(child3, way, model, roomName, userName, detail);
                        //礼物横幅
                        bigGiftImg.setVisibility(View.VISIBLE);
                        GlideUtils.intoNoDefault(mContext, model.getImg(), bigGiftImg);
                        LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) marquee.getLayoutParams();
                        params4.setMargins(ScreenUtils.dp2PxInt(mContext, 5f), 0, 0, 0);
                        marquee.setLayoutParams(params4);
                        iconWg.setImageResource(R.drawable.icon_wg5);
                        LinearLayout.LayoutParams params41 = (LinearLayout.LayoutParams) iconWg.getLayoutParams();
                        params41.setMargins(ScreenUtils.dp2PxInt(mContext, 5f), 0, ScreenUtils.dp2PxInt(mContext, 20f), 0);
                        iconWg.setLayoutParams(params41);
                        iconWg.setVisibility(View.VISIBLE);
                        break;
                    case "3":
                    case "4":
                        child1 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item3, null);
                        child2 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item3, null);
                        child3 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item3, null);
                        setViewChild(child1, way, model, roomName, userName, detail);
                        setViewChild(child2, way, model, roomName, userName, detail);
                        setViewChild(child3, way, model, roomName, userName, detail);
                        // A GONE view takes no space or clicks, so level-up banners have no click
                        // action.
                        iconWg.setVisibility(View.GONE);
                        break;
                    case "1":
                    case "2":
                        child1 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item1, null);
                        child2 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item1, null);
                        child3 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item1, null);
                        iconWg.setImageResource(R.drawable.icon_wgyx);

                        LinearLayout.LayoutParams params0 = (LinearLayout.LayoutParams) marquee.getLayoutParams();
                        params0.setMargins(ScreenUtils.dp2PxInt(mContext, 5f), 0, 0, 0);
                        marquee.setLayoutParams(params0);

                        //礼物横幅
                        bigGiftImg.setVisibility(View.VISIBLE);
                        GlideUtils.intoNoDefault(mContext, model.getImg(), bigGiftImg);
                        LinearLayout.LayoutParams params01 = (LinearLayout.LayoutParams) iconWg.getLayoutParams();
                        params01.setMargins(ScreenUtils.dp2PxInt(mContext, 5f), 0, ScreenUtils.dp2PxInt(mContext, 20f), 0);
                        iconWg.setLayoutParams(params01);
                        iconWg.setVisibility(View.VISIBLE);
                        setViewChild(child1, way, model, roomName, userName, detail);
                        setViewChild(child2, way, model, roomName, userName, detail);
                        setViewChild(child3, way, model, roomName, userName, detail);
                        break;
                    // Any way without a case above, including "8" and "11", shows a 30 dp system
                    // strip 40 dp from the top instead of the banner. It uses its own view and
                    // timers and returns before the shared banner code.
                    default:
                        //系统消息
                        View v = LayoutInflater.from(mContext).inflate(R.layout.system_msg_layout,null);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dp2PxInt(mContext, 30f));
                        lp.setMargins(0, ScreenUtils.dp2PxInt(mContext, 40f), 0, 0);
                        v.setLayoutParams(lp);
                        mFragment.addView(v);
                        MarqueeView marquee0 = v.findViewById(R.id.system_marquee);
                        // The content appears twice with a blank spacer between, so the scrolling
                        // text runs into its own repeat without a gap at the end.
                        TextView textView = new TextView(mContext);
                        textView.setText(model.getContent());
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                        textView.setTextColor(mContext.getResources().getColor(R.color.white));
                        TextView textView2 = new TextView(mContext);
                        textView2.setText("              ");
                        TextView textView3 = new TextView(mContext);
                        textView3.setText(model.getContent());
                        textView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                        textView3.setTextColor(mContext.getResources().getColor(R.color.white));
                        LinearLayout marqueeViewChild0 = new LinearLayout(mContext);
                        marqueeViewChild0.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        marqueeViewChild0.setOrientation(LinearLayout.HORIZONTAL);
                        marqueeViewChild0.setGravity(Gravity.CENTER);
                        marqueeViewChild0.addView(textView);
                        marqueeViewChild0.addView(textView2);
                        marqueeViewChild0.addView(textView3);
                        marquee0.addView(marqueeViewChild0);
                        // This runs on the UI thread, so myLooper() is the main looper and all
                        // delayed steps below run there too.
                        Handler msgHandler = new Handler(Looper.myLooper());
                        handler = msgHandler;
                        msgHandler.postDelayed(marquee0::startScroll, 2000);
                        Animation animaIn = AnimationUtils.loadAnimation(mContext, R.anim.dialog_in_right);
                        Animation animaOut = AnimationUtils.loadAnimation(mContext, R.anim.dialog_out_left);
                        v.startAnimation(animaIn);
                        // Timeline: slide in now, start scrolling at 2 s, slide out at 15 s, then
                        // after 400 ms stop scrolling, detach the strip and send "1" to Lua, about
                        // 15.4 s in all. The 400 ms wait lets the out animation finish before
                        // removal.
                        msgHandler.postDelayed(() -> {
                            v.startAnimation(animaOut);
                            msgHandler.postDelayed(() -> {
                                Log.e("横幅消息",model.getGiftname()+"---结束");
                                marquee0.stopScroll();
                                mFragment.removeView(v);
                                handler = null;
                                toCocos(callback, "1");
                            },400);
                        },15000);
                        return;
                }
                // Only the banner ways show the banner; it is the newest one from here on.
                marqueeView = banner;
                // The banner is attached first; its items are added next and handed to the
                // MarqueeView.
                mFragment.addView(banner);
                marqueeViewChild.addView(child1);
                if (child2 != null)
                    marqueeViewChild.addView(child2);
                if (child3 != null)
                    marqueeViewChild.addView(child3);
                // The strip must be complete before startScroll runs 2 s later, because
                // MarqueeView scrolls whatever strip it was given.
                marquee.setParentView(marqueeViewChild);
                handler = new Handler(Looper.myLooper());
                handler.postDelayed(marquee::startScroll, 2000);
                // The items stay hidden for the first 300 ms, while the 700 ms slide-in is under
                // way, then appear.
                marqueeViewChild.setVisibility(View.GONE);
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        marqueeViewChild.setVisibility(View.VISIBLE);
                    }
                }, 300);
                SVGAImageView svga = banner.findViewById(R.id.svga_bg);
                // The SVGA view's parent must be a RelativeLayout for this cast. Its width is
                // fixed at 540 dp regardless of screen width.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) svga.getLayoutParams();
                lp.width = ScreenUtils.dp2PxInt(mContext,540f);
                svga.setLayoutParams(lp);
                SVGAParser parser = new SVGAParser(mContext);
                // Parsing finishes asynchronously. On success, any running animation is stopped,
                // the new one is set and played from frame 0. A parse error leaves the background
                // empty and does not affect the banner.
                SVGAParser.ParseCompletion p = new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                        svga.stopAnimation(true);
                        svga.setVideoItem(svgaVideoEntity);
                        svga.stepToFrame(0, true);
                    }

                    @Override
                    public void onError() {
                    }
                };
                try {
                    // The source is chosen by substring. A path containing "http" loads from the
                    // network. One containing "assets" loads from the app assets after dropping
                    // "assets/", e.g. "assets/anim/a.svga" becomes "anim/a.svga". Anything else is
                    // opened as a local file.
                    if(path.contains("http"))
                        parser.decodeFromURL(new URL(path),p);
                    else if(path.contains("assets"))
                        parser.decodeFromAssets(path.replace("assets/",""),p);
                    else
                        parser.decodeFromInputStream(new FileInputStream(path),"",p,true);
                } catch (Exception e) {
                    // A null path or a missing file throws inside this inner try and is only
                    // printed, so the banner still shows without its background.
                    e.printStackTrace();
                }
                // 横幅停留时长，至少 15 秒
                int time;
                // Null or "" gives 15000 ms, "20" gives 20000, and "10" gives 10000, which is
                // raised to 15000. A non-numeric value throws NumberFormatException into the outer
                // catch. "2147484" overflows the int product to a negative number, which the floor
                // also turns into 15000.
                if (model.getGiftduration() == null || model.getGiftduration().isEmpty()) {
                    time = 3 * 5000;
                } else {
                    time = 1000 * Integer.parseInt(model.getGiftduration());
                    if (time <= 3 * 5000)
                        time = 3 * 5000;
                }
                RelativeLayout rLAll = banner.findViewById(R.id.marquee_layout);
                // Slides the banner area in from App.SCREEN_WIDTH to 0 over 700 ms. The second
                // step waits time ms through startDelay, then slides it out to the left over 350
                // ms. With time 15000, the banner is visible for about 16 s.
                ViewAnimator.animate(rLAll)
                        .translationX(App.SCREEN_WIDTH, 0)
                        .singleInterpolator(new DecelerateInterpolator()).duration(700)
                        .start()
                        .thenAnimate(rLAll)
                        .translationX(0, -App.SCREEN_WIDTH)
                        .singleInterpolator(new AccelerateInterpolator())
                        .duration(350)
                        .startDelay(time)
                        .onStop(() -> {
                            Log.e("横幅消息",model.getGiftname()+"---结束");
                            // Runs when the slide-out stops: it halts scrolling, detaches this
                            // banner and tells Lua it finished with "1".
                            marquee.stopScroll();
                            // Removes this call's own banner; a newer one stays on screen.
                            removeView(banner);
                            if (marqueeView == banner)
                                marqueeView = null;
                            // Cleared even if a newer display has since stored its own handler.
                            handler = null;
                            toCocos(callback, "1");
                        });
            } catch (Exception e) {
                // A synchronous failure still resolves the Lua callback with "1", the same signal
                // as a normal finish, so Lua is not left waiting. The raw JSON goes into the error
                // report.
                toCocos(callback, "1");
                Map<String, Object> data = new HashMap<>();
                data.put("message", "礼物横幅报错");
                // Concatenating "" turns a null json into the text null instead of a null map
                // value.
                data.put("detail", json + "");
                MobileData.sendBuglyError(new Gson().toJson(data));
            }
        });
    }

    /**
     * Fills one item view for the given way. id prefers goodid and falls back to roomid when
     * goodid is null or empty, e.g. goodid "" and roomid "88" gives "88". Views are found by id
     * inside v, so v must come from the item layout playMarquee inflated for the same way. A
     * missing view throws NullPointerException into playMarquee's catch.
     */
    private static void setViewChild(View v, String way, MarqueeInfoModel model, String roomName, String userName, String detail) {
        String id;
        if (TextUtils.isEmpty(model.getGoodid()))
            id = model.getRoomid();
        else
            id = model.getGoodid();
        switch (way) {
            case "15":
            case "16":
                TextView tv_15 = v.findViewById(R.id.text1);
                ImageView iv_gift15 = v.findViewById(R.id.gift_img);
                tv_15.setText(userName);
                GlideUtils.intoNoDefault(mContext, model.getGifturl(), iv_gift15);
                break;
            case "13":
                TextView name_look = v.findViewById(R.id.text1);
                TextView desc_look = v.findViewById(R.id.text2);
                TextView num_look = v.findViewById(R.id.text3);
                TextView gift_look = v.findViewById(R.id.text4);
                ImageView iv_gift_look = v.findViewById(R.id.gift_img);
                name_look.setText(userName);
                desc_look.setText(String.format("%s", roomName));
                num_look.setText(detail);
                // The literal x joins name and count, e.g. Rose and 3 show as Rosex3.
                gift_look.setText(String.format("%sx%s", model.getGiftname(), model.getGiftcount()));
                GlideUtils.intoNoDefault(mContext, model.getImg(), iv_gift_look);
                break;
            case "12":
                TextView name12 = v.findViewById(R.id.text1);
                TextView descr12 = v.findViewById(R.id.text2);
                TextView numr12 = v.findViewById(R.id.text3);
                TextView gift12 = v.findViewById(R.id.text4);
                name12.setText(userName);
                descr12.setText(String.format("%s卡座", model.getCassettenumber()));
                numr12.setText(model.getSummoney());
                // info must be non-null. Each entry is appended after two spaces, e.g. entries A×2
                // and B×1 give "  Ax2  Bx1". An empty array leaves the text empty.
                alcohol[] alcoholList = model.getInfo();
                String gifts = "";
                for (int i = 0; i < alcoholList.length; i++) {
                    alcohol alcohol1 = alcoholList[i];
                    gifts = String.format("%s  %sx%s", gifts, alcohol1.getAlcoholname(), alcohol1.getCount());
                }

                gift12.setText(gifts);
                break;
            case "10":
                TextView nameView10 = v.findViewById(R.id.text1);
                TextView descText10 = v.findViewById(R.id.text2);
                TextView loveText10 = v.findViewById(R.id.text3);
                nameView10.setText(model.getName1());
                descText10.setText(model.getName2());
                // The room name, id and effect name fill the template in that order, e.g. room
                // Lobby, id 88 and effect Heart give the sentence with Lobby, 88 and 'Heart'.
                loveText10.setText(String.format("在%s房间(ID:%s)牵手成功，触发特效'%s'", roomName, id, model.getLovename()));
                break;
            case "9":
                break;
            case "6":
                TextView tv_6 = v.findViewById(R.id.text1);
                ImageView iv_gift6 = v.findViewById(R.id.gift_img);
                tv_6.setText(userName);
                GlideUtils.intoNoDefault(mContext, model.getImg(), iv_gift6);
                break;
            case "5":
                TextView nameView5 = v.findViewById(R.id.text1);
                TextView descText5 = v.findViewById(R.id.text2);
                TextView detailText5 = v.findViewById(R.id.text3);
                TextView text45 = v.findViewById(R.id.text4);
                ImageView iv_gift5 = v.findViewById(R.id.gift_img);
                nameView5.setText(userName);
                descText5.setText(String.format("%s房间(ID:%s)", roomName, id));
                detailText5.setText(detail);
                text45.setText(String.format(" %sx%s", model.getGiftname(), model.getGiftcount()));
                GlideUtils.intoNoDefault(mContext, model.getImg(), iv_gift5);
                break;
            case "3":
            case "4":
                ImageView iv3 = v.findViewById(R.id.head_img);
                TextView tv1_3 = v.findViewById(R.id.text1);
                TextView tv2_3 = v.findViewById(R.id.text2);
                ImageView iv_level3 = v.findViewById(R.id.level_img);
                TextView tv_level3 = v.findViewById(R.id.level_num);
                GlideUtils.loadRoundImage(mContext, model.getHeadimgurl(), iv3);
                tv1_3.setText(userName);
                // Way 3 labels a charm-level rise and way 4 a wealth-level rise. Both also show
                // the level image and the level number in fake bold.
                if (way.equals("3"))
                    tv2_3.setText("魅力等级提升");
                else
                    tv2_3.setText("财富等级提升");
                GlideUtils.intoNoDefault(mContext, model.getImg(), iv_level3);
                tv_level3.setText(model.getGradelevel());
                tv_level3.getPaint().setFakeBoldText(true);
                break;
            case "1":
            case "2":
            case "11":
                TextView tv_1 = v.findViewById(R.id.text1);
                tv_1.setText(userName);
                break;
            // Of the ways playMarquee passes in, only "7" reaches this branch. It shows the
            // avatar, name, room and id, the diamond amount from sendnum, and the gift image.
            default:
                ImageView iv = v.findViewById(R.id.head_img);
                TextView tv1 = v.findViewById(R.id.text1);
                TextView tv2 = v.findViewById(R.id.text2);
                TextView tv3 = v.findViewById(R.id.text3);
                ImageView iv_gift = v.findViewById(R.id.gift_img);
                tv1.setText(userName);
                tv2.setText(String.format("%s房间(ID:%s)", roomName, id));
                tv3.setText(String.format("发出%s钻石", model.getSendnum()));
                GlideUtils.loadRoundImage(mContext, model.getHeadimgurl(), iv);
                GlideUtils.intoNoDefault(mContext, model.getImg(), iv_gift);
                break;
        }
    }

    /**
     * Detaches v from the container and prints any error instead of throwing it. It runs inside
     * the animation end callback, where playMarquee's catch no longer applies.
     */
    private static void removeView(View v) {
        try {
            mFragment.removeView(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
