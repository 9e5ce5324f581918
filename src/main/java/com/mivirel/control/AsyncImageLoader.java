/*
 * Loads bitmaps by URL for image views and keeps every decoded bitmap in a map that all loader
 * instances share. A call returns a cached bitmap at once. Otherwise it returns null and queues a
 * download on a two-thread pool, also shared by all instances. A non-null result is stored, and
 * the callback is posted to the Looper of the thread that made the call.
 */
package com.mivirel.control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.mivirel.data.ConstantData;

/**
 * 异步图片加载：缓存由所有实例共享，在后台线程下载，在调用线程的Looper上回调
 */
public class AsyncImageLoader {
	/**
	 * Keyed by the exact URL string, and entries are never removed. A failed download stores
	 * nothing, so the next call for that URL downloads again.
	 */
	private static final Map<String, Bitmap> imageCache = new ConcurrentHashMap<String, Bitmap>();
	private static final ExecutorService executorService = Executors.newFixedThreadPool(2);

	public Bitmap loadBitmap(final String imageUrl, final ImageView imageView, final ImageCallback callback) {
		Bitmap cached = imageCache.get(imageUrl);
		if (cached != null) {
			return cached;
		}
		// Built on the calling thread, so that thread must have a Looper. The callback runs there,
		// not on a pool thread.
		final Handler handler = new Handler();
		executorService.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = loadImageFromUrl(imageUrl);
				if (bitmap != null) {
					imageCache.put(imageUrl, bitmap);
				}
				// Posted even when the bitmap is null, so the callback sees a failed download as a
				// null bitmap.
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(bitmap, imageView, imageUrl);
					}
				});
			}
		});
		return null;
	}

	/**
	 * Any exception, including a timeout after ConstantData.HTTP_TIMEOUT, gives null. decodeStream
	 * also gives null for data it cannot decode.
	 */
	private static Bitmap loadImageFromUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(ConstantData.HTTP_TIMEOUT);
			conn.setReadTimeout(ConstantData.HTTP_TIMEOUT);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, ImageView imageView, String imageUrl);
	}
}
