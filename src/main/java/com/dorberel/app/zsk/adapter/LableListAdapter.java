/*
 * Shows each label map's "CNV201" text in an activity_bq_tab row. A row is marked selected with a
 * dark grey background when its map contains the key "bjbz", whatever that key's value is. The
 * list field is public, so other code can change the maps, after which the adapter needs a
 * refresh.
 */
package com.dorberel.app.zsk.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorberel.app.zsk.R;
import com.dorberel.app.zsk.activity.ListActivity;

import java.util.List;
import java.util.Map;

/**
 * 列表页标签筛选框的Adapter，含"bjbz"的标签显示为选中
 */
public class LableListAdapter extends BaseAdapter {
	private ListActivity activity;
	public List<Map<String, Object>> list;

	public LableListAdapter(ListActivity activity, List<Map<String, Object>> list) {
		this.activity = activity;
		this.list = list;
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
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.activity_bq_tab, parent, false);
		}
		Map<String, Object> map = list.get(position);
		TextView text = convertView.findViewById(R.id.cnv201);
		text.setText((String) map.get("CNV201"));
		// Both colours are set, so a recycled row never keeps the selected background of another
		// label.
		convertView.setBackgroundResource(map.containsKey("bjbz") ? R.color.darkgrey : R.color.white);
		return convertView;
	}
}
