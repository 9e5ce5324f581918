/*
 * Hosts a three-tab video list in which every tab runs FYVodActivity and differs only in the API
 * address it gets under the "api" extra. onCreate builds the three intents and registers the tabs
 * on the activity's TabHost. Three ImageButtons act as the tab switches. A click first checks
 * connectivity, then swaps the button images so exactly one shows its selected drawable, then
 * selects the tab by tag. The tag strings in onClick must match the ones setupIntent registers.
 */
package com.mivirel.ui;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.Toast;

import com.mivirel.R;

public class FYVodTabActivity extends TabActivity implements View.OnClickListener{
	
	private TabHost mHost;
	private Intent mRecommend, mNewest, mHottest;
	private ImageButton btnRecommend, btnNewest, btnHottest;
	
	/**
	 * The three endpoints differ only in the type query value, and each one reaches its tab's
	 * FYVodActivity through the "api" extra.
	 */
	private static String recUrl = "http://open.vendor.example/app/api_v4.php?act=videos&type=recommend";
	private static String newUrl = "http://open.vendor.example/app/api_v4.php?act=videos&type=new";
	private static String hotUrl = "http://open.vendor.example/app/api_v4.php?act=videos&type=hot";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.fyvodtab);
		
		btnRecommend =(ImageButton) findViewById(R.id.btn_recommend);
		btnNewest = (ImageButton) findViewById(R.id.btn_newest);
		btnHottest = (ImageButton) findViewById(R.id.btn_hottest);
		
		// Highlights recommend before any tab exists, because the first tab added in setupIntent,
		// tab_recommend, is the one the TabHost shows first.
		setSecBtn(btnRecommend);
		
		mRecommend = new Intent(FYVodTabActivity.this, FYVodActivity.class);
		mRecommend.putExtra("api", recUrl);
		
		mNewest = new Intent(FYVodTabActivity.this, FYVodActivity.class);
		mNewest.putExtra("api", newUrl);
		
		mHottest = new Intent(FYVodTabActivity.this, FYVodActivity.class);
		mHottest.putExtra("api", hotUrl);
		
		// Listeners are attached before setupIntent assigns mHost, but clicks are dispatched on
		// the UI thread only after onCreate returns, so onClick never sees mHost unset.
		initTabButton();
		
		setupIntent();
	}
	
	private void initTabButton() {
		btnRecommend.setOnClickListener(this);
		btnNewest.setOnClickListener(this);
		btnHottest.setOnClickListener(this);
	}

	public void onClick(View v) {
		// The result is ignored: when offline a toast appears but the tab still switches.
		checkNetWork();
		switch (v.getId()) {
		case R.id.btn_recommend:
			setSecBtn(btnRecommend);
			mHost.setCurrentTabByTag("tab_recommend");
			break;
		case R.id.btn_newest:
			setSecBtn(btnNewest);
			mHost.setCurrentTabByTag("tab_newest");
			break;
		case R.id.btn_hottest:
			setSecBtn(btnHottest);
			mHost.setCurrentTabByTag("tab_hottest");
			break;
		}
	}

	/**
	 * The order of addTab calls sets the default tab, since the first one added is shown first.
	 */
	private void setupIntent() {
		mHost = this.getTabHost();
		
		mHost.addTab(buildTabSpec("tab_recommend", R.string.tab_recommend, mRecommend));
		mHost.addTab(buildTabSpec("tab_newest", R.string.tab_newest, mNewest));
		mHost.addTab(buildTabSpec("tab_hottest", R.string.tab_hottest, mHottest));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, final Intent content) {
		// The indicator is a text label only, and content is launched as the tab's embedded
		// activity.
		return mHost.newTabSpec(tag).setIndicator(getString(resLabel)).setContent(content);
	}
	
	/**
	 * 检查连接是否可用并且退回当前连接的判断。
	 * 
	 * @return 判断网络可用与否
	 */
	public boolean checkNetWork() {

		// 获得网络连接服务
		ConnectivityManager connManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, hence the null check before
		// isAvailable.
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info == null || !info.isAvailable()) {
			Toast.makeText(this, "网络错误~!", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Resets all three buttons to their normal images, then gives the selected drawable only to
	 * the button whose id matches secBtn; any other id falls back to highlighting recommend.
	 */
	private void setSecBtn(ImageButton secBtn) {
		btnRecommend.setImageResource(R.drawable.fyrec);
		btnNewest.setImageResource(R.drawable.fynew);
		btnHottest.setImageResource(R.drawable.fyhot);
		switch (secBtn.getId()) {
		case R.id.btn_recommend:
			btnRecommend.setImageResource(R.drawable.fyrec_d);
			break;
		case R.id.btn_newest:
			btnNewest.setImageResource(R.drawable.fynew_d);
			break;
		case R.id.btn_hottest:
			btnHottest.setImageResource(R.drawable.fyhot_d);
			break;
		default:
			btnRecommend.setImageResource(R.drawable.fyrec_d);
			break;
		}
	}
}
