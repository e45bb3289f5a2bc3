/*
 * Presents one page of a shared label list: page index of size limit covers the entries from
 * index*limit onward, and each is shown as an icon and a name in a label_item row.
 */
package com.dorberel.app.zsk.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorberel.app.zsk.R;
import com.dorberel.app.zsk.model.LabelItem;

import java.util.List;

/**
 * 首页频道一页的Adapter：第index页的limit个频道
 */
public class HorizontalListViewAdapter extends BaseAdapter {
	private Activity activity;
	private List<LabelItem> data;
	private int index;
	private int limit;

	public HorizontalListViewAdapter(Activity activity, List<LabelItem> data, int index, int limit) {
		this.activity = activity;
		this.data = data;
		this.index = index;
		this.limit = limit;
	}

	@Override
	public int getCount() {
		// The last page may be short: with 10 labels and limit 4, page 2 gives min(4, 10 - 8) = 2
		// rows.
		return Math.min(limit, data.size() - index * limit);
	}

	@Override
	public Object getItem(int position) {
		// Maps the page-local position onto the shared list; position 1 on page 2 with limit 4
		// reads entry 9.
		return data.get(index * limit + position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.label_item, parent, false);
		}
		LabelItem item = (LabelItem) getItem(position);
		((ImageView) convertView.findViewById(R.id.LabelImageView)).setImageResource(item.getImgId());
		((TextView) convertView.findViewById(R.id.LabelTextView)).setText(item.getName());
		return convertView;
	}
}
