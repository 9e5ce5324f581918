package com.mivirel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Gallery;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.mivirel.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Intent splashOpens() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void splashOpensIntroOnFirstRunAndMainAfterwards() {
		assertEquals(UpdateIntroActivity.class.getName(), splashOpens().getComponent().getClassName());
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
		pages.getView(2, null, gallery).findViewById(R.id.topImage).performClick();
		assertNull(shadowOf(intro).getNextStartedActivity());
		pages.getView(3, null, gallery).findViewById(R.id.topImage).performClick();
		assertEquals(Main.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, intro.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("launch", 0));
	}
}
