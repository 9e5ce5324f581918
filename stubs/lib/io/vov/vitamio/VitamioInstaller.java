/*
 * Stand-in for Vitamio's VitamioInstaller (the Vitamio video player library cannot be had here).
 * It reports a supported decoder type so that the app plays through the platform's player.
 */
package io.vov.vitamio;

public class VitamioInstaller {
	public static final int VITAMIO_TYPE_ARMV7_NEON = 71;

	public static int getVitamioType() {
		return VITAMIO_TYPE_ARMV7_NEON;
	}
}
