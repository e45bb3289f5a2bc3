/*
 * Shows saved items as an expandable list: each group is an ANV06Group whose getData text heads
 * the row, and each child is an ANV06 showing a day and a title. Tapping a child's share icon
 * inflates a fresh dialog layout and requests the user's labels for that item. If any labels come
 * back, a dialog pages them through ShoucLabelPagerAdapter with one dot per page. Leaving the
 * dialog by back or OK posts the selected label ids through getMorelabel, while the close button
 * drops them. Both requests and the dialog work on labelData and labelPagerAdapter, the state this
 * adapter shares across a dialog's life.
 */
package com.dorberel.app.zsk.adapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorberel.app.zsk.R;
import com.dorberel.app.zsk.activity.MyShoucActivity;
import com.dorberel.app.zsk.model.ANV02;
import com.dorberel.app.zsk.model.ANV06;
import com.dorberel.app.zsk.model.ANV06Group;
import com.dorberel.app.zsk.net.VstHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 概述：扩展ExpandableListView的Adapter类 功能：原来简单的ListView
 * Adapter是继承BaseAdapter类，现在扩展的ExListView是继承BaseExpandableListAdapter类
 */
public class ListViewMyShoucAdapter extends BaseExpandableListAdapter {

	/**
	 * The activity supplies the ANS01ID and ANS02ID query values and is the Context for inflating
	 * views, dialogs and toasts.
	 */
	private final MyShoucActivity context;
	/**
	 * Kept by reference, not copied: group and child counts and views read it live on each call.
	 */
	private final List<ANV06Group> listItems;
	/**
	 * Replaced by initView for every dialog; getMorelabel's success path refreshes whichever one
	 * is current.
	 */
	private ShoucLabelPagerAdapter labelPagerAdapter;
	/**
	 * labelDialogView holds the dialog layout for the current share click. It is inflated before
	 * the request starts, because the response callback and initView both read it.
	 */
	private View labelDialogView;
	/**
	 * The request callback, the page adapter and getSelectedLabelIds all share this list. It is
	 * cleared before each request and whenever the dialog closes.
	 */
	private ArrayList<ANV02> labelData = new ArrayList<ANV02>();
	private ANV02 anv02= new ANV02();;
	/**
	 * Dot strip inside the current dialog layout, set by initView and filled by initCirclePoint.
	 */
	private LinearLayout viewGroup;
    /**
     * One dot per label page; PointPageChangeListener indexes it by page number, so its length
     * must equal the pager's page count, both being size/9 rounded up.
     */
    private ImageView[] imageViews;
    private ImageView imageView;

	public ListViewMyShoucAdapter(MyShoucActivity context, List<ANV06Group> listItems) {
		super();
		this.context = context;
		this.listItems = listItems;
	}

	@Override
	public int getGroupCount() {
		return listItems.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return listItems.get(groupPosition).getList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listItems.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return listItems.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private TextView getTextView() {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,80);
		TextView textView = new TextView(context);
		textView.setLayoutParams(lp); //设置layout布局样式
        textView.setPadding(50, 20,0, 0); //设置边距
		textView.setTextSize(20); //文字大小
		return textView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		if (convertView == null){
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_group, null);
		}
		TextView textview=convertView.findViewById(R.id.mynote_ny);
		ImageView img=convertView.findViewById(R.id.mynote_img);
		textview.setText(listItems.get(groupPosition).getData());
		// Sets the expanded icon first and swaps to ws2 when collapsed, so a recycled group view
		// never keeps the other state.
		img.setBackgroundResource(R.drawable.ws);
		if(!isExpanded){
			img.setBackgroundResource(R.drawable.ws2);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated once and their lookups cached in a ViewHolder tag; recycled rows
		// reuse that tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
                         R.layout.listview_child2, parent,false);
			holder.child_day = convertView.findViewById(R.id.listview_child2_day);
			holder.child_title = convertView.findViewById(R.id.listview_child2_title);
			holder.child_share = convertView.findViewById(R.id.listview_child2_share);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		    //获取数据
		final  ANV06 anv06 =(ANV06) getChild(groupPosition, childPosition);
        final   String day=anv06.getCnv601();
        holder.child_day.setText(day+"日");
        holder.child_title.setText(anv06.getCnv301());
        // The day string must be an integer or parseInt throws; even days such as "12" get
        // mynote_day1 and odd days such as "7" get mynote_day2, so the badge alternates.
        int num=Integer.parseInt(day);
        if(num%2==0){
        	holder.child_day.setBackgroundResource(R.drawable.mynote_day1);
        }else{
        	holder.child_day.setBackgroundResource(R.drawable.mynote_day2);
        }
        
