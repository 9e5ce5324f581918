/*
 * Covers the Main tab activity, its start-up version check, the game list web page and the VOD
 * screen's menu refresh. Two version responses are compared. With Site's default data the check
 * offers an apk through a dialog whose positive button opens the download address. With a served
 * "app|1.0|…" line no dialog and no activity follow. Without an active network the check opens the
 * wireless settings instead. Main also starts MsgPushService, and each of its radio buttons
 * selects a TabHost tab whose content intent names one activity class.
 */
package com.mivirel.ui;

import static com.mivirel.Site.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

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
		// Idling runs whatever the button posted, so the view intent for the apk has been started
		// when it is read.
		ShadowLooper.idleMainLooper();
		Intent apk = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, apk.getAction());
		assertEquals("http://media.videoapp.example/apk/mivirel-2.0.apk", apk.getDataString());

		// The reset clears the first dialog, so the null check below sees only what the second
		// Main shows.
		ShadowAlertDialog.reset();
		Site.serve("app|1.0|http://media.videoapp.example/apk/mivirel-1.0.apk");
		Main same = Robolectric.buildActivity(Main.class).setup().get();
		// the version check has run once a task queued after it has
		CountDownLatch checked = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs its tasks one at a time in submission order. Once this task has
		// counted down, the version-check task queued before it has finished, and the idle that
		// follows runs whatever it posted back to the main thread.
		AsyncTask.SERIAL_EXECUTOR.execute(checked::countDown);
		checked.await(10, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(same).getNextStartedActivity());
	}

	@Test
	public void withoutANetworkTheVersionCheckOpensTheWirelessSettings() {
		ConnectivityManager cm = (ConnectivityManager) Site.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline to the version check.
		shadowOf(cm).setActiveNetworkInfo(null);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void theGameListShowsTheGamePage() {
		FYGameListActivity games = Robolectric.buildActivity(FYGameListActivity.class).setup().get();
		WebView page = games.findViewById(R.id.mywebview);
		assertEquals(ConstantData.FYURL_GAME_LIST_WEB, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void eachRadioButtonSelectsItsTabAndMainStartsThePushService() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(MsgPushService.class.getName(), shadowOf(Site.app()).getNextStartedService().getComponent().getClassName());
		TabHost tabs = main.getTabHost();
		// The three arrays are parallel: index i pairs a radio button with the tab tag it must
		// select and the activity that tab shows.
		int[] radios = {R.id.radio_live, R.id.radio_vod, R.id.radio_user, R.id.radio_recommend};
		String[] tags = {"tab_live", "tab_vod", "tab_user", "tab_recommend"};
		Class<?>[] pages = {FYPlaybillActivity.class, FYVodTabActivity.class, FYUserGroup.class, FYRecommendActivity.class};
		for (int i = 0; i < radios.length; i++) {
			main.findViewById(radios[i]).performClick();
			assertEquals(tags[i], tabs.getCurrentTabTag());
			Intent page = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
			assertEquals(pages[i].getName(), page.getComponent().getClassName());
		}
	}

	@Test
	public void theMenusRefreshItemReloadsTheScreen() throws Exception {
		// One served video gives an adapter count of 2, one row plus the extra position 0.
		Site.serve("video|1|1|0|第一个视频|10:00|2026-11-01|1|0|v|d");
		FYVodActivity vod = Robolectric.buildActivity(FYVodActivity.class,
				new Intent().putExtra("api", "http://open.vendor.example/app/api_v4.php?act=videos&type=new")).setup().get();
		ListView list = vod.findViewById(R.id.mylv);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// A Held response reaches the screen only after send(). The refresh therefore starts while
		// the newer list is still pending.
		Site.Held newer = new Site.Held("video|1|1|0|第一个视频|10:00|2026-11-01|1|0|v|d", "video|2|1|0|第二个视频|10:00|2026-11-02|1|1|v|d");
		// The refresh installs a new adapter rather than changing this one, so a different adapter
		// instance is the signal that the reload has finished.
		ListAdapter shown = list.getAdapter();
		assertTrue(shadowOf(vod).clickMenuItem(Menu.FIRST));
		ShadowLooper.idleMainLooper();
		newer.send();
		await(() -> list.getAdapter() != shown);
		assertEquals(3, list.getAdapter().getCount());
		// With two videos the count is 3, and the video with id 2 is listed first.
		assertEquals("第二个视频", Site.text(list, 1, R.id.ItemTitle));
	}
}
