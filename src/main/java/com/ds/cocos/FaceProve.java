/*
 * Runs a face verification through WbCloudFaceVerifySdk and reports the outcome to one Lua
 * callback as "1" or "0", also showing toasts. init must set the activity first. initFace stores
 * the nonce, the user id and the callback in static fields and then calls openCloudFaceService.
 * That method packs those fields with the given id number, sign and name into the SDK's input
 * bundle. It then initialises the SDK and starts verification only after login succeeds.
 */
package com.ds.cocos;

import android.os.Bundle;
import android.widget.Toast;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceVerifyStatus;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class FaceProve {
    private static final String TAG = "FaceVerifyDemoActivity";
    private static Cocos2dxActivity mContext;
    private static String keyLicence = "YOUR_KEY_LICENCE";
    private static String nonce = "";
    private static String userId = "";
    public static int wxCocosListener = 1;
    /**
     * A value of 0 means no callback, and toCocos then drops the result.
     */
    private static int listener;

    public static void toCocos( String data) {
        if (listener == 0){return;}
        mContext.runOnGLThread(() -> Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, data));
    }

    public static void init(Cocos2dxActivity activity){
        mContext = activity;
    }

    /**
     * The static fields are set before openCloudFaceService reads them; num is passed on as iden
     * and bizsign as signid.
     */
    public static void initFace(int _listener,String num ,String bizsign, String userName,String nonce,String user){
        FaceProve.nonce = nonce;
        FaceProve.userId = user;
        listener = _listener;
        openCloudFaceService(FaceVerifyStatus.Mode.GRADE, "YOUR_APP_ID",num,bizsign,userName);
    }
    private boolean isShowSuccess;
    private boolean isShowFail;
    private boolean isRecordVideo;
    private String color;
    private String compareType;
    private boolean isEnableCloseEyes;
    private boolean isPlayVoice;

    public static void openCloudFaceService(FaceVerifyStatus.Mode mode, String appId,String iden,String signid,String userName){
        final Bundle extras = new Bundle();

        // The positional InputData arguments take nonce and userId from the static fields, so
        // calling this directly without initFace uses their previous values.
        extras.putSerializable("inputData", new WbCloudFaceVerifySdk.InputData(
                userName,
                iden,
                appId,
                "1.0.0",
                nonce,
                userId,
                signid,
                mode,
                keyLicence
        ));

        // These flags go into the same bundle under fixed keys that the SDK reads during initSdk.
        extras.putBoolean("showSuccessPage",true);

        extras.putBoolean("showFailPage",true);

        extras.putBoolean("videoUpload",false);

        extras.putBoolean("enableCloseEyes",true);

        extras.putBoolean("playVoice",true);

        extras.putBoolean("isEnableLog",true);


        WbCloudFaceVerifySdk.getInstance().initSdk(mContext, extras, new WbCloudFaceVeirfyLoginListner() {
            @Override
            public void onLoginSuccess() {
                // Verification only begins once SDK login has succeeded; a login failure ends in
                // onLoginFailed instead.
                WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(mContext, new WbCloudFaceVeirfyResultListener() {
                    @Override
                    public void onFinish(WbFaceVerifyResult result) {


                        // A null result sends nothing to Lua. A login failure below sends "0"
                        // to Lua as well as showing a toast.
                        if (result != null) {
                            if (result.isSuccess()) {
                                toCocos("1");
                                Toast.makeText(mContext, "刷脸成功", Toast.LENGTH_SHORT).show();
                            } else {
                                toCocos("0");
                                WbFaceError error = result.getError();
                                if (error != null) {
                                    Toast.makeText(mContext, "刷脸失败!" + error.getDesc(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        // After each finished attempt, userId is replaced with a timestamp-based
                        // value, which the next initFace overwrites with its own user.
                        userId = "WbFaceVerifyREF" + System.currentTimeMillis();
                    }
                });

            }

            @Override
            public void onLoginFailed(WbFaceError error) {
                toCocos("0");
                if (error != null) {

                    // The error domain chooses the toast: parameter errors get one message and all
                    // other login failures get another.
                    if (error.getDomain().equals("WBFaceErrorDomainParams")) {
                        Toast.makeText(mContext, "传入参数有误！" + error.getDesc(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "登录刷脸sdk失败！" + error.getDesc(), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

}