        // A new listener is set on each bind, so a recycled row always acts on the item it now
        // shows, captured in the final anv06.
        holder.child_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String anv03id=anv06.getAnv03id();
				final String anv06id=anv06.getAnv06id();
				labelDialogView = LayoutInflater.from(context).inflate(R.layout.myshouc_label,null);
				   initLabelData(anv06id,anv03id);
			}
		});
		return convertView;
	}
    //初始化标签分页视图
	private void initView() {
		final ViewPager vpager = labelDialogView.findViewById(R.id.label_vPager);
		viewGroup = labelDialogView.findViewById(R.id.label_viewGroup);
		labelPagerAdapter = new ShoucLabelPagerAdapter(context,labelData);
		vpager.setAdapter(labelPagerAdapter);
		vpager.setOnPageChangeListener(new PointPageChangeListener());
	}
	//初始化标签数据
	private void initLabelData(final String anv06id,final String anv03id) {
          // labelData is cleared before the request so the callback appends into an empty list;
          // the query carries the two activity ids and the item's anv06id.
          RequestParams params = new RequestParams();
          labelData.clear();
          params.addQueryStringParameter("ans01id", context.getANS01ID());
  		params.addQueryStringParameter("ans02id", context.getANS02ID());
  		params.addQueryStringParameter("anv06id", anv06id);
          try {
  			// The callback runs later; anv06id and anv03id are captured so the dialog's handlers
  			// can post them back.
  			VstHttpUtils.getshouclabel(params, new RequestCallBack<String>() {
  				@Override
  				public void onFailure(HttpException http, String name) {
  					// A failed request only logs; no dialog or toast is shown.
  					System.out.println("------"+http);
  				}

  				@Override
  				public void onSuccess(ResponseInfo<String> responseInfo) {
  					String json = responseInfo.result;
  					try {
  						JSONObject jo = new JSONObject(json);
  						// Expects an object with an anv02s array; a missing key or field throws
  						// JSONException, caught below, and no dialog is shown.
  						JSONArray labels = jo.getJSONArray("anv02s");
  						for (int i = 0; i < labels.length(); i++) {
  							JSONObject label = labels.getJSONObject(i);
  							ANV02 anv = new ANV02();
  							anv.setCnv201(label.getString("CNV201"));
  							anv.setAnv02id(label.getString("ANV02ID"));
                             // ANV06COUNT becomes the selected flag. getSelectedLabelIds and the
                             // grid treat exactly 1 as attached.
                             int size=label.getInt("ANV06COUNT");
                             anv.setSelected(size);
  							labelData.add(anv);
  						}
                        // An empty array shows the toast instead of a dialog.
                        if(labelData.size()!=0){
  						//创建一个新对话框,初始化
  						final Dialog builder = new Dialog(context);
  						builder.setTitle("查看添加标签");
  						//获取布局
  						builder.setContentView(labelDialogView);
  						// The size is in pixels, so the dialog's on-screen size changes with
  						// screen density.
  						builder.getWindow().setLayout(700, 600); //设置对话框大小
  						Button tv_close= labelDialogView.findViewById(R.id.tv_label_close);
  						Button tv_ok= labelDialogView.findViewById(R.id.tv_label_ok);
  						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
  	                        	 @Override
							public void onCancel(DialogInterface dialog) {
  	                        		     // getMorelabel must run before clear, because getSelectedLabelIds
  	                        		     // reads labelData to build anv02ids.
  	                        		     getMorelabel(anv03id,anv06id);
  	                        		     labelData.clear();
  	                        		    dialog.dismiss();
							}
  	                        });
  						// Close clears labelData without calling getMorelabel, so toggled
  						// selections are not sent.
  						tv_close.setOnClickListener(new View.OnClickListener() {
									
						   @Override
  						   public void onClick(View v) {
							//关闭对话框
						   labelData.clear();
						   builder.dismiss();
							
     					       }
												});
  						// OK sends the current selections first, then clears and dismisses.
  						tv_ok.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {   
								//发送数据
                                getMorelabel(anv03id,anv06id);
								
								labelData.clear();
								//labelData是全局变量 记得清楚数据
								builder.dismiss();
								
							}
						});	
						// Order matters: initView creates labelPagerAdapter and viewGroup, and the next
						// two calls use both.
						initView();
						labelPagerAdapter.notifyDataSetChanged();
						initCirclePoint();
						//显示对话框								
						builder.show();
                      }else{
  						   Toast.makeText(context,"你没有个人标签，请添加个人标签" , Toast.LENGTH_SHORT).show();
  					    }
  					} catch (Exception e) {
  						e.printStackTrace();
  					}
  				}
  			});
  		} catch (HttpException e1) {
  			e1.printStackTrace();
  		}
	}
	
	 private void initCirclePoint() {  //导航原点
	        // Pages hold 9 labels, matching ShoucLabelPagerAdapter's limit; e.g. 10 labels give 2
	        // dots. The first dot starts lit because the pager opens on page 0.
	        int pointCount = getCount(labelData.size(),9);
	        imageViews = new ImageView[pointCount];
	        // 循环加入点点
	        for (int i = 0; i < pointCount; i++) {
	            imageView = new ImageView(context);
	            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);// WRAP_CONTENT是自适应节省空间大小
	            layoutParams.setMargins(0, 0,7, 0);  //设置边距
	            imageView.setLayoutParams(layoutParams);
	            imageViews[i] = imageView;
	            if (i == 0) {
	                imageViews[i].setBackgroundResource(R.drawable.all_jindu1);
	            } else {
	                imageViews[i].setBackgroundResource(R.drawable.all_jindu2);
	            }
	            viewGroup.addView(imageViews[i]);
	        }
	    }  

	 /**
	  * Rounds data/limit up: 18,9 gives 2 with no remainder; 19,9 gives 2 plus 1 for the
	  * remainder, so 3; 0 gives 0.
	  */
	 public int getCount(int data,int limit) {  //计算需要的页数
	    	int d = data / limit;
	    	int s = data % limit;
	    	if (s > 0) {
	    		d++;
	    	}
	    	return d;
	    }
	/**
	 * Caches the three child-row views found when the row is inflated.
	 */
	public static class ViewHolder{
		   TextView child_day;
		   TextView child_title;
		   ImageView child_share;
	}
	    /**选中的标签id*/
		public String getSelectedLabelIds(){
			// Joins the ids of labels whose flag is exactly 1, prepending each, so they come out
			// reversed: A(1), B(0), C(1) builds ",A" then ",C,A", and substring drops the leading
			// comma to give "C,A". With no selection the result is an empty string.
			String s = "";
				for (ANV02 d : labelData) {
					if (d.getSelected().intValue()==1) {
						s = ("," + d.getAnv02id()) + s;
					}
				}
				if (s.length() > 0) {
					s = s.substring(1);
				}
				return s;
			}
		public void getMorelabel(String anv03id,String anv06id){
			RequestParams params = new RequestParams(); // 设置请求连接的参数
	        params.addQueryStringParameter("anv06id", anv06id);
	        params.addQueryStringParameter("anv03id", anv03id);
	        // anv02ids carries every selected id, comma separated, or an empty value when none is
	        // selected.
	        params.addQueryStringParameter("anv02ids", getSelectedLabelIds());
			try {
				 VstHttpUtils.getmorelabel(params, new RequestCallBack<String>() {

					// Failures are ignored with no message.
					@Override
					public void onFailure(HttpException arg0,
							String arg1) {
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> arg0) {
						String json = arg0.result;
						try {
							JSONObject jo = new JSONObject(json);
							String result=jo.getString("result");
							// Only a result of "1" refreshes the pager; any other value does
							// nothing.
							if("1".equals(result)){
								// labelPagerAdapter is assigned in initView, which runs before the
								// dialog that triggers this call is shown.
								labelPagerAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							// A response that is not JSON or lacks result shows the network toast.
							Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
						}
						
					}
				 });
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}
		 /**
		  * Keeps exactly one dot lit, the one for the visible page.
		  */
		 private final class PointPageChangeListener implements ViewPager.OnPageChangeListener {
		        @Override
		        public void onPageSelected(int index) {
		        	System.out.println("onPageSelected");
		            // Each pass lights the selected dot again and dims any other; e.g. on page 1
		            // of 3, dots 0 and 2 get all_jindu2 and dot 1 keeps all_jindu1.
		            for (int i = 0; i < imageViews.length; i++) {
		            	  //不管选中的是不是这个点，都赋这个值
		            	  imageViews[index].setBackgroundResource(R.drawable.all_jindu1);
		                 if (index != i) {
		                    imageViews[i]
		                            .setBackgroundResource(R.drawable.all_jindu2);
		                 }
		            }
		        }
		        @Override
		        public void onPageScrollStateChanged(int arg0) {
		        }
		        @Override
		        public void onPageScrolled(int arg0, float arg1, int arg2) {
		        }
		    }
}
