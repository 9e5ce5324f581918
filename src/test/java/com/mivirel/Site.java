package com.mivirel;

import static org.junit.Assert.fail;

import android.app.Application;
import android.view.View;
import android.widget.Adapter;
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
