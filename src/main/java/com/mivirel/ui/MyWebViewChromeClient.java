/*
 * Swaps a loading view and a WebView by page progress: the WebView shows only at 100, and any
 * lower value, as when a new load starts, hides it behind the loading view again.
 */
package com.mivirel.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MyWebViewChromeClient extends WebChromeClient {
	private View loadingView;
	private WebView mWebview;

	public MyWebViewChromeClient(View loadingbar, WebView webview) {
		this.mWebview = webview;
		this.loadingView = loadingbar;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {

		if (newProgress == 100) {
			loadingView.setVisibility(View.GONE);
			this.mWebview.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.VISIBLE);
			this.mWebview.setVisibility(View.GONE);
		}
	}
}
