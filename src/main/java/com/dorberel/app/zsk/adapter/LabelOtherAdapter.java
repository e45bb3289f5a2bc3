/*
 * Backs a grid of label names from a caller-supplied list that it changes in place. While a label
 * is moving, the caller can hide the last cell with setVisible(false). It can also mark a position
 * with setRemove before calling remove, which deletes that label and refreshes the grid.
 */
package com.dorberel.app.zsk.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorberel.app.zsk.R;
import com.dorberel.app.zsk.model.LabelItem;

import java.util.List;

/**
 * 标签网格的Adapter：新加入的最后一个标签在移动动画结束前隐藏，
 * 移走的标签在动画结束后删除
 */
public class LabelOtherAdapter extends BaseAdapter {
	protected Activity activity;
	protected List<LabelItem> list;
	private boolean isVisible = true;
	private int removePosition = -1;

	public LabelOtherAdapter(Activity activity, List<LabelItem> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public LabelItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.activity_channel_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.label_text_item)).setText(list.get(position).getName());
		// Only the last position is hidden, which is where addItem appends, so a just-added label
		// stays invisible until setVisible(true) and a refresh.
		boolean hidden = !isVisible && position == list.size() - 1;
		// Visibility is set both ways because a recycled cell may still carry an earlier
		// INVISIBLE.
		convertView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}

	public void addItem(LabelItem item) {
		list.add(item);
		notifyDataSetChanged();
	}

	public void setVisible(boolean visible) {
		isVisible = visible;
	}

	public void setRemove(int position) {
		removePosition = position;
	}

	/**
	 * setRemove must be called first: the stored position is used once, then reset to -1.
	 */
	public void remove() {
		list.remove(removePosition);
		removePosition = -1;
		notifyDataSetChanged();
	}
}
