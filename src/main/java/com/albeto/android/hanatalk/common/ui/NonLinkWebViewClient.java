/*
 * Blocks link navigation in a WebView: returning true marks each URL load as handled, so none is
 * loaded.
 */
package com.albeto.android.hanatalk.common.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NonLinkWebViewClient extends WebViewClient
{
   @Override
   public boolean shouldOverrideUrlLoading(WebView view, String url)
   {
      return true;
   }
}
