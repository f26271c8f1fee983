/*
 * Bridges Lua scripts in a Cocos2d-x game to the SecVerify one-tap phone login, ShareSDK QQ/WeChat
 * login and sharing, and a few window and constant lookups. Every method is static and receives a
 * Lua callback id; results go back through toCocos, which runs the Lua function on the GL thread
 * with a plain string or a Gson JSON object whose "status" field names the outcome. The one-tap
 * flows run in a fixed order: register the custom views, set the UiSettings and the checkbox
 * callback, then call SecVerify.verify. The activity in mContext and the agreement flag
 * isAgreeChecked are shared by all the flows. The activity must be set through init or initSDK
 * before any method that inflates views or posts to the activity.
 */
package com.ds.cocossimon;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class SecVerifyLogin {
    /**
     * Created lazily on the first getInstance call. Every method here is static, so the instance
     * carries no state of its own.
     */
    private static SecVerifyLogin instance;
    /**
     * Game activity used to inflate the custom views, run work on the UI thread and reach the GL
     * thread in toCocos. It stays null until init or initSDK runs, and any method that uses it
     * before then throws a NullPointerException.
     */
    private static Cocos2dxActivity mContext;

    /**
     * Created when the class is first loaded, so it posts to the looper of that thread.
     * delayTimeCloseMob uses it to close the authorization page after a delay.
     */
    private static Handler handler = new Handler();
    /**
     * Mirrors the agreement checkbox on the SecVerify page. The checkbox callbacks write it. Each
     * init method reads it as the checkbox's default state, so a tick carries over to the next
     * page. setCustomUI reads it to block QQ and WeChat login until the user ticks the box.
     */
    private static boolean isAgreeChecked = false;

    public static SecVerifyLogin getInstance() {
        if (instance == null) {
            instance = new SecVerifyLogin();
        }
        return instance;
    }

    /**
     * Lua state lives on the GL thread, so the call is queued there instead of running on the SDK
     * callback thread. cc is "0", "1", "3", a constant, or a JSON string, depending on the caller.
     */
    private static void toCocos(final int luaFunctionId, final String cc) {
        mContext.runOnGLThread(() -> Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, cc));
    }

    /**
     * Sets mContext only if it is still null, so an activity already given through init is kept.
     * initshowSDK runs on the UI thread, and afterwards "1" is always reported, because no failure
     * path reaches Lua.
     */
    public static void initSDK(final int luaFunctionId) {
        Context context = Cocos2dxActivity.getContext();

        if (mContext == null) {
            mContext = (Cocos2dxActivity) context;
        }
        mContext.runOnUiThread(() -> {
            mContext.initshowSDK();
            toCocos(luaFunctionId, "1");
        });
    }

    /**
     * Unlike initSDK, this always replaces the stored activity, even when one is already set.
     */
    public static void init(Cocos2dxActivity context) {
        mContext = context;

    }

    public static void fastLoginReady(final int luaFunctionId) {
        // The privacy-policy grant is submitted before preVerify. The result reaches Lua as "1"
        // when pre-verification completes and "0" on any VerifyException.
        MobSDK.submitPolicyGrantResult(true, null);
        SecVerify.preVerify(new OperationCallback<Void>() {
            @Override
            public void onComplete(Void data) {
                toCocos(luaFunctionId, "1");
            }

            @Override
            public void onFailure(VerifyException e) {
                toCocos(luaFunctionId, "0");
            }

        });
    }


    /**
     * Sets up the full-screen login page that fastLogin opens. setCustomUI runs first so that the
     * QQ, WeChat and header views are registered before the UiSettings take effect. The checkbox
     * starts in the state kept in isAgreeChecked. The two custom agreement links point at pages
     * whose query carries the current channel.
     */
    public static void initMobLogin(final int luaFunctionId) {
        SecVerifyLogin.setCustomUI(luaFunctionId);
        String userAgreementUrl = "https://cdn.example/agreement/doll_register.html?app_type=voicesprite&channel=" + MobileData.getChannel();
        String privacyUrl = "https://cdn.example/agreement/ys_all.html?app_type=voicesprite&channel=" + MobileData.getChannel();
        UiSettings uiSettings = new UiSettings.Builder()
                .setNavCloseImgHidden(true)//设置是否隐藏授权页返回按钮，false为不隐藏，true为隐藏
                .setNumberColorId(R.color.white)//设置手机号码栏字体颜色
                .setNumberSizeId(com.dalrivio.pro.R.dimen.sp_20)//设置手机号码字体大小，为字体大小资源ID
                .setNumberOffsetY(240)//设置号码栏相对标题栏下边缘y偏移

                .setLoginBtnImgId(R.drawable.login_btn)//设置登录按钮背景图片
                .setLoginBtnTextId("本机号码一键登录")//设置登录按钮文字
                .setLoginBtnTextSize(15)  //设置登录按钮字体大小，单位为dp
                .setLoginBtnHeight(50)  //设置登录按钮按钮高度，单位为dp
                .setLoginBtnTextColorId(R.color.loginbtn)//设置登录按钮字体颜色
                .setLoginBtnOffsetY(295)//设置登录按钮相对标题栏下边缘y偏移

                .setSwitchAccTextSize(17)//设置切换账号字体大小，单位为dp
                .setSwitchAccText("其他手机号码登录")//设置切换账号文字内容
                .setSwitchAccHidden(true) //设置是否隐藏切换按钮
                .setSwitchAccColorId(R.color.app_main2)//设置切换字体颜色
                .setSwitchAccOffsetY(270)//设置切换按钮相对标题栏下边缘y偏移

                .setAgreementColorId(R.color.text_8)//设置协议文字颜色
                .setAgreementBaseTextColorId(R.color.text_9)//设置协议基础文字颜色
                .setAgreementOffsetBottomY(24)//设置底部隐私条款y偏移，单位dp
                .setAgreementTextSize(10)//设置协议字体大小，单位dp

                .setSloganTextColor(R.color.text_9)//设置标语字体颜色
                .setSloganOffsetBottomY(15)//设置底部标语y偏移，单位dp

                .setLogoHidden(true)// 设置隐藏logo
                .setImmersiveTheme(true)// 设置是否开启沉浸式状态栏

                .setImmersiveStatusTextColorBlack(true)//设置状态栏字体是否设置为黑色，true为黑色，false为白色
                .setCheckboxHidden(false)
                .setCheckboxImgId(R.drawable.common_gouzi)
                .setCheckboxDefaultState(isAgreeChecked)//隐私协议复选框，设置默认是否勾选复选框
                .setCheckboxOffsetBottomY(25)

                .setCusAgreementNameId1("用户协议")// 设置自定义协议名称1
                .setCusAgreementColor1(R.color.text_8)// 设置自定义协议名称1颜色
                .setCusAgreementUrl1(userAgreementUrl)//设置自定义协议Url
                .setCusAgreementNameId2("隐私协议")// 设置自定义协议名称2
                .setCusAgreementColor2(R.color.text_8)// 设置自定义协议名称2颜色
                .setCusAgreementUrl2(privacyUrl)//设置自定义协议Url
                .setBackgroundImgId(R.drawable.mobbg)
                .build();
        // autoFinishOAuthPage(false) keeps the page open after verify reports. Each callback must
        // close it itself, through finishOAuthPage or delayTimeCloseMob.
        SecVerify.setTimeOut(2000);
        SecVerify.autoFinishOAuthPage(false);
        SecVerify.setUiSettings(uiSettings);   //设置UI界面
        SecVerify.OtherOAuthPageCallBack(new OAuthPageEventCallback() {
            @Override
            public void initCallback(OAuthPageEventResultCallback resultCallback) {
                // Each checkbox toggle updates isAgreeChecked for the custom buttons and stores
                // "1" when ticked, or an empty string when unticked, under a shared-preferences
                // key.
                resultCallback.checkboxStatusChangedCallback(checked -> {
                    isAgreeChecked = checked;
                    if (checked) {
                        SPUtils.getInstance().put("miaoyanfuxuan", "1");
                    } else {
                        SPUtils.getInstance().put("miaoyanfuxuan", "");
                    }
                });
            }
        });
    }


    /**
     * Same flow as initMobLogin, but the button and switch texts say bind instead of login, the
     * offsets differ, the switch-account entry stays visible, and no custom agreement links are
     * set. canNotJump is passed through to setCustomUIBindDialog, where it decides whether the
     * user can back out.
     */
    public static void initMobBindDialog(final int luaFunctionId, final boolean canNotJump) {
        SecVerifyLogin.setCustomUIBindDialog(luaFunctionId, canNotJump);
        UiSettings uiSettings = new UiSettings.Builder()
                .setNavCloseImgHidden(true)//设置是否隐藏授权页返回按钮，false为不隐藏，true为隐藏
                .setNumberColorId(R.color.white)//设置手机号码栏字体颜色
                .setNumberSizeId(com.dalrivio.pro.R.dimen.sp_20)//设置手机号码字体大小，为字体大小资源ID
                .setNumberOffsetY(220)//设置号码栏相对标题栏下边缘y偏移

                .setLoginBtnImgId(R.drawable.login_btn)//设置登录按钮背景图片
                .setLoginBtnTextId("本机号码一键绑定")//设置登录按钮文字
                .setLoginBtnTextSize(15)  //设置登录按钮字体大小，单位为dp
                .setLoginBtnHeight(50)  //设置登录按钮按钮高度，单位为dp
                .setLoginBtnTextColorId(R.color.loginbtn)//设置登录按钮字体颜色
                .setLoginBtnOffsetY(340)//设置登录按钮相对标题栏下边缘y偏移

                .setSwitchAccTextSize(11)//设置切换账号字体大小，单位为dp
                .setSwitchAccText("其他手机号码绑定")//设置切换账号文字内容
                .setSwitchAccColorId(R.color.app_main2)//设置切换字体颜色
                .setSwitchAccOffsetY(410)//设置切换按钮相对标题栏下边缘y偏移

                .setAgreementColorId(R.color.text_8)//设置协议文字颜色
                .setAgreementBaseTextColorId(R.color.text_9)//设置协议基础文字颜色
                .setAgreementOffsetBottomY(25)//设置底部隐私条款y偏移，单位dp
                .setCheckboxOffsetBottomY(26)//设置底部复选框y偏移，单位dp
                .setAgreementTextSize(10)//设置协议字体大小，单位dp

                .setSloganTextColor(R.color.text_9)//设置标语字体颜色
                .setSloganOffsetBottomY(20)//设置底部标语y偏移，单位dp
                .setLogoHidden(true)// 设置隐藏logo
                .setCheckboxHidden(false)//是否显示协议选择框 true为隐藏，false为显示
                .setCheckboxImgId(R.drawable.common_gouzi)
                .setCheckboxDefaultState(isAgreeChecked)//设置默认是否勾选复选框

                .setImmersiveTheme(true)// 设置是否开启沉浸式状态栏
                .setImmersiveStatusTextColorBlack(true)//设置状态栏字体是否设置为黑色，true为黑色，false为白色
                .setBackgroundImgId(R.drawable.mobbg)
                .build();

        SecVerify.setTimeOut(2000);
        SecVerify.autoFinishOAuthPage(false);
        SecVerify.setUiSettings(uiSettings);   //设置UI界面
        SecVerify.OtherOAuthPageCallBack(new OAuthPageEventCallback() {
            @Override
            public void initCallback(OAuthPageEventResultCallback resultCallback) {
                resultCallback.checkboxStatusChangedCallback(checked -> {
                    isAgreeChecked = checked;
                    if (checked) {
                        SPUtils.getInstance().put("miaoyanfuxuan", "1");
                    } else {
                        SPUtils.getInstance().put("miaoyanfuxuan", "");
                    }
                });
            }
        });
    }

    /**
     * Dialog-style variant used by fastBindPhoneDialog2. The number and slogan are placed with
     * explicit x/y offsets, and tapping the mask outside the dialog closes it. The custom header
     * with the close icon comes from setCustomUIBindDialog2, which runs first.
     */
    public static void initMobBindDialog2(final int luaFunctionId) {
        SecVerifyLogin.setCustomUIBindDialog2(luaFunctionId);

        UiSettings uiSettings = new UiSettings.Builder()
                .setNavCloseImgHidden(true)//设置是否隐藏授权页返回按钮，false为不隐藏，true为隐藏
                .setNumberColorId(R.color.white)//设置手机号码栏字体颜色
                .setNumberSizeId(com.dalrivio.pro.R.dimen.sp_20)//设置手机号码字体大小，为字体大小资源ID
                .setNumberBold(true)//设置号码是否为粗体
                .setNumberOffsetX(136)
                .setNumberOffsetY(120)//设置号码栏相对标题栏下边缘y偏移

                .setSloganTextColor(R.color.text_9)//设置标语字体颜色
                .setSloganOffsetY(150)//设置标语y偏移

                .setLoginBtnImgId(R.drawable.login_btn)//设置登录按钮背景图片
                .setLoginBtnTextId("本机号码一键绑定")//设置登录按钮文字
                .setLoginBtnTextSize(16)  //设置登录按钮字体大小，单位为dp
                .setLoginBtnHeight(50)  //设置登录按钮按钮高度，单位为dp
                .setLoginBtnTextColorId(R.color.loginbtn)//设置登录按钮字体颜色
                .setLoginBtnOffsetY(200)//设置登录按钮相对标题栏下边缘y偏移

                .setSwitchAccTextSize(14)//设置切换账号字体大小，单位为dp
                .setSwitchAccText("其他手机号码绑定 >")//设置切换账号文字内容
                .setSwitchAccColorId(R.color.app_main2)//设置切换字体颜色
                .setSwitchAccOffsetBottomY(410)//设置切换按钮相对底部y偏移
                .setSwitchAccOffsetX(135)

                .setAgreementColorId(R.color.app_main4)//设置协议文字重点颜色
                .setAgreementBaseTextColorId(R.color.text_9)//设置协议基础文字颜色
                .setAgreementOffsetBottomY(45)//设置底部隐私条款y偏移，单位dp
                .setAgreementTextSize(14)//设置协议字体大小，单位dp
                .setDialogMaskBackgroundClickClose(true)
                .setLogoHidden(true)// 设置隐藏logo
                .setCheckboxHidden(false)//是否显示协议选择框 true为隐藏，false为显示
                .setCheckboxImgId(R.drawable.common_gouzi)
                .setCheckboxDefaultState(isAgreeChecked)//设置默认是否勾选复选框
                .setBackgroundImgId(R.drawable.mobbg)
                .build();

        // Same timeout and manual-finish settings as the other init methods, so the verify
        // callbacks in fastBindPhoneDialog2 decide when the dialog closes.
        SecVerify.setTimeOut(2000);
        SecVerify.autoFinishOAuthPage(false);
        SecVerify.setUiSettings(uiSettings);   //设置UI界面

        // The same checkbox tracking as in initMobLogin, so the agreement state is shared across
        // all three page styles.
        SecVerify.OtherOAuthPageCallBack(new OAuthPageEventCallback() {
            @Override
            public void initCallback(OAuthPageEventResultCallback resultCallback) {
                resultCallback.checkboxStatusChangedCallback(checked -> {
                    isAgreeChecked = checked;
                    if (checked) {
                        SPUtils.getInstance().put("miaoyanfuxuan", "1");
                    } else {
                        SPUtils.getInstance().put("miaoyanfuxuan", "");
                    }
                });
            }
        });
    }

    /**
     * Builds three views for the login page: a QQ button pinned bottom-right, a WeChat button
     * pinned bottom-left, and a header centred at the top. The ids set here are what the SecVerify
     * click listener matches on. QQ or WeChat login starts only when isAgreeChecked is true.
     * Otherwise a short toast asks the user to read and tick the agreement.
     */
    public static void setCustomUI(int luaFunctionId) {
        //添加qq登录按钮
        View otherLoginView2 = LayoutInflater.from(mContext).inflate(R.layout.third_login_qq, null);
        otherLoginView2.setId(R.id.qq_login);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Margins are given in dp and turned into pixels for the device. For example, 100 dp at a
        // density of 3.0 becomes 300 px from the bottom and right edges.
        layoutParams2.bottomMargin = ResHelper.dipToPx(mContext, 100);
        layoutParams2.rightMargin = ResHelper.dipToPx(mContext, 100);
        otherLoginView2.setLayoutParams(layoutParams2);
        //添加微信登录按钮
        View otherLoginView3 = LayoutInflater.from(mContext).inflate(R.layout.third_login_wx, null);
        otherLoginView3.setId(R.id.wx_login);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams3.bottomMargin = ResHelper.dipToPx(mContext, 100);
        layoutParams3.leftMargin = ResHelper.dipToPx(mContext, 100);
        otherLoginView3.setLayoutParams(layoutParams3);
        //                自定义视图topView;自定义视图的区域
        View topView = LayoutInflater.from(mContext).inflate(R.layout.third_login_head, null);
        topView.setId(R.id.top_head);
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topView.setLayoutParams(topParams);
        List<View> customViews = new ArrayList<View>();
        customViews.add(otherLoginView2);
        customViews.add(otherLoginView3);
        customViews.add(topView);
        // SecVerify reports taps on the registered views here. Passing true tells QQLogin and
        // WxLogin that this page must be closed once they succeed.
        CustomUIRegister.addCustomizedUi(customViews, viewId -> {
            if (viewId.getId() == R.id.qq_login) {
                if (isAgreeChecked) {
                    QQLogin(true, luaFunctionId);
                } else {
                    Toast.makeText(mContext, "请阅读并勾选下方协议", Toast.LENGTH_SHORT).show();
                }
            } else if (viewId.getId() == R.id.wx_login) {
                if (isAgreeChecked) {
                    WxLogin(true, luaFunctionId);
                } else {
                    Toast.makeText(mContext, "请阅读并勾选下方协议", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The header's two text buttons are wired directly, not through the SecVerify listener.
        // Each sends {"status":"pwdLogin"} or {"status":"otherLogin"} to Lua and then closes the
        // page, so the game can show its own login screen.
        TextView pwdLogin = topView.findViewById(R.id.btn1);
        pwdLogin.setOnClickListener(v -> {
            Gson gson = new Gson();
            Map<Object, Object> map = new HashMap<>();
            map.put("status", "pwdLogin");
            toCocos(luaFunctionId, gson.toJson(map));
            SecVerify.finishOAuthPage();
        });
        TextView otherPhone = topView.findViewById(R.id.btn2);
        otherPhone.setOnClickListener(v -> {
            Gson gson = new Gson();
            Map<Object, Object> map = new HashMap<>();
            map.put("status", "otherLogin");
            toCocos(luaFunctionId, gson.toJson(map));
            SecVerify.finishOAuthPage();

        });
    }

    /**
     * Header for the first bind dialog. When canNotJump is true the back image is shown; otherwise
     * it is hidden. The countdown text is hidden in both cases. The click listener sends
     * cancelBind and closes the page only when the header or back image is tapped and canNotJump
     * is true. Taps on other views do nothing.
     */
    public static void setCustomUIBindDialog(final int luaFunctionId, boolean canNotJump) {

        View topView = LayoutInflater.from(mContext).inflate(R.layout.third_login_head2, null);
        topView.setId(R.id.time_cut);

        ImageView closeBack = topView.findViewById(R.id.time_cut_back);
        TextView timeCutText = topView.findViewById(R.id.time_cut_text);
        ImageView icon = topView.findViewById(com.sdk.cp.R.id.icon);
        TextView txt_desc = topView.findViewById(R.id.txt_desc);
        if (canNotJump) {
            closeBack.setVisibility(View.VISIBLE);
            timeCutText.setVisibility(View.GONE);
        } else {
            closeBack.setVisibility(View.GONE);
            timeCutText.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topView.setLayoutParams(topParams);
        List<View> customViews = new ArrayList<>();
        customViews.add(topView);
        CustomUIRegister.addCustomizedUi(customViews, new CustomViewClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id != R.id.time_cut && id != R.id.time_cut_back) {
                } else {
                    if (canNotJump) {
                        Gson gson = new Gson();
                        Map<Object, Object> map = new HashMap<>();
                        map.put("status", "cancelBind");
                        toCocos(luaFunctionId, gson.toJson(map));
                        SecVerify.finishOAuthPage();
                    }
                }
            }
        });
    }

    /**
     * Header for the dialog-style bind page. Its close icon sends {"status":"cancelLogin"} to Lua
     * and closes the dialog. The view is then registered with SecVerify so it appears on the page.
     */
    public static void setCustomUIBindDialog2(final int luaFunctionId) {
        View topView = LayoutInflater.from(mContext).inflate(R.layout.third_login_head3, null);
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topView.setLayoutParams(topParams);
        ImageView iv = topView.findViewById(R.id.close_icon);
        iv.setOnClickListener(v -> {
            Gson gson = new Gson();
            Map<Object, Object> map = new HashMap<>();
            map.put("status", "cancelLogin");
            toCocos(luaFunctionId, gson.toJson(map));
            SecVerify.finishOAuthPage();
        });
        List<View> customViews = new ArrayList<>();
        customViews.add(topView);
        CustomUIRegister.addCustomizedUi(customViews, viewId -> {
            int viewid = viewId.getId();
        });
    }

    /**
     * 一键登录
     */
    public static void fastLogin(final int luaFunctionId) {
        Gson gson = new Gson();
        initMobLogin(luaFunctionId);
        MobSDK.submitPolicyGrantResult(true, null);
        Map<Object, Object> map = new HashMap<>();

        // The four outcomes reach Lua as the statuses otherLogin, cancelLogin, fastLogin and
        // loginFail. For example, a success arrives as a JSON object with status "fastLogin" plus
        // the three verification fields.
        SecVerify.verify(new VerifyCallback() {
            @Override
            public void onOtherLogin() {
                map.put("status", "otherLogin");
                toCocos(luaFunctionId, gson.toJson(map));
            }

            @Override
            public void onUserCanceled() {
                map.put("status", "cancelLogin");
                toCocos(luaFunctionId, gson.toJson(map));
            }

            @Override
            public void onComplete(VerifyResult result) {
                map.put("status", "fastLogin");
                map.put("opToken", result.getOpToken());
                map.put("operator", result.getOperator());
                map.put("token", result.getToken());
                toCocos(luaFunctionId, gson.toJson(map));
                delayTimeCloseMob();
            }

            @Override
            public void onFailure(VerifyException e) {
                map.put("status", "loginFail");
                toCocos(luaFunctionId, gson.toJson(map));
                delayTimeCloseMob();
            }
        });

    }

    /**
     * 弹窗一键绑定手机号
     */
    public static void fastBindPhoneDialog(final int luaFunctionId, boolean canNotJump) {
        Gson gson = new Gson();
        initMobBindDialog(luaFunctionId, canNotJump);
        Map<Object, Object> map = new HashMap<>();

        SecVerify.verify(new VerifyCallback() {
            @Override
            public void onOtherLogin() {
                map.put("status", "otherBind");
                toCocos(luaFunctionId, gson.toJson(map));
                // Closed right away because autoFinishOAuthPage(false) is set and the game is
                // expected to open its own bind screen.
                SecVerify.finishOAuthPage();
            }

            @Override
            public void onUserCanceled() {
                map.put("status", "cancelBind");
                toCocos(luaFunctionId, gson.toJson(map));
            }

            @Override
            public void onComplete(VerifyResult result) {
                map.put("status", "fastBind");
                map.put("opToken", result.getOpToken());
                map.put("operator", result.getOperator());
                map.put("token", result.getToken());
                toCocos(luaFunctionId, gson.toJson(map));
                delayTimeCloseMob();

            }

            @Override
            public void onFailure(VerifyException e) {
                map.put("status", "loginFail");
                toCocos(luaFunctionId, gson.toJson(map));
                delayTimeCloseMob();
            }
        });
    }

    /**
     * 弹窗一键绑定手机号
     */
    public static void fastBindPhoneDialog2(final int luaFunctionId) {
        Gson gson = new Gson();
        initMobBindDialog2(luaFunctionId);
        Map<Object, Object> map = new HashMap<>();

        SecVerify.verify(new VerifyCallback() {
            @Override
            public void onOtherLogin() {
                map.put("status", "otherBind");
                toCocos(luaFunctionId, gson.toJson(map));
                SecVerify.finishOAuthPage();
            }

            @Override
            public void onUserCanceled() {
                map.put("status", "cancelBind");
                toCocos(luaFunctionId, gson.toJson(map));
            }

            @Override
            public void onComplete(VerifyResult result) {
                map.put("status", "fastBind");
                map.put("opToken", result.getOpToken());
                map.put("operator", result.getOperator());
                map.put("token", result.getToken());
                toCocos(luaFunctionId, gson.toJson(map));
                delayTimeCloseMob();

            }

            @Override
            public void onFailure(VerifyException e) {
                map.put("status", "loginFail");
                toCocos(luaFunctionId, gson.toJson(map));
                delayTimeCloseMob();
            }
        });
    }

    /**
     * Closes the authorization page one second after a result was posted to Lua. Because the
     * handler is bound to the looper it was created on, the close runs on that thread.
     */
    public static void delayTimeCloseMob() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SecVerify.finishOAuthPage();
            }
        }, 1000);
    }

    /**
     * Starts QQ authorization and reads the user's profile. removeAccount(true) clears any stored
     * authorization first, so each call asks again instead of reusing an old token. The listener
     * must be set before showUser, which starts the request and delivers the outcome to that
     * listener.
     */
    public static void QQLogin(boolean mIsMobileLogin, final int luaFunctionId) {
        Gson gson = new Gson();
        Map<Object, Object> map = new HashMap<>();
        final Platform plat = ShareSDK.getPlatform(QQ.NAME);
        plat.removeAccount(true);
        plat.SSOSetting(false);
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> platformDb) {
                // The success JSON has loginType "qq", status "success", the nickname, gender_type
                // and figureurl_qq_2 from the profile, and openid from the platform database's
                // user id.
                map.put("loginType", "qq");
                map.put("status", "success");
                map.put("nickname", platformDb.get("nickname"));
                map.put("gender_type", platformDb.get("gender_type"));
                map.put("figureurl_qq_2", platformDb.get("figureurl_qq_2"));
                map.put("openid", plat.getDb().getUserId());

                // unionid is not in the profile map, so the platform database is exported as JSON
                // and parsed into a Map. If the key is missing the value is null, and Gson leaves
                // it out of the output by default.
                String string = platform.getDb().exportData();
                Map maps = gson.fromJson(string, Map.class);
                map.put("unionid", maps.get("unionid"));
                // Both branches send the same JSON. When called from the one-tap page, that page
                // is also closed, because autoFinishOAuthPage(false) keeps it open.
                if (mIsMobileLogin) {
                    toCocos(luaFunctionId, gson.toJson(map));
                    SecVerify.finishOAuthPage();
                } else {
                    toCocos(luaFunctionId, gson.toJson(map));
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Failures and cancels show a toast and report status "error" or "cancel" with
                // loginType "qq", so Lua can tell them apart from WeChat results.
                ToastUtils.show("QQ授权失败");
                map.put("loginType", "qq");
                map.put("status", "error");
                toCocos(luaFunctionId, gson.toJson(map));
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtils.show("取消操作");
                map.put("loginType", "qq");
                map.put("status", "cancel");
                toCocos(luaFunctionId, gson.toJson(map));
            }
        });
        plat.showUser(null);
    }

    /**
     * WeChat counterpart of QQLogin with the same steps: clear the stored account, set the
     * listener, then call showUser. Here unionid comes straight from the profile map, together
     * with sex, nickname and headimgurl, under loginType "wx".
     */
    public static void WxLogin(boolean mIsMobileLogin, final int luaFunctionId) {
        Gson gson = new Gson();
        Map<Object, Object> map = new HashMap<>();
        final Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.removeAccount(true);
        wechat.SSOSetting(false);
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> platformDb) {
                map.put("loginType", "wx");
                map.put("status", "success");
                map.put("sex", platformDb.get("sex"));
                map.put("unionid", platformDb.get("unionid"));
                map.put("nickname", platformDb.get("nickname"));
                map.put("headimgurl", platformDb.get("headimgurl"));
                // Closes the one-tap page on success only when called from it, just as QQLogin
                // does.
                if (mIsMobileLogin) {
                    toCocos(luaFunctionId, gson.toJson(map));
                    SecVerify.finishOAuthPage();
                } else {
                    toCocos(luaFunctionId, gson.toJson(map));
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastUtils.show("微信授权失败");
                map.put("loginType", "wx");
                map.put("status", "error");
                toCocos(luaFunctionId, gson.toJson(map));
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtils.show("取消操作");
                map.put("loginType", "wx");
                map.put("status", "cancel");
                toCocos(luaFunctionId, gson.toJson(map));
            }
        });
        wechat.showUser(null);
    }

    /**
     * This and the getters below pass a Constants value unchanged to Lua, so Lua sees whatever
     * string the rest of the app last stored there.
     */
    public static void getRegister(final int luaFunctionId) {
        toCocos(luaFunctionId, Constants.SHARE_UID);
    }

    public static void getShareChannel(final int luaFunctionId) {
        toCocos(luaFunctionId, Constants.SHARE_CHANNEL);
    }

    // 分享码
    public static void getShareCode(final int luaFunctionId) {
        toCocos(luaFunctionId, Constants.SHARE_CODE);
    }

    // 外部房间
    public static void getShareRoomId(final int luaFunctionId) {
        toCocos(luaFunctionId, Constants.SHARE_ROOM_ID);
    }

    public static void getShareRoomType(final int luaFunctionId) {
        toCocos(luaFunctionId, Constants.SHARE_ROOM_TYPE);
    }

    public static void getWakeUpRoomId(final int luaFunctionId) {
        toCocos(luaFunctionId, Constants.WAKEUP_ROOM_ID);
    }

    public static void getWakeUpRoomType(final int luaFunctionId) {
        toCocos(luaFunctionId, Constants.WAKEUP_ROOM_TYPE);
    }

    /**
     * type 0 微信 1朋友圈 2QQ 其他QZone
     */
    public static void share(final int luaFunctionId, String title, String content, String imgUrl, String shareUrl, String type) {
        Platform.ShareParams sp = new Platform.ShareParams();
        //标题
        sp.setTitle(title);
        //描述
        sp.setText(content);
        // Percent-encodes shareUrl while keeping the listed characters as they are. For example,
        // "a b?x=1&y=2" becomes "a%20b?x=1&y=2": the query structure survives, and because '%' is
        // kept, escapes that are already present are not encoded twice.
        String encodeUrl = Uri.encode(shareUrl, "-![.:/,%?&=]");
        sp.setUrl(encodeUrl);
        // A null or empty imgUrl falls back to a fixed app icon, so every share carries an image.
        if (null != imgUrl && !imgUrl.equals("")) {
            sp.setImageUrl(imgUrl);
        } else {
            sp.setImageUrl("https://cdn.example/icon/xjx_108_log_icon.png");
        }
        Platform plat;
        switch (type) {
            case "0":
                // The WeChat targets share a web page using the encoded URL. The QQ and QZone
                // branches also set the title link from the raw shareUrl.
                sp.setShareType(Platform.SHARE_WEBPAGE);
                plat = ShareSDK.getPlatform(Wechat.NAME);
                break;
            case "1":
                sp.setShareType(Platform.SHARE_WEBPAGE);
                plat = ShareSDK.getPlatform(WechatMoments.NAME);
                break;
            case "2":
                sp.setTitleUrl(shareUrl);
                plat = ShareSDK.getPlatform(QQ.NAME);
                break;
            default:
                sp.setTitleUrl(shareUrl);
                plat = ShareSDK.getPlatform(QZone.NAME);
                break;
        }
        plat.setPlatformActionListener(new PlatformActionListener() {
            //分享成功回调
            @Override
            public void onComplete(Platform platform, int i, HashMap hashMap) {
                toCocos(luaFunctionId, "1");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                //错误回调
                toCocos(luaFunctionId, "0");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                toCocos(luaFunctionId, "0");
            }
        });
        // 执行图文分享
        plat.share(sp);
    }

    /**
     * type 0 微信 1朋友圈 2QQ 其他QZone
     */
    public static void shareH5(String title, String content, String imgUrl, String shareUrl, String type) {
        Platform.ShareParams sp = new Platform.ShareParams();
        //标题
        sp.setTitle(title);
        //描述
        sp.setText(content);
        String encodeUrl = Uri.encode(shareUrl, "-![.:/,%?&=]");
        sp.setUrl(encodeUrl);
        if (null != imgUrl && !imgUrl.equals("")) {
            sp.setImageUrl(imgUrl);
        } else {
            sp.setImageUrl("https://cdn.example/icon/xjx_108_log_icon.png");
        }
        Platform plat;
        switch (type) {
            case "0":
                sp.setShareType(Platform.SHARE_WEBPAGE);
                plat = ShareSDK.getPlatform(Wechat.NAME);
                break;
            case "1":
                sp.setShareType(Platform.SHARE_WEBPAGE);
                plat = ShareSDK.getPlatform(WechatMoments.NAME);
                break;
            case "2":
                sp.setTitleUrl(shareUrl);
                plat = ShareSDK.getPlatform(QQ.NAME);
                break;
            default:
                sp.setTitleUrl(shareUrl);
                plat = ShareSDK.getPlatform(QZone.NAME);
                break;
        }
        plat.setPlatformActionListener(new PlatformActionListener() {
            //分享成功回调
            @Override
            public void onComplete(Platform platform, int i, HashMap hashMap) {
                Gson gson = new GsonBuilder().setLenient().create();
                Map<Object, Object> map = new HashMap<>();
                map.put("data", '1');
                map.put("tid", 19121);
                WebViewCocos.getInstance();
                WebViewCocos.callH5Back(gson.toJson(map));
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                //错误回调
                Gson gson = new GsonBuilder().setLenient().create();
                Map<Object, Object> map = new HashMap<>();
                map.put("data", '0');
                map.put("tid", 19121);
                WebViewCocos.getInstance();
                WebViewCocos.callH5Back(gson.toJson(map));
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Gson gson = new GsonBuilder().setLenient().create();
                Map<Object, Object> map = new HashMap<>();
                map.put("data", '2');
                map.put("tid", 19121);
                WebViewCocos.getInstance();
                WebViewCocos.callH5Back(gson.toJson(map));
            }
        });
        // 执行图文分享
        plat.share(sp);
    }

    /**
     * Sets FLAG_SECURE on the activity window from the UI thread, so the system blocks screenshots
     * and screen recording of it. closeLuPing clears the flag again.
     */
    public static void openLuPing(final int luaFunctionId) {
        mContext.runOnUiThread(() -> mContext.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE));
    }

    public static void closeLuPing(final int luaFunctionId) {
        mContext.runOnUiThread(() -> mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE));
    }

    /**
     * Shares a WeChat mini program, chosen by its user name and path, with a fixed title, image
     * and fallback web page URL. Lua gets "1" on success, "0" on error and "3" on cancel, so
     * cancel can be told apart from failure, unlike in share. The share call itself is posted to
     * the UI thread.
     */
    public static void shareMiniProgram(final int luaFunctionId, String userName, String path) {
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setWxUserName(userName);    //小程序原始ID
        sp.setWxPath(path);          //路径

        sp.setTitle("充值");
        sp.setText("http://www.mob.com");
        sp.setImageUrl("https://cdn.example/icon/wo_logo.png");
        sp.setUrl("http://www.baidu.com");
        sp.setShareType(12);//设置为微信小程序分享
        wechat.setPlatformActionListener(new PlatformActionListener() {
            //分享成功回调
            @Override
            public void onComplete(Platform platform, int i, HashMap hashMap) {
                toCocos(luaFunctionId, "1");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                //错误回调
                toCocos(luaFunctionId, "0");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                toCocos(luaFunctionId, "3");
            }
        });
        mContext.runOnUiThread(() -> {
            // 执行分享
            wechat.share(sp);
        });

    }

}
