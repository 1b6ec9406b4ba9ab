/*
 * WebView with a wide viewport whose zoom is switched on only while a touch has more than one
 * pointer. Down, pointer-down and move events update the zoom settings; every event is still
 * passed to WebView.
 */
package com.albeto.android.hanatalk.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class CommonWebView extends WebView {
	private WebSettings mWebSettings;

	public CommonWebView(Context context) {
		super(context);
		init();
	}

	public CommonWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CommonWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mWebSettings = getSettings();
		mWebSettings.setUseWideViewPort(true);
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		boolean checkAction = true;

		// Other actions, such as up or cancel, leave the zoom settings as they are.
		if ((action == MotionEvent.ACTION_DOWN)
				|| (action == MotionEvent.ACTION_POINTER_1_DOWN)
				|| (action == MotionEvent.ACTION_POINTER_1_DOWN)
				|| (action == 0x105 /* MotionEvent.ACTION_POINTER_2_DOWN */)
				|| (action == 0x205 /* MotionEvent.ACTION_POINTER_3_DOWN */)
				|| (action == MotionEvent.ACTION_MOVE)) {

			checkAction = true;
		}
		else {
			checkAction = false;
		}

		// 멀티 터치일 때만 줌을 허용하고 부모의 터치 가로채기를 막는다.
		if (checkAction) {
			if (ev.getPointerCount() > 1) {
				requestDisallowInterceptTouchEvent(true);
				getSettings().setSupportZoom(true);
			}
			else {
				requestDisallowInterceptTouchEvent(false);
				getSettings().setSupportZoom(false);
			}
			// Zoom controls are enabled on every checked event; whether zooming is possible
			// depends on setSupportZoom above.
			getSettings().setBuiltInZoomControls(true);
		}

		return super.onTouchEvent(ev);

	}
}
