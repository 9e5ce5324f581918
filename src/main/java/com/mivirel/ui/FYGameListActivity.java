/*
 * Shows a web page as the screen's content. onCreate enables JavaScript, attaches a
 * MyWebViewChromeClient given the loading view and the WebView, and loads
 * ConstantData.FYURL_GAME_LIST_WEB. goRefresh reloads the current page. Resume and pause are
 * reported to MobclickAgent in matching pairs.
 */
package com.mivirel.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.mivirel.R;
import com.mivirel.data.ConstantData;
import com.mobclick.android.MobclickAgent;

/**
 * 游戏列表页
 */
public class FYGameListActivity extends BaseActivity {
	private WebView mWebview;
	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fygamelist);
		mWebview = (WebView) findViewById(R.id.mywebview);
		loadingView = findViewById(R.id.loading_bar);
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.setWebChromeClient(new MyWebViewChromeClient(loadingView, mWebview));
		mWebview.loadUrl(ConstantData.FYURL_GAME_LIST_WEB);
	}

	@Override
	protected void goRefresh() {
		mWebview.reload();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
