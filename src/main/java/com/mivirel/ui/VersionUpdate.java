/*
 * Offers an update in a dialog. The positive button starts an ACTION_VIEW intent for apkUrl and
 * leaves the system to choose what opens it. The negative button only closes the dialog.
 */
package com.mivirel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 版本更新：提示有新版本，确定后交给系统下载安装
 */
public class VersionUpdate {
	private Context mContext;
	private String apkUrl;

	public VersionUpdate(Context context, String apkUrl) {
		this.mContext = context;
		this.apkUrl = apkUrl;
	}

	/**
	 * The context must be able to show a dialog, such as an Activity.
	 */
	public void updateInfo() {
		new AlertDialog.Builder(mContext).setTitle("版本更新").setMessage("发现新版本，是否下载更新？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
