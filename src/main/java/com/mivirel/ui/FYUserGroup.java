/*
 * Hosts the user tab as an activity group that shows either the login screen or the watch-history
 * screen as its content. onCreate publishes this instance in the static group, which
 * FYUserActivity uses to swap in the login screen. onStart picks the child each time the group
 * starts, from the stored uid and the network state. The back key is caught to confirm and then
 * end the process.
 */
package com.mivirel.ui;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

public class FYUserGroup extends ActivityGroup {
	/**
	 * Set in onCreate and null until the group has been created.
	 */
	public static ActivityGroup group = null;// 定义全局变量 group
	Intent mUser;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;
		mUser = new Intent(this, FYUserActivity.class);
	}

	@Override
	protected void onStart() {
		super.onStart();
		String strID;	
		SharedPreferences sp = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		int uid = sp.getInt("uid", 0);
		// uid 0 means signed out; being offline overrides a stored uid and also shows the login
		// screen.
		if (uid == 0) {// 未登录
			mUser = new Intent(this, FYLoginActivity.class);
			strID = "FYLoginActivity";			
		} else {
			mUser = new Intent(this, FYUserActivity.class);
			strID = "FYUserActivity";			
		}		
		if(!checkNetwork()){
			mUser = new Intent(this, FYLoginActivity.class);
			strID = "FYLoginActivity";	
		}
		// The child is started with its class name as the id, and its window's decor view becomes
		// the group's content.
		Window w = group.getLocalActivityManager().startActivity(strID, mUser);
		View view = w.getDecorView();
		group.setContentView(view);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key-down opens the dialog and returns true, consuming it; all other events
		// go to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
		&& event.getAction() == KeyEvent.ACTION_DOWN) {
			new AlertDialog.Builder(getParent()).setMessage("确认退出吗？")
				.setTitle("退出").setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						/* User clicked Cancel */
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Confirming stops MsgPushService before System.exit(0) ends the whole
						// process.
						stopService(new Intent(FYUserGroup.this,MsgPushService.class));						
						System.exit(0);// 强制退出
					}
				}).show();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Same check as FYUserActivity.checkNetwork: returns false and shows a toast when no active
	 * network is available.
	 */
	public boolean checkNetwork() {
		boolean flag = true;
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {

		} else {
			flag = false;
			Toast.makeText(FYUserGroup.this, "网络错误~!", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}
}
