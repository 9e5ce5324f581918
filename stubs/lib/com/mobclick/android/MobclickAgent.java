/*
 * Stand-in for the analytics agent (an analytics service that cannot be had here):
 * nothing is recorded.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
