/*
 * Extends the label grid adapter with a flag that records whether any label was added or removed.
 */
package com.dorberel.app.zsk.adapter;

import android.app.Activity;

import com.dorberel.app.zsk.model.LabelItem;

import java.util.List;

/**
 * 我的标签网格的Adapter，记录标签是否有变动
 */
public class LabelDragAdapter extends LabelOtherAdapter {
	/**
	 * Set only to true, so once a change happens it stays reported for the adapter's lifetime.
	 */
	private boolean isListChanged = false;

	public LabelDragAdapter(Activity activity, List<LabelItem> list) {
		super(activity, list);
	}

	@Override
	public void addItem(LabelItem item) {
		isListChanged = true;
		super.addItem(item);
	}

	@Override
	public void remove() {
		isListChanged = true;
		super.remove();
	}

	public boolean isListChanged() {
		return isListChanged;
	}
}
