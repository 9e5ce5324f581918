/*
 * Backs a ListView with one fyplayitem row per JSON object, showing its time and content plus an
 * icon chosen by its live field. Rows are built once per position, stored in viewMap and returned
 * unchanged afterward, ignoring convertView.
 */
package com.mivirel.control;

import android.content.Context;
import android.graphics.Color;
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

public class FYPlaybillAdapter extends BaseAdapter {
	
	private List<JSONObject> list;
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();

	private LayoutInflater inflater;
	private Context context;
	private ListView listView;

	public FYPlaybillAdapter(Context context, List<JSONObject> list,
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


		JSONObject jsonObject = list.get(position);

		if (view == null) {

			view = inflater.inflate(R.layout.fyplayitem, null);
			TextView timeText = (TextView) view.findViewById(R.id.ItemTime);
			ImageView liveImage = (ImageView) view.findViewById(R.id.ItemIsLiveImage);
			TextView contentText = (TextView) view.findViewById(R.id.ItemContent);
			if (jsonObject != null) {
				try {
					timeText.setText(jsonObject.getString("time"));
					contentText.setText(jsonObject.getString("content"));
					// Only the exact string "1" counts as live, so both texts take the first color
					// and fyislive. Any other value, such as "0" or "true", gets the second color
					// and fynotlive.
					if (jsonObject.getString("live").equals("1")) {
						timeText.setTextColor(Color.parseColor("#FFA500"));
						contentText.setTextColor(Color.parseColor("#FFA500"));
						liveImage.setImageResource(R.drawable.fyislive);
					}else{
						timeText.setTextColor(Color.parseColor("#333333"));
						contentText.setTextColor(Color.parseColor("#333333"));
						liveImage.setImageResource(R.drawable.fynotlive);
					}
				} catch (JSONException e) {
					// A missing time, content or live key throws here. Whatever was set before
					// stays, colors and icon keep their layout defaults if live was missing, and
					// the row is cached anyway.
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
