/*
 * Drives the video detail screen under Robolectric against the local site that Site.start() brings
 * up before each test. It checks what the screen shows, how it handles a missing id or a lost
 * network, what pressing play records and how comments and sharing leave the screen. Each test
 * opens the activity with an id extra and waits through Site.await until the main content is
 * visible before reading views. Shared state lives outside the activity: the watchlist database,
 * the "user" preferences, Robolectric's toast and broadcast records, and the videosite.catalog
 * property, which one test changes and must put back.
 */
package com.mivirel.ui;

import static com.mivirel.Site.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.mivirel.R;
import com.mivirel.Site;
import com.mivirel.model.WatchlistDB;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {

	@Before
	public void setUp() {
		Site.start();
	}

	/**
	 * Builds the activity and takes it through setup, then waits for mainContent to become
	 * VISIBLE, which marks the detail as loaded; reading titles any earlier would find empty
	 * views.
	 */
	private static FYVideoDetailActivity open(Intent intent) {
		FYVideoDetailActivity detail = Robolectric.buildActivity(FYVideoDetailActivity.class, intent).setup().get();
		await(() -> detail.findViewById(R.id.mainContent).getVisibility() == View.VISIBLE);
		return detail;
	}

	/**
	 * The cast throws ClassCastException if the id names a view that is not a TextView.
	 */
	private static String text(FYVideoDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheVideoItsRelatedVideosAndItsCommentPage() {
		// The length row reads the length after a 时长： label, and that whole text is also what
		// pressing play stores (see the 10:05 check in the play test).
		FYVideoDetailActivity detail = open(new Intent().putExtra("id", "1"));
		assertEquals("峡谷高光时刻 第1期", text(detail, R.id.detailTitle));
		assertEquals("时长：06:13", text(detail, R.id.detailLen));
		ListView related = detail.findViewById(R.id.lvRelate);
		// Row 0 of the related list is the info header that carries the description, so related
		// videos start at position 1.
		assertEquals("峡谷高光时刻第1期，英雄联盟玩家的精彩瞬间。", Site.text(related, 0, R.id.txtInfo));
		// the info header and at most 5 of the category's 13 other videos
		assertEquals(1 + 5, related.getAdapter().getCount());
		// The comment page URL uses the video's id twice, once in the path before page 1 and once
		// as art_id.
		assertEquals("http://comments.videoapp.example/mobilecomment/comment_page/video/1/1/?art_id=1",
				shadowOf((WebView) detail.findViewById(R.id.cmtview)).getLastLoadedUrl());

		// The two tab buttons swap visibility: the comment tab shows and the info tab goes GONE,
		// then the info button reverses it.
		detail.findViewById(R.id.btnCmt).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tabCmt).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.tabInfo).getVisibility());
		detail.findViewById(R.id.btnInfo).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tabInfo).getVisibility());

		// Position 1 is the first related video after the header, and clicking it reloads this
		// same activity, so the test waits for its title to change.
		related.performItemClick(null, 1, 0);
		await(() -> text(detail, R.id.detailTitle).equals("峡谷高光时刻 第4期"));
	}

	@Test
	public void noIdClosesAndNoNetworkShowsTheRetryBackground() {
		// Without an id extra the activity toasts and finishes during setup, before any request is
		// made.
		FYVideoDetailActivity detail = Robolectric.buildActivity(FYVideoDetailActivity.class).setup().get();
		assertEquals("id为空!", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());

		// The current network info is saved so that it can be restored; setting it to null makes
		// the app see no connection.
		ConnectivityManager cm = (ConnectivityManager) Site.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		detail = Robolectric.buildActivity(FYVideoDetailActivity.class, new Intent().putExtra("id", "2")).setup().get();
		assertEquals("网络错误~!", ShadowToast.getTextOfLatestToast());
		View retry = detail.findViewById(R.id.defaultBg);
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.mainContent).getVisibility());
		// The network is restored before the retry click, so the retry can load video 2 into the
		// same activity.
		shadowOf(cm).setActiveNetworkInfo(network);
		retry.performClick();
		// Copied into an effectively final local because the lambda cannot capture detail, which
		// is assigned twice above.
		FYVideoDetailActivity retried = detail;
		await(() -> text(retried, R.id.detailTitle).equals("OWL赛事回顾 第2期"));
	}

	@Test
	public void playingRecordsTheVideoForALoggedInUserOutsideTheUserPage() {
		// A WatchlistDB on the application context lets the test read back what pressing play
		// stored.
		WatchlistDB db = new WatchlistDB(Site.app());
		FYVideoDetailActivity detail = open(new Intent().putExtra("id", "5"));
		detail.findViewById(R.id.btnPlay).performClick();
		// Play starts the player with the video's URL and title; getBooleanExtra defaults to true,
		// so the isLive assert also fails if the extra is missing.
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://media.videoapp.example/video/5.mp4", play.getStringExtra("vurl"));
		assertEquals("守望先锋新英雄试玩 第5期", play.getStringExtra("vtitle"));
		assertFalse(play.getBooleanExtra("isLive", true));
		assertFalse("nobody is logged in", db.isExisted(0, 5));

		// A uid in the "user" preferences counts as logged in; commit writes synchronously, so the
		// next click already sees uid 7.
		Site.app().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putInt("uid", 7).commit();
		detail.findViewById(R.id.btnPlay).performClick();
		// One record for uid 7, holding the length as the screen shows it, with its label.
		assertEquals(1, db.query(7, 0, 5).size());
		assertEquals("时长：10:05", db.query(7, 0, 5).get(0).getLength());
		// get(0) relies on the refresh being the first broadcast sent in this test.
		assertEquals("action.refresh", shadowOf(Site.app()).getBroadcastIntents().get(0).getAction());
		// A second play for the same video must not add a duplicate record.
		detail.findViewById(R.id.btnPlay).performClick();
		assertEquals("stored once", 1, db.query(7, 0, 5).size());

		// With isFromUserPage set, play stores nothing even though uid 7 is logged in.
		FYVideoDetailActivity fromUserPage = open(new Intent().putExtra("id", "6").putExtra("isFromUserPage", true));
		fromUserPage.findViewById(R.id.btnPlay).performClick();
		assertFalse(db.isExisted(7, 6));
	}

	/**
	 * Types the words, clears earlier toasts and presses submit, then waits for a new toast;
	 * without the reset the wait could return at once on an older toast.
	 */
	private static void post(FYVideoDetailActivity detail, String words) {
		((EditText) detail.findViewById(R.id.editCmt)).setText(words);
		ShadowToast.reset();
		detail.findViewById(R.id.btnSubmit).performClick();
		await(() -> ShadowToast.getLatestToast() != null);
	}

	@Test
	public void commentsArePostedAndTheirPageReloaded() throws Exception {
		FYVideoDetailActivity detail = open(new Intent().putExtra("id", "3"));
		WebView page = detail.findViewById(R.id.cmtview);
		// The page is blanked first so that a reload of the comment URL after posting can be told
		// apart from the first load.
		page.loadUrl("about:blank");
		post(detail, "精彩！");
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		// After a successful post the comment page is loaded again, and the server's page now
		// carries the new words.
		assertEquals("http://comments.videoapp.example/mobilecomment/comment_page/video/3/1/?art_id=3", shadowOf(page).getLastLoadedUrl());
		assertTrue(Site.get("http://comments.videoapp.example/mobilecomment/comment_page/video/3/1/?art_id=3").contains("精彩！"));

		page.loadUrl("about:blank");
		// A missing catalogue file makes the server answer every request with status 500, which
		// the app reports as a network error while leaving the page on about:blank.
		System.setProperty("videosite.catalog", "no-such-catalog.txt");
		post(detail, "没有回应");
		assertEquals("网络异常~!", ShadowToast.getTextOfLatestToast());
		assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
		// Site.start() is relied on to bring the catalogue back; otherwise the empty post below
		// would also end in a 500 and the network toast.
		Site.start();

		// An empty comment ends in the failure toast rather than the network one.
		post(detail, "");
		assertEquals("发表失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareHandsTheTitleTextAndLinkOn() {
		FYVideoDetailActivity detail = open(new Intent().putExtra("id", "9"));
		detail.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the ACTION_SEND intent as EXTRA_INTENT; its subject is the title
		// behind a #游戏风云# tag, and its text is the title followed by the video's web page link.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("#游戏风云# 炉石酒馆战棋 第9期", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("炉石酒馆战棋 第9期 http://www.videoapp.example/video/9.html", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
