/*
 * Thin AlertDialog subclass whose protected constructors forward to the platform ones; only the
 * context-only constructor applies the app's AnnouncementAlertDialogTheme style, while the others
 * use the given theme or the default.
 */
package com.albeto.android.hanatalk.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.albeto.android.hanatalk.R;

public class AnnouncementAlertDialog extends AlertDialog {

	protected AnnouncementAlertDialog(Context context) {
		super(context, R.style.AnnouncementAlertDialogTheme);
	}
	
	protected AnnouncementAlertDialog( final Context context, final boolean cancelable, final DialogInterface.OnCancelListener cancelListener ){
		super(context, cancelable, cancelListener);
	}
	
	protected AnnouncementAlertDialog( final Context context, final int theme ){
		super(context, theme);
	}
}
