/*
 * Stand-in for Vitamio's LibsChecker: the platform's player needs no native decoder libraries,
 * so they are always present.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity ctx, int msgId, int rawId) {
		return true;
	}
}
