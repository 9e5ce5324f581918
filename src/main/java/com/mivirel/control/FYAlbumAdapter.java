/*
 * Backs a ListView with one row per album JSON object, showing its albumname, note and image.
 * getView builds each position's row once from the fyalbumitem layout, stores it in viewMap and
 * returns that same view on later calls, so convertView is never reused. The image comes from
 * AsyncImageLoader: a bitmap it returns at once is shown if present. Otherwise def_bg stays until
 * its callback supplies a bitmap or sets def_bg again.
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

public class FYAlbumAdapter extends BaseAdapter {

	private List<JSONObject> list;
	/**
	 * Row cache keyed by list position. An entry is added once per position, whether or not all
	 * its JSON fields were read, and is never removed.
	 */
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();

	private LayoutInflater inflater;
	private Context context;
	private AsyncImageLoader asyncImageLoader;
	private ListView listView;

	public FYAlbumAdapter(Context context, List<JSONObject> list,
			ListView listView) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = viewMap.get(position);

		asyncImageLoader = new AsyncImageLoader();

		JSONObject jsonObject = list.get(position);

		if (view == null) {

			view = inflater.inflate(R.layout.fyalbumitem, null);
			TextView title = (TextView) view.findViewById(R.id.ItemTitle);
			TextView noteView = (TextView) view.findViewById(R.id.ItemNote);
			final ImageView imageView = (ImageView) view
					.findViewById(R.id.ItemImg);
			if (jsonObject != null) {
				try {
					title.setText(jsonObject.getString("albumname"));
					noteView.setText(jsonObject.getString("note"));
					// The URL goes in the tag so the ImageView records which image it asked for.
					// An empty string skips loading and shows def_bg.
					imageView.setTag(jsonObject.getString("image"));
					if (!jsonObject.getString("image").equals("")) {
						Bitmap bitmap = asyncImageLoader.loadBitmap(
								jsonObject.getString("image"), imageView,
								new AsyncImageLoader.ImageCallback() {

									@Override
									public void imageLoaded(Bitmap bitmap,
											ImageView imageView, String imageURL) {
										if (bitmap != null) {
											imageView.setImageBitmap(bitmap);
										} else {
											imageView
													.setImageResource(R.drawable.def_bg);
										}
									}
								});

						if (bitmap == null) {
							imageView.setImageResource(R.drawable.def_bg);
						} else {
							imageView.setImageBitmap(bitmap);
						}
					} else {
						imageView.setImageResource(R.drawable.def_bg);
					}
				} catch (JSONException e) {
					// A missing key throws JSONException. Fields set before it keep their text,
					// the rest keep layout defaults, and the row is still cached.
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			viewMap.put(position, view);
		}
		return view;

	}

}
