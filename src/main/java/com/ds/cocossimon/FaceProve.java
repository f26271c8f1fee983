/*
 * Runs a face-verification flow through the face-verification SDK for a Lua caller and reports the
 * outcome as "1" or "0" to the Lua handle given to initFace. init must store the activity first.
 * initFace then records nonce, user id and listener in static fields, and openCloudFaceService
 * reads them when it builds the SDK input. The SDK is initialized with a settings bundle, and
 * verification starts only after its login succeeds; toasts show the result or error next to the
 * callback.
 */
package com.ds.cocossimon;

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
	private String compareType;
	private boolean isEnableCloseEyes;
	private boolean isPlayVoice;
	private boolean isRecordVideo;
	private boolean isShowSuccess;
	private boolean isShowFail;
	private String color;
	public static int wxCocosListener = 1;
	/**
	 * Lua handle for results; while it is 0, toCocos drops every message.
	 */
	private static int listener;
	private static String nonce = "";
	private static String userId = "";

	private static String keyLicence = "YOUR_KEY_LICENCE";

	public static void toCocos(final String data){
		if (listener == 0 ) return;
		mContext.runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener,data);
			}
		});
	}

	public static void init(Cocos2dxActivity ccc){
		mContext = ccc;
	}

	/**
	 * Stores the per-request values before opening the service, because openCloudFaceService reads
	 * nonce and userId from these statics rather than from its parameters.
	 */
	public static void initFace(int l, String name, String cardNum , String orderNo, String nonce111, String userId111){
		nonce = nonce111;
		userId = userId111;
		listener = l;

		// The fixed string given here fills the compareType parameter and becomes the third
		// InputData argument.
		openCloudFaceService(FaceVerifyStatus.Mode.GRADE, "YOUR_APP_ID",name, cardNum, orderNo);
	}

	public static void openCloudFaceService(FaceVerifyStatus.Mode verifyMode, String compareType, String name, String cardNum , String orderNo){
		Bundle bundle;
		bundle = new Bundle();
		WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(orderNo, name,compareType,"1.0.0",nonce,userId, cardNum, verifyMode, keyLicence);
		bundle.putSerializable("inputData", inputData);
		bundle.putBoolean("showSuccessPage", true);
		bundle.putBoolean("showFailPage", true);
		bundle.putBoolean("videoUpload", false);
		bundle.putBoolean("enableCloseEyes", true);
		bundle.putBoolean("playVoice", true);
		bundle.putBoolean("isEnableLog", true);
		WbCloudFaceVerifySdk.getInstance().initSdk(mContext, bundle, new WbCloudFaceVeirfyLoginListner() {

			@Override
			public void onLoginSuccess() {
				WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(mContext, new WbCloudFaceVeirfyResultListener() {
					@Override
					public void onFinish(WbFaceVerifyResult result) {
						// A null result sends no callback and shows no toast; only the user id is
						// replaced.
						if (result != null) {

							if (result.isSuccess()) {
								toCocos("1");
								Toast.makeText(mContext,"刷脸成功", Toast.LENGTH_SHORT).show();
							} else {
								toCocos("0");
								WbFaceError error = result.getError();
								if (error != null) {

									Toast.makeText(mContext,"刷脸失败!"+error.getDesc(), Toast.LENGTH_LONG).show();


								}

							}
						}

						// After each finish the user id becomes a prefix plus the current time in
						// milliseconds, so a later openCloudFaceService called without initFace
						// uses that value.
						userId = "WbFaceVerifyREF"+System.currentTimeMillis();


					}

				});

			}

			@Override
			public void onLoginFailed(WbFaceError error) {
				// Reports "0" before looking at the error; the toast text depends on whether the
				// error domain marks the input parameters as wrong.
				toCocos("0");
				if (error != null) {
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
