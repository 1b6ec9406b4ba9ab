/*
 * Shows a prompt over an attachment download that is already running, as an activity with no
 * layout of its own. On each resume it checks the download manager's current item. If a download
 * is running, the "download_cancel" extra opens a cancel confirmation, and otherwise the
 * "note_enough_free_space_external_storage" extra opens an out-of-space notice. Both confirm
 * buttons set the manager's cancel flag before finishing. With no running download it starts the
 * splash screen and finishes. The open dialog is kept in a field so a later resume does not show a
 * second one and onDestroy can dismiss it.
 */
package com.albeto.android.hanatalk.note.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.albeto.android.hanatalk.common.ui.BaseActivity;
import com.albeto.android.hanatalk.common.ui.DialogCreator;
import com.albeto.android.hanatalk.common.ui.SplashActivity;
import com.albeto.android.hanatalk.note.data.AttachmentDownloadManager;

public class AttachmentDownloadCancelActivity extends BaseActivity {
	
	private Dialog mAlertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses a still-open prompt so it does not stay attached to a window that is going
		// away.
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		
        // The blur flag is set again on every resume, before any dialog is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		
		if (AttachmentDownloadManager.getInstance().getCurrentDownloadItem() != null) {
			if (mAlertDialog != null && mAlertDialog.isShowing()) {
				// The prompt shown on an earlier resume is still open.
			} else if (getIntent().getBooleanExtra("download_cancel", false) == true) {
				final Dialog alertDialog = DialogCreator.createCancelFileDownloadDialog(this,
						new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AttachmentDownloadManager.getInstance().setCancelCurrentDownloadAttachment(
										true);
								AttachmentDownloadCancelActivity.this.finish();
							}
						}, new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AttachmentDownloadCancelActivity.this.finish();
							}
						});
				alertDialog.show();
				// Kept so the isShowing check above can skip re-showing it and onDestroy can
				// dismiss it.
				mAlertDialog = alertDialog;
				
			} else if (getIntent().getBooleanExtra("note_enough_free_space_external_storage", false) == true) {
				
				final Dialog alertDialog = DialogCreator.createNoMoreMemorySpaceDialog(this, new OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AttachmentDownloadManager.getInstance().setCancelCurrentDownloadAttachment(
								true);
						AttachmentDownloadCancelActivity.this.finish();
					}
				});
				alertDialog.show();
				mAlertDialog = alertDialog;
			}
		} else {
			// No download is in progress, so there is nothing to cancel and the user is sent to
			// the splash screen instead.
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
			}
		super.onResume();
	}
}
