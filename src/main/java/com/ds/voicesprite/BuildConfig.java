package com.ds.voicesprite;

public final class BuildConfig {
	
	public static final String APPLICATION_ID = "com.ds.voicesprite";
	public static final String BUILD_TYPE = "release";
	public static final boolean DEBUG = false;

	public static final int VERSION_CODE = 3520;
	public static final String VERSION_NAME = "3.5.20";
	
}
