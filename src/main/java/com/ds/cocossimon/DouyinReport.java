/*
 * Static bridge that exposes reporting hooks and the mobile channel to Lua scripts; init stores
 * the activity that toCocos uses to deliver string callbacks on the GL thread.
 */
package com.ds.cocossimon;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class DouyinReport {

	private static Cocos2dxActivity mContext;
	public static void init(Cocos2dxActivity ccc){
		mContext = ccc;

	}
	public static void toCocos(final int listener, final String data){
		mContext.runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener,data);
			}
		});

	}
	public static void dyRegister(String parma){
	}

	public static void dyLogin(String parma){
	}

	public static void dySetUserID(String parma){
	}

	public static void dyDindingAccount(String parma){
	}

	/**
	 * Passes through whatever MobileData.getChannel returns and does not depend on init.
	 */
	public static String getMobileChannel(){
		return MobileData.getChannel();
	}

	public static void dyPayReport(String parma){
	}


	public  void onCustomEvent(String jsonString,String extraJsonString){
	}
}
