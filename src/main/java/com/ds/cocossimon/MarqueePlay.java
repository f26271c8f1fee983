/*
 * Shows animated banner notifications on top of a Cocos2d-x activity and reports back to Lua when
 * each one ends. setMarqueeLayout must run first: it stores the host FrameLayout and activity in
 * static fields that every other method reads. playMarquee parses a JSON message and picks a row
 * layout by its "way" field. It fills up to three copies of that row through setViewChild, scrolls
 * them inside a MarqueeView, loads an optional SVGA effect, then slides the banner in, holds it
 * and slides it out. When the banner finishes, or setup throws, toCocos sends "1" to the pop
 * callback on the GL thread, and taps on the icon send the JSON to the click callback.
 */
package com.ds.cocossimon;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * All state is static and shared by every caller, and each call to playMarquee overwrites
 * marqueeView and handler with its own banner.
 */
public class MarqueePlay {
    /**
     * Root of the latest scrolling banner, inflated in playMarquee. The slide-out's onStop sets it
     * back to null, and destoryBanner checks it to decide whether anything needs removing.
     */
    private static View marqueeView;
    /**
     * Host container that banners and system notices are added to and removed from. It is null
     * until setMarqueeLayout runs, and every other method dereferences it.
     */
    private static FrameLayout mFragment;
    /**
     * Activity used for inflation, resources, UI-thread posting and GL-thread posting to Lua. It
     * must be set before any other method is called.
     */
    private static Cocos2dxActivity mContext;
    /**
     * Main-thread handler of the latest banner or system notice. It is cleared to null when that
     * banner ends.
     */
    private static Handler handler;

    /**
     * Must be called before playMarquee or destoryBanner. It only stores both references and
     * replaces earlier ones, so a later call changes where future banners appear.
     */
    public static void setMarqueeLayout(FrameLayout mLayout, Cocos2dxActivity cocos2dxActivity) {
        mFragment = mLayout;
        mContext = cocos2dxActivity;
    }

    /**
     * Lua callbacks are invoked on the Cocos GL thread, so the call is posted there rather than
     * made from the UI thread. popCallback is a Lua function handle, and jsonStr is passed through
     * as its single string argument.
     */
    private static void toCocos(final int popCallback, final String jsonStr) {

        mContext.runOnGLThread(() -> {
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(popCallback, jsonStr);
        });
    }

    /**
     * Removal is posted to the UI thread because view hierarchy changes happen there. The lambda
     * reads the static marqueeView when it runs, not when it is posted.
     */
    public static void destoryBanner() {
        if (marqueeView != null) {
            mContext.runOnUiThread(() -> {
                // Any exception from removeView is swallowed. This method neither cancels the
                // slide-out animation, clears marqueeView, nor notifies Lua, so the animator's
                // onStop still runs later and sends its callback.
                try {
                    mFragment.removeView(marqueeView);
                } catch (Exception e) {
                }
            });
        }
    }

