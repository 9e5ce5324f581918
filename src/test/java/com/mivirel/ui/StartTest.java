/*
 * Covers the first-launch path. SplashActivity opens UpdateIntroActivity, or Main once the
 * "launch" preference in "settings" is 1, and it does so only after about two seconds. Tapping the
 * image on the intro's last page stores launch 1 and opens Main. Back on the intro asks for
 * confirmation, and choosing the negative answer keeps the intro open.
 */
package com.mivirel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Gallery;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.mivirel.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Intent splashOpens() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Nothing is started at once. After two seconds of main-looper time the delayed start has
		// run.
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void splashOpensIntroOnFirstRunAndMainAfterwards() {
		assertEquals(UpdateIntroActivity.class.getName(), splashOpens().getComponent().getClassName());
		// Storing launch 1 marks the intro as seen, so the next splash opens Main.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
				.edit().putInt("launch", 1).commit();
		assertEquals(Main.class.getName(), splashOpens().getComponent().getClassName());
	}

	@Test
	public void tappingTheLastIntroPageStoresLaunchAndOpensMain() {
		UpdateIntroActivity intro = Robolectric.buildActivity(UpdateIntroActivity.class).setup().get();
		Gallery gallery = intro.findViewById(R.id.introGallery);
		android.widget.Adapter pages = gallery.getAdapter();
		assertEquals(4, pages.getCount());
		// Of the four pages, tapping page index 2 starts nothing. Only the last page, index 3,
		// opens Main and stores launch.
		pages.getView(2, null, gallery).findViewById(R.id.topImage).performClick();
		assertNull(shadowOf(intro).getNextStartedActivity());
		pages.getView(3, null, gallery).findViewById(R.id.topImage).performClick();
		assertEquals(Main.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, intro.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("launch", 0));
	}

	@Test
	public void backOnTheIntroAsksToConfirmLeaving() {
		UpdateIntroActivity intro = Robolectric.buildActivity(UpdateIntroActivity.class).setup().get();
		// onKeyDown returns true, meaning the back key is consumed and answered with the dialog
		// rather than closing the activity.
		assertTrue(intro.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(ask.isShowing());
		assertFalse(intro.isFinishing());
	}
}
