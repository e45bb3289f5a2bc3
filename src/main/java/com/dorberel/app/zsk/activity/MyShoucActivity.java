/*
 * Shows the signed-in user's favourite articles as an expandable list of groups, each holding
 * ANV06 rows. onCreate attaches the adapter to shoucGroups, then initData starts ShoucThread to
 * fetch the list for ANS02ID. The result is posted to the hand Handler, and refresh appends the
 * fetched groups on the main thread. Tapping a row opens TmDetailActivity with request code 1, and
 * onActivityResult copies back the article's note count. Long-pressing a row offers removal
 * through deleteshouc, which prunes shoucGroups. Every handler reads or changes shoucGroups and
 * then calls notifyDataSetChanged.
 */
package com.dorberel.app.zsk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorberel.app.zsk.R;
import com.dorberel.app.zsk.adapter.ListViewMyShoucAdapter;
import com.dorberel.app.zsk.model.ANV06;
import com.dorberel.app.zsk.model.ANV06Group;
import com.dorberel.app.zsk.model.ListShouc;
import com.dorberel.app.zsk.net.VstHttpUtils;
import com.dorberel.app.zsk.util.StringUtils;
import com.dorberel.app.zsk.view.window.NotePopupWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class MyShoucActivity extends BaseActivity implements View.OnClickListener,ExpandableListView.OnChildClickListener{

	private ImageButton img_return;
	private ExpandableListView lv_myshouc;
    private ListViewMyShoucAdapter adapter;
    private ANV06Group data;
    /**
     * Handed to the adapter in onCreate, so group and child positions in the click handlers index
     * into this list. After any change, adapter.notifyDataSetChanged must be called.
     */
    private List<ANV06Group> shoucGroups = new ArrayList<ANV06Group>();
    private int total;
    private NotePopupWindow menuWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myshouc);
		
		img_return = findViewById(R.id.img_shouc_return);
		lv_myshouc = findViewById(R.id.lv_myshouc);
		lv_myshouc.setDividerHeight(0);
		img_return.setOnClickListener(this);
		
		adapter = new ListViewMyShoucAdapter(this,shoucGroups);
		lv_myshouc.setOnChildClickListener(this);
		lv_myshouc.setOnItemLongClickListener(longClickListener);
		lv_myshouc.setAdapter(adapter);
		
		// Loading starts only after the adapter is attached, so refresh always has an adapter to
		// notify.
		initData();//初始化程序数据
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_shouc_return:
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);//添加Activity切换动画；
			break;
		}
	}
	
	private void stoporopen() {
		// Sets the indicator's left bound to width + 60 and its right bound to width, both past
		// the screen edge. On a 1080-pixel display that gives 1140 to 1080, so the group arrow
		// falls outside the row.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		lv_myshouc.setIndicatorBounds(dm.widthPixels + 60, dm.widthPixels);
	}

	//加载服务端数据
	private void initData() {
		new ShoucThread().start();//启动线程
	}
	
	class ShoucThread extends Thread{
		public ShoucThread(){
		}
		@Override
		public void run() {
			// The message is taken before the request, so one is sent even when the request
			// throws. Its obj then stays null, and refresh takes the null branch.
			Message message = hand.obtainMessage();//消息实例
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("ans02id", ANS02ID);
			try {
				message.obj = VstHttpUtils.getMyShoucDataList(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			hand.sendMessage(message);
		}
		
	}
	
	/**
	 * Created along with the activity on the main thread, so handleMessage runs there and can
	 * touch the adapter and views, which the worker thread must not.
	 */
	private final Handler hand = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			refresh(msg.obj);
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void refresh(Object... param) {
		// param[0] is the Message obj from ShoucThread: either the fetched ListShouc or null.
		ListShouc page = (ListShouc)param[0];
		if(page==null){
			System.out.println(param);
		}else{
			total = page.getTotal();
			// Appends rather than replaces; a second load would list the same groups twice.
			shoucGroups.addAll(page.getItems());
			if(shoucGroups==null||shoucGroups.size()==0){
				Toast.makeText(this,"不好意思，您没有收藏的记录，请到首页进行收藏",Toast.LENGTH_LONG).show();
			}else{
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// Looks the row up by group index, then child index, in the same order the list shows
		// them.
		ANV06Group data = shoucGroups.get(groupPosition);
		String anv03id = data.getList().get(childPosition).getAnv03id();
		String cnv301 = data.getList().get(childPosition).getCnv301();
		int ANV09COUNT = data.getList().get(childPosition).getANV09COUNT();
		
		Intent it = new Intent(this,TmDetailActivity.class);
		it.putExtra("tmid", anv03id);
		it.putExtra("title", cnv301); //文章标题
		// Always 1 here because every row is already a favourite. TmDetailActivity therefore shows
		// the filled star, and its toggle removes the favourite.
		it.putExtra("markflag", 1); //收藏标志为1
		it.putExtra("ANV09COUNT", ANV09COUNT);//笔记数量
		// Request code 1 is the value onActivityResult checks before it updates note counts.
		startActivityForResult(it, 1);
		return true;
	}
	
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position is the flat list position; a month header is no favourite and is left alone.
			if (!(parent.getItemAtPosition(position) instanceof ANV06)) {
				return false;
			}
			ANV06 datas = (ANV06) parent.getItemAtPosition(position);
			final String anv03id = datas.getAnv03id();
			AlertDialog.Builder builder = new AlertDialog.Builder(MyShoucActivity.this);
			builder.setPositiveButton("取消收藏记录", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Type 1 is also the value toggleShouc sends when it removes a favourite.
					deleteshouc(anv03id,1);
				}
			});
			 builder.setOnCancelListener(new DialogInterface.OnCancelListener()  {
                 @Override
                 public void onCancel(DialogInterface dialog)  {
                         dialog.dismiss();
                 }
         });
			builder.create().show();
			return false;
		}
	};
	
	/**
	 * type is passed straight to VstHttpUtils.sc. Only a result of "1" removes the row and refreshes
	 * the adapter; a failed request does nothing.
	 */
	private void deleteshouc(final String id,int type) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("anv03id", id);
		params.addQueryStringParameter("ans02id", ANS02ID);
		params.addQueryStringParameter("ans01id", ANS01ID);
		try {
			VstHttpUtils.sc(params,type,new RequestCallBack<String>() {
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String json = responseInfo.result;
					try {
						JSONObject js = new JSONObject(json);
						String result = js.getString("result");
						if("1".equals(result)){
								// Iterators allow rows and groups to be removed during the walk.
								// Every row with this id is dropped from every group, and a group
								// left empty is dropped too. For example, a group with rows A and
								// B keeps B after A is removed, then disappears once B goes.
								for (Iterator<ANV06Group> g = shoucGroups.iterator(); g.hasNext();) {
									List<ANV06> rows = g.next().getList();
									for (Iterator<ANV06> it = rows.iterator(); it.hasNext();) {
										if (id.equals(it.next().getAnv03id())) {
											it.remove();
										}
									}
									if (rows.isEmpty()) {
										g.remove();
									}
								}
								adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						// Reached when the reply is not JSON or has no "result" key; the list is
						// left unchanged.
						Toast.makeText(MyShoucActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 comes from TmDetailActivity.finishWithResult. Reading "tmid" works
		// because that activity returns its own launch intent, which still holds the "tmid" extra
		// put in onChildClick.
		if(requestCode == 1&&resultCode==1){
			String tmId = data.getStringExtra("tmid");
			// Falls back to 0 if the extra is absent.
			int ANV09COUNT = data.getIntExtra("ANV09COUNT",0);
			// Every row for the article gets the new count, even if the article appears in more
			// than one group.
			for (ANV06Group ags : shoucGroups) {
				if (ags.getList() == null) {
					continue;
				}
				// 更新对应文章的笔记数量
				for (ANV06 anv : ags.getList()) {
					String id = anv.getAnv03id();
					if(!StringUtils.isEmpty(id)&&id.equals(tmId)){
						anv.setANV09COUNT(ANV09COUNT);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
		
	}
}
