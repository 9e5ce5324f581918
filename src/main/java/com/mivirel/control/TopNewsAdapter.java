/*
 * Supplies the image pages of a Gallery from a list of JSON objects, one listgallery view per
 * position holding a single image. Views are cached by position in viewMap, and
 * notifyDataSetChanged clears that cache so changed data is rebuilt. Each image is loaded through
 * AsyncImageLoader, with top_bg as the placeholder and as the fallback. Bitmaps that arrive
 * through the callback are scaled to the screen width.
 */
package com.mivirel.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.mivirel.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopNewsAdapter extends BaseAdapter {
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private AsyncImageLoader asyncImageLoader;
	private Context context;
	private List<JSONObject> list;
	private LayoutInflater inflater;
	/**
	 * The gallery given to the constructor; this class only stores it.
	 */
	private Gallery myGallery;
	
	public TopNewsAdapter(Context context, List<JSONObject> list, Gallery gallery) {
		this.context = context;
		this.list = list;
		this.myGallery = gallery;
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
		// Every call, cached or not, replaces the loader with a new one.
		asyncImageLoader = new AsyncImageLoader();
		JSONObject data = list.get(position);
		if (rowView == null) {
			
            rowView = inflater.inflate(R.layout.listgallery, null);
            ImageView itemImage = (ImageView) rowView.findViewById(R.id.topImage);
            // FIT_XY stretches whatever bitmap is set to fill the view's bounds, without keeping
            // its aspect ratio.
            itemImage.setScaleType(ImageView.ScaleType.FIT_XY);
            if (data != null) {
				try {
					// Only "image" is read; a missing key throws JSONException, and the view is
					// cached without an image set here.
					itemImage.setTag(data.getString("image"));
					if (!data.getString("image").equals("")) {
						Bitmap cachedImage = asyncImageLoader.loadBitmap(data.getString("image"), itemImage, new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageBitmap, ImageView imageView, String imageUrl) {
								// The display size is read each time the callback fires, so the
								// scale follows the screen at that moment; on a 720-pixel-wide
								// display the bitmap becomes 720 by 360.
								WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
								int iWidth = wm.getDefaultDisplay().getWidth();
								int iHeight = wm.getDefaultDisplay().getHeight();
								
								if (imageBitmap != null) {
									// Scale to screen width with a 2:1 aspect ratio
									Bitmap resize = Bitmap.createScaledBitmap(imageBitmap, iWidth, (int) (iWidth * 0.5), true);
									imageView.setImageBitmap(resize);
								} else {
									imageView.setImageResource(R.drawable.top_bg);
								}
							}
						});
						// A null return means no bitmap is ready, so top_bg shows until the
						// callback sets one; a bitmap returned here is shown without the
						// screen-width scaling.
						if (cachedImage == null) {
							itemImage.setImageResource(R.drawable.top_bg);
						} else {
							itemImage.setImageBitmap(cachedImage);
						}
					} else {
						itemImage.setImageResource(R.drawable.top_bg);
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
