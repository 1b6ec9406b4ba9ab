package com.albeto.android.common.transfer;

/**
 * Adds transfer progress reports to the HTTP outcome callbacks.
 */
public interface ProgressHttpListener extends HttpListener {

	/**
	 * 파일 업로드 진행 상황과 보낸 파일의 용량 표시
	 */
	void onProgress(final long sent, final long size, final long bps);

}
