/*
 * Pages a list of labels sixteen at a time, each page being a draggable grid bound to its own
 * slice of the list. The page count is the ceiling of size over sixteen, and a null or empty list
 * gives no pages.
 */
package com.dorberel.app.zsk.adapter;

import android.app.Activity;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorberel.app.zsk.R;
import com.dorberel.app.zsk.model.LabelItem;
import com.dorberel.app.zsk.view.grid.LabelDragGrid;

import java.util.List;

public class LabelDownPagerAdapter extends PagerAdapter {
	Activity activity;
	List<LabelItem> data;
	ViewGroup.LayoutParams params;
	final int limit=16;
	Vibrator vibrator;
	public CallAdapter callAdapter;
	public LabelDownPagerAdapter(Activity activity,List<LabelItem> data){
		this.activity=activity;
		this.data=data;
		vibrator = (Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE);
	}
	@Override
	public int getCount() {
		int c=0;
		if(data!=null&&data.size()>0){
			c=data.size()/limit;
			int d=data.size()%limit;
			c=d==0?c:c+1;	
		}
		return c; 
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int index){
		Log.v("test", index+"index");
		View view = activity.getLayoutInflater().inflate(R.layout.activity_label_list, null);
		LabelDragGrid gridView = view.findViewById(R.id.labelGridView);
		// Every page's grid is bound to its own slice of limit labels.
		LabelOtherAdapter adapterTwo = new LabelOtherAdapter(activity, data.subList(index*limit, Math.min(data.size(), (index+1)*limit)));
		gridView.setAdapter(adapterTwo);
		container.addView(view);
		return view;  
	}
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	class ViewHolder {
		TextView tvTitlename;
		ImageView ivIcon;
	}
	/**
	 * Callback contract that takes a position and a page index and returns a View; the public
	 * callAdapter field holds an implementation.
	 */
	public interface CallAdapter{
		View getAdapter(int position,int index);
	}
}
