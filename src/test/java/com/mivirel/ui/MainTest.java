package com.mivirel.ui;

import static com.mivirel.Site.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.webkit.WebView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.mivirel.R;
import com.mivirel.Site;
import com.mivirel.data.ConstantData;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Before
	public void setUp() {
		Site.start();
	}

	@Test
	public void anotherVersionOnTheServerOffersItsApk() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent apk = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, apk.getAction());
		assertEquals("http://media.videoapp.example/apk/mivirel-2.0.apk", apk.getDataString());

		ShadowAlertDialog.reset();
		Site.serve("app|1.0|http://media.videoapp.example/apk/mivirel-1.0.apk");
		Main same = Robolectric.buildActivity(Main.class).setup().get();
		// the version check has run once a task queued after it has
		CountDownLatch checked = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(checked::countDown);
		checked.await(10, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(same).getNextStartedActivity());
	}

	@Test
	public void withoutANetworkTheVersionCheckOpensTheWirelessSettings() {
		ConnectivityManager cm = (ConnectivityManager) Site.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void theGameListShowsTheServersGamePage() throws Exception {
		FYGameListActivity games = Robolectric.buildActivity(FYGameListActivity.class).setup().get();
		WebView page = games.findViewById(R.id.mywebview);
		assertEquals(ConstantData.FYURL_GAME_LIST_WEB, shadowOf(page).getLastLoadedUrl());
		String html = Site.get(ConstantData.FYURL_GAME_LIST_WEB);
		assertEquals(true, html.contains("<li>风云棋牌</li>") && html.contains("<li>峡谷跑酷</li>"));
	}
}
