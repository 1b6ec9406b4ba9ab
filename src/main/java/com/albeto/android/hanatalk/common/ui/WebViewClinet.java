package com.albeto.android.hanatalk.common.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView client for note and notice bodies: a tapped link is not opened in the view, but after
 * a yes in the "move to web browser" dialog it goes to the browser (ACTION_VIEW).
 */
public class WebViewClinet extends WebViewClient {
	private Context mContext;

	public WebViewClinet(Context context) {
		mContext = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, final String url) {
		DialogCreator.createMoveToWebBrowser(mContext, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mContext.startActivity(intent);
			}
		}, null).show();
		return true;
	}
}
