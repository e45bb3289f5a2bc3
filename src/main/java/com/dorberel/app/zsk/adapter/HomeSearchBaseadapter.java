/*
 * Feeds a list of HomeKeyWord entries to a list view, showing each entry's cnv501 text in a
 * pulldownframe_item row; row ids are the positions.
 */
package com.dorberel.app.zsk.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorberel.app.zsk.R;
import com.dorberel.app.zsk.model.HomeKeyWord;

import java.util.List;

/**
 * 搜索关键词下拉列表的Adapter
 */
public class HomeSearchBaseadapter extends BaseAdapter {
	private Activity activity;
	private List<HomeKeyWord> data;

	public HomeSearchBaseadapter(Activity activity, List<HomeKeyWord> data) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated only when no recycled view is given; a recycled row just has its text
		// replaced.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.pulldownframe_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.keywordTextView)).setText(data.get(position).getCnv501());
		return convertView;
	}
}
