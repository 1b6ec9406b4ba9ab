package com.albeto.android.common.transfer;

import java.io.InputStream;

/**
 * Receives the outcome of one HTTP request: OK response, server error, or client-side cancel.
 */
public interface HttpListener {
	
	/**
	 * http 통신에서 OK 응답이 왔을 때 호출되는 메소드
	 * @param response java 클래스 형태
	 */
	void onSuccess(final Object response);
	
	/**
	 * 서버에러가 있을 때 호출되는 메소드
	 * @param statusCode http응답 코드
	 * @param errorResponse 에러메시지가 담기는 stream
	 */
	void onError(final int statusCode, final InputStream errorResponse);
	
	/**
	 * http요청이 client에서 cancel 된 경우 호출되는 메소드
	 */
	void onCancel();
}
