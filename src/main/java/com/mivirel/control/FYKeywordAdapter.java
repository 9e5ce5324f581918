/*
 * Backs a ListView with one fykwitem row per Keyword, showing its word. Each position's row is
 * inflated once, kept in viewMap and returned on every later call, so convertView is ignored. The
 * Keyword is only used when that row is first built.
 */
package com.mivirel.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivirel.R;
import com.mivirel.model.Keyword;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FYKeywordAdapter extends BaseAdapter {

	private List<Keyword> kwlist;
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();

	private LayoutInflater inflater;
	private Context context;
	private ListView listView;

	public FYKeywordAdapter(Context context, List<Keyword> list,
			ListView listView) {
		this.context = context;
		this.kwlist = list;
		this.listView = listView;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return kwlist.size();
	}

	@Override
	public Object getItem(int position) {
		return kwlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = viewMap.get(position);
		Keyword kw = kwlist.get(position);
		if (view == null) {
			view = inflater.inflate(R.layout.fykwitem, null);
			TextView title = (TextView) view.findViewById(R.id.ItemKw);
			// A null Keyword leaves the layout's default text, yet the row is still cached for
			// this position.
			if (kw != null) {
				try {
					title.setText(kw.getWord());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			viewMap.put(position, view);
		}
		return view;
	}
}
