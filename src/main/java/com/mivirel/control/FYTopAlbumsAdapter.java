/*
 * Supplies cells from the fytopalbumsadapt layout, each showing an album's name and cover from a
 * list of JSON objects. Each position's cell is built once and then served from viewMap. The cover
 * is stretched with FIT_XY. A bitmap returned at once by AsyncImageLoader is shown as is, while
 * one delivered to the callback is first scaled to a size derived from the screen width, with
 * top_bg as the fallback.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FYTopAlbumsAdapter extends BaseAdapter{
	private List<JSONObject> list;
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();

	private LayoutInflater inflater;
	private Context context;
	private AsyncImageLoader asyncImageLoader;

	public FYTopAlbumsAdapter(Context context, List<JSONObject> list) {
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

		JSONObject jsonObject = list.get(position);

		if (view == null) {

			view = inflater.inflate(R.layout.fytopalbumsadapt, null);
			final ImageView imageView = (ImageView) view
					.findViewById(R.id.AlbumsImg);
			TextView text = (TextView) view.findViewById(R.id.AlbumsTitle);

			// FIT_XY stretches whatever bitmap is set to fill the view, ignoring aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			if (jsonObject != null) {
				try {
					text.setText(jsonObject.getString("albumname"));
					imageView.setTag(jsonObject.getString("image"));
					if (!jsonObject.getString("image").equals("")) {
						Bitmap bitmap = asyncImageLoader.loadBitmap(
								jsonObject.getString("image"), imageView,
								new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(Bitmap bitmap,
											ImageView imageView, String imageURL) {

										WindowManager windowManager = (WindowManager) context
												.getSystemService(Context.WINDOW_SERVICE);
										Display display = windowManager
												.getDefaultDisplay();
										int screenWidth = display.getWidth();
										// The width is a quarter of the screen width less 20 px,
										// and the height is 1.5 times that. On a 1080 px wide
										// screen, 25 * 1080 / 100 = 270, minus 20 gives 250 by
										// 375. Multiplying before dividing keeps integer division
										// from losing the percentage.
										int width = (25 * screenWidth / 100) - 20;
										int height = (int) (width * 1.5);

										if (bitmap != null) {
											Bitmap resizedBitmap = Bitmap
													.createScaledBitmap(bitmap,
															width, height, true);
											imageView
													.setImageBitmap(resizedBitmap);
										} else {
											imageView
													.setImageResource(R.drawable.top_bg);
										}
									}
								});

						// This directly returned bitmap is not scaled to the callback's size; only
						// FIT_XY fits it to the view.
						if (bitmap == null) {
							imageView.setImageResource(R.drawable.top_bg);
						} else {
							imageView.setImageBitmap(bitmap);
						}
					} else {
						imageView.setImageResource(R.drawable.top_bg);
					}
				} catch (JSONException e) {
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
