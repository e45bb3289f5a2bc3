/*
 * Pages a list of LabelItem through a ViewPager, 16 per page, each page inflating a grid whose
 * adapter wraps that page's slice of the list. Pages are built on demand by instantiateItem and
 * removed by destroyItem. Returning POSITION_NONE from getItemPosition lets a data change replace
 * pages that already exist.
 */
package com.dorberel.app.zsk.adapter;

import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorberel.app.zsk.R;
import com.dorberel.app.zsk.activity.LableListActivity;
import com.dorberel.app.zsk.model.LabelItem;
import com.dorberel.app.zsk.view.grid.LabelOtherGridView;

import java.util.List;

/**
 * 标签设置页面的分页Adapter
 */
public class MyLabelPagerAdapter extends PagerAdapter {
	private ViewPager viewPager;

	class ViewHolder {
		TextView tvTitlename;
		ImageView ivIcon;
	}

	LableListActivity activity;
	List<LabelItem> data;
	Vibrator vibrator;

	public MyLabelPagerAdapter(LableListActivity activity, List<LabelItem> data) {
		this.activity = activity;
		this.data = data;
		vibrator = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
	}

	ViewGroup.LayoutParams params;
	/**
	 * Page size: getCount and instantiateItem both slice by it, so they must agree.
	 */
	public final int limit = 16;

	@Override
	public int getCount() {// 计算页面个数
		// Size/16 rounded up, and zero for a null or empty list; e.g. 17 labels give 1 full page
		// plus 1, so 2.
		int count = 0;
		if (data != null && data.size() > 0) {
			count = data.size() / limit;
			int s = data.size() % limit;
			if (s != 0) {
				count++;
			}
		}
		return count;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	LabelOtherAdapter adapterOne;

	@Override
	public Object instantiateItem(ViewGroup container, final int index) {
		
		Log.v("test",index + "index");
		// The page index picks labels from index*16 up to min(size,(index+1)*16); e.g. with 17
		// labels, page 1 gets subList(16,17), a single label.
		View view = activity.getLayoutInflater().inflate(R.layout.activity_label_list, null);
		LabelOtherGridView userGridView = view.findViewById(R.id.labelGridView);
		// Every page gets an adapter over its own slice of limit labels. adapterOne keeps only the
		// most recently created page's adapter.
		adapterOne = new LabelOtherAdapter(activity, data.subList(index * limit, Math.min(data.size(), (index + 1) * limit)));
		userGridView.setAdapter(adapterOne);
		// Taps on a label are taken with no action.
		userGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				return;
			}
		});
		// The inflated view is both added to the container and returned as the page key, which
		// isViewFromObject matches by identity.
		container.addView(view);
		return view;
	}

	/**
	 * Removes the page view, which is also its key object.
	 */
	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView((View) arg2);
	}
	
	/**
	 * The pager is told, so it rebuilds every page, each with an adapter over the new list.
	 */
	public void changeData(List<LabelItem> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
	
	
	////////////////////////////////////////////////////////////////////////////////////////////
	// 为了刷新Adapter使用start
	////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 给VIewPager里面的Adapter调用回调接口
	 */
	public interface CallAdapter {
		View getAdapter(int paramInt1, int paramInt2);
	}

	public CallAdapter callAdapter;
	
	
	@Override
	public int getItemPosition(Object object) {
		// 这个方法用来告诉PagerAdapter数据已经发生改变
		return POSITION_NONE;
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	// 为了刷新Adapter使用end
	////////////////////////////////////////////////////////////////////////////////////////////
}
