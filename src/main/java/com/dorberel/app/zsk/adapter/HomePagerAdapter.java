/*
 * Splits a list of labels into pages of five and shows each page as a horizontal list inside a
 * view pager; tapping a label opens ListActivity for it. The page count, each page's adapter and
 * the click handler all use the same limit, so the page at index i covers list entries i*5 to
 * i*5+4. Replacing the list through changeData makes every page rebuild.
 */
package com.dorberel.app.zsk.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import com.dorberel.app.zsk.activity.ListActivity;
import com.dorberel.app.zsk.model.LabelItem;
import com.dorberel.app.zsk.view.list.HorizontalListView;

import java.util.List;

public class HomePagerAdapter extends PagerAdapter {
	Activity activity;
	private HorizontalListView horizontalListView;
	List<LabelItem> data;
	ViewGroup.LayoutParams params;
	private HorizontalListViewAdapter hListViewAdapter;
	final int limit=5;
	Vibrator vibrator;
	public HomePagerAdapter(Activity activity,List<LabelItem> data){
		this.activity=activity;
		this.data=data;
		vibrator = (Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE);
	}
	@Override
	public int getCount() {
		// Ceiling division: 12 labels give 12/5 = 2 full pages plus a remainder of 2, so 3 pages;
		// a null or empty list gives 0.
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
	public Object instantiateItem(ViewGroup container,final int index){
		Log.v("test", index+"index");
		View view = activity.getLayoutInflater().inflate(R.layout.activity_tab_list, null);
		HorizontalListView horizontalListView = view.findViewById(R.id.horizon_listview);
		// The whole shared list is passed along with the page index and limit.
		hListViewAdapter=new HorizontalListViewAdapter(activity, data, index,limit);
		horizontalListView.setAdapter(hListViewAdapter);
		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The page-local position is turned back into a list index: position 3 on page 2
				// reads entry 13.
				LabelItem item=data.get(index*limit+position);
				Intent i=new Intent(activity,ListActivity.class);
				// With this flag, a ListActivity already in the task is brought to the front
				// rather than started again.
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				i.putExtra("anv02ids",item.getANV02ID());
				i.putExtra("title",item.getName());
				activity.startActivity(i);
			}
		});
		container.addView(view);
		return view;
	}
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	/**
	 * The pager is told, so it rebuilds every page over the new list with its new page count.
	 */
	public void changeData(List<LabelItem> data){
		this.data=data;
		notifyDataSetChanged();
		
	}
	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}
	class ViewHolder {
		TextView tvTitlename;
		ImageView ivIcon;
	}
}
