/*
 * Lays out every item of a ListAdapter side by side, in equal-width columns that fill its own
 * width and height, with no scrolling or view recycling. Adapter changes reach it through a data
 * observer that marks the children stale and asks for a layout. onLayout then rebuilds all
 * children from the adapter and wires each one's click to performItemClick.
 */
package com.dorberel.app.zsk.view.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：各行并排等宽显示，点击一行通知OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Starts true so that the first layout builds the children.
	 */
	private boolean mDataChanged = true;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered, so its later changes no longer trigger a relayout here.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mDataObserver);
		// Marks the data changed and requests a layout at once, so a new adapter shows without
		// waiting for its own notification.
		mDataObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			removeAllViewsInLayout();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				final int position = i;
				// Each child is made fresh with no convertView, and the loop's position is
				// captured for its click listener.
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				addViewInLayout(child, -1, params != null ? params
						: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
				child.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						performItemClick(v, position, mAdapter.getItemId(position));
					}
				});
			}
			mDataChanged = false;
		}
		int count = getChildCount();
		// Columns share the width equally with integer division: 320 px for 3 items gives 106 px
		// each and leaves 2 px unused on the right; with no children the width is 0.
		int width = count == 0 ? 0 : (right - left) / count;
		int height = bottom - top;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Children are measured exactly to their column, so their size never depends on their
			// own layout params.
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			child.layout(i * width, 0, (i + 1) * width, height);
		}
	}
}
