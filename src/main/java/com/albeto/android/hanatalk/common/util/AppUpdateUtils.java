/*
 * Holds the directory path and APK file name used as update download constants.
 */
package com.albeto.android.hanatalk.common.util;

public class AppUpdateUtils {

	public static final String DIRECTORY = "/download";
	public static final String FILE_NAME = "hanatalk.apk";

}
