/*
 * Exposes static entry points to Lua. The report methods and onCustomEvent have empty bodies and
 * do nothing. getMobileChannel returns MobileData.getChannel(), and toCocos posts a string to a
 * Lua callback on the GL thread using the activity stored by init.
 */
package com.ds.cocos;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class DouyinReport {

  private static Cocos2dxActivity mContext;

  public static void toCocos(int listener, String data) {
    mContext.runOnGLThread(() -> {
      Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, data);
    });
  }

  public static void init(Cocos2dxActivity activity) {
    mContext = activity;

  }

  public static void dySetUserID(String openID) {

  }


  public static void dyDindingAccount(String registerType) {

  }

  public static void dyLogin(String userID) {

  }

  public static void dyRegister(String paramsString) {

  }

  public static void dyPayReport(String paramsString) {

  }

  public void onCustomEvent(String type, String paramsString) {
  }

  public static String getMobileChannel() {
    return MobileData.getChannel();
  }
}
