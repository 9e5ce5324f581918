/*
 * Backs a list where each row is one video category from a JSON object with cname, cid and vlist.
 * getView builds the row once per position. The header shows cname and opens FYVideoListActivity
 * for that cid. A nested GridView, backed by a fresh FYTopVideoGridAdapter over maps made from
 * vlist, opens FYVideoDetailActivity for the tapped video. The grid is then sized from the screen
 * height and the vlist length, and the row is cached in viewMap, so convertView is never used.
 */
package com.mivirel.control;

import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivirel.R;
import com.mivirel.ui.FYVideoDetailActivity;
import com.mivirel.ui.FYVideoListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FYTopVideosAdapter extends BaseAdapter {

	private List<JSONObject> list;
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();

	private LayoutInflater inflater;
	private Context context;
	private GridView videoGrid;
	/**
	 * videoGrid and videoGridAdapter hold only the most recently built row's grid and adapter;
	 * each row keeps its own through setAdapter.
	 */
	private FYTopVideoGridAdapter videoGridAdapter;

	public FYTopVideosAdapter(Context context, List<JSONObject> list) {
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
	/**
	 * Shared across calls and overwritten on every getView, including calls for cached rows, so
	 * the listeners never read it; they look up their category through the list instead.
	 */
	private JSONObject data;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = viewMap.get(position);
		 data = list.get(position);
		if (view == null) {
			view = inflater.inflate(R.layout.fytopvideosadapter, null);
			final TextView videosclass = (TextView) view
					.findViewById(R.id.videoclass_text);
			LinearLayout videoclass_bg = (LinearLayout) view
					.findViewById(R.id.videoclass_bg);
			videoGrid = (GridView) view.findViewById(R.id.videosgrid);
			try {
				videosclass.setText(data.getString("cname"));
				// The row position stored in this tag lets the grid click find its category in
				// list, since the inner onItemClick's own position parameter is the grid index.
				videosclass.setTag(position);
				videoclass_bg.setTag(data.getString("cid"));
				videoclass_bg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent();
						it.setClass(context, FYVideoListActivity.class);
						// typeValue 0 goes with titleValue, the header text, and idValue, the cid
						// read back from the clicked view's tag.
						it.putExtra("typeValue", 0);
						it.putExtra("titleValue", videosclass.getText());
						it.putExtra("idValue", v.getTag().toString());
						context.startActivity(it);
					}
				});

				// Grid item order equals vlist order, so the clicked position picks the same
				// vlist entry. The "videoImage" key is the one FYTopVideoGridAdapter reads.
				ArrayList<HashMap<String, Object>> datalist = new ArrayList<HashMap<String, Object>>();

				JSONObject videosgridItem = null;
				for (int i = 0; i < data.getJSONArray("vlist")
						.length(); i++) {

					videosgridItem = (JSONObject) data.getJSONArray(
							"vlist").get(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("videoId", videosgridItem.getString("id"));
					map.put("videoTitle",
							videosgridItem.getString("title"));
					map.put("videoImage",
							videosgridItem.getString("image"));
					datalist.add(map);
				}

				videoGridAdapter = new FYTopVideoGridAdapter(context,
						datalist);
				

				videoGrid.setAdapter(videoGridAdapter);
				videoGrid
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent = new Intent();
								intent.setClass(context,
										FYVideoDetailActivity.class);

								// If the vlist entry has no id, the exception is printed and the
								// activity still starts, without an id extra.
								try {
									intent.putExtra(
											"id",
											((JSONObject) list
													.get((Integer) videosclass
															.getTag())
													.getJSONArray("vlist")
													.get(position))
													.getString("id"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								context.startActivity(intent);

							}
						});

				WindowManager windowManager = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				Display display = windowManager.getDefaultDisplay();
				double screenHeight = display.getHeight();
				ViewGroup.LayoutParams linearParams = videoGrid
						.getLayoutParams(); // 取控件videoGrid当前的布局参数
				// The grid gets 0.16 of the screen height per row of two videos: 3 or 4 videos on
				// a 1920 px screen give 1920 * 0.16 * 2 = 614 px, and an empty vlist gives 0.
				linearParams.height = (int) (screenHeight
						* (0.16 * ((data.getJSONArray("vlist").length() + 1) / 2)));
				videoGrid.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件videoGrid
				videoGrid.setBackgroundResource(R.drawable.fybg);

			} catch (JSONException e) {
				// Any missing cname, cid or vlist field, or a bad vlist entry, skips the rest of
				// this setup, so the grid may be left without an adapter or size. The row is
				// cached regardless.
				e.printStackTrace();
			}
			viewMap.put(position, view);
		}
		return view;
	}
}
