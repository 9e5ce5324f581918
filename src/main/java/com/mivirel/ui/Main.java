/*
 * Main tabbed screen with four tabs (recommend, live, vod, user), switched by RadioButtons whose
 * checked-change events select tabs by tag. onCreate builds the tab intents, wires the radios,
 * starts an asynchronous version check, registers the tabs, starts MsgPushService and initialises
 * ShareSDK, which onDestroy stops. The version check downloads XML on a worker thread and parses
 * it with getUpdateInfo into the shared info field. Back on the UI thread it either opens wireless
 * settings when offline, or hands the update URL to VersionUpdate when the server version differs
 * from the installed versionName.
 */
package com.mivirel.ui;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.mivirel.R;
import com.mivirel.data.UpdateData;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public class Main extends TabActivity implements CompoundButton.OnCheckedChangeListener{
	private TabHost mHost;
	private Intent mRecommend, mLive, mVod, mUser,mLogin;
	private VersionUpdate mUpdate;
	private UpdateData info;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.maintab);

		mRecommend = new Intent(Main.this, FYRecommendActivity.class);
		mLive = new Intent(Main.this, FYPlaybillActivity.class);
		mVod = new Intent(Main.this, FYVodTabActivity.class);
		mUser = new Intent(Main.this, FYUserGroup.class);

		initRadios();
		
		// version update
        checkVersion();

		setupIntent();
		
        // Starts the push poller. Its onStartCommand replaces any running poll thread, so
        // launching Main again does not stack pollers.
        Intent intent = new Intent(this, MsgPushService.class); 
        startService(intent);

        ShareSDK.initSDK(this);
	}

	private void initRadios() {
		((RadioButton) findViewById(R.id.radio_recommend)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_live)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_vod)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_user)).setOnCheckedChangeListener(this);
	}
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked events are ignored, so only the button becoming checked switches the tab.
		if (isChecked) {
			// The result is ignored: offline only shows a toast, and the tab still switches.
			checkNetWork();
			switch (buttonView.getId()) {
			case R.id.radio_recommend:
				mHost.setCurrentTabByTag("tab_recommend");
				break;
			case R.id.radio_live:
				mHost.setCurrentTabByTag("tab_live");
				break;
			case R.id.radio_vod:
				mHost.setCurrentTabByTag("tab_vod");
				break;
			case R.id.radio_user:
				mHost.setCurrentTabByTag("tab_user");
				break;
			}
		}
	}

	private void setupIntent() {
		mHost = this.getTabHost();

		mHost.addTab(buildTabSpec("tab_recommend", R.string.focus, R.drawable.tab_btn_recommend, mRecommend));
		mHost.addTab(buildTabSpec("tab_live", R.string.live, R.drawable.tab_btn_live, mLive));
		mHost.addTab(buildTabSpec("tab_vod", R.string.news, R.drawable.tab_btn_vod, mVod));
		mHost.addTab(buildTabSpec("tab_user", R.string.game, R.drawable.tab_btn_user, mUser));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		// Each indicator carries both a label and an icon drawable.
		return mHost.newTabSpec(tag).setIndicator(getString(resLabel), this.getResources().getDrawable(resIcon)).setContent(content);
	}
	
	private void checkVersion(){
        new CheckVersionTask().execute();
	}
	
	/**
	 * The result type is unused: doInBackground returns null, and the parsed data travels through
	 * the outer info field instead, written on the worker thread and read in onPostExecute on the
	 * UI thread.
	 */
	class CheckVersionTask extends AsyncTask<String, Integer, String> {
		 
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection conn = null;
			try {
				String path = "http://3g.vendor.example/version.xml";
				URL url = new URL(path);
				conn = (HttpURLConnection) url
						.openConnection();
				// Only the connect timeout is set, 5 * 1000 = 5000 ms.
				conn.setConnectTimeout(5 * 1000);
				InputStream is = conn.getInputStream();
				info = getUpdateInfo(is);
			} catch (Exception e) {
				// Any failure leaves info unchanged, null on a first run, so onPostExecute skips
				// the update prompt.
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Connectivity is checked after the download attempt, and when offline the wireless
			// settings screen opens instead of any update prompt.
			if (!checkNetWork()) {
				Intent areaIntent = new Intent("android.settings.WIRELESS_SETTINGS");
				startActivity(areaIntent);
			} else {
				if (info != null) {
					// 版本更新
					PackageManager manager = Main.this.getPackageManager();
					try {
						
						PackageInfo packInfo = manager.getPackageInfo(getPackageName(), 0);
						// This is a plain string inequality, so any difference prompts, older or
						// newer: server "1.2" against installed "1.3" still prompts.
						if (!info.getVersion().equals(packInfo.versionName)) {
							mUpdate = new VersionUpdate(Main.this, info
									.getApkurl());
							mUpdate.updateInfo();
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Walks the pull-parser events and copies the text of every version and url start tag into a
	 * fresh UpdateData, ignoring nesting. When a tag repeats, the last value wins, and a missing
	 * tag means its setter is never called.
	 */
	public static UpdateData getUpdateInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		int type = parser.getEventType();
		UpdateData info = new UpdateData();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if ("version".equals(parser.getName())) {
					info.setVersion(parser.nextText());
				} else if ("url".equals(parser.getName())) {
					info.setApkurl(parser.nextText());
				}
				break;
			}
			// nextText leaves the parser on the matching END_TAG, so next() moves past it without
			// skipping a sibling.
			type = parser.next();
		}
		return info;
	}
	
	public boolean checkNetWork() {
		ConnectivityManager connManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info == null || !info.isAvailable()) {
			Toast.makeText(this, "网络错误~!请重新刷新~!", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}
	
	public void onDestroy() {
		// Stops the SDK before teardown, pairing the initSDK call in onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	};
}
