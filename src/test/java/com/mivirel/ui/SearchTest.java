/*
 * Tests keyword search. setUp builds a fresh FYSearchActivity, and searchFor() types a keyword,
 * taps search and returns the activity started, or null when none is. Each search stores its
 * keyword in KeywordDB, shown newest first in the history list mylv. The hot tab fills mylv2 from
 * the server and supports pull to reload. FYSearchResultActivity loads results from the url it is
 * given, pages them with a load-more footer and opens FYVideoDetailActivity by video id.
 */
package com.mivirel.ui;

import static com.mivirel.Site.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.mivirel.R;
import com.mivirel.Site;
import com.mivirel.control.FYImgEditText;
import com.mivirel.model.KeywordDB;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * A results address is this prefix plus the Uri-encoded keyword with its spaces removed. For
	 * example, "峡谷 高光" becomes SEARCH + Uri.encode("峡谷高光").
	 */
	private static final String SEARCH = "http://www.portal.example/app/api_v4.php?act=search&keyword=";
	private FYSearchActivity search;

	@Before
	public void setUp() {
		Site.start();
		search = Robolectric.buildActivity(FYSearchActivity.class).setup().get();
	}

	/** Types into the search field, as a user does after tapping it, and taps the search button. */
	private Intent searchFor(String keyword) {
		search.findViewById(R.id.edt).requestFocus();
		((FYImgEditText) search.findViewById(R.id.edtSearch)).setText(keyword);
		search.findViewById(R.id.btnSearch).performClick();
		return shadowOf(search).getNextStartedActivity();
	}

	private int rows(int list) {
		ListView view = search.findViewById(list);
		// The count leaves out position 0 and any footers, so a list with no adapter and one
		// showing nothing both give 0.
		return view.getAdapter() == null ? 0 : view.getAdapter().getCount() - 1 - view.getFooterViewsCount();
	}

	@Test
	public void aSearchStoresItsKeywordOnceAndOpensTheResults() {
		// While uid 9 is stored, each keyword saved is recorded with that user id, as checked
		// through KeywordDB below.
		Site.app().getSharedPreferences("user", 0).edit().putInt("uid", 9).commit();
		Intent results = searchFor("峡谷 高光");
		assertEquals(FYSearchResultActivity.class.getName(), results.getComponent().getClassName());
		assertEquals(SEARCH + Uri.encode("峡谷高光"), results.getStringExtra("url"));
		assertEquals("", ((FYImgEditText) search.findViewById(R.id.edtSearch)).getText());
		searchFor("峡谷 高光");
		searchFor("战棋");
		// Three searches, one repeated, leave two history rows. The latest keyword is at row 1.
		await(() -> rows(R.id.mylv) == 2);
		ListView history = search.findViewById(R.id.mylv);
		assertEquals("战棋", Site.text(history, 1, R.id.ItemKw));
		assertEquals(9, new KeywordDB(Site.app()).query(0, 10).get(1).getUserId());

		// An empty field starts no activity.
		assertNull("an empty field only clears", searchFor(""));
		// Row 2 is the older keyword, and tapping it opens the same results address as typing it.
		history.performItemClick(null, 2, 0);
		assertEquals(SEARCH + Uri.encode("峡谷高光"), shadowOf(search).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void aKeywordReachesTheServerWhole() throws Exception {
		Site.serve("video|1|1|0|C&C 红色警戒|10:00|2026-11-01|1|0|v|d", "video|2|1|0|C 语言入门|10:00|2026-11-02|1|0|v|d");
		// Only the title containing "C&C" comes back. The ampersand must be encoded so that the
		// whole keyword, not just "C", reaches the server.
		ListView list = results(searchFor("C&C").getStringExtra("url")).findViewById(R.id.mylv);
		assertEquals(1 + 1, list.getAdapter().getCount());
		assertEquals("C&C 红色警戒", Site.text(list, 1, R.id.ItemTitle));
	}

	@Test
	public void theHotTabListsTheServersFirstTenKeywords() throws Exception {
		search.findViewById(R.id.btnHot).performClick();
		// The hot tab shows mylv2 and hides the history list. The first ten keywords from the
		// server fill it.
		await(() -> rows(R.id.mylv2) == 10);
		assertEquals(View.VISIBLE, search.findViewById(R.id.mylv2).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.mylv).getVisibility());
		ListView hot = search.findViewById(R.id.mylv2);
		assertEquals("英雄联盟", Site.text(hot, 1, R.id.ItemKw));
		hot.performItemClick(null, 3, 0);
		assertEquals(SEARCH + Uri.encode("守望先锋"), shadowOf(search).getNextStartedActivity().getStringExtra("url"));

		// a pull reloads the list; until it is told, the list keeps the rows it shows
		Site.Held reload = new Site.Held("keyword|新英雄", "keyword|直播");
		Site.pull(hot);
		reload.send();
		// Right after send() the ten old rows are still shown, and the two new ones arrive later.
		assertEquals(10, rows(R.id.mylv2));
		await(() -> rows(R.id.mylv2) == 2);
		assertEquals("新英雄", Site.text(hot, 1, R.id.ItemKw));
	}

	@Test
	public void theClearButtonEmptiesTheHistoryAfterAConfirm() {
		searchFor("教学");
		await(() -> rows(R.id.mylv) == 1);
		ListView history = search.findViewById(R.id.mylv);
		// The last adapter position is the clear item. Tapping it asks for confirmation before
		// KeywordDB is emptied.
		history.getAdapter().getView(history.getAdapter().getCount() - 1, null, history).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> rows(R.id.mylv) == 0);
		assertEquals(0, new KeywordDB(Site.app()).query(0, 10).size());
	}

	private static FYSearchResultActivity results(String url) {
		FYSearchResultActivity results = Robolectric.buildActivity(FYSearchResultActivity.class,
				new Intent().putExtra("url", url)).setup().get();
		await(() -> results.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
		return results;
	}

	@Test
	public void resultsArePagedAndOpenTheirVideos() throws Exception {
		FYSearchResultActivity results = results(SEARCH + "峡谷");
		ListView list = results.findViewById(R.id.mylv);
		// The first page is ten results, plus position 0 and a load-more footer at the end. After
		// loading more, 1 + 14 means fourteen results and no footer, so the second page was the
		// last.
		assertEquals(1 + 10 + 1, list.getAdapter().getCount());
		Site.loadMore(list);
		assertEquals(1 + 14, list.getAdapter().getCount());
		assertEquals("峡谷高光时刻 第40期", Site.text(list, 14, R.id.ItemTitle));
		list.performItemClick(null, 14, 0);
		Intent detail = shadowOf(results).getNextStartedActivity();
		assertEquals(FYVideoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("40", detail.getStringExtra("id"));

		results = results(SEARCH + "没有的视频");
		// A search with no hits shows the no-results toast and the defaultbg background.
		assertEquals("没有找到相关视频", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, results.findViewById(R.id.defaultbg).getVisibility());
	}
}
