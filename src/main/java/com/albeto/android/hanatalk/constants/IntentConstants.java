/*
 * An Intent extra key for a required update, plus the package and activity class names used for
 * the launcher badge.
 */
package com.albeto.android.hanatalk.constants;

public interface IntentConstants {

	public static final String EXTRA_REQUIRED_UPDATE = "required_update";
	

	public static final String SAMSUNG_BADGE_PACKAGE_NAME = "com.albeto.android.hanatalk";
	public static final String SAMSUNG_BADGE_CLASS_NAME = "com.albeto.android.hanatalk.common.ui.SplashActivity";
}
