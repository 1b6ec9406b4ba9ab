/*
 * Shows an error dialog for a server error code through a single shared instance created on first
 * use. setPopup stores the context, code and message in that instance and shows the dialog at
 * once. The fields therefore always hold the values from the latest call.
 */
package com.albeto.android.hanatalk.note.ui;

import android.content.Context;

import com.albeto.android.hanatalk.R;
import com.albeto.android.hanatalk.common.ui.DialogCreator;

public class NoteErrorPopup {

	private static NoteErrorPopup mInstance;
	private String mErrorCode;
	private String mErrorMessage;
	private Context mContext;

	private NoteErrorPopup() {
	}

	public void setPopup(Context context, String errorCode, String errorMessage) {
		this.mErrorCode = errorCode;
		this.mErrorMessage = errorMessage;
		this.mContext = context;
		showErrorPopup();
	}

	public static NoteErrorPopup getInstance() {
		// The check is repeated inside the lock, so two threads that both pass the outer check
		// still build only one instance.
		if (mInstance == null) {
			synchronized (NoteErrorPopup.class) {
				if (mInstance == null) {
					mInstance = new NoteErrorPopup();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Known codes map to fixed messages: -1003, -1019 and -1020 use string resources, and -2000
	 * and -2001 share one literal login-failure text. Any other code, null included, shows the
	 * server-supplied message.
	 */
	private void showErrorPopup() {

		if ("-1003".equals(mErrorCode)) { // 용량 부족
			DialogCreator.createMessageErrorDialog(mContext,
					mContext.getResources().getString(R.string.popup_msg_no_capa)).show();

		} else if ("-1019".equals(mErrorCode)) {
			DialogCreator
					.createMessageErrorDialog(mContext, mContext.getResources().getString(R.string.popup_msg_temporaily_error))
					.show();

		} else if ("-1020".equals(mErrorCode)) { // 쪽지 본문 전송 크기 제한
			DialogCreator.createMessageErrorDialog(mContext,
					mContext.getResources().getString(R.string.popup_msg_limit_note_write_size)).show();

		} else if ("-2000".equals(mErrorCode) || "-2001".equals(mErrorCode)) {
			DialogCreator.createMessageErrorDialog(mContext, "로그인 실패하였습니다.").show();
		} else {
			DialogCreator.createMessageErrorDialog(mContext, mErrorMessage).show();
		}
	}
}
