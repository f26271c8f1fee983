/*
 * Thin wrapper over android.util.Log that stays silent while IS_DUBUG is false; the one-argument e
 * and w forward to a fixed tag, and the one-argument i and d discard their message.
 */
package com.ds.utils;

public class LogUtil {

	private static final boolean IS_DUBUG = false;

	public static void e(Object msg) {
		e("com.ds.voicesprite",msg);
	}

	public static void w(Object msg) {
		w("com.ds.voicesprite",msg);
	}

	public static void i(String msg) {
	}

	public static void d(String msg) {
	}

	public static void i(String tag, String msg) {
		if(IS_DUBUG){
			android.util.Log.i(tag,msg);
		}
	}


	public static void e(String tag, Object msg) {
		if(IS_DUBUG){
			android.util.Log.e(tag, msg+"");
		}
	}

	public static void w(String tag, Object msg) {
		if(IS_DUBUG){
			android.util.Log.w(tag, msg+"");
		}
	}

}
