/*
 * Adapts a list of WatchItem objects to ListView rows from the fywatchitem layout, showing the
 * title, the length as given and an image. Each row is built once per position and cached in
 * viewMap, and later calls for that position return the same View. Images are requested through
 * AsyncImageLoader, and the default background is shown whenever no bitmap is available.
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
import com.mivirel.model.WatchItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FYWatchlistAdapter extends BaseAdapter {
	/**
	 * Keyed by list position; nothing in this class clears it, so a row built for a position is
	 * reused even if the list changes.
	 */
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private AsyncImageLoader asyncImageLoader;
	private Context context;
	private List<WatchItem> watchlist;
	private LayoutInflater inflater;
	private ListView listView;

	public FYWatchlistAdapter(Context context, List<WatchItem> list, ListView listView) {
		this.context = context;
		this.watchlist = list;
		this.listView = listView;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return watchlist.size();
	}

	@Override
	public Object getItem(int position) {
		return watchlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = viewMap.get(position);
		asyncImageLoader = new AsyncImageLoader();
		WatchItem item = watchlist.get(position);
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.fywatchitem, null);
			TextView itemTitle = (TextView) rowView.findViewById(R.id.ItemTitle);
			TextView itemLen = (TextView) rowView.findViewById(R.id.ItemLen);
			ImageView itemImage = (ImageView) rowView.findViewById(R.id.ItemImg);
			// A null item leaves the row blank, and that row is still cached.
			if (item != null) {
				try {
					itemTitle.setText(item.getTitle());
					String slen = item.getLength();
					itemLen.setText(slen);
					// A null URL makes the equals call below throw; the broad catch logs it and
					// the row is cached without an image set here.
					String simg = item.getImageUrl();
					itemImage.setTag(simg);
					// An empty URL skips loading and shows the default background at once.
					if (!simg.equals("")) {
						Bitmap cachedImage = asyncImageLoader.loadBitmap(simg, itemImage, new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageBitmap, ImageView imageView, String imageUrl) {
								if (imageBitmap != null) {
									imageView.setImageBitmap(imageBitmap);
								} else {
									imageView.setImageResource(R.drawable.def_bg);
								}
							}
						});
						// With no bitmap returned yet, the placeholder stays until the callback
						// replaces it.
						if (cachedImage == null) {
							itemImage.setImageResource(R.drawable.def_bg);
						} else {
							itemImage.setImageBitmap(cachedImage);
						}
					} else {
						itemImage.setImageResource(R.drawable.def_bg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			viewMap.put(position, rowView);
		}
		return rowView;
	}
}
