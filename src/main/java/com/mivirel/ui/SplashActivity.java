/*
 * Launch screen that shows a background image and, after two seconds, moves on. It goes to
 * UpdateIntroActivity when the "launch" preference is 0, which is its default when never written;
 * otherwise it goes to Main with a zoom transition. In both branches the splash finishes, so Back
 * does not return to it. MobclickAgent is told of every resume and pause.
 */
package com.mivirel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivirel.R;
import com.mobclick.android.MobclickAgent;

public class SplashActivity extends Activity {

	SharedPreferences sp;
	private RelativeLayout splashLayout;
	private int isLaunch;
	int start, end, ret, ver;

	// 音乐播放器
	public MediaPlayer mPlayer;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		splashLayout = (RelativeLayout) findViewById(R.id.splashLayout);
		sp = getSharedPreferences("settings", MODE_PRIVATE);

		splashLayout.setBackgroundResource(R.drawable.splash_background);

		afterImageLoaded();

	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 延时两秒后跳转：首次启动进入介绍页，否则进入主界面
	 */
	void afterImageLoaded() {

		// Read once, before the delay, so a value written during the two seconds is not seen.
		isLaunch = sp.getInt("launch", 0);

		// The Handler is created on the UI thread, so the Runnable runs there after 2000 ms.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (isLaunch == 0) {
					Intent hpIntent = new Intent(SplashActivity.this,
							UpdateIntroActivity.class);
					startActivity(hpIntent);
					finish();
				} else {

					Intent hpIntent = new Intent(SplashActivity.this,
							Main.class);
					startActivity(hpIntent);
					finish();
					
					// 加载过渡动画
					SplashActivity.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				}
			}
		}, 2000);

	}
	
	/**
	 * Same connectivity test as the tab screens: it toasts and returns false when there is no
	 * active network or it is unavailable.
	 */
	public boolean checkNetwork() {

		// 获得网络连接服务
		ConnectivityManager connManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info == null || !info.isAvailable()) {
			Toast.makeText(this, "网络错误~!", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}
}
