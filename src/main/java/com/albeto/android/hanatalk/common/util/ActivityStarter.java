/*
 * Starts the login manager screen from any Context, passing an optional Bundle as its extras.
 */
package com.albeto.android.hanatalk.common.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.albeto.android.hanatalk.login.ui.LoginManagerActivity;

public class ActivityStarter {
	
	public static void startLoginManagerActivity(Context context, Bundle bundle) {
		
		final Intent intent = new Intent(context, LoginManagerActivity.class);
		// NEW_TASK lets a non-Activity context start the screen; CLEAR_TOP removes activities
		// above an existing instance of it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (bundle != null) {
			intent.putExtras(bundle);
		}
		
		context.startActivity(intent);
	}
}
