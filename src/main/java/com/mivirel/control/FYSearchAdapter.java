/*
 * Backs a ListView with one fyvoditem row per JSON object, filling the title, the date text and an
 * image. Each position's row is built once and then served from viewMap, ignoring convertView.
 * Images go through AsyncImageLoader: a bitmap returned at once is shown if non-null. Otherwise
 * def_bg shows until the callback sets the loaded bitmap or def_bg again.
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

public class FYSearchAdapter extends BaseAdapter {

	private List<JSONObject> list;
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();

	private LayoutInflater inflater;
	private Context context;
	private AsyncImageLoader asyncImageLoader;
	private ListView listView;

	public FYSearchAdapter(Context context, List<JSONObject> list,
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = viewMap.get(position);
		asyncImageLoader = new AsyncImageLoader();
		final JSONObject jsonObject = list.get(position);
		if (view == null) {
			view = inflater.inflate(R.layout.fyvoditem, null);

			TextView title = (TextView) view.findViewById(R.id.ItemTitle);
			TextView datetext = (TextView) view.findViewById(R.id.ItemLen);
			final ImageView img = (ImageView) view.findViewById(R.id.ItemImg);

			if (jsonObject != null) {
				try {
					title.setText(jsonObject.getString("title"));
					// The date string goes into the ItemLen view as is, with no parsing or
					// formatting.
					String slen = jsonObject.getString("date");
					datetext.setText(slen);

					// Tagging the ImageView with its URL records which image this row requested
					// before loading starts.
					img.setTag(jsonObject.getString("image"));

					// An empty image value skips the loader and shows def_bg directly.
					if (!jsonObject.getString("image").equals("")) {
						Bitmap bitmap = asyncImageLoader.loadBitmap(
								jsonObject.getString("image"), img,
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
							img.setImageResource(R.drawable.def_bg);
						} else {
							img.setImageBitmap(bitmap);
						}
					} else {
						img.setImageResource(R.drawable.def_bg);
					}
				} catch (JSONException e) {
					// On a missing key the remaining fields keep their layout defaults. The partly
					// filled row is still cached, so later calls for this position return it as
					// is.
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
