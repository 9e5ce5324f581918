/*
 * Tests the news path. MsgPushService polls for the newest article and posts it as notification
 * 1000. DetailActivity renders an article by loading a local asset page that reads each field from
 * a JavaScript bridge object registered as "detail". Separate tests cover the comment box and the
 * comment page, which answers through a bridge named "gamefymobile". call() reaches these bridge
 * objects by reflection, the way the page's script would. A font size picked from the menu is
 * stored in the "settings" preferences and read by articles opened afterwards.
 */
package com.mivirel.ui;

import static com.mivirel.Site.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.mivirel.R;
import com.mivirel.Site;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * Article addresses are this prefix plus the article id, as in ARTICLE + "2".
	 */
	private static final String ARTICLE = "http://3g.vendor.example/json/article/";

	@Before
	public void setUp() {
		Site.start();
	}

	/** Calls a method of the object the page reaches under that name. */
	private static Object call(WebView page, String name, String method, Object... args) throws Exception {
		// getJavascriptInterface returns the object the activity registered under that name. The
		// first public method with a matching name is invoked, so overloads are not told apart,
		// and setAccessible lets the call go through even when the bridge class itself is not
		// public.
		Object bridge = shadowOf(page).getJavascriptInterface(name);
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				return m.invoke(bridge, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	@Test
	public void thePushServiceNotifiesTheNewestArticle() throws Exception {
		ServiceController<MsgPushService> service = Robolectric.buildService(MsgPushService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) Site.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Both polls post under id 1000, so a newer article replaces the notification rather than
		// adding another. The second check therefore waits for the content text to change.
		await(() -> shadowOf(nm).getNotification(1000) != null);
		Notification n = shadowOf(nm).getNotification(1000);
		assertEquals("守望先锋新英雄今日上线", shadowOf(n).getContentText());
		assertEquals("新消息", shadowOf(n).getContentTitle());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
		// With the default data the newest article is id 2, and the notification opens it in
		// DetailActivity.
		assertEquals(ARTICLE + "2", open.getStringExtra("URL_DETAIL"));

		// Main starts the service again on each start, which polls at once
		Site.serve("article|2|守望先锋新英雄今日上线|游戏风云|2026-12-14 18:00:00|<p>新英雄今日上线。</p>|",
				"article|3|炉石新扩展包公布|游戏风云|2026-12-15 08:00:00|<p>新扩展包公布。</p>|");
		// A second start command with a new start id triggers another poll, which should now find
		// article 3.
		service.startCommand(0, 2);
		await(() -> "炉石新扩展包公布".equals(shadowOf(shadowOf(nm).getNotification(1000)).getContentText()));
		open = shadowOf(shadowOf(nm).getNotification(1000).contentIntent).getSavedIntent();
		assertEquals(ARTICLE + "3", open.getStringExtra("URL_DETAIL"));
	}

	private static DetailActivity article(String id) {
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("URL_DETAIL", ARTICLE + id)).setup().get();
		await(() -> detail.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
		return detail;
	}

	@Test
	public void anArticleIsShownThroughItsPageAndTheDetailInterface() throws Exception {
		DetailActivity detail = article("1");
		WebView page = detail.findViewById(R.id.mywebview);
		// the bridge objects carry no @JavascriptInterface: pages reach them only below target 17
		assertTrue(detail.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR1);
		// The WebView shows only the asset page. Subject, date, author, content, font and images
		// are fetched from the bridge by the page's script.
		assertEquals("file:///android_asset/showDetail.html", shadowOf(page).getLastLoadedUrl());
		assertEquals("LPL春季赛赛程公布", call(page, "detail", "getSubject"));
		assertEquals("发布日期: 12-10 09:30", call(page, "detail", "getDateline"));
		assertEquals("游戏风云", call(page, "detail", "getAuthor"));
		assertTrue(((String) call(page, "detail", "getContent")).contains("十七支队伍"));
		// Font size 2 is used while nothing is stored, the same default the preference read below
		// uses.
		assertEquals(2, call(page, "detail", "getDefaultFont"));
		String images = (String) call(page, "detail", "getImage");
		assertTrue(images.contains("src=\"http://img.videoapp.example/news1_s.png\""));
		// The small picture is the img src, while the big picture's address is passed to zoomOut,
		// with its slashes escaped and quoted as &quot;.
		assertTrue(images.contains("onmousedown=\"javascript:zoomOut(&quot;http:\\/\\/img.videoapp.example\\/news1.png&quot;)\""));

		// the page's zoomOut hands the big picture's address back, on the page's bridge thread
		HandlerThread bridge = new HandlerThread("bridge");
		bridge.start();
		// showBigPic is called from a thread other than the main one, as a page's bridge call
		// would be. Checked exceptions are rewrapped because a Runnable cannot throw them.
		Handler onBridge = new Handler(bridge.getLooper());
		onBridge.post(() -> {
			try {
				call(page, "detail", "showBigPic", "http://img.videoapp.example/news1.png");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// the bridge thread lays the dialog out while the main looper holds whatever the loader posts
		long end = System.currentTimeMillis() + 10000;
		// The wait uses plain sleeps and no looper calls, so the main looper is left alone while
		// the bridge thread lays out the dialog. It fails after 10 s.
		while (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().getWindow().getDecorView().isLaidOut()) {
			assertTrue("the picture's dialog is not laid out in 10 s", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		Dialog picture = ShadowDialog.getLatestDialog();
		assertTrue(picture.isShowing());
		await(() -> picture.findViewById(R.id.imview).getVisibility() == View.VISIBLE);
		// The click is made on the bridge thread because the dialog was created there.
		onBridge.post(() -> picture.findViewById(R.id.imview).performClick());
		await(() -> !picture.isShowing());
		bridge.quit();

		// Menu.FIRST + 1 opens the font choice. Item 0 runs the largest-size script, stores
		// fontsize 0, and the next article opened reports that 0 through getDefaultFont.
		assertTrue(shadowOf(detail).clickMenuItem(Menu.FIRST + 1));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("javascript:showSuperBigSize();", shadowOf(page).getLastLoadedUrl());
		assertEquals(0, detail.getSharedPreferences("settings", 0).getInt("fontsize", 2));
		assertEquals(0, call(article("2").findViewById(R.id.mywebview), "detail", "getDefaultFont"));

		// Menu.FIRST reloads the asset page, so the page's script fetches the fields again.
		assertTrue(shadowOf(detail).clickMenuItem(Menu.FIRST));
		assertEquals("file:///android_asset/showDetail.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void theMenuRefreshesAnArticleStillLoadingAndOneNotFoundShowsNoDate() throws Exception {
		// The catalog's lines are held back, so the refresh below is clicked while the article
		// request is still unanswered. After send() the loading ends and the subject is filled in.
		Site.Held held = new Site.Held(Files.readAllLines(Paths.get("stubs/server/catalog.txt")).toArray(new String[0]));
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("URL_DETAIL", ARTICLE + "1")).setup().get();
		assertTrue(shadowOf(detail).clickMenuItem(Menu.FIRST));
		WebView page = detail.findViewById(R.id.mywebview);
		assertEquals("file:///android_asset/showDetail.html", shadowOf(page).getLastLoadedUrl());
		held.send();
		await(() -> detail.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
		assertEquals("LPL春季赛赛程公布", call(page, "detail", "getSubject"));

		// Article 99 is not served, and its dateline comes back as an empty string rather than a
		// date with its label.
		assertEquals("", call(article("99").findViewById(R.id.mywebview), "detail", "getDateline"));
	}

	@Test
	public void anArticleOpensItsCommentPageAndTakesComments() {
		DetailActivity detail = article("1");
		detail.findViewById(R.id.top_comment).performClick();
		Intent comments = shadowOf(detail).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		// The comment address carries the article id twice, in the path and as art_id.
		assertEquals("http://comment.portal.example/mobilecomment/comment_page/news/1/0/?art_id=1", comments.getStringExtra("URL_COMMENT"));

		((EditText) detail.findViewById(R.id.edt_comment)).setText("期待开赛");
		detail.findViewById(R.id.sub_comment).performClick();
		await(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
		// Pointing videosite.catalog at a file that does not exist makes the next post fail, which
		// should end in the network-error toast.
		System.setProperty("videosite.catalog", "no-such-catalog.txt");
		detail.findViewById(R.id.sub_comment).performClick();
		await(() -> "网络异常~!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theCommentPageRepliesThroughItsScriptAndShowsAnErrorPage() throws Exception {
		String url = "http://comment.portal.example/mobilecomment/comment_page/news/2/0/?art_id=2";
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("URL_COMMENT", url)).setup().get();
		WebView page = comments.findViewById(R.id.mywebview);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());

		EditText box = comments.findViewById(R.id.edt_comment);
		box.setText("说 \"好\"");
		comments.findViewById(R.id.sub_comment).performClick();
		// Double quotes in the typed text are backslash-escaped inside the string literal of the
		// replyComment call the page is given.
		assertEquals("javascript:replyComment(\"说 \\\"好\\\"\");", shadowOf(page).getLastLoadedUrl());
		// subOK is the page's reply that the post went through. The box should empty and the
		// success toast should appear.
		call(page, "gamefymobile", "subOK");
		await(() -> box.getText().length() == 0);
		assertEquals("发布评论成功！", ShadowToast.getTextOfLatestToast());

		// Error code -2 with a failed host lookup must swap the page for the local error.html.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host lookup", url);
		assertEquals("file:///android_asset/error.html", shadowOf(page).getLastLoadedUrl());
	}
}
