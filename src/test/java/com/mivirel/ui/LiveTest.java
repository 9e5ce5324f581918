/*
 * Drives the live schedule screen and the video player under Robolectric, each test first calling
 * Site.start() and, where it needs its own data, serving lines such as "program|HH:mm|title" or
 * "live|address". schedule() builds a day in which the programme starting at the current minute
 * sits below twenty earlier ones, so the list has to scroll to reach it. shownRow() runs the main
 * looper for a while before it reads the visible rows, so the scroll has happened when they are
 * checked. The player tests build VideoPlayerActivity from an extras bundle, and the live case
 * keeps ticking the player's handler until the title follows the schedule.
 */
package com.mivirel.ui;

import static com.mivirel.Site.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.mivirel.R;
import com.mivirel.Site;

import io.vov.vitamio.widget.VideoView;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {
	/**
	 * The minute in the same HH:mm form the schedule lines use. It is taken once, when the test
	 * instance is built, so every line served in a test carries the same start time even if the
	 * clock moves on during the test.
	 */
	private final String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));

	@Before
	public void setUp() {
		Site.start();
	}

	private FYPlaybillActivity openPlaybill() {
		FYPlaybillActivity playbill = Robolectric.buildActivity(FYPlaybillActivity.class).setup().get();
		// A loading_bar that has gone GONE is the sign the schedule request has finished, whether
		// it filled the list or showed the background. Callers read the screen only after this
		// point.
		await(() -> playbill.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
		return playbill;
	}

	/** Today's schedule: twenty programmes from midnight, one starting now, then the given ones. */
	private String[] schedule(String... later) {
		// Example: schedule() with no arguments gives 21 lines, twenty at 00:00 and then one at
		// now. The adapter count in these tests is always one more than the number of programmes
		// (1 + 31 below), so position 0 is never a programme row.
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < 20; i++) {
			lines.add("program|00:00|重播" + i);
		}
		lines.add("program|" + now + "|正在直播");
		lines.addAll(Arrays.asList(later));
		return lines.toArray(new String[0]);
	}

	/** The row showing that programme, once the list has scrolled down to it; -1 when it has not. */
	private static int shownRow(ListView list, String content) {
		// some frames' time, for the layout passes
		for (int frame = 0; frame < 10; frame++) {
			// Ten 20 ms idles give the main looper 200 ms in which to run the scroll and layout
			// steps it has posted. Without them the first and last visible positions would still
			// describe the unscrolled list.
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
		// The search starts at 1 so that position 0 is skipped. A match counts only while
		// getFirstVisiblePosition() is above 0, so a row that is visible without any scroll still
		// yields -1.
		for (int row = Math.max(1, list.getFirstVisiblePosition()); row <= list.getLastVisiblePosition(); row++) {
			if (Site.text(list, row, R.id.ItemContent).equals(content) && list.getFirstVisiblePosition() > 0) {
				return row;
			}
		}
		return -1;
	}

	@Test
	public void scheduleMarksAndScrollsToTheProgrammeAiringNow() throws Exception {
		List<String> night = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			night.add("program|23:59|夜间" + i);
		}
		Site.serve(schedule(night.toArray(new String[0])));
		ListView list = openPlaybill().findViewById(R.id.mylv);
		// Ten night lines plus the 21 from schedule() make 31 programmes, and the extra position 0
		// gives 32.
		assertEquals(1 + 31, list.getAdapter().getCount());
		// at 23:59 the last programme is the one airing
		String airing = now.equals("23:59") ? "夜间9" : "正在直播";
		int row = shownRow(list, airing);
		assertTrue(row > 0);
		ImageView mark = list.getAdapter().getView(row, null, list).findViewById(R.id.ItemIsLiveImage);
		// getCreatedFromResId names the resource the drawable was made from. The airing row must
		// use fyislive, and row 1, one of the midnight entries, must use fynotlive.
		assertEquals(R.drawable.fyislive, shadowOf(mark.getDrawable()).getCreatedFromResId());
		mark = list.getAdapter().getView(1, null, list).findViewById(R.id.ItemIsLiveImage);
		assertEquals(R.drawable.fynotlive, shadowOf(mark.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theLastProgrammeAirsUntilTheDayEnds() throws Exception {
		// With no later entries, the programme starting now is the last one of the day and has no
		// next start time. It must still be treated as airing and be scrolled to.
		Site.serve(schedule());
		ListView list = openPlaybill().findViewById(R.id.mylv);
		assertTrue(shownRow(list, "正在直播") > 0);
	}

	@Test
	public void theLiveImageOpensTheLivePlayer() {
		FYPlaybillActivity playbill = openPlaybill();
		View image = playbill.findViewById(R.id.imgShow);
		assertEquals(View.VISIBLE, image.getVisibility());
		image.performClick();
		// getBooleanExtra defaults to false here, so the isLive assertion also fails when the
		// extra is missing.
		Intent player = shadowOf(playbill).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertTrue(player.getBooleanExtra("isLive", false));
	}

	@Test
	public void noScheduleShowsABackgroundThatRetries() throws Exception {
		// A single comment line yields no programmes. The screen should then show defaultBg and
		// the data-parse-error toast.
		Site.serve("# no programmes");
		FYPlaybillActivity playbill = openPlaybill();
		assertEquals(View.VISIBLE, playbill.findViewById(R.id.defaultBg).getVisibility());
		assertEquals("数据解析错误~!", ShadowToast.getTextOfLatestToast());
		// a retry that finds nothing again keeps the live panel hidden
		playbill.findViewById(R.id.defaultBg).performClick();
		await(() -> playbill.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
		assertEquals(View.GONE, playbill.findViewById(R.id.playbill_video).getVisibility());
		// Calling Site.start() again changes what is served. The next retry is then expected to
		// return eight programmes, 1 + 8 in the adapter, and to show the live panel.
		Site.start();
		playbill.findViewById(R.id.defaultBg).performClick();
		await(() -> ((ListView) playbill.findViewById(R.id.mylv)).getAdapter() != null
				&& ((ListView) playbill.findViewById(R.id.mylv)).getAdapter().getCount() == 1 + 8);
		assertEquals(View.VISIBLE, playbill.findViewById(R.id.playbill_video).getVisibility());
	}

	private static VideoPlayerActivity player(Bundle extras) {
		return Robolectric.buildActivity(VideoPlayerActivity.class, new Intent().putExtras(extras)).setup().get();
	}

	@Test
	public void livePlaybackPlaysTheLiveAddressTitledWithTheProgrammeAiringNow() throws Exception {
		// Only the address prefix followed by "?" is checked below, because the player adds a
		// query to the live address before it sets the video path.
		Site.serve("program|00:00|深夜赛事重播", "program|" + now + "|LPL职业联赛直播", "live|http://media.videoapp.example/live/c1.m3u8");
		Bundle live = new Bundle();
		live.putBoolean("isLive", true);
		VideoPlayerActivity player = player(live);
		VideoView video = player.findViewById(R.id.surface_view);
		await(() -> shadowOf(video).getVideoPath() != null);
		assertTrue(shadowOf(video).getVideoPath().startsWith("http://media.videoapp.example/live/c1.m3u8?"));
		TextView title = player.findViewById(R.id.liveTitle);
		// each tick of the 10-second timer
		await(() -> player.handler.sendEmptyMessage(1) && title.getText().toString().equals("正在播放: LPL职业联赛直播"));
		player.finish();
	}

	@Test
	public void videoPlaybackPlaysTheAddressItIsGiven() {
		Bundle video = new Bundle();
		video.putBoolean("isLive", false);
		video.putString("vurl", "http://media.videoapp.example/video/7.mp4");
		video.putString("vtitle", "峡谷高光时刻 第7期");
		VideoPlayerActivity player = player(video);
		assertEquals("http://media.videoapp.example/video/7.mp4", shadowOf((VideoView) player.findViewById(R.id.surface_view)).getVideoPath());
		assertEquals("峡谷高光时刻 第7期", ((TextView) player.findViewById(R.id.liveTitle)).getText().toString());

		// The same bundle is reused with only vurl emptied. An empty address must give the
		// connection-failure toast and finish the player.
		video.putString("vurl", "");
		player = player(video);
		assertEquals("连接失败~!请重新尝试", ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}
}
