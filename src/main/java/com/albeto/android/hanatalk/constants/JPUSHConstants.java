package com.albeto.android.hanatalk.constants;

public class JPUSHConstants {

	/**
	 * Whether the app is in the foreground, read when a JPush custom message arrives.
	 */
	public static boolean isForeground = false;
}
