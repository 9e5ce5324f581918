/*
 * Helpers shared by the UI tests. The videosite.catalog system property chooses the catalogue
 * VideoSite serves. start clears it, serve points it at a temporary file, and Held points it at a
 * named pipe so a request blocks until the test releases it. The other helpers wait for a screen's
 * worker to hand over data, simulate a pull or a "load more" tap, run the main looper until a
 * condition holds, and read list rows or raw responses.
 */
package com.mivirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import videosite.VideoSite;

/** Test helpers: the video site's stand-in, bounded waits and what a list shows. */
public class Site {

	public static void start() {
		// Cleared so an earlier test's catalogue does not carry over into this one.
		System.clearProperty("videosite.catalog");
		try {
			VideoSite.start();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Serves the catalogue's lines instead of stubs/server/catalog.txt. */
	public static void serve(String... lines) throws IOException {
		File file = File.createTempFile("catalog", ".txt");
		file.deleteOnExit();
		// The lines are joined with "\n" and the file is deleted when the JVM exits.
		Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
		System.setProperty("videosite.catalog", file.getPath());
	}

	/**
	 * Serves these lines to the next request that reads the catalogue, which waits for them until
	 * send() is called: the catalogue is a named pipe.
	 */
	public static class Held {
		private final File pipe;
		private final String[] lines;

		public Held(String... lines) throws Exception {
			this.lines = lines;
			pipe = new File(System.getProperty("java.io.tmpdir"), "catalog-" + System.nanoTime());
			// Needs an mkfifo command on the machine running the tests.
			new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
			pipe.deleteOnExit();
			System.setProperty("videosite.catalog", pipe.getPath());
		}

		/** Hands the lines to the waiting request, then serves them as a file. */
		public void send() throws Exception {
			// Opening a named pipe for writing blocks until a reader opens it, so this thread
			// waits for the request that reads the catalogue.
			Thread writer = new Thread(() -> {
				try {
					Files.write(pipe.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			});
			// A daemon thread, so a writer still blocked after the timeout does not keep the JVM
			// alive.
			writer.setDaemon(true);
			writer.start();
			writer.join(10000);
			if (writer.isAlive()) {
				fail("no request read the catalogue in 10 s");
			}
			// From here on the catalogue is a regular file again, so later requests do not block.
			serve(lines);
		}
	}

	/**
	 * Taps the list's "load more" footer and waits for the page it loads. The list keeps its rows
	 * until the screen's handler tells it of the new ones.
	 */
	public static void loadMore(ListView list) throws Exception {
		// The footer button is the adapter's last row.
		Button more = (Button) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("点击加载后20条", more.getText().toString());
		int rows = list.getAdapter().getCount();
		more.performClick();
		read(list);
		// read never runs the main looper, so the handler's message is still pending and the
		// adapter must still hold the old rows.
		assertEquals("rows changed before the list was told", rows, list.getAdapter().getCount());
		// await runs the looper, which delivers the new page. The label coming back to its idle
		// text marks the end of the load.
		await(() -> more.getText().toString().equals("点击加载后20条"));
	}

	/** Waits, without running the main looper, until the screen's worker has handed over what it read. */
	public static void read(ListView list) throws InterruptedException {
		// The handler is the listHandler field of the activity that owns the list, read by
		// reflection. Its message queue is polled every 10 ms.
		Handler handler = ReflectionHelpers.getField(list.getContext(), "listHandler");
		long end = System.currentTimeMillis() + 10000;
		while (!handler.hasMessages(0)) {
			if (System.currentTimeMillis() > end) {
				fail("nothing read in 10 s");
			}
			Thread.sleep(10);
		}
	}

	/** Drags the list down from its top well past its header and lets go. */
	public static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Moves at y = 10, 40, …, 400, fourteen events in all. The 390 px drag is halved by
		// PullToRefreshListView's RATIO into a 195 px header offset, which reaches release only if
		// the header is shorter than that.
		for (int y = 10; y <= 400; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** Runs the main looper until the condition holds, for at most 10 seconds. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// The looper runs before each check, so a condition made true by pending messages is
			// seen without waiting a round.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("condition not met in 10 s");
	}

	/** The text of the TextView with that id in row i of a list's adapter (headers included). */
	public static String text(ListView list, int row, int id) {
		Adapter adapter = list.getAdapter();
		// A fresh view built with a null convertView. Row indices count the list's header rows.
		View view = adapter.getView(row, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The body of a GET to the stand-in. */
	public static String get(String url) throws IOException {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The body of a form POST to the stand-in. */
	public static String post(String url, String form) throws IOException {
		java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		conn.setDoOutput(true);
		// No Content-Type is set. The body is the form string as UTF-8 bytes, sent when the input
		// stream is requested.
		conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (java.io.InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
