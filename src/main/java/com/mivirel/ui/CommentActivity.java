/*
 * Shows a web comment page in a WebView and lets the user type in a native EditText, handing the
 * text to the page's replyComment script. The page reports a successful post back through the
 * "gamefymobile" bridge object: subOK hides the keyboard, clears the input through mHandler and
 * shows a toast. A load error replaces the page with a bundled error asset, and onResume/onPause
 * open and close the MobclickAgent analytics session.
 */
package com.mivirel.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mivirel.R;
import com.mobclick.android.MobclickAgent;

import org.json.JSONObject;

public class CommentActivity extends Activity {

	private EditText editComment;
	private Handler mHandler;
	private Runnable mRunnable;
	private WebView mWebview;
	private View loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		// The launching intent must carry a URL_COMMENT string extra; getExtras() is dereferenced
		// without a check.
		String goUrl = getIntent().getExtras().getString("URL_COMMENT");

		editComment = (EditText) findViewById(R.id.edt_comment);

		mHandler = new Handler();
		// Clearing the field is posted through mHandler because subOK is invoked by the WebView on
		// its bridge thread, not the UI thread.
		mRunnable = new Runnable() {
			public void run() {
				editComment.setText("");
			}
		};

		mWebview = (WebView) findViewById(R.id.mywebview);
		loadingView = findViewById(R.id.loading_bar);
		loadingView.setVisibility(View.GONE);
		WebSettings webSetting = mWebview.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// Public methods of this object are callable from page script as gamefymobile.subOK(),
		// which the page calls once a comment has been accepted.
		mWebview.addJavascriptInterface(new Object() {
			public void subOK() {
				InputMethodManager imm = (InputMethodManager) CommentActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(CommentActivity.this
						.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				mHandler.post(mRunnable);
				Toast.makeText(CommentActivity.this, "发布评论成功！",
						Toast.LENGTH_LONG).show();
			}
		}, "gamefymobile");
		mWebview.getSettings().setJavaScriptEnabled(true);

		mWebview.setHorizontalScrollBarEnabled(false);// 水平不显示
		mWebview.setVerticalScrollBarEnabled(false); // 垂直不显示
		mWebview.loadUrl(goUrl);
		mWebview.setWebChromeClient(new MyWebViewChromeClient(loadingView,
				mWebview));
		
		mWebview.setWebViewClient(new WebViewClient(){
		
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any load error swaps in the local error page, so the user never sees the
				// WebView's default error screen.
				mWebview.loadUrl("file:///android_asset/error.html");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		
		});
		mWebview.requestFocus();

		Button backartbtn = (Button)findViewById(R.id.top_backart);
		backartbtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		Button backbtn = (Button) findViewById(R.id.top_back);
		backbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button subcomment = (Button) findViewById(R.id.sub_comment);
		subcomment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String comment_content = editComment.getText().toString();
				// quote the text so it stays a single JS string literal
				mWebview.loadUrl("javascript:replyComment("
						+ JSONObject.quote(comment_content) + ");");
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below, so each visible period counts as one analytics
		// session.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {  
	    super.onPause();  
	    MobclickAgent.onPause(this);
	}
}
