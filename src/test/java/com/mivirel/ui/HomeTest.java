/*
 * Robolectric tests of the home screen, FYRecommendActivity, against VideoSite. Each test starts
 * the site with its default catalogue or one given through Site.serve, opens the screen and waits
 * until its content is shown. The tests check what the lists show, which activities taps start and
 * with which extras, the game badge kept in shared preferences, pull-to-refresh and the empty-data
 * case.
 */
package com.mivirel.ui;

import static com.mivirel.Site.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.mivirel.R;
import com.mivirel.Site;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private FYRecommendActivity home;

	@Before
	public void setUp() {
		Site.start();
	}

	/**
	 * The screen counts as loaded once the album list exists and its parent container has become
	 * visible.
	 */
	private FYRecommendActivity open() {
		home = Robolectric.buildActivity(FYRecommendActivity.class).setup().get();
		await(() -> home.findViewById(R.id.albums_list) != null
				&& ((View) home.findViewById(R.id.albums_list).getParent()).getVisibility() == View.VISIBLE);
		return home;
	}

	private Intent next() {
		// Each call takes the next queued start, so the checks must read them in the order the
		// taps happened.
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void showsCategoriesBannersAndAlbumsFromTheServer() {
		open();
		ListView list = home.findViewById(R.id.mylv);
		// the pull header, the banner and the albums strip come before the categories
		assertEquals(3 + 3, list.getAdapter().getCount());
		assertEquals("英雄联盟", Site.text(list, 3, R.id.videoclass_text));
		assertEquals("炉石传说", Site.text(list, 5, R.id.videoclass_text));
		GridView grid = list.getAdapter().getView(3, null, list).findViewById(R.id.videosgrid);
		assertEquals(4, grid.getAdapter().getCount());
		AdapterView<?> gallery = home.findViewById(R.id.mygallery);
		// One radio button per banner, so both counts are 13.
		assertEquals(13, gallery.getAdapter().getCount());
		assertEquals(13, ((RadioGroup) home.findViewById(R.id.galleryRaidoGroup)).getChildCount());
		AdapterView<?> albums = home.findViewById(R.id.albums_list);
		assertEquals(12, albums.getAdapter().getCount());
	}

	@Test
	public void itsItemsOpenTheirScreens() {
		open();
		AdapterView<?> gallery = home.findViewById(R.id.mygallery);
		// Position 1 is the second banner.
		gallery.performItemClick(null, 1, 1);
		Intent banner = next();
		assertEquals(FYVideoDetailActivity.class.getName(), banner.getComponent().getClassName());
		assertEquals("6", banner.getStringExtra("id"));

		ListView list = home.findViewById(R.id.mylv);
		// Row 4 is the second category.
		View category = list.getAdapter().getView(4, null, list);
		category.findViewById(R.id.videoclass_bg).performClick();
		Intent videos = next();
		assertEquals(FYVideoListActivity.class.getName(), videos.getComponent().getClassName());
		assertEquals(0, videos.getIntExtra("typeValue", -1));
		assertEquals("2", videos.getStringExtra("idValue"));
		assertEquals("守望先锋", videos.getStringExtra("titleValue"));
		GridView grid = category.findViewById(R.id.videosgrid);
		grid.performItemClick(null, 0, 0);
		assertEquals("38", next().getStringExtra("id"));

		// a tap on the second album of the strip
		AdapterView<?> albums = home.findViewById(R.id.albums_list);
		// A real DOWN and UP pair goes through HorizontialListView's gesture detector, so
		// onSingleTapUp must find the child under the centre point. Calling performItemClick
		// directly would skip that hit test.
		View second = albums.getChildAt(1);
		float x = second.getLeft() + second.getWidth() / 2f, y = second.getTop() + second.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		albums.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		albums.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		Intent album = next();
		assertEquals(FYVideoListActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(1, album.getIntExtra("typeValue", -1));
		assertEquals("2", album.getStringExtra("idValue"));

		home.findViewById(R.id.topalbumsbg).performClick();
		assertEquals(FYAlbumListActivity.class.getName(), next().getComponent().getClassName());
		home.findViewById(R.id.btnEnterSearch).performClick();
		assertEquals(FYSearchActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void gameButtonCarriesTheBadgeUntilTheNewestGameIsSeen() {
		open();
		View game = home.findViewById(R.id.btnEnterGame);
		assertEquals(R.drawable.ico_game_u, shadowOf(game.getBackground()).getCreatedFromResId());
		game.performClick();
		assertEquals(FYGameListActivity.class.getName(), next().getComponent().getClassName());
		// The click stores 3 under gameUpdate in the settings preferences and switches the button
		// to the plain icon.
		assertEquals(3, home.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("gameUpdate", 0));
		assertEquals(R.drawable.ico_game, shadowOf(game.getBackground()).getCreatedFromResId());

		// A new screen reads the stored value, so the badge stays off.
		open();
		assertEquals(R.drawable.ico_game, shadowOf(home.findViewById(R.id.btnEnterGame).getBackground()).getCreatedFromResId());
	}

	@Test
	public void pullingReloadsTheCategoriesAndThreeVideosGetTwoWholeRows() throws Exception {
		Site.serve("category|1|英雄联盟", "video|1|1|0|第一期|10:00|2026-11-01|1|0|v1|d");
		open();
		ListView list = home.findViewById(R.id.mylv);
		// Replaced before pulling, so the refresh reads three videos instead of one.
		Site.serve("category|1|英雄联盟", "video|1|1|0|第一期|10:00|2026-11-01|1|0|v1|d",
				"video|2|1|0|第二期|10:00|2026-11-02|1|0|v2|d", "video|3|1|0|第三期|10:00|2026-11-03|1|0|v3|d");
		Site.pull(list);
		int rows = list.getAdapter().getCount();
		// Site.read waits for the handler message without running the looper, so the count taken
		// before it must be unchanged.
		Site.read(list);
		assertEquals("rows changed before the list was told", rows, list.getAdapter().getCount());
		// Three header rows plus the single category.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 + 1);
		GridView grid = list.getAdapter().getView(3, null, list).findViewById(R.id.videosgrid);
		assertEquals(3, grid.getAdapter().getCount());
		int screen = home.getWindowManager().getDefaultDisplay().getHeight();
		// Two rows, each 16% of the display height. An 800 px display gives (int) (800 × 0.16 × 2)
		// = 256.
		assertEquals((int) (screen * 0.16 * 2), grid.getLayoutParams().height);
	}

	@Test
	public void noDataShowsTheDefaultBackgroundAndAToast() throws Exception {
		// A catalogue with only a comment line yields no categories, videos or albums.
		Site.serve("# no categories, videos or albums");
		home = Robolectric.buildActivity(FYRecommendActivity.class).setup().get();
		await(() -> home.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, home.findViewById(R.id.defaultbg).getVisibility());
		assertEquals("数据解析错误~!", ShadowToast.getTextOfLatestToast());
		// At most the pull header remains.
		assertTrue(((ListView) home.findViewById(R.id.mylv)).getAdapter().getCount() <= 1);
	}
}
