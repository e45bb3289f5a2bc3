/*
 * Shows a list of ANV05 entries as pages of 24 in a three-column grid, where tapping a cell
 * toggles that entry's selected flag between 0 and 1. Each page builds an anonymous adapter that
 * maps its local positions onto the shared list. The click handler changes the entry object and
 * restyles the tapped cell in place, so the selection lives in the entries themselves. The list
 * must not be null, since getCount reads its size without a check.
 */
package com.dorberel.app.zsk.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorberel.app.zsk.R;
import com.dorberel.app.zsk.model.ANV05;

import java.util.List;

public class LabelPagerAdapter extends PagerAdapter {
	Activity activity;
	List<ANV05> data;
	ViewGroup.LayoutParams params;
	final int limit=24;
	Vibrator vibrator;
	public LabelPagerAdapter(Activity activity,List<ANV05> data){
		this.activity=activity;
		this.data=data;
		vibrator = (Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE);
	}
	@Override
	public int getCount() {
		int c=0;
		// Rounds up: 50 entries give 50/24 = 2 with a remainder of 2, so 3 pages.
		c=data.size()/limit;
		int d=data.size()%limit;
		c=d>0?c+1:c;
		return c; 
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int index){
		View view = activity.getLayoutInflater().inflate(R.layout.home_gridview, null);
		GridView gridView = view.findViewById(R.id.key_gridView);
		// 设置GridView的选择器颜色，透明
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 设置列数
		gridView.setNumColumns(3);
		//设置水平间距
		gridView.setHorizontalSpacing(25);
		gridView.setAdapter(new BaseAdapter(){

			@Override
			public int getCount() {
				// Full pages hold 24 cells and the last holds the rest: with 50 entries, page 2
				// gives 72 > 50, so 50 - 48 = 2 cells.
				return (index + 1) * limit > data.size() ? data.size() - index
						* limit : limit;
			}

			@Override
			public Object getItem(int position) {

				// Indexes the whole list with no page offset; the click handler below adds the
				// offset itself.
				return data.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ANV05 item=data.get(index*limit+position);
				ViewHolder holder = new ViewHolder();
				if (convertView == null) {
					convertView = LayoutInflater.from(activity).inflate(R.layout.home_gridview_item, null);
				}
				holder.tvTitlename = convertView.findViewById(R.id.tvTitlename);
				holder.ivIcon = convertView.findViewById(R.id.ivIcon);
				holder.tvTitlename.setText(item.getCnv501());
				// A selected entry (1) gets black text and the hot_item2 background; any other
				// value is drawn grey with hot_item1.
				if(item.getSelected()==1){
					holder.tvTitlename.setTextColor(Color.parseColor("#000000"));
					holder.ivIcon.setBackgroundResource(R.drawable.hot_item2);
				}else{
					holder.tvTitlename.setTextColor(Color.parseColor("#9D9D9D"));
					holder.ivIcon.setBackgroundResource(R.drawable.hot_item1);
				}
				return convertView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The offset is added here because getItem reads the whole list directly: position
				// 5 on page 1 reaches entry 29.
				position=position+index*limit;
				ANV05 item=(ANV05) parent.getItemAtPosition(position);
				ImageView ivIcon = view.findViewById(R.id.ivIcon);
				TextView tvTitlename = view.findViewById(R.id.tvTitlename);
				// Toggles the flag on the entry itself and restyles only the tapped cell, without
				// notifying the adapter.
				if(item.getSelected()==0){
					tvTitlename.setTextColor(Color.parseColor("#000000"));
					ivIcon.setBackgroundResource(R.drawable.hot_item2);
					item.setSelected(1);
				}else{
					tvTitlename.setTextColor(Color.parseColor("#9D9D9D"));
					ivIcon.setBackgroundResource(R.drawable.hot_item1);
					item.setSelected(0);
				}
			}
		});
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
}
