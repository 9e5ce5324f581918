/*
 * Fills a GridView with fytopvideogridadapter cells, one per map, each showing a video title and
 * an image stretched with FIT_XY. FYTopVideosAdapter builds a new instance for every category row
 * it builds. A cell is built once per position and afterward returned from viewMap, ignoring
 * convertView. Images load through AsyncImageLoader: a bitmap returned at once is shown unscaled,
 * while one passed to the callback is first scaled to a size based on the screen, with top_bg as
 * the fallback.
 */
package com.mivirel.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivirel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Grid cells for one category's videos, fed by maps holding "videoTitle" and "videoImage"; these
 * keys must match the maps built in FYTopVideosAdapter.
 */
public class FYTopVideoGridAdapter extends BaseAdapter {
	/**
	 * One map per cell, in the same order as the grid positions.
	 */
	private ArrayList<HashMap<String, Object>> list;

	private Map<Integer, View> viewMap = new HashMap<Integer, View>();

	private LayoutInflater inflater;
	private Context context;
	private AsyncImageLoader asyncImageLoader;

	public FYTopVideoGridAdapter(Context context,
								 ArrayList<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = viewMap.get(position);

		asyncImageLoader = new AsyncImageLoader();

		if (view == null) {
			view = inflater.inflate(R.layout.fytopvideogridadapter, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.TopVideoImg);
			TextView text = (TextView) view.findViewById(R.id.TopVideoTitle);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Only the list itself is checked for null. A map lacking videoTitle or videoImage
			// makes toString throw, and no catch here stops the exception leaving getView.
			if (list != null) {
				text.setText(list.get(position).get("videoTitle").toString());
				imageView.setTag(list.get(position).get("videoImage")
						.toString());
				if (!list.get(position).get("videoImage").toString()
						.equals("")) {
					Bitmap bitmap = asyncImageLoader
							.loadBitmap(list.get(position).get("videoImage")
									.toString(), imageView,
									new AsyncImageLoader.ImageCallback() {
										@Override
										public void imageLoaded(Bitmap bitmap,
												ImageView imageView,
												String imageURL) {

											WindowManager windowManager = (WindowManager) context
													.getSystemService(Context.WINDOW_SERVICE);
											Display display = windowManager
													.getDefaultDisplay();
											int screenWidth = display
													.getWidth();
											// The size is half the screen width less 20 px by 15%
											// of the screen height. A 1080 by 1920 screen gives 50
											// * 1080 / 100 - 20 = 520 by (int) 288.0 = 288.
											int width = (50 * screenWidth / 100) - 20;
											int height = (int) (display
													.getHeight() * 0.15);

											if (bitmap != null) {
												Bitmap resizedBitmap = Bitmap
														.createScaledBitmap(
																bitmap,
																width,
																height,
																true);
												imageView
														.setImageBitmap(resizedBitmap);
											} else {
												imageView
														.setImageResource(R.drawable.top_bg);
											}
										}
									});

					// A bitmap returned directly skips the callback's scaling and relies on FIT_XY
					// alone.
					if (bitmap == null) {
						imageView.setImageResource(R.drawable.top_bg);
					} else {
						imageView.setImageBitmap(bitmap);
					}
				} else {
					// An empty videoImage skips loading and shows top_bg.
					imageView.setImageResource(R.drawable.top_bg);
				}
			}
			viewMap.put(position, view);
		}
		return view;
	}
}
