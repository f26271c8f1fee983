/*
 * Connects a Cocos2d-x Lua layer to Android SDKs. It covers Mob SecVerify one-tap phone login and
 * binding pages, ShareSDK QQ and WeChat authorization and sharing, window screenshot blocking, and
 * several share values kept in Constants. Each public method takes a Lua function handle and
 * answers through toCocos, which posts the Lua call onto the GL thread. Answers are mostly "1"/"0"
 * strings or a JSON object whose "status" key names the outcome. mContext must be set by init or
 * initSDK before any method inflates views or touches the window. Each fast* method first calls an
 * initMob* method to register custom views and UiSettings, then starts SecVerify.verify.
 * isAgreeChecked carries the agreement checkbox state from one page to the next.
 */
package com.ds.cocos;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ds.app.Constants;
import com.ds.voicesprite.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hjq.toast.ToastUtils;
import com.luck.picture.lib.tools.SPUtils;
import com.mob.MobSDK;
import com.mob.secverify.CustomUIRegister;
import com.mob.secverify.CustomViewClickListener;
import com.mob.secverify.OAuthPageEventCallback;
import com.mob.secverify.OperationCallback;
import com.mob.secverify.SecVerify;
import com.mob.secverify.VerifyCallback;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.UiSettings;
import com.mob.secverify.datatype.VerifyResult;
import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Every method and field is static, so the object from getInstance carries no state of its own.
 */
public class SecVerifyLogin {
    /**
     * The activity used for inflating views, toasts, window flags and the UI-thread and GL-thread
     * posts. It stays null until init or initSDK sets it, so those methods must run first.
     */
    private static Cocos2dxActivity mContext;
    private static SecVerifyLogin instance;
    /**
     * Used only by delayTimeCloseMob to close the authorization page after a delay.
     */
    private static Handler handler = new Handler();

    /**
     * Mirrors the SecVerify agreement checkbox. The checkbox listeners in the initMob* methods
     * write it. The next page reads it as its default checkbox state, and the QQ and WeChat
     * buttons use it as a gate. It starts false, so the first page of a process shows the box
     * unchecked.
     */
    private static boolean isAgreeChecked = false;



    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SecVerifyLogin getInstance() {
        if (null == instance) {
            instance = new SecVerifyLogin();
        }
        return instance;
    }


