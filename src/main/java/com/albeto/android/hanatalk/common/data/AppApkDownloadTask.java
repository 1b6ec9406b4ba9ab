/*
 * Downloads an update APK in the background while a percentage dialog shows progress in KB, then
 * starts the system installer. The constructor builds the progress dialog, and either dismissing
 * it or pressing its button cancels the task. The file goes to internal storage if there is room,
 * else external storage, else the task cancels itself. Two flags set in the background step choose
 * what onPostExecute and onCancelled show: a failure dialog, a no-space dialog or the install
 * prompt. mDialog is reused for all of these dialogs.
 */
package com.albeto.android.hanatalk.common.data;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.albeto.android.common.util.DialogUtils;
import com.albeto.android.common.util.FileUtils;
import com.albeto.android.common.util.IOUtils;
import com.albeto.android.common.util.MemoryStatusUtils;
import com.albeto.android.common.util.task.AdvancedAsyncTask;
import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.ui.DialogCreator;
import com.albeto.android.hanatalk.config.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class AppApkDownloadTask extends AdvancedAsyncTask<String, Integer, Void> {
	/**
	 * Divisor for converting bytes to KB for the size checks and the progress bar.
	 */
	private static final int KB = 1024;
	
	private static final String INTENT_INSTALL_TYPE = "application/vnd.android.package-archive";
	
	private Context mContext;
	private Dialog mDialog;
	
	private String mFileName;
	/**
	 * Content length in whole KB by integer division: 5,000,000 bytes gives 4882.
	 */
	private int mFileSizeKB;
	
	/**
	 * Cleared only when neither storage can hold the file; onPostExecute and onCancelled check it.
	 */
	private boolean mIsEnoughMemory;
	/**
	 * Set on any IOException during the download, connection or writing, and it takes priority in
	 * onPostExecute.
	 */
	private boolean mIsFailDownload;
	
	private File mDownloadFile;
	
	public AppApkDownloadTask(Context context, boolean isCancelable) {
		super(context, isCancelable);
		this.mContext = context;
		
		initProgress();
		
		this.mIsEnoughMemory = true;
		this.mIsFailDownload = false;
	}
	
	private void initProgress() {
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelTask();
			}
		};
		
		DialogInterface.OnClickListener touchListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelTask();
			}
		};
		
		this.mDialog = DialogUtils.createPercentageProgressBar(this.mContext, 
				R.string.popup_title_download_update, 
				this.mContext.getResources().getString(R.string.popup_msg_download_update), 
				cancelListener, 
				touchListener);
	}
	
	private void installApk() {
		Intent promptInstall = null;
		
		// From API 24 the file is shared through a FileProvider content URI with a read grant;
		// older versions pass a plain file URI with the package MIME type.
		if (Build.VERSION.SDK_INT >= 24) {
			promptInstall = new Intent(Intent.ACTION_INSTALL_PACKAGE);
			Uri uri = FileProvider.getUriForFile(this.mContext, "com.albeto.android.hanatalk.provider", this.mDownloadFile);
			promptInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			promptInstall.setData(uri);
		} else {
			promptInstall = new Intent(Intent.ACTION_VIEW);
			promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			promptInstall.setDataAndType(Uri.fromFile(this.mDownloadFile), INTENT_INSTALL_TYPE);
		}
		
		this.mContext.startActivity(promptInstall);
	}
	
	private void cancelTask() {
		cancel(true);
	}
	
	@Override
	protected void onPreExecute(final Context context) {
		super.onPreExecute(context);
		
		showProgress();
	}
	
	@Override
	protected Void doInBackground(final Context context, final String... param) throws Exception {
		InputStream is = null;
		FileOutputStream os = null;
		
		try {
			// Only the file name comes from the parameter; the download URL always comes from
			// Config.
			this.mFileName = param[0];
			URL url = new URL(Config.getUpdateApkUrl());
			
			// 서버와 연결
			URLConnection con = url.openConnection();
			
			// Both timeouts are 3000 ms, so a stalled server surfaces as an IOException and the
			// failure dialog.
			con.setReadTimeout(3000);
			con.setConnectTimeout(3000);
			con.connect();
			
			this.mFileSizeKB = con.getContentLength() / KB;
			is = con.getInputStream();
			
			os = getFileOutputStream();
			
			if (os != null) {
				byte[] buffer = new byte[4096];
				
				int n;
				
				int readSize = 0;
				// Publishes the running byte total after each chunk of up to 4096 bytes, which
				// onProgressUpdate converts to KB.
				while ((n = is.read(buffer)) != -1) {
					os.write(buffer, 0, n);
					readSize += n;
					publishProgress(readSize);
				}
				
				os.flush();
			} else {
				// A null stream only happens when neither storage has room, so this records that
				// case and cancels.
				this.mIsEnoughMemory = false;
				cancel(true);
			}
		} catch (IOException e) {
			this.mIsFailDownload = true;
		} finally {
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(os);
		}
		
		return null;
	}
	
	@Override
	protected void onProgressUpdate(final Context context, final Integer... param) {
		ProgressDialog dialog = (ProgressDialog)this.mDialog;
		dialog.setMax(this.mFileSizeKB);
		// Progress uses the same KB unit as the max: after 10,240 bytes it reads 10 of, say, 4882.
		dialog.setProgress(param[0] / KB);
	}
	
	@Override
	protected void onPostExecute(final Context context, final Void result) {
		super.onPostExecute(context, result);
		
		dismissProgress();
		
		// The download failure is checked first, so an IOException shows the failure dialog even
		// if space also ran short.
		if (this.mIsFailDownload) {
			this.mDialog = DialogCreator.createSingleButtonDialog(this.mContext, 
					android.R.drawable.ic_dialog_alert, 
					R.string.popup_title_update_fail,
					R.string.popup_msg_update_fail, 
					R.string.button_submit, 
					null);
			
			// showProgress shows whatever mDialog holds, so here it displays the newly created
			// failure dialog, not the progress bar.
			showProgress();
		} else if (!this.mIsEnoughMemory) {
			this.mDialog = DialogCreator.createNoMoreMemorySpaceDialog(this.mContext, null);
			showProgress();
		} else {
			installApk();
		}
	}
	
	@Override
	protected void onCancelled() {
		// Only the no-space cancel gets a dialog; a cancel from the progress dialog itself shows
		// nothing more.
		if (!this.mIsEnoughMemory) {
			dismissProgress();
			this.mDialog = DialogCreator.createNoMoreMemorySpaceDialog(this.mContext, null);
			this.mDialog.show();
		}
	}
	
	@Override
	protected void showProgress() {
		if (this.mDialog != null) {
			this.mDialog.show();
		}
	}
	
	@Override
	protected void dismissProgress() {
		if (this.mDialog != null) {
			this.mDialog.dismiss();
		}
	}
	
	// 이 함수가 null일 경우는 메모리가 부족한 경우밖에 없기 때문에
	// null인지 체크하는 것 만으로 메모리 부족 처리가 가능하다.
	private FileOutputStream getFileOutputStream() throws FileNotFoundException {
		FileOutputStream fous = null;
		
		// Internal storage is tried first; external storage is used only when internal space is
		// short.
		if (isEnoughInternalMemory()) {
			// Points at the same path openFileOutput writes to, so installApk can hand the
			// installer this exact file.
			this.mDownloadFile = new File(mContext.getFilesDir(), this.mFileName);
			if (Build.VERSION.SDK_INT >= 24) {
				// Private mode is enough from API 24 because the installer reads through the
				// provider grant; older versions need the file world-readable for the file URI.
				fous = mContext.openFileOutput(this.mFileName, Context.MODE_PRIVATE);
			} else {
				fous = mContext.openFileOutput(this.mFileName, Context.MODE_WORLD_READABLE);
			}
		} else if (isEnoughExternalMenory()) {
			this.mDownloadFile = new File(FileUtils.getSDcardDirectory(), this.mFileName);
			fous = new FileOutputStream(this.mDownloadFile);
		}
		
		return fous;
	}
	
	private boolean isEnoughExternalMenory() {
		// Casting KB to long makes the product long, so large sizes do not overflow int: 4882 KB
		// needs 4,999,168 bytes free.
		return (MemoryStatusUtils.externalMemoryAvailable()
				&& (MemoryStatusUtils.getAvailableExternalMemorySize() >= (this.mFileSizeKB * (long) KB)));
	}
	
	private boolean isEnoughInternalMemory() {
		return (MemoryStatusUtils.getAvailableInternalMemorySize() >= (this.mFileSizeKB * (long) KB));
	}
}
