package com.mivirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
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

import videosite.VideoSite;

/** Test helpers: the video site's stand-in, bounded waits and what a list shows. */
public class Site {

	public static void start() {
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
			new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
			pipe.deleteOnExit();
			System.setProperty("videosite.catalog", pipe.getPath());
		}

		/** Hands the lines to the waiting request, then serves them as a file. */
		public void send() throws Exception {
			Thread writer = new Thread(() -> {
				try {
					Files.write(pipe.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			});
			writer.setDaemon(true);
			writer.start();
			writer.join(10000);
			if (writer.isAlive()) {
				fail("no request read the catalogue in 10 s");
			}
			serve(lines);
		}
	}

	/**
	 * Taps the list's "load more" footer and waits for the page it loads. The server answers once
	 * the layout pass that the tap asked for has run, as a real network's delay lets it: the app
	 * adds the rows off the main thread before it tells the list.
	 */
	public static void loadMore(ListView list) throws Exception {
		Button more = (Button) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("点击加载后20条", more.getText().toString());
		Held page = new Held(Files.readAllLines(new File(System.getProperty("videosite.catalog", "stubs/server/catalog.txt")).toPath(),
				StandardCharsets.UTF_8).toArray(new String[0]));
		more.performClick();
		ShadowLooper.idleMainLooper();
		page.send();
		await(() -> more.getText().toString().equals("点击加载后20条"));
	}

	/** Runs the main looper until the condition holds, for at most 10 seconds. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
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
		conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (java.io.InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