    /**
     * 横幅消息
     */
    public static void playMarquee(final int popCallback, int clickCallback, final String json, String roomName, String nickName, String lookContent) {
        Log.e("横幅消息", json);
        // The whole body runs on the UI thread, so callers on the GL thread are fine. Inside it,
        // Looper.myLooper() returns the main looper, which all the delayed posts below rely on.
        mContext.runOnUiThread(() -> {
            try {
                // Lenient parsing tolerates slightly malformed JSON. A null model, or any other
                // exception thrown inside this block, lands in the outer catch, which still sends
                // "1" to Lua.
                Gson gson = new GsonBuilder().setLenient().create();
                MarqueeInfoModel model = gson.fromJson(json, MarqueeInfoModel.class);
                // way selects both the row layout and the icon styling below. A null way throws at
                // the equals call and goes to the outer catch.
                String way = model.getWay();
                String videoUrl = model.getPath();//特效地址
                // Inflated with a null parent, so the layout's own root params are dropped and
                // explicit ones are built next. They are full width and 155dp tall, where dp2Px
                // returns a float that the cast truncates.
                marqueeView = LayoutInflater.from(mContext).inflate(R.layout.marquee_layout, null);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) ScreenUtils.dp2Px(mContext, 155));
                marqueeView.setLayoutParams(params);
                // Every way except "8" attaches the banner container before the switch. "8" has no
                // case of its own, so it takes the default system-notice path.
                if (!way.equals("8")) {
                    mFragment.addView(marqueeView);
                }
                MarqueeView mView = marqueeView.findViewById(R.id.marquee_view);
                // Horizontal row that holds the copies of the item view. MarqueeView receives it
                // through setParentView and scrolls it as one piece.
                LinearLayout mLayout = new LinearLayout(mContext);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mLayout.setLayoutParams(params1);
                mLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Most ways fill three identical items. Way "9" fills only the first, which is why
                // the second and third are null-checked before they are added.
                View contentView1 = null;
                View contentView2 = null;
                View contentView3 = null;
                ImageView iconWg = marqueeView.findViewById(R.id.icon_wg);
                ImageView bigGiftImg = marqueeView.findViewById(R.id.big_gift_img);
                // The click forwards the original JSON text, not the parsed model. For bar_type
                // "2" it is sent unchanged. Otherwise every occurrence of "roomtype" is replaced
                // as plain text, so {"roomtype":"5"} arrives as {"gameid":"5"}, and the substring
                // is replaced inside values too.
                iconWg.setOnClickListener(v -> {
                    if ("2".equals(model.getBar_type())) {
                        toCocos(clickCallback, json);
                    } else {
                        toCocos(clickCallback, json.replace("roomtype", "gameid"));

                    }
                });

                // Each branch inflates its own row layout, fills it through setViewChild, and
                // adjusts margins on mView and iconWg. The casts to LinearLayout.LayoutParams
                // require both views to sit in a LinearLayout in marquee_layout; otherwise a
                // ClassCastException reaches the outer catch.
                switch (way) {
                    // Ways "1" and "2" share one layout, for which setViewChild sets only the
                    // nickname. They show the big gift image from model.getImg(), give the row a
                    // 5dp left margin, and give the icon 5dp left and 20dp right.
                    case "1":
                    case "2":
                        contentView1 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item1, null);
                        contentView2 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item1, null);
                        contentView3 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item1, null);
                        iconWg.setImageResource(R.drawable.icon_wgyx);
                        LinearLayout.LayoutParams paramsViewPost = (LinearLayout.LayoutParams) mView.getLayoutParams();
                        paramsViewPost.setMargins(ScreenUtils.dp2PxInt(mContext, 5), 0, 0, 0);
                        mView.setLayoutParams(paramsViewPost);
                        bigGiftImg.setVisibility(View.VISIBLE);
                        GlideUtils.intoNoDefault(mContext, model.getImg(), bigGiftImg);
                        LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) iconWg.getLayoutParams();
                        params4.setMargins(ScreenUtils.dp2PxInt(mContext, 5), 0, ScreenUtils.dp2PxInt(mContext, 20), 0);
                        iconWg.setLayoutParams(params4);
                        iconWg.setVisibility(View.VISIBLE);
                        setViewChild(contentView1, way, model, roomName, nickName, lookContent);
                        setViewChild(contentView2, way, model, roomName, nickName, lookContent);
                        setViewChild(contentView3, way, model, roomName, nickName, lookContent);
                        break;
                    // Ways "3" and "4" hide the icon, so these banners have no clickable icon.
                    // setViewChild picks the charm or wealth level text by way.
                    case "3":
                    case "4":
                        contentView1 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item3, null);
                        contentView2 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item3, null);
                        contentView3 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item3, null);
                        setViewChild(contentView1, way, model, roomName, nickName, lookContent);
                        setViewChild(contentView2, way, model, roomName, nickName, lookContent);
                        setViewChild(contentView3, way, model, roomName, nickName, lookContent);
                        iconWg.setVisibility(View.GONE);
                        break;
                    // Way "5" uses the same icon margins and big gift image as "1" and "2", but a
                    // different row layout and icon drawable.
                    case "5":
                        contentView1 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item5, null);
                        contentView2 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item5, null);
                        contentView3 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item5, null);
                        setViewChild(contentView1, way, model, roomName, nickName, lookContent);
                        setViewChild(contentView2, way, model, roomName, nickName, lookContent);
                        setViewChild(contentView3, way, model, roomName, nickName, lookContent);
                        bigGiftImg.setVisibility(View.VISIBLE);
                        GlideUtils.intoNoDefault(mContext, model.getImg(), bigGiftImg);
                        LinearLayout.LayoutParams paramsViewPost5 = (LinearLayout.LayoutParams) mView.getLayoutParams();
                        paramsViewPost5.setMargins(ScreenUtils.dp2PxInt(mContext, 5), 0, 0, 0);
                        mView.setLayoutParams(paramsViewPost5);
                        iconWg.setImageResource(R.drawable.icon_wg5);
                        LinearLayout.LayoutParams params4_5 = (LinearLayout.LayoutParams) iconWg.getLayoutParams();
                        params4_5.setMargins(ScreenUtils.dp2PxInt(mContext, 5), 0, ScreenUtils.dp2PxInt(mContext, 20), 0);
                        iconWg.setLayoutParams(params4_5);
                        iconWg.setVisibility(View.VISIBLE);
                        iconWg.setVisibility(View.VISIBLE);
                        break;
                    // Way "6" shifts the row 70dp to the right, the largest left offset among
                    // these branches, and gives the icon a 35dp right margin.
                    case "6":
                        contentView1 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item6, null);
                        contentView2 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item6, null);
                        contentView3 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item6, null);
                        setViewChild(contentView1, way, model, roomName, nickName, lookContent);
                        setViewChild(contentView2, way, model, roomName, nickName, lookContent);
                        setViewChild(contentView3, way, model, roomName, nickName, lookContent);
                        LinearLayout.LayoutParams viewParams = (LinearLayout.LayoutParams) mView.getLayoutParams();
                        viewParams.setMargins(ScreenUtils.dp2PxInt(mContext, 70), 0, ScreenUtils.dp2PxInt(mContext, 0), 0);
                        mView.setLayoutParams(viewParams);
                        iconWg.setImageResource(R.drawable.icon_wg6);
                        LinearLayout.LayoutParams params4_6 = (LinearLayout.LayoutParams) iconWg.getLayoutParams();
                        params4_6.setMargins(ScreenUtils.dp2PxInt(mContext, 0), 0, ScreenUtils.dp2PxInt(mContext, 35), 0);
                        iconWg.setLayoutParams(params4_6);
                        iconWg.setVisibility(View.VISIBLE);
                        break;
                    // Way "7" has no case of its own in setViewChild, so that method's default
                    // branch fills its items. marquee_layout_item7 therefore needs head_img, text1
                    // to text3 and gift_img.
                    case "7":
                        contentView1 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item7, null);
                        contentView2 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item7, null);
                        contentView3 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item7, null);
                        setViewChild(contentView1, way, model, roomName, nickName, lookContent);
                        setViewChild(contentView2, way, model, roomName, nickName, lookContent);
                        setViewChild(contentView3, way, model, roomName, nickName, lookContent);
                        iconWg.setImageResource(R.drawable.icon_wg7);
                        iconWg.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams paramsViewPost7 = (LinearLayout.LayoutParams) mView.getLayoutParams();
                        paramsViewPost7.setMargins(ScreenUtils.dp2PxInt(mContext, 30), 0, 0, ScreenUtils.dp2PxInt(mContext, 10));
                        mView.setLayoutParams(paramsViewPost7);
                        LinearLayout.LayoutParams params4_7 = (LinearLayout.LayoutParams) iconWg.getLayoutParams();
                        params4_7.setMargins(ScreenUtils.dp2PxInt(mContext, 5), 0, ScreenUtils.dp2PxInt(mContext, 20), 0);
                        iconWg.setLayoutParams(params4_7);
                        break;
                    // Way "9" inflates a single item from marquee_layout_item8, and setViewChild
                    // leaves it untouched, so the row shows only what that layout defines.
                    case "9":
                        contentView1 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item8, null);
                        setViewChild(contentView1, way, model, roomName, nickName, lookContent);
                        iconWg.setImageResource(R.drawable.icon_wg9);
                        iconWg.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params4_9 = (LinearLayout.LayoutParams) iconWg.getLayoutParams();
                        params4_9.setMargins(0, ScreenUtils.dp2PxInt(mContext, 5), ScreenUtils.dp2PxInt(mContext, 40), 0);
                        iconWg.setLayoutParams(params4_9);
                        break;
                    case "10":
                        contentView1 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item10, null);
                        contentView2 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item10, null);
                        contentView3 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item10, null);
                        setViewChild(contentView1, way, model, roomName, nickName, lookContent);
                        setViewChild(contentView2, way, model, roomName, nickName, lookContent);
                        setViewChild(contentView3, way, model, roomName, nickName, lookContent);
                        // showtype picks the icon. "1" gives icon_love4, "2" and "3" both give
                        // icon_love3, and anything else gives icon_love5. A null showtype throws
                        // here and goes to the outer catch.
                        String type = model.getShowtype();
                        if (type.equals("1")) {
                            iconWg.setImageResource(R.drawable.icon_love4);
                        } else if (type.equals("2")) {
                            iconWg.setImageResource(R.drawable.icon_love3);

                        } else if (type.equals("3")) {
                            iconWg.setImageResource(R.drawable.icon_love3);
                        } else {
                            iconWg.setImageResource(R.drawable.icon_love5);
                        }
                        iconWg.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams paramsView = (LinearLayout.LayoutParams) mView.getLayoutParams();
                        paramsView.setMargins(ScreenUtils.dp2PxInt(mContext, 30), 0, 0,
                                ScreenUtils.dp2PxInt(mContext, 15));
                        mView.setLayoutParams(paramsView);
                        LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) iconWg.getLayoutParams();
                        params5.setMargins(0, ScreenUtils.dp2PxInt(mContext, 6), ScreenUtils.dp2PxInt(mContext, 23), 15);
                        iconWg.setLayoutParams(params5);
                        break;
                    // Way "12" styles the icon and margins before filling the items. The order
                    // does not matter, because setViewChild touches only the item views.
                    case "12":
                        contentView1 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item12, null);
                        contentView2 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item12, null);
                        contentView3 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item12, null);
                        iconWg.setImageResource(R.drawable.icon_bar_gift);
                        bigGiftImg.setVisibility(View.VISIBLE);
                        GlideUtils.intoNoDefault(mContext, model.getImg(), bigGiftImg);
                        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mView.getLayoutParams();
                        params2.setMargins(ScreenUtils.dp2PxInt(mContext, 5), 0, ScreenUtils.dp2PxInt(mContext, 5), 0);
                        mView.setLayoutParams(params2);
                        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) iconWg.getLayoutParams();
                        iconParams.setMargins(0, 0, ScreenUtils.dp2PxInt(mContext, 45), 0);
                        iconWg.setLayoutParams(iconParams);
                        iconWg.setVisibility(View.VISIBLE);
                        setViewChild(contentView1, way, model, roomName, nickName, lookContent);
                        setViewChild(contentView2, way, model, roomName, nickName, lookContent);
                        setViewChild(contentView3, way, model, roomName, nickName, lookContent);
                        break;
                    case "13":
                        contentView1 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item13, null);
                        contentView2 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item13, null);
                        contentView3 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item13, null);
                        setViewChild(contentView1, way, model, roomName, nickName, lookContent);
                        setViewChild(contentView2, way, model, roomName, nickName, lookContent);
                        setViewChild(contentView3, way, model, roomName, nickName, lookContent);
                        bigGiftImg.setVisibility(View.VISIBLE);
                        GlideUtils.intoNoDefault(mContext, model.getImg(), bigGiftImg);
                        LinearLayout.LayoutParams paramsViewPostRed = (LinearLayout.LayoutParams) mView.getLayoutParams();
                        paramsViewPostRed.setMargins(ScreenUtils.dp2PxInt(mContext, 5), 0, ScreenUtils.dp2PxInt(mContext, 5), 0);
                        mView.setLayoutParams(paramsViewPostRed);
                        iconWg.setImageResource(R.drawable.icon_bar_look);
                        LinearLayout.LayoutParams paramsicon = (LinearLayout.LayoutParams) iconWg.getLayoutParams();
                        paramsicon.setMargins(0, 0, ScreenUtils.dp2PxInt(mContext, 30), 0);
                        iconWg.setLayoutParams(paramsicon);
                        iconWg.setVisibility(View.VISIBLE);
                        break;
                    // Ways "15" and "16" share marquee_layout_item15, and setViewChild loads their
                    // gift image from getGifturl rather than getImg.
                    case "15":
                    case "16":
                        contentView1 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item15, null);
                        contentView2 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item15, null);
                        contentView3 = mContext.getLayoutInflater().inflate(R.layout.marquee_layout_item15, null);
                        setViewChild(contentView1, way, model, roomName, nickName, lookContent);
                        setViewChild(contentView2, way, model, roomName, nickName, lookContent);
                        setViewChild(contentView3, way, model, roomName, nickName, lookContent);
                        iconWg.setImageResource(R.drawable.icon_wg5);
                        iconWg.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams paramsViewPost15Gift = (LinearLayout.LayoutParams) mView.getLayoutParams();
                        paramsViewPost15Gift.setMargins(ScreenUtils.dp2PxInt(mContext, 30), 0, 0, ScreenUtils.dp2PxInt(mContext, 0));
                        mView.setLayoutParams(paramsViewPost15Gift);
                        LinearLayout.LayoutParams iconWgParams = (LinearLayout.LayoutParams) iconWg.getLayoutParams();
                        iconWgParams.setMargins(ScreenUtils.dp2PxInt(mContext, 5), 0, ScreenUtils.dp2PxInt(mContext, 20), 0);
                        iconWg.setLayoutParams(iconWgParams);


                        break;
                    // Any other way, including "8" and "11", shows a one-line scrolling text
                    // notice instead of the banner row. It returns before the row, SVGA and slide
                    // code below.
                    default:
                        //系统通知，滚动的消息 //默认样式
                        final View systemView = LayoutInflater.from(mContext).inflate(R.layout.system_msg_layout, null);
                        // The notice is full width, 30dp tall and 40dp down from the top of
                        // mFragment. It is added as a view separate from marqueeView.
                        FrameLayout.LayoutParams sysParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                ScreenUtils.dp2PxInt(mContext, 30));
                        sysParams.setMargins(0, ScreenUtils.dp2PxInt(mContext, 40), 0, 0);
                        systemView.setLayoutParams(sysParams);
                        mFragment.addView(systemView);
                        MarqueeView sysView = systemView.findViewById(R.id.system_marquee);
                        // The content is placed twice with a blank spacer between, so as the
                        // MarqueeView scrolls, the message is followed by a gap and then a repeat.
                        TextView textView1 = new TextView(mContext);
                        textView1.setText(model.getContent());
                        textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        textView1.setTextColor(mContext.getResources().getColor(R.color.white));
                        TextView textView2 = new TextView(mContext);
                        textView2.setText("              ");
                        TextView textView3 = new TextView(mContext);
                        textView3.setText(model.getContent());
                        textView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        textView3.setTextColor(mContext.getResources().getColor(R.color.white));
                        LinearLayout systemLayout = new LinearLayout(mContext);
                        LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        systemLayout.setLayoutParams(params6);
                        systemLayout.setOrientation(LinearLayout.HORIZONTAL);
                        systemLayout.setGravity(Gravity.CENTER);
                        systemLayout.addView(textView1);
                        systemLayout.addView(textView2);
                        systemLayout.addView(textView3);
                        sysView.addView(systemLayout);
                        // The handler is also stored in the static field, which is cleared when
                        // the notice ends.
                        Handler msgHandler = new Handler(Looper.myLooper());
                        handler = msgHandler;
                        // Scrolling starts 2000 ms after the view is added, while the slide-in
                        // animation starts at once.
                        msgHandler.postDelayed(sysView::startScroll, 2000);
                        //播放系统通知的动画
                        Animation show_animation = AnimationUtils.loadAnimation(mContext, R.anim.dialog_in_right);
                        Animation show_animation1 = AnimationUtils.loadAnimation(mContext, R.anim.dialog_out_left);
                        systemView.startAnimation(show_animation);
                        // The timeline is: slide in at 0 ms, slide out at 15000 ms, then 400 ms
                        // later stop scrolling, remove the view and send "1" to popCallback. The
                        // notice therefore lasts about 15400 ms whatever giftduration says.
                        msgHandler.postDelayed(() -> {
                            systemView.startAnimation(show_animation1);
                            msgHandler.postDelayed(() -> {
                                // On this path giftname may be null, and string concatenation then
                                // logs the text "null".
                                Log.e("横幅消息", model.getGiftname() + "---结束");
                                sysView.stopScroll();
                                mFragment.removeView(systemView);
                                handler = null;
                                toCocos(popCallback, "1");
                            }, 400);
                        }, 15000);
                        // Returning here skips the slide-out onStop below, so the delayed removal
                        // above is this path's only source of the pop callback.
                        return;
                }
                // contentView1 is non-null here, because every case that reaches this point
                // inflates at least the first item.
                mLayout.addView(contentView1);
                if (contentView2 != null) {
                    mLayout.addView(contentView2);
                }
                if (contentView3 != null) {
                    mLayout.addView(contentView3);
                }
                mView.setParentView(mLayout);
                //开始滚动
                handler = new Handler(Looper.myLooper());
                handler.postDelayed(mView::startScroll, 2000);
                Handler handler = new Handler(Looper.myLooper());
                // The row stays hidden for the first 300 ms and then appears, while the container
                // slides in over 700 ms.
                mLayout.setVisibility(View.GONE);
                //300毫秒后显示内容
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLayout.setVisibility(View.VISIBLE);
                    }
                }, 300);

                /**
                 * 特效礼物
                 */
                SVGAImageView svgaImageView = marqueeView.findViewById(R.id.svga_bg);
                // The cast requires svga_bg to be a child of a RelativeLayout. Width is forced to
                // 540dp, and height keeps the layout's value.
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) svgaImageView.getLayoutParams();
                params2.width = ScreenUtils.dp2PxInt(mContext, 540);
                svgaImageView.setLayoutParams(params2);
                // Parsing completes through the callback. onError is empty, so a bad effect leaves
                // the banner without an animation while the banner itself still shows and
                // animates.
                SVGAParser parser = new SVGAParser(mContext);
                try {
                    SVGAParser.ParseCompletion completion = new SVGAParser.ParseCompletion() {
                        @Override
                        public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                            // The previous animation is stopped before the new entity is attached,
                            // and stepToFrame(0, true) then plays from the first frame.
                            svgaImageView.stopAnimation(true);
                            svgaImageView.setVideoItem(svgaVideoEntity);
                            svgaImageView.stepToFrame(0, true);
                        }

                        @Override
                        public void onError() {

                        }
                    };
                    // The source is chosen by substring. Anything containing "http" is fetched as
                    // a URL. Otherwise, anything containing "assets" loads from the app's assets
                    // with every "assets/" removed, so "assets/fx/gift.svga" becomes
                    // "fx/gift.svga". Anything else is opened as a local file.
                    if (videoUrl.contains("http")) {
                        parser.decodeFromURL(new URL(videoUrl), completion);
                    } else {
                        if (videoUrl.contains("assets")) {
                            parser.decodeFromAssets(videoUrl.replace("assets/", ""), completion);
                        } else {
                            parser.decodeFromInputStream(new FileInputStream(videoUrl), "", completion, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Hold time defaults to 15000 ms. A giftduration of "20" gives 20000. "10" gives
                // 10000, which is raised to the 15000 floor. "2147484" overflows to -2147483296
                // and is also lifted to 15000. A non-numeric value throws NumberFormatException
                // into the outer catch.
                int time = 15000;
                if (model.getGiftduration() != null && !model.getGiftduration().isEmpty()) {
                    time = Integer.parseInt(model.getGiftduration()) * 1000;
                    if(time<=15000)time=15000;
                }
                RelativeLayout relativeLayout = marqueeView.findViewById(R.id.marquee_layout);
                // Slides the container in from App.SCREEN_WIDTH to 0 over 700 ms, decelerating. It
                // then waits time ms and slides out to -App.SCREEN_WIDTH over 350 ms,
                // accelerating.
                ViewAnimator.animate(relativeLayout)
                        .translationX(App.SCREEN_WIDTH, 0)
                        .singleInterpolator(new DecelerateInterpolator())
                        .duration(700)
                        .start()
                        .thenAnimate(relativeLayout)
                        .translationX(0, -App.SCREEN_WIDTH)
                        .singleInterpolator(new AccelerateInterpolator())
                        .startDelay(time)
                        .duration(350)
                        .onStop(() -> {
                            // The row path cleans up here: it stops scrolling, detaches the banner
                            // through removeView, nulls both static fields and tells Lua the
                            // banner ended.
                            Log.e("横幅消息", model.getGiftname() + "---结束");
                            mView.stopScroll();
                            removeView(marqueeView);
                            marqueeView =null;
                            MarqueePlay.handler = null;
                            toCocos(popCallback, "1");
                        });
            } catch (Exception e) {
                // Lua is released with "1" first, then a JSON object holding a fixed message and
                // the raw input goes to MobileData. json + "" turns a null json into the text
                // "null".
                toCocos(popCallback, "1");
                Map<String, String> map = new HashMap<>();
                map.put("message", "礼物横幅报错");
                map.put("detail", json + "");
                MobileData.sendBuglyError(new Gson().toJson(map));

            }
        });
    }

    /**
     * Fills one item view for the given way, and the caller's copies all receive the same content.
     * Each id looked up must exist in the layout inflated for that way. Otherwise findViewById
     * returns null, setText throws, and playMarquee's catch handles it.
     */
    private static void setViewChild(View view, String way, MarqueeInfoModel model, String roomName, String nickName, String lookContent) {
        TextView text1;
        TextView text2;
        TextView text3;
        TextView text4;
        ImageView imageHead;
        ImageView imageGift;

        /**
         * 房间号
         * 如果goodid为空的话就是roomid
         */
        String roomId = TextUtils.isEmpty(model.getGoodid()) ? model.getRoomid() : model.getGoodid();
        switch (way) {
            case "1":
            case "2":
            case "11":
                text1 = view.findViewById(R.id.text1);
                text1.setText(nickName);
                break;
            case "3":
            case "4":
                imageHead = view.findViewById(R.id.head_img);
                text1 = view.findViewById(R.id.text1);
                // Every text2 lookup in this method uses com.sdk.cp.R rather than this app's R
                // class.
                text2 = view.findViewById(com.sdk.cp.R.id.text2);
                ImageView img_level = view.findViewById(R.id.level_img);
                TextView level_num = view.findViewById(R.id.level_num);
                GlideUtils.loadRoundImage(mContext, model.getHeadimgurl(), imageHead);
                text1.setText(nickName);
                if (way.equals("3")) {
                    text2.setText("魅力等级提升");
                } else {
                    text2.setText("财富等级提升");
                }
                GlideUtils.intoNoDefault(mContext, model.getImg(), img_level);
                level_num.setText(model.getGradelevel());
                level_num.getPaint().setFakeBoldText(true);
                break;
            case "5":
                text1 = view.findViewById(R.id.text1);
                text2 = view.findViewById(com.sdk.cp.R.id.text2);
                text3 = view.findViewById(R.id.text3);
                text4 = view.findViewById(R.id.text4);
                imageGift = view.findViewById(R.id.gift_img);
                text1.setText(nickName);
                // With roomName "Lobby" and roomId "88", this shows "Lobby房间(ID:88)".
                text2.setText(String.format("%s房间(ID:%s)", roomName, roomId));
                text3.setText(lookContent);
                text4.setText(String.format(" %sx%s", model.getGiftname(), model.getGiftcount()));
                GlideUtils.intoNoDefault(mContext, model.getImg(), imageGift);
                break;

            case "6":
                text1 = view.findViewById(R.id.text1);
                ImageView img_gift = view.findViewById(R.id.gift_img);
                text1.setText(nickName);
                GlideUtils.intoNoDefault(mContext, model.getImg(), img_gift);
                break;
            // Way "9" needs no filling, because its layout is shown as defined.
            case "9":
                break;
            case "10":
                text1 = view.findViewById(R.id.text1);
                text2 = view.findViewById(com.sdk.cp.R.id.text2);
                text3 = view.findViewById(R.id.text3);
                text1.setText(model.getName1());
                text2.setText(model.getName2());
                text3.setText(String.format("在%s房间(ID:%s)牵手成功，触发特效'%s'", roomName, roomId, model.getLovename()));
                break;
            case "12":
                text1 = view.findViewById(R.id.text1);
                text2 = view.findViewById(com.sdk.cp.R.id.text2);
                text3 = view.findViewById(R.id.text3);
                text4 = view.findViewById(R.id.text4);
                text1.setText(nickName);
                text2.setText(String.format("%s卡座", model.getCassettenumber()));
                text3.setText(model.getSummoney());
                // Each alcohol entry appends two spaces, its name, "x" and its count, so entries A
                // with 2 and B with 1 give "  Ax2  Bx1" with the leading spaces kept. An empty
                // array gives "", and a null one throws into the caller's catch.
                alcohol[] dt = model.getInfo();
                String messageText = "";
                for (int i = 0; i < dt.length; i++) {
                    alcohol item = dt[i];
                    messageText = String.format("%s  %sx%s", messageText, item.getAlcoholname(), item.getCount());
                }
                text4.setText(messageText);
                break;
            case "13":
                text1 = view.findViewById(R.id.text1);
                text2 = view.findViewById(com.sdk.cp.R.id.text2);
                text3 = view.findViewById(R.id.text3);
                text4 = view.findViewById(R.id.text4);
                imageGift = view.findViewById(R.id.gift_img);
                text1.setText(nickName);
                text2.setText(String.format("%s", roomName));
                text3.setText(lookContent);
                text4.setText(String.format("%sx%s", model.getGiftname(), model.getGiftcount()));
                GlideUtils.intoNoDefault(mContext, model.getImg(), imageGift);
                break;
            case "15":
            case "16":
                text1 = view.findViewById(R.id.text1);
                imageGift = view.findViewById(R.id.gift_img);
                text1.setText(nickName);
                GlideUtils.intoNoDefault(mContext, model.getGifturl(), imageGift);
                break;
            // From playMarquee only way "7" reaches this branch. Its text3 shows the sendnum value
            // inside a fixed diamond-count phrase.
            default:
                imageHead = view.findViewById(R.id.head_img);
                text1 = view.findViewById(R.id.text1);
                text2 = view.findViewById(com.sdk.cp.R.id.text2);
                text3 = view.findViewById(R.id.text3);
                imageGift = view.findViewById(R.id.gift_img);
                text1.setText(nickName);
                text2.setText(String.format("%s房间(ID:%s)", roomName, roomId));
                text3.setText(String.format("发出%s钻石", model.getSendnum()));
                GlideUtils.loadRoundImage(mContext, model.getHeadimgurl(), imageHead);
                GlideUtils.intoNoDefault(mContext, model.getImg(), imageGift);
                break;
        }

    }

    /**
     * Used by the slide-out's onStop. Errors are printed rather than thrown, so an exception does
     * not escape that animator callback.
     */
    private static void removeView(View view) {
        try {
            mFragment.removeView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
