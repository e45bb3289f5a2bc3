/*
 * Turns each page index into a slice of the shared list at offset index*9. The page count is the
 * list size rounded up, and an inline grid adapter shifts its count and positions by that offset.
 * A tap changes the tapped cell's colours and the model object together, so the pager needs no
 * refresh to show the new state.
 */
package com.dorberel.app.zsk.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorberel.app.zsk.R;
import com.dorberel.app.zsk.model.ANV02;

import java.util.List;

/**
 * Pages the labels 9 at a time into a 3-column grid. Tapping a label toggles its selected flag on
 * the shared ANV02 object, which getSelectedLabelIds later reads.
 */
public class ShoucLabelPagerAdapter extends PagerAdapter {

	class ViewHolder {
		TextView tvTitlename;
		ImageView ivIcon;
	}

	Activity activity;
	/**
	 * Shared by reference with the caller; the grid reads and toggles its ANV02 objects in place.
	 */
	List<ANV02> data;
	Vibrator vibrator;

	public ShoucLabelPagerAdapter(Activity activity, List<ANV02> data) {
		this.activity = activity;
		this.data = data;
		vibrator = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
	}

	ViewGroup.LayoutParams params;
	/**
	 * Must match the 9 used for the dot count in ListViewMyShoucAdapter so pages and dots line up.
	 */
	final int limit = 9;

	@Override
	public int getCount() {// 计算页面个数
		// Size/9 rounded up: 20 labels give 2 full pages plus 1, so 3.
		int count = data.size() / limit;
		int s = data.size() % limit;
		if (s != 0) {
			count++;
		}
		return count;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int index) {// 为每一页加载一个GridView
		Log.v("demo", index + "index");
		View view = activity.getLayoutInflater().inflate(R.layout.myshouc_gridview, null);
		GridView gridView = view.findViewById(R.id.key_gridView);// 加载Grid
		gridView.setNumColumns(3);// 设置列数
		gridView.setHorizontalSpacing(25); //设置每个gridview的间距             
		gridView.setAdapter(new BaseAdapter() { // 这里的Adapter负责本页标签的显示
					@Override
					public int getCount() {// 返回本页个数，不是最后一页时都返回limit
						// E.g. 20 labels on page 2: 3*9=27 exceeds 20, so the page shows 20-18=2;
						// earlier pages show 9.
						return (index + 1) * limit > data.size() ? (data.size() - index * limit) : limit;
					}

					@Override
					public Object getItem(int position) {
						// Takes an index into the whole list, not the page, so callers add
						// index*limit first.
						return data != null && data.size() > 0 ? data.get(position) : null;
					}

					@Override
					public long getItemId(int position) {
						return position;
					}

					@Override
					public View getView(final int position, View convertView, ViewGroup parent) {
						// Shifts the page-relative position into the full list; on page 1,
						// position 4 reads item 13.
						ANV02 label = (ANV02) getItem(position + index * limit);
						// The holder is rebuilt and the views looked up again on every call, so
						// recycled cells get fresh references.
						ViewHolder holder = new ViewHolder();
						if (convertView == null) {
							convertView = LayoutInflater.from(activity).inflate(R.layout.myshouc_gridview_item, null);
						}
						holder.tvTitlename = convertView.findViewById(R.id.tvTitlename);
						holder.ivIcon = convertView.findViewById(R.id.ivIcon);
						holder.tvTitlename.setText(label.getCnv201());
						// A flag of exactly 1 draws the selected look; any other value draws the
						// unselected one.
						if (label.getSelected().intValue()==1){
							holder.tvTitlename.setTextColor(Color.parseColor("#000000"));
							holder.ivIcon.setBackgroundResource(R.drawable.hot_item2);
						}else {
							holder.tvTitlename.setTextColor(Color.parseColor("#9D9D9D"));
							holder.ivIcon.setBackgroundResource(R.drawable.hot_item1);
						}
						return convertView;
					}
				});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SuppressLint("ResourceAsColor")
			public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
				// getItemAtPosition passes po on to getItem above, which indexes the whole list,
				// so the absolute position is needed.
				int po = position + index * limit;
				ANV02 label = (ANV02) adapterView.getItemAtPosition(po);
				ImageView ivIcon = arg1.findViewById(R.id.ivIcon);
				TextView tvTitlename = arg1.findViewById(R.id.tvTitlename);
				// Toggles by flag: 0 becomes 1 and any other value becomes 0. The tapped cell is
				// recoloured directly rather than through the adapter.
				if (label.getSelected().intValue()==0){
					tvTitlename.setTextColor(Color.parseColor("#000000"));
					ivIcon.setBackgroundResource(R.drawable.hot_item2);
					label.setSelected(1);
				}else {
					tvTitlename.setTextColor(Color.parseColor("#9D9D9D"));
					ivIcon.setBackgroundResource(R.drawable.hot_item1);
					label.setSelected(0);
				}
			}
		});
		container.addView(view);
		return view;
	}

	/**
	 * Removes the page view that instantiateItem returned as its key.
	 */
	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView((View) arg2);
	}

}
