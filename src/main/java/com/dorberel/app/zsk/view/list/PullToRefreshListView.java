/*
 * Adds a pull-down header to a ListView: the header is measured once and kept above the list by a
 * negative top padding equal to its height. While the first row is visible, touch moves pull the
 * header down at half the finger distance and switch the tip between pull and release text.
 * Lifting past the full header height enters REFRESHING and calls the listener, and the owner ends
 * the refresh with onRefreshComplete. changeState keeps the arrow, spinner, text and padding in
 * step as the state cycles DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING and back to DONE.
 */
package com.dorberel.app.zsk.view.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorberel.app.zsk.R;

/**
 * 下拉刷新列表：第一行是头部，下拉并松开后通知OnRefreshListener
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	/** 手指移动距离与头部移动距离之比 */
	private static final int RATIO = 2;

	private View headView;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	/**
	 * The header's natural height, used both to hide it and as the pull distance needed to trigger
	 * a refresh.
	 */
	private int headContentHeight;
	/**
	 * Set by onScroll; 0 means the top row is the first visible one, which is when a pull may
	 * start.
	 */
	private int firstItemIndex;
	private int startY;
	private boolean isRecorded;
	/**
	 * Starts as DONE, so the header is hidden until pulled.
	 */
	private int state = DONE;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.pull_to_resch_head, null);
		tipsTextView = headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = headView.findViewById(R.id.head_lastUpdatedTextView);
		arrowImageView = headView.findViewById(R.id.head_arrowImageView);
		progressBar = headView.findViewById(R.id.head_progressBar);
		// Measured with UNSPECIFIED specs to get the header's natural height before any layout
		// exists.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// Added as a non-selectable header with no data, so it is the list's first row.
		addHeaderView(headView, null, false);
		changeState(DONE);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int y = (int) event.getY();
			// The starting point is recorded once per gesture, at the first down or move while the
			// top is visible, so a pull can also begin partway through a scroll.
			if (!isRecorded && firstItemIndex == 0) {
				isRecorded = true;
				startY = y;
			}
			// No pulling while refreshing; the header stays fully shown until onRefreshComplete.
			if (isRecorded && state != REFRESHING) {
				// Worked case with a 60 px header: a 150 px drag gives pull 75, so the release
				// text shows and the top padding is 15; a 90 px drag gives pull 45, the pull text
				// and a padding of -15.
				int pull = (y - startY) / RATIO;
				if (pull > 0) {
					changeState(pull >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					headView.setPadding(0, pull - headContentHeight, 0, 0);
				} else if (state != DONE) {
					changeState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a release past the full height starts a refresh; a short pull snaps back to
			// DONE, and recording resets for the next gesture.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				changeState(DONE);
			}
			isRecorded = false;
			break;
		}
		// The event still goes to ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(event);
	}

	private void changeState(int newState) {
		state = newState;
		// The spinner shows only while refreshing, and the arrow in every other state.
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		arrowImageView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		switch (state) {
		case RELEASE_TO_REFRESH:
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			// Padding 0 keeps the whole header in view during the refresh.
			headView.setPadding(0, 0, 0, 0);
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			// 收起后与下拉时一样显示下拉提示
		default:
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 刷新结束，显示更新时间并收起头部 */
	public void onRefreshComplete(String update) {
		// The caller supplies the update text already formatted; the header then hides again.
		lastUpdatedTextView.setText(update);
		changeState(DONE);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
