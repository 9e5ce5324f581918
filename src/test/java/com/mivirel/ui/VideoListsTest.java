/*
 * Checks the paged video and album lists against the local site: the first page size, loading more
 * until the footer goes away, pull-to-refresh putting new rows on top in the server's order, and
 * which activity a row opens with which extras. Each activity is set up and then awaited until its
 * loading bar is GONE, the sign that the first page is in. Some tests feed the site their own
 * catalogue through Site.serve, and Site.start() runs before every test.
 */
package com.mivirel.ui;

import static com.mivirel.Site.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.mivirel.R;
import com.mivirel.Site;

@RunWith(RobolectricTestRunner.class)
public class VideoListsTest {
	private static final String NEW = "http://open.vendor.example/app/api_v4.php?act=videos&type=new";
	/**
	 * Ends at keyword= so that a test appends the word to search for.
	 */
	private static final String SEARCH = "http://www.portal.example/app/api_v4.php?act=search&keyword=";

	@Before
	public void setUp() {
		Site.start();
	}

	/**
	 * The list is empty until the loading bar goes GONE, so callers read rows only after this
	 * wait.
	 */
	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		await(() -> activity.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
		return activity;
	}

	/** The rows' titles, without the pull header and the "load more" footer. */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		// Starts at 1 to skip the pull header and stops before the footers: with 10 rows, a header
		// and one footer the count is 12, and rows 1 to 10 are read.
		for (int row = 1; row < list.getAdapter().getCount() - list.getFooterViewsCount(); row++) {
			titles.add(Site.text(list, row, R.id.ItemTitle));
		}
		return titles;
	}

	@Test
	public void vodListPagesTenThenTwentyMoreUntilTheEnd() throws Exception {
		// The first page holds 10 rows and each load more adds up to 20, so the counts go 10, 30
		// and then 40, where the videos run out and the footer is removed.
		FYVodActivity vod = open(FYVodActivity.class, new Intent().putExtra("api", NEW));
		ListView list = vod.findViewById(R.id.mylv);
		assertEquals(10, titles(list).size());
		assertEquals(1, list.getFooterViewsCount());
		Site.loadMore(list);
		assertEquals(30, titles(list).size());
		assertEquals(1, list.getFooterViewsCount());
		Site.loadMore(list);
		assertEquals(40, titles(list).size());
		assertEquals(0, list.getFooterViewsCount());
		// the newest video of the catalogue comes first, and a row opens its detail
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(vod).getNextStartedActivity();
		assertEquals(FYVideoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("40", detail.getStringExtra("id"));
	}

	/** Videos and albums named after their ids, in this order, the first the newest. */
	private static String[] catalogue(int... ids) {
		String[] lines = new String[2 * ids.length];
		for (int i = 0; i < ids.length; i++) {
			// Dates count down from the 28th, so earlier ids in the call are newer; for 14 ids the
			// last one gets day 15, and a 29th id would get day 00.
			String date = "2026-11-" + String.format("%02d", 28 - i);
			// Fields line up with the server's video fields: id, category 1, album 0, title V plus
			// the id, length 10:00, the date, hot 1, recommend 0, image v and description d.
			lines[2 * i] = "video|" + ids[i] + "|1|0|V" + ids[i] + "|10:00|" + date + "|1|0|v|d";
			lines[2 * i + 1] = "album|" + ids[i] + "|V" + ids[i] + "|n|" + date + "|a";
		}
		return lines;
	}

	@Test
	public void pullingAListDownPutsNewItemsOnTopInTheServersOrder() throws Exception {
		// The same steps run on four list screens: the newest videos, category 1, the album list
		// and a search for V, and each shows the same titles for a catalogue built this way.
		Intent[] lists = {new Intent(Site.app(), FYVodActivity.class).putExtra("api", NEW),
				new Intent(Site.app(), FYVideoListActivity.class).putExtra("idValue", "1"),
				new Intent(Site.app(), FYAlbumListActivity.class),
				new Intent(Site.app(), FYSearchResultActivity.class).putExtra("url", SEARCH + "V")};
		for (Intent intent : lists) {
			// Twelve items, ids 12 down to 1 with 12 the newest, so the first page shows V12 to
			// V3.
			Site.serve(catalogue(12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1));
			ListView list = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.findViewById(R.id.mylv);
			assertEquals("[V12, V11, V10, V9, V8, V7, V6, V5, V4, V3]", titles(list).toString());
			// V51 is the newest, V50 comes between V11 and V10
			String[] newer = catalogue(51, 12, 11, 50, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1);
			Site.serve(newer);
			int rows = list.getAdapter().getCount();
			Site.pull(list);
			assertEquals(View.VISIBLE, list.findViewById(R.id.head_progressBar).getVisibility());
			// The row count taken before the pull must hold while the progress bar is still up;
			// the new rows may appear only once the list is told.
			Site.read(list);
			assertEquals("rows changed before the list was told", rows, list.getAdapter().getCount());
			await(() -> list.findViewById(R.id.head_progressBar).getVisibility() == View.GONE);
			String name = intent.getComponent().getShortClassName();
			// Only the two new ids go on top, V51 before V50 as the server orders them, and the 10
			// rows already shown keep their order, giving 12.
			assertEquals(name, "[V51, V50, V12, V11, V10, V9, V8, V7, V6, V5, V4, V3]", titles(list).toString());
			// The refresh also fills in the last-updated label.
			assertTrue(((TextView) list.findViewById(R.id.head_lastUpdatedTextView)).getText().length() > 0);

			// a refresh that gets nothing keeps the list, and the next page follows the shown ones
			Site.serve();
			Site.pull(list);
			await(() -> list.findViewById(R.id.head_progressBar).getVisibility() == View.GONE);
			// With the newer catalogue of 14 videos served again, load more starts after the 12
			// rows on screen and appends only V2 and V1.
			Site.serve(newer);
			Site.loadMore(list);
			assertEquals(name, "[V51, V50, V12, V11, V10, V9, V8, V7, V6, V5, V4, V3, V2, V1]", titles(list).toString());
		}
	}

	@Test
	public void categoryAndAlbumListsShowTheirOwnVideos() {
		// typeValue 0 makes this a category list: the title bar shows titleValue and the rows are
		// videos of category 3.
		FYVideoListActivity category = open(FYVideoListActivity.class,
				new Intent().putExtra("typeValue", 0).putExtra("titleValue", "炉石传说").putExtra("idValue", "3"));
		assertEquals("炉石传说", ((TextView) category.findViewById(R.id.txtTitle)).getText().toString());
		List<String> titles = titles(category.findViewById(R.id.mylv));
		assertEquals(10, titles.size());
		// Every video of category 3 belongs to one of two series, so each title must begin with
		// one of their names.
		assertTrue(titles.stream().allMatch(t -> t.startsWith("天梯卡组推荐") || t.startsWith("炉石酒馆战棋")));

		// typeValue 1 switches to an album's videos; album 1 holds four videos, fewer than a page,
		// so all four show.
		FYVideoListActivity album = open(FYVideoListActivity.class,
				new Intent().putExtra("typeValue", 1).putExtra("titleValue", "英雄联盟专辑1").putExtra("idValue", "1"));
		assertEquals("[峡谷高光时刻 第1期, 峡谷高光时刻 第13期, 峡谷高光时刻 第25期, 峡谷高光时刻 第37期]", titles(album.findViewById(R.id.mylv)).toString());
		// The back button finishes the activity.
		album.findViewById(R.id.btnBack).performClick();
		assertTrue(album.isFinishing());
	}

	@Test
	public void albumListPagesAndARowOpensThatAlbumsVideos() throws Exception {
		// The album list also starts with 10 rows; load more brings the 2 remaining albums and
		// removes the footer.
		FYAlbumListActivity albums = open(FYAlbumListActivity.class, new Intent());
		ListView list = albums.findViewById(R.id.mylv);
		assertEquals(10, titles(list).size());
		Site.loadMore(list);
		assertEquals(12, titles(list).size());
		assertEquals(0, list.getFooterViewsCount());
		// Position 12 is the last album row, counting the header at 0; it opens the video list in
		// album mode (typeValue 1) with that album's id and name.
		list.performItemClick(null, 12, 0);
		Intent videos = shadowOf(albums).getNextStartedActivity();
		assertEquals(FYVideoListActivity.class.getName(), videos.getComponent().getClassName());
		assertEquals(1, videos.getIntExtra("typeValue", 0));
		assertEquals("12", videos.getStringExtra("idValue"));
		assertEquals("炉石传说专辑12", videos.getStringExtra("titleValue"));
	}
}