    //在GL线程回调Lua函数
    private static void toCocos(int luaFunc, String str) {
        // Posting through runOnGLThread lets toCocos be called from any thread, including UI
        // listeners and SDK callbacks. luaFunc is the handle Lua passed in, and str is delivered
        // to Lua as is.
        mContext.runOnGLThread(() -> Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, str));
    }

    //初始化闪验
    public static void initSDK(int luaFunc) {
        // The context is taken only if mContext is still null, so an activity set earlier by init
        // is kept.
        Context context = Cocos2dxActivity.getContext();
        if (null == mContext) {
            mContext = (Cocos2dxActivity) context;
        }

        // initshowSDK runs on the UI thread, and "1" is reported to Lua only after it returns. Lua
        // can therefore treat the callback as the ready signal.
        mContext.runOnUiThread(() -> {
            mContext.initshowSDK();
            toCocos(luaFunc, "1");
        });
    }

    public static void init(Cocos2dxActivity mContext) {
        // Replaces the activity reference unconditionally. Call it before any Lua request that
        // needs views or the window.
        SecVerifyLogin.mContext = mContext;
    }

    //检测闪验
    public static void fastLoginReady(int luaFunc) {
        // Reports policy consent to MobSDK before pre-verification. fastLogin repeats this same
        // call before its own verify.
        MobSDK.submitPolicyGrantResult(true, null);
        // Completion maps to "1" and any VerifyException maps to "0". No error detail is passed to
        // Lua.
        SecVerify.preVerify(new OperationCallback<Void>() {
            @Override
            public void onComplete(Void data) {
                toCocos(luaFunc, "1");
            }

            @Override
            public void onFailure(VerifyException e) {
                toCocos(luaFunc, "0");
            }
        });
    }

    //闪验初始化一键登录界面
    public static void initMobLogin(int luaFunc) {
        // Custom views are registered first, then the UiSettings are applied. Both take effect on
        // the next SecVerify.verify, which fastLogin calls right after this method.
        setCustomUI(luaFunc);
        // Both agreement URLs carry the current channel from MobileData as a query parameter.
        String agreement1Url = "https://assets.example/agreement/doll_register.html?app_type=voicesprite&channel=" + MobileData.getChannel();
        String agreement2Url = "https://assets.example/agreement/ys_all.html?app_type=voicesprite&channel=" + MobileData.getChannel();
        // The SecVerify switch-account text is configured but hidden. Other-login entry points
        // come instead from the head view built in setCustomUI. The checkbox starts from
        // isAgreeChecked, so a choice made on an earlier page carries over.
        UiSettings uiSettings = new UiSettings.Builder()

                .setNavCloseImgHidden(true)   //是否隐藏默认导航栏返回按钮
                .setNumberColorId(R.color.white)
                .setNumberSizeId(com.dalrivio.pro.R.dimen.sp_20)
                .setNumberOffsetY(240)

                .setLoginBtnImgId(R.drawable.login_btn)
                .setLoginBtnTextId("本机号码一键登录")
                .setLoginBtnTextSize(15)
                .setLoginBtnHeight(50)
                .setLoginBtnTextColorId(R.color.loginbtn)
                .setLoginBtnOffsetY(295)

                .setSwitchAccTextSize(17)
                .setSwitchAccText("其他手机号码登录")
                .setSwitchAccHidden(true)
                .setSwitchAccColorId(R.color.app_main2)
                .setSwitchAccOffsetY(270)

                .setAgreementColorId(R.color.text_8)
                .setAgreementBaseTextColorId(R.color.text_9)
                .setAgreementOffsetBottomY(24)
                .setAgreementTextSize(10)
                .setSloganTextColor(R.color.text_9)
                .setSloganOffsetBottomY(15)
                .setLogoHidden(true)
                .setImmersiveTheme(true)
                .setImmersiveStatusTextColorBlack(true)
                .setCheckboxHidden(false)   //是否隐藏checkBox
                .setCheckboxImgId(R.drawable.common_gouzi)
                .setCheckboxDefaultState(isAgreeChecked)
                .setCheckboxOffsetBottomY(25)
                .setCusAgreementNameId1("用户协议")
                .setCusAgreementColor1(R.color.text_8)
                .setCusAgreementUrl1(agreement1Url)
                .setCusAgreementNameId2("隐私协议")
                .setCusAgreementColor2(R.color.text_8)
                .setCusAgreementUrl2(agreement2Url)
                .setBackgroundImgId(R.drawable.mobbg)
                .build();
        // Automatic closing is turned off, so the page stays open until this class calls
        // finishOAuthPage. It does so directly or through delayTimeCloseMob.
        SecVerify.setTimeOut(2000);
        SecVerify.autoFinishOAuthPage(false);
        SecVerify.setUiSettings(uiSettings);

        // Keeps isAgreeChecked and the persisted "miaoyanfuxuan" preference in step. The
        // preference is "1" when the box is checked and an empty string when it is not. All three
        // initMob* methods register this same listener.
        SecVerify.OtherOAuthPageCallBack(new OAuthPageEventCallback() {
            @Override
            public void initCallback(OAuthPageEventResultCallback callback) {
                callback.checkboxStatusChangedCallback(new CheckboxStatusChangedCallback() {
                    @Override
                    public void handle(boolean isChecked) {
                        isAgreeChecked = isChecked;
                        if (isChecked) {
                            SPUtils.getInstance().put("miaoyanfuxuan", "1");
                        } else {
                            SPUtils.getInstance().put("miaoyanfuxuan", "");
                        }
                    }
                });
            }
        });
    }

    //闪验绑定手机号弹窗
    public static void initMobBindDialog(int luaFunc, boolean canNotJump) {
        // Follows the same sequence as initMobLogin for binding. The views come from
        // setCustomUIBindDialog, no custom agreement links are set, and the switch-account text is
        // not hidden, so the bind flow's onOtherLogin can fire.
        setCustomUIBindDialog(luaFunc, canNotJump);
        UiSettings uiSettings = new UiSettings.Builder()

                .setNavCloseImgHidden(true)   //是否隐藏默认导航栏返回按钮
                .setNumberColorId(R.color.white)
                .setNumberSizeId(com.dalrivio.pro.R.dimen.sp_20)
                .setNumberOffsetY(220)

                //登陆按钮设置
                .setLoginBtnImgId(R.drawable.login_btn)
                .setLoginBtnTextId("本机号码一键绑定")
                .setLoginBtnTextSize(15)
                .setLoginBtnHeight(50)
                .setLoginBtnTextColorId(R.color.loginbtn)
                .setLoginBtnOffsetY(340)

                .setSwitchAccTextSize(11)
                .setSwitchAccText("其他手机号码绑定")
                .setSwitchAccColorId(R.color.app_main2)
                .setSwitchAccOffsetY(410)

                .setAgreementColorId(R.color.text_8)
                .setAgreementBaseTextColorId(R.color.text_9)
                .setAgreementOffsetBottomY(25)
                .setCheckboxOffsetBottomY(26)
                .setAgreementTextSize(10)
                .setSloganTextColor(R.color.text_9)
                .setSloganOffsetBottomY(20)
                .setLogoHidden(true)
                .setCheckboxHidden(false)   //是否隐藏checkBox
                .setCheckboxImgId(R.drawable.common_gouzi)
                .setCheckboxDefaultState(isAgreeChecked)
                .setImmersiveTheme(true)
                .setImmersiveStatusTextColorBlack(true)
                .setBackgroundImgId(R.drawable.mobbg)
                .build();
        SecVerify.setTimeOut(2000);
        SecVerify.autoFinishOAuthPage(false);
        SecVerify.setUiSettings(uiSettings);
        SecVerify.OtherOAuthPageCallBack(new OAuthPageEventCallback() {
            @Override
            public void initCallback(OAuthPageEventResultCallback callback) {
                callback.checkboxStatusChangedCallback(new CheckboxStatusChangedCallback() {
                    @Override
                    public void handle(boolean isChecked) {
                        isAgreeChecked = isChecked;
                        if (isChecked) {
                            SPUtils.getInstance().put("miaoyanfuxuan", "1");
                        } else {
                            SPUtils.getInstance().put("miaoyanfuxuan", "");
                        }
                    }
                });
            }
        });
    }

    //闪验绑定手机号弹窗(带关闭按钮)
    public static void initMobBindDialog2(int luaFunc) {
        // The number, switch-account text and slogan are placed with explicit X or Y offsets.
        // setDialogMaskBackgroundClickClose(true) appears only in this builder of the three. The
        // close icon comes from setCustomUIBindDialog2.
        setCustomUIBindDialog2(luaFunc);
        UiSettings uiSettings = new UiSettings.Builder()

                .setNavCloseImgHidden(true)   //是否隐藏默认导航栏返回按钮
                .setNumberColorId(R.color.white)
                .setNumberSizeId(com.dalrivio.pro.R.dimen.sp_20)
                .setNumberBold(true)
                .setNumberOffsetX(136)
                .setNumberOffsetY(120)
                .setSloganTextColor(R.color.text_9)
                .setSloganOffsetY(150)

                //登陆按钮设置
                .setLoginBtnImgId(R.drawable.login_btn)
                .setLoginBtnTextId("本机号码一键绑定")
                .setLoginBtnTextSize(16)
                .setLoginBtnHeight(50)
                .setLoginBtnTextColorId(R.color.loginbtn)
                .setLoginBtnOffsetY(200)

                .setSwitchAccTextSize(14)
                .setSwitchAccText("其他手机号码绑定 >")
                .setSwitchAccColorId(R.color.app_main2)
                .setSwitchAccOffsetX(135)
                .setSwitchAccOffsetBottomY(410)

                .setAgreementColorId(R.color.app_main4)
                .setAgreementBaseTextColorId(R.color.text_9)
                .setAgreementTextSize(14)
                .setAgreementOffsetBottomY(45)
                .setLogoHidden(true)

                .setCheckboxHidden(false)   //是否隐藏checkBox
                .setCheckboxImgId(R.drawable.common_gouzi)
                .setCheckboxDefaultState(isAgreeChecked)
                .setDialogMaskBackgroundClickClose(true)
                .setBackgroundImgId(R.drawable.mobbg)
                .build();
        SecVerify.setTimeOut(2000);
        SecVerify.autoFinishOAuthPage(false);
        SecVerify.setUiSettings(uiSettings);

        SecVerify.OtherOAuthPageCallBack(new OAuthPageEventCallback() {

            @Override
            public void initCallback(OAuthPageEventResultCallback callback) {
                callback.checkboxStatusChangedCallback(new CheckboxStatusChangedCallback() {
                    @Override
                    public void handle(boolean isChecked) {
                        isAgreeChecked = isChecked;
                        if (isChecked) {
                            SPUtils.getInstance().put("miaoyanfuxuan", "1");
                        } else {
                            SPUtils.getInstance().put("miaoyanfuxuan", "");
                        }
                    }
                });
            }
        });
    }

    //定义闪验一键登录自定义控件
    public static void setCustomUI(int luaFunc) {
        // Inflates three views: a QQ button, a WeChat button and a head view. Each gets a fixed id
        // because the shared click listener below dispatches on view.getId().
        View view1 = LayoutInflater.from(mContext).inflate(R.layout.third_login_qq, null);
        view1.setId(R.id.qq_login);
        // 定义按钮显示的位置
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // setMargins takes left, top, right and bottom in that order, so this places the view
        // 100dp from the right and bottom edges. dipToPx converts those dp to pixels for the
        // device density.
        layoutParams1.setMargins(0, 0, ResHelper.dipToPx(mContext, 100), ResHelper.dipToPx(mContext, 100));
        view1.setLayoutParams(layoutParams1);

        View view2 = LayoutInflater.from(mContext).inflate(R.layout.third_login_wx, null);
        view2.setId(R.id.wx_login);
        // 定义按钮显示的位置
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // This is the mirror of the QQ placement: 100dp from the left and bottom edges.
        layoutParams2.setMargins(ResHelper.dipToPx(mContext, 100), 0, 0, ResHelper.dipToPx(mContext, 100));
        view2.setLayoutParams(layoutParams2);

        View view3 = LayoutInflater.from(mContext).inflate(R.layout.third_login_head, null);
        view3.setId(R.id.top_head);
        // 定义按钮显示的位置
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The head view is centered at the top with no margins. Its two TextViews get their own
        // listeners after registration.
        layoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        view3.setLayoutParams(layoutParams3);


        List<View> customViews = new ArrayList<View>();
        customViews.add(view1);
        customViews.add(view2);
        customViews.add(view3);

        // 注册自定义控件
        CustomUIRegister.addCustomizedUi(customViews, (view) -> {
            int viewId = view.getId();
            if (viewId == R.id.qq_login) {
                if(isAgreeChecked){
                    // Passing true makes QQLogin close the SecVerify page after it reports
                    // success.
                    QQLogin(true, luaFunc);
                }else{
                    Toast.makeText(mContext, "请阅读并勾选下方协议", Toast.LENGTH_SHORT).show();
                }
            } else if (viewId == R.id.wx_login) {
                if(isAgreeChecked){
                    WxLogin(true, luaFunc);
                }else{
                    Toast.makeText(mContext, "请阅读并勾选下方协议", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Sends {"status":"pwdLogin"} to Lua, then closes the page. The Lua call is queued before
        // finishOAuthPage runs.
        TextView closeBtn1 = (TextView) view3.findViewById(R.id.btn1);
        closeBtn1.setOnClickListener((v) -> {
            Gson gson = new Gson();
            Map<String, Object> mapTmp = new HashMap<>();
            mapTmp.put("status", "pwdLogin");
            toCocos(luaFunc, gson.toJson(mapTmp));
            SecVerify.finishOAuthPage();
        });

        // Sends "otherLogin", the same status that fastLogin's onOtherLogin sends, so Lua can
        // handle both the same way.
        TextView closeBtn2 = (TextView) view3.findViewById(R.id.btn2);
        closeBtn2.setOnClickListener((v) -> {
            Gson gson = new Gson();
            Map<String, Object> mapTmp = new HashMap<>();
            mapTmp.put("status", "otherLogin");
            toCocos(luaFunc, gson.toJson(mapTmp));
            SecVerify.finishOAuthPage();
        });
    }

    //定义闪验绑定弹窗自定义控件
    public static void setCustomUIBindDialog(int luaFunc, boolean canNotJump) {
        // The head view gets the time_cut id so the click listener below can recognize taps on its
        // root.
        View timeView = LayoutInflater.from(mContext).inflate(R.layout.third_login_head2, null);
        timeView.setId(R.id.time_cut);

        ImageView timeView1 = (ImageView) timeView.findViewById(R.id.time_cut_back);
        TextView timeView2 = (TextView) timeView.findViewById(R.id.time_cut_text);
        ImageView icon_dialog = (ImageView) timeView.findViewById(com.sdk.cp.R.id.icon);
        TextView txt_desc = (TextView) timeView.findViewById(R.id.txt_desc);
        // canNotJump only controls whether the back image is visible. The time text is hidden in
        // both branches.
        if (canNotJump) {
            timeView1.setVisibility(View.VISIBLE);
            timeView2.setVisibility(View.GONE);
        } else {
            timeView1.setVisibility(View.GONE);
            timeView2.setVisibility(View.GONE);

        }

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        timeView.setLayoutParams(layoutParams2);

        List<View> customViews = new ArrayList<View>();
        customViews.add(timeView);


        // 注册自定义控件
        CustomUIRegister.addCustomizedUi(customViews, new CustomViewClickListener() {
            @Override
            public void onClick(View view) {
                int viewId = view.getId();
                if (viewId == R.id.time_cut || viewId == R.id.time_cut_back) {
                    if(canNotJump){
                        Gson gson = new Gson();
                        Map<String, Object> mapTmp = new HashMap<>();
                        mapTmp.put("status", "cancelBind");
                        toCocos(luaFunc, gson.toJson(mapTmp));
                        SecVerify.finishOAuthPage();
                    }
                }
            }
        });

    }

    //定义闪验绑定弹窗自定义控件(带关闭按钮)
    public static void setCustomUIBindDialog2(int luaFunc) {
        // This view gets no id. All of its handling sits on the close icon's own listener.
        View loginView2 = LayoutInflater.from(mContext).inflate(R.layout.third_login_head3, null);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        loginView2.setLayoutParams(layoutParams2);

        ImageView closeBtn = (ImageView) loginView2.findViewById(R.id.close_icon);
        // The close icon reports "cancelLogin" rather than a bind status, then closes the page.
        closeBtn.setOnClickListener((v) -> {
            Gson gson = new Gson();
            Map<String, Object> mapTmp = new HashMap<>();
            mapTmp.put("status", "cancelLogin");
            toCocos(luaFunc, gson.toJson(mapTmp));
            SecVerify.finishOAuthPage();
        });


        List<View> customViews = new ArrayList<View>();
        customViews.add(loginView2);


        // 注册自定义控件，点击由关闭按钮自身的监听处理
        CustomUIRegister.addCustomizedUi(customViews, (view) -> view.getId());

    }


    //------事件定义--------------------------------------------------
    //闪验登录弹窗
    public static void fastLogin(int luaFunc) {
        // initMobLogin configures the page before verify starts, and consent is submitted again
        // just before verify. A single mapTmp is shared by the four callbacks; each sets "status"
        // and serializes the map.
        Gson gson = new Gson();
        initMobLogin(luaFunc);
        MobSDK.submitPolicyGrantResult(true, null);
        Map<String, Object> mapTmp = new HashMap<>();
        SecVerify.verify(new VerifyCallback() {
            @Override
            public void onOtherLogin() {
                // This path only reports to Lua and does not call finishOAuthPage, unlike the bind
                // variants.
                mapTmp.put("status", "otherLogin");
                toCocos(luaFunc, gson.toJson(mapTmp));
            }

            @Override
            public void onUserCanceled() {
                // A user cancel reports "cancelLogin" without closing the page from this class.
                mapTmp.put("status", "cancelLogin");
                toCocos(luaFunc, gson.toJson(mapTmp));
            }

            @Override
            public void onComplete(VerifyResult data) {
                // Success sends a JSON object with status "fastLogin" plus opToken, operator and
                // token from the VerifyResult. The page closes one second later rather than at
                // once.
                mapTmp.put("status", "fastLogin");
                mapTmp.put("opToken", data.getOpToken());
                mapTmp.put("operator", data.getOperator());
                mapTmp.put("token", data.getToken());
                toCocos(luaFunc, gson.toJson(mapTmp));
                delayTimeCloseMob();
            }

            @Override
            public void onFailure(VerifyException e) {
                // Any failure reports only "loginFail". The exception is not forwarded to Lua.
                mapTmp.put("status", "loginFail");
                toCocos(luaFunc, gson.toJson(mapTmp));
                delayTimeCloseMob();
            }
        });
    }

    //闪验绑定手机弹窗
    public static void fastBindPhoneDialog(int luaFunc, boolean canNotJump) {
        // Mirrors fastLogin with the bind statuses otherBind, cancelBind and fastBind, but still
        // sends "loginFail" on errors. It does not submit policy consent itself.
        Gson gson = new Gson();
        initMobBindDialog(luaFunc, canNotJump);
        Map<String, Object> mapTmp = new HashMap<>();
        SecVerify.verify(new VerifyCallback() {
            @Override
            public void onOtherLogin() {
                // Picking another number reports "otherBind" and closes the page immediately.
                mapTmp.put("status", "otherBind");
                toCocos(luaFunc, gson.toJson(mapTmp));
                SecVerify.finishOAuthPage();
            }

            @Override
            public void onUserCanceled() {
                // This path makes no finishOAuthPage call.
                mapTmp.put("status", "cancelBind");
                toCocos(luaFunc, gson.toJson(mapTmp));
            }

            @Override
            public void onComplete(VerifyResult data) {
                // Sends the same token fields as fastLogin, under status "fastBind", and closes
                // the page one second later.
                mapTmp.put("status", "fastBind");
                mapTmp.put("opToken", data.getOpToken());
                mapTmp.put("operator", data.getOperator());
                mapTmp.put("token", data.getToken());
                toCocos(luaFunc, gson.toJson(mapTmp));
                delayTimeCloseMob();
            }

            @Override
            public void onFailure(VerifyException e) {
                mapTmp.put("status", "loginFail");
                toCocos(luaFunc, gson.toJson(mapTmp));
                delayTimeCloseMob();
            }
        });
    }

    //闪验绑定手机弹窗(带关闭按钮)
    public static void fastBindPhoneDialog2(int luaFunc) {
        // Uses the same callbacks as fastBindPhoneDialog, paired with the settings of
        // initMobBindDialog2. A cancel from the SDK reports "cancelBind", while the custom close
        // icon reports "cancelLogin".
        Gson gson = new Gson();
        initMobBindDialog2(luaFunc);
        Map<String, Object> mapTmp = new HashMap<>();

        SecVerify.verify(new VerifyCallback() {
            @Override
            public void onOtherLogin() {
                mapTmp.put("status", "otherBind");
                toCocos(luaFunc, gson.toJson(mapTmp));
                SecVerify.finishOAuthPage();
            }

            @Override
            public void onUserCanceled() {
                mapTmp.put("status", "cancelBind");
                toCocos(luaFunc, gson.toJson(mapTmp));
            }

            @Override
            public void onComplete(VerifyResult data) {
                mapTmp.put("status", "fastBind");
                mapTmp.put("opToken", data.getOpToken());
                mapTmp.put("operator", data.getOperator());
                mapTmp.put("token", data.getToken());

                toCocos(luaFunc, gson.toJson(mapTmp));
                delayTimeCloseMob();
            }

            @Override
            public void onFailure(VerifyException e) {
                mapTmp.put("status", "loginFail");
                toCocos(luaFunc, gson.toJson(mapTmp));
                delayTimeCloseMob();
            }
        });
    }

    //关闭弹窗界面
    public static void delayTimeCloseMob() {
        // Each call queues its own finishOAuthPage 1000 ms later on handler. Earlier posts are not
        // removed, so repeated calls each run.
        handler.postDelayed(new Runnable() {
            public void run() {
                SecVerify.finishOAuthPage();
            }
        }, 1000);//延迟1S
    }


    //QQ登录
    public static void QQLogin(boolean asPage, int luaFunc) {
        // removeAccount(true) clears the stored QQ authorization, so showUser authorizes again
        // instead of reusing a cached login.
        Gson gson = new Gson();
        Map<String, Object> mapTmp = new HashMap<>();
        Platform weChat = ShareSDK.getPlatform(QQ.NAME);
        weChat.removeAccount(true);
        weChat.SSOSetting(false);
        weChat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                mapTmp.put("loginType", "qq");
                mapTmp.put("status", "success");
                mapTmp.put("nickname", res.get("nickname"));
                mapTmp.put("gender_type", res.get("gender_type"));
                mapTmp.put("figureurl_qq_2", res.get("figureurl_qq_2"));
                // openid is the user id from the platform database. unionid is read separately by
                // parsing the database export below, not from res.
                mapTmp.put("openid", weChat.getDb().getUserId());
                String strTmp = platform.getDb().exportData();
                // The export is parsed into a raw Map. If it lacks a unionid key, null is stored,
                // and Gson leaves that key out of the JSON because it skips null values by
                // default.
                Map<String, Object> mapQQTmp = gson.fromJson(strTmp,Map.class);
                mapTmp.put("unionid", mapQQTmp.get("unionid"));
                // asPage true means the call came from the SecVerify page, so that page is
                // finished after reporting. Otherwise only the JSON is sent.
                if (asPage == true) {
                    toCocos(luaFunc, gson.toJson(mapTmp));
                    SecVerify.finishOAuthPage();
                } else {
                    toCocos(luaFunc, gson.toJson(mapTmp));
                }
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // A toast is shown and status "error" is reported with loginType "qq". The
                // throwable is not forwarded.
                ToastUtils.show("QQ授权失败");

                mapTmp.put("loginType", "qq");
                mapTmp.put("status", "error");
                toCocos(luaFunc, gson.toJson(mapTmp));
            }

            @Override
            public void onCancel(Platform platform, int action) {
                // A cancel shows a toast and reports status "cancel", so Lua can tell it apart
                // from "error".
                ToastUtils.show("取消操作");

                mapTmp.put("loginType", "qq");
                mapTmp.put("status", "cancel");
                toCocos(luaFunc, gson.toJson(mapTmp));

            }

        });
        // showUser(null) starts authorization and requests the user profile. The outcome arrives
        // in the listener set above.
        weChat.showUser(null);
    }

    //微信登录
    public static void WxLogin(boolean asPage, int luaFunc) {
        Gson gson = new Gson();
        Map<String, Object> mapTmp = new HashMap<>();
        // Follows the same flow as QQLogin on the WeChat platform.
        Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
        weChat.removeAccount(true);
        weChat.SSOSetting(false);
        weChat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                mapTmp.put("loginType", "wx");
                mapTmp.put("status", "success");
                // sex, unionid, nickname and headimgurl are all read directly from res, so no
                // database parsing is needed here.
                mapTmp.put("sex", res.get("sex"));
                mapTmp.put("unionid", res.get("unionid"));
                mapTmp.put("nickname", res.get("nickname"));
                mapTmp.put("headimgurl", res.get("headimgurl"));
                if (asPage == true) {
                    toCocos(luaFunc, gson.toJson(mapTmp));
                    SecVerify.finishOAuthPage();
                } else {
                    toCocos(luaFunc, gson.toJson(mapTmp));
                }
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // Reports status "error" with loginType "wx" after a toast.
                ToastUtils.show("微信授权失败");

                mapTmp.put("loginType", "wx");
                mapTmp.put("status", "error");
                toCocos(luaFunc, gson.toJson(mapTmp));
            }

            @Override
            public void onCancel(Platform platform, int action) {
                ToastUtils.show("取消操作");

                mapTmp.put("loginType", "wx");
                mapTmp.put("status", "cancel");
                toCocos(luaFunc, gson.toJson(mapTmp));
            }

        });
        weChat.showUser(null);
    }

    //----------------------------------------------------------------------------------
    //获取分享用户ID
    public static void getRegister(int luaFunc) {
        // Each getter here only forwards a Constants value to Lua. The value is read at call time,
        // so Lua sees whatever was stored last.
        toCocos(luaFunc, Constants.SHARE_UID);
    }

    //获取分享渠道
    public static void getShareChannel(int luaFunc) {
        toCocos(luaFunc, Constants.SHARE_CHANNEL);
    }

    //获取邀请码
    public static void getShareCode(int luaFunc) {
        toCocos(luaFunc, Constants.SHARE_CODE);
    }

    //获取房间号
    public static void getShareRoomId(int luaFunc) {
        toCocos(luaFunc, Constants.SHARE_ROOM_ID);
    }

    //获取房间类型
    public static void getShareRoomType(int luaFunc) {
        toCocos(luaFunc, Constants.SHARE_ROOM_TYPE);
    }


    //获取唤醒房间号
    public static void getWakeUpRoomId(int luaFunc) {
        // Works the same way for the wake-up room values, which are kept apart from the share room
        // values.
        toCocos(luaFunc, Constants.WAKEUP_ROOM_ID);
    }

    //获取唤醒房间类型
    public static void getWakeUpRoomType(int luaFunc) {
        toCocos(luaFunc, Constants.WAKEUP_ROOM_TYPE);
    }

    //分享
    public static void share(int luaFunc, String title, String text, String url1, String url2, String platformName) {
        // platformName selects the target: "0" is WeChat friends, "1" WeChat Moments, "2" QQ, and
        // any other value QZone. A null platformName makes the string switch throw
        // NullPointerException.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);  //标题
        sp.setText(text);  //内容
        // Uri.encode leaves the listed characters unescaped, so an already-formed URL keeps its
        // separators and existing % escapes. Other characters are percent-encoded; for example, "a
        // b?x=中" becomes "a%20b?x=%E4%B8%AD".
        sp.setUrl(Uri.encode(url2, "-![.:/,%?&=]"));  //网址

        // A null or empty cover image falls back to a fixed icon URL.
        if (null == url1 || url1.equals("")) {
            url1 = "https://assets.example/icon/xjx_108_log_icon.png";
        }
        sp.setImageUrl(url1);//网络图片rul
        Platform platform;
//        0：微信好友；1：微信朋友圈；2：QQ好友；其他：QQ空间；

        switch (platformName) {
            case "0":
                sp.setShareType(4);
                platform = ShareSDK.getPlatform(Wechat.NAME);//微信好友
                break;
            case "1":
                sp.setShareType(4);//微信朋友圈
                platform = ShareSDK.getPlatform(WechatMoments.NAME);
                break;
            case "2":
                // QQ and QZone also get url2 as the title link, in its raw, unencoded form.
                sp.setTitleUrl(url2);  //网址
                platform = ShareSDK.getPlatform(QQ.NAME);//QQ好友
                break;
            default:
                sp.setTitleUrl(url2);
                platform = ShareSDK.getPlatform(QZone.NAME);//空间
                break;
        }
        // Success sends "1", while error and cancel both send "0", so Lua cannot tell those two
        // apart.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap hashMap) {
                toCocos(luaFunc, "1");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
// 分享失败
                toCocos(luaFunc, "0");
            }

            @Override
            public void onCancel(Platform platform, int i) {
// 分享取消
                toCocos(luaFunc, "0");
            }
        });
        // This share call runs on the calling thread, whereas shareMiniProgram posts its share to
        // the UI thread.
        platform.share(sp);

    }

    //H5分享，结果回调给网页
    public static void shareH5(String title, String text, String imageUrl, String url, String platformName) {
        // Uses the same target selection, URL encoding and image fallback as share. Results go to
        // the web page through WebViewCocos.callH5Back instead of to a Lua function.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);  //标题
        sp.setText(text);  //内容
        final String enURL = Uri.encode(url, "-![.:/,%?&=]");
        sp.setUrl(enURL);
        if (null == imageUrl ||imageUrl.equals("")){
            imageUrl="https://assets.example/icon/xjx_108_log_icon.png";
        }
        sp.setImageUrl(imageUrl);//网络图片rul
        Platform platform;
//        0：微信好友；1：微信朋友圈；2：QQ好友；其他：QQ空间；
        switch (platformName) {
            case "0":
                sp.setShareType(4);
                platform = ShareSDK.getPlatform(Wechat.NAME);//微信好友
                break;
            case "1":
                sp.setShareType(4);//微信朋友圈
                platform = ShareSDK.getPlatform(WechatMoments.NAME);
                break;
            case "2":
                sp.setTitleUrl(url);  //网址
                platform = ShareSDK.getPlatform(QQ.NAME);//QQ好友
                break;
            default:
                sp.setTitleUrl(url);
                platform = ShareSDK.getPlatform(QZone.NAME);//空间
                break;
        }
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap hashMap) {
                Gson gson = new GsonBuilder().setLenient().create();
                Map<String, Object> mapTmp = new HashMap<>();

                // data is a char, which Gson writes as a one-character string, so success yields
                // data "1" next to tid. Error gives "0" and cancel gives "2".
                mapTmp.put("data", '1');
                mapTmp.put("tid", 19121);

                WebViewCocos.getInstance();
                WebViewCocos.callH5Back(gson.toJson(mapTmp));
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
// 分享失败
                Gson gson = new GsonBuilder().setLenient().create();
                Map<String, Object> mapTmp = new HashMap<>();

                // Unlike share, a failure is reported with its own code, distinct from cancel.
                mapTmp.put("data", '0');
                mapTmp.put("tid", 19121);

                WebViewCocos.getInstance();
                WebViewCocos.callH5Back(gson.toJson(mapTmp));
            }

            @Override
            public void onCancel(Platform platform, int i) {
// 分享取消
                Gson gson = new GsonBuilder().setLenient().create();
                Map<String, Object> mapTmp = new HashMap<>();

                mapTmp.put("data", '2');
                mapTmp.put("tid", 19121);

                WebViewCocos.getInstance();
                WebViewCocos.callH5Back(gson.toJson(mapTmp));
            }
        });
        platform.share(sp);

    }

    //禁止截屏录屏
    public static void openLuPing(int luaFunc) {
        mContext.runOnUiThread(() -> {
            // FLAG_SECURE blocks screenshots and screen recording of this window. Window flags are
            // changed on the UI thread, hence runOnUiThread. No result is reported to Lua.
            mContext.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        });
    }

    //恢复截屏录屏
    public static void closeLuPing(int luaFunc) {
        mContext.runOnUiThread(() -> {
            // Clearing the same flag allows screenshots again. This method also sends no Lua
            // callback.
            mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        });
    }


    public static void shareMiniProgram(int luaFunc, String wxUserName, String path) {
        // wxUserName and path are the only caller-supplied fields. Title, text, cover image and
        // URL are fixed strings.
        Platform wx = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();

        sp.setWxUserName(wxUserName);
        sp.setWxPath(path);
        // 设置分享消息的参数
        sp.setTitle("充值"); //分享小程序的标题
        sp.setText("http://www.mob.com");
        sp.setImageUrl("https://assets.example/icon/wo_logo.png"); // 封面图片的链接
        sp.setUrl("http://www.baidu.com");
        sp.setShareType(12);
        // Success sends "1", error "0" and cancel "3", a different cancel code from the one share
        // uses.
        wx.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap hashMap) {
                // 分享成功
                toCocos(luaFunc, "1");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
// 分享失败
                toCocos(luaFunc, "0");
            }

            @Override
            public void onCancel(Platform platform, int i) {
// 分享取消
                toCocos(luaFunc, "3");
            }
        });
        // The share call is posted to the UI thread rather than run on the calling thread.
        mContext.runOnUiThread(() -> {
            wx.share(sp);
        });
    }
}
