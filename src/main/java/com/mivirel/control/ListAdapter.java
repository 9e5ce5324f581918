/*
 * Adapts JSON objects to ListView rows from the listitem layout, each with a title, content text
 * and an image. Rows are cached per position in viewMap, and notifyDataSetChanged empties that
 * cache so the next getView calls rebuild the rows from the list. A bitmap that AsyncImageLoader
 * returns at once is shown directly. Otherwise the default background shows until the loader's
 * callback delivers one.
 */
package com.mivirel.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivirel.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ListAdapter extends BaseAdapter {
	/**
	 * Keyed by list position; only notifyDataSetChanged clears it.
	 */
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private AsyncImageLoader asyncImageLoader;
	private Context context;
	private List<JSONObject> list;
	private LayoutInflater inflater;
	private ListView listView;

	public ListAdapter(Context context, List<JSONObject> list, ListView listView) {
		this.context = context;
		this.list = list;
		this.listView = listView;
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

	/** Rows are built again from the changed list, not taken from the cache of each position. */
	@Override
	public void notifyDataSetChanged() {
		viewMap.clear();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = viewMap.get(position);
		// A new loader replaces the field on every call, even when the row comes from the cache.
		asyncImageLoader = new AsyncImageLoader();
		JSONObject data = list.get(position);
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.listitem, null);
			TextView itemTitle = (TextView) rowView.findViewById(R.id.ItemTitle);
			TextView itemContent = (TextView) rowView.findViewById(R.id.ItemContent);
			ImageView itemImage = (ImageView) rowView.findViewById(R.id.ItemImg);
			// A null entry yields a blank row that is still cached.
			if (data != null) {
				try {
					// A missing "title", "content" or "image" key throws JSONException and leaves
					// the remaining views unset; the row is cached either way.
					itemTitle.setText(data.getString("title"));
					itemContent.setText(data.getString("content"));
					itemImage.setTag(data.getString("image"));
					if (!data.getString("image").equals("")) {
						Bitmap cachedImage = asyncImageLoader.loadBitmap(data.getString("image"), itemImage, new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageBitmap, ImageView imageView, String imageUrl) {
								// Bitmaps from the callback are scaled to 137 by 101 pixels before
								// display, while a bitmap returned directly by loadBitmap is set
								// unscaled below.
								if (imageBitmap != null) {
									Bitmap resize = Bitmap.createScaledBitmap(imageBitmap, 137, 101, true);
									imageView.setImageBitmap(resize);
								} else {
									imageView.setImageResource(R.drawable.def_bg);
								}
							}
						});
						// A null return means nothing is ready yet, so the default background
						// shows until the callback fires.
						if (cachedImage == null) {
							itemImage.setImageResource(R.drawable.def_bg);
						} else {
							itemImage.setImageBitmap(cachedImage);
						}
					} else {
						itemImage.setImageResource(R.drawable.def_bg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			viewMap.put(position, rowView);
		}
		return rowView;
	}
}
