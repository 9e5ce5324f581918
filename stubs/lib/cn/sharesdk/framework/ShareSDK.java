/*
 * Stand-in for ShareSDK's entry point (a sharing service that cannot be had here):
 * sharing goes through the platform's share chooser, so there is nothing to start or stop.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
