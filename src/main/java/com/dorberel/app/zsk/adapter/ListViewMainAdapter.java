/*
 * Binds a list of ListItem rows that show a date, a read flag, a title and an icon that depends on
 * whether the item's num text is empty. Each row's mark icon is chosen from the item's makeFlag,
 * and tapping it sends a request through VstHttpUtils.sc. Only when the response's result field is
 * "1" does the item's flag flip and the icon change, so the shown state follows the server's
 * answer.
 */
package com.dorberel.app.zsk.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorberel.app.zsk.R;
import com.dorberel.app.zsk.activity.BaseActivity;
import com.dorberel.app.zsk.model.ListItem;
import com.dorberel.app.zsk.net.VstHttpUtils;
import com.dorberel.app.zsk.util.StringUtils;
import com.dorberel.app.zsk.util.UIHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListViewMainAdapter extends BaseAdapter{
	private final static String Tag = ListViewMainAdapter.class.getSimpleName();
	private final BaseActivity context;
	private List<ListItem> listItems;
	private final int itemViewResource;   
	/**
	 * Request mode for the current toggle: 1 when the item is already marked, 0 otherwise; it is
	 * reset at the start of each toggleShouc call.
	 */
	private int num = 0;
	public static class ViewHolder{
		TextView tv_time;
		TextView rl_title;
		ImageView list_img;
		ImageView shouc_img;
		TextView  tv_read_number;
		TextView  tv_read_name;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ListViewMainAdapter(BaseActivity context, List<ListItem> data, int resource) {
		this.context = context; 
		listItems = data;
		itemViewResource = resource;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder; 
		// Row views are inflated once and their child views cached in a ViewHolder on the tag;
		// recycled rows skip the lookups and are only rebound below.
		if (convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.main_activity_list_item, parent,
					false);
			holder.tv_time = convertView.findViewById(R.id.tv_time);
			holder.rl_title = convertView.findViewById(R.id.rl_title);
			holder.list_img = convertView.findViewById(R.id.list_img);
			holder.shouc_img = convertView.findViewById(R.id.shouc_img);
			holder.tv_read_number = convertView.findViewById(R.id.tv_read_number);
			holder.tv_read_name = convertView.findViewById(R.id.tv_read_name);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder ) convertView.getTag();
		}

		final ListItem data = listItems.get(position);
		holder.tv_time.setText(data.getDate());
		holder.tv_read_number.setText(data.getReadFlag()+"");
		holder.rl_title.setText(data.getTitle());
		String nums = data.getNum();
		// A num that StringUtils.isEmpty accepts as non-empty shows x1; otherwise x2.
		if(!StringUtils.isEmpty(nums)){
			holder.list_img.setBackgroundResource(R.drawable.x1);
		}else{
			holder.list_img.setBackgroundResource(R.drawable.x2);
		}

		UIHelper.itemChange(convertView, data, data.getTmid() , false);
		final ImageView img = holder.shouc_img;
		// makeFlag 0 shows h1 and any other value shows h2, matching the two states toggleShouc
		// sets.
		if(data.getMakeFlag() ==0){ 
			holder.shouc_img.setImageResource(R.drawable.h1);
		}else{
			holder.shouc_img.setImageResource(R.drawable.h2);
		}
		holder.shouc_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleShouc(img,data,data.getTmid());
			}
		});

		return convertView; 
	}

	/**
	 * Sends the item's tmid with the two ids taken from the activity, tagged with the current mark
	 * state, and applies the outcome in the asynchronous callback.
	 */
	public void toggleShouc(final ImageView img,final ListItem data,String tmid){
		num = 0;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("ans02id", context.getANS02ID());
		params.addQueryStringParameter("anv03id",tmid);
		params.addQueryStringParameter("ans01id", context.getANS01ID());

		// An item with makeFlag 1 is sent with num 1 and on success is set back to 0 with icon h1;
		// an item with 0 becomes 1 with icon h2.
		if(data.getMakeFlag()==1){
			num = 1;
		}
		try {
			// The callback reads its own copy of num, so a later call to init on another item
			// cannot change what this response means.
			final int type = num;
			VstHttpUtils.sc(params,num , new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String json = responseInfo.result;
					try {
						JSONObject js = new JSONObject(json);
						String result = js.getString("result");
						if("1".equals(result)){
							if(type==1){
								data.setMakeFlag(0);
								img.setImageResource(R.drawable.h1);
								Toast.makeText(context, "取消收藏 ", Toast.LENGTH_SHORT).show();
							}else{
								data.setMakeFlag(1);
								img.setImageResource(R.drawable.h2);
								Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(context, "收藏失败", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
					}
				}
			});
		} catch (Exception e) {
			Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
		}
	}

}
