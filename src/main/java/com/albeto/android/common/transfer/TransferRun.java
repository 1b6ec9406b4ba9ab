/*
 * Base for one transfer job run by FileTransferService. call() runs startWork, doWork and endWork
 * in that order; subclasses supply doWork and may override the hooks and empty result callbacks.
 * Job id, mode and state live in the shared FileTransferData.
 */
package com.albeto.android.common.transfer;

import android.content.Context;
import android.net.Uri;

import com.albeto.android.common.util.log.Logger;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;

public abstract class TransferRun implements Callable<Void>, Cancelable {

	protected static final int	PROGRESS_UPDATE_INTERVAL_TIME	= 300;
	private static final String	TAG								= "TransferRun";

	protected final FileTransferData fileTransfer;
	protected final Context context;
	protected ProgressHttpListener progressHttpListener;

	public TransferRun(Context context, FileTransferData fileTransfer) {
		this.context = context;
		this.fileTransfer = fileTransfer;
	}

	public void setJobId(long jobId) {
		if(fileTransfer != null) {
			fileTransfer.setId(jobId);
		}
	}

	/**
	 * Returns 0 without transfer data, which createJobId treats as having no id.
	 */
	public long getJobId() {
		if(fileTransfer != null) {
			return fileTransfer.getId();
		}
		return 0;
	}

	/**
	 * Mode 0 matches none of the service's modes, so addJob rejects such a run.
	 */
	public int getMode() {
		if(fileTransfer != null) {
			return fileTransfer.getMode();
		}
		return 0;
	}

	/**
	 * An exception in any step skips the later steps and is held by the wrapping FutureTask.
	 */
	public Void call() throws Exception {
		Logger.d(TAG, "START WORK");
		startWork();
		Logger.d(TAG, "DO WORK");
		doWork();
		Logger.d(TAG, "END WORK");
		endWork();
		return null;
	}

	protected abstract void doWork();

	protected void startWork() {

	}

	protected void endWork() {

	}

	/**
	 * 매개변수로 받은 list를 uri에 붙여서 String을 return
	 */
	public String buildUriWithParams(String originUri, List<NameValuePair> paramList) {

		Uri.Builder builder = Uri.parse(originUri).buildUpon();
		for (NameValuePair pair : paramList) {
			builder.appendQueryParameter(pair.getName(), pair.getValue());
		}

		return builder.toString();
	}

	/**
	 * Only records state 4 on the data; the FutureTask cancel that follows does any interrupting.
	 */
	@Override
	public void cancel(boolean mayInterruptIfRunning) {
		fileTransfer.setState(4); // 취소 상태로 변경
	}

	/*
	 * Listener에 관한 메소드.
	 */

	protected void setProgressHttpListener(ProgressHttpListener progressHttpListener) {
		this.progressHttpListener = progressHttpListener;
	}

	protected void onSuccess(final Object response)
	{

	}

	protected void onError(final int statusCode, final InputStream errorResponse)
	{

	}

	protected void onProgress(final long total, final long position, final long bps)
	{

	}

	public FileTransferData getFileTransferData()
	{
		return fileTransfer;
	}
}
