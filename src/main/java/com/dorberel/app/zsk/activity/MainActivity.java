/*
 * Builds the home screen: a ViewPager of channel pages with one dot per page, a list of
 * recommended articles, and buttons that open search, the label list and a user-centre dialog. The
 * channel list arrives as the "tabList" intent extra, and showTabs rebuilds it whenever the label
 * screen returns a new one. The first 10 articles are fetched on a worker thread and handed to the
 * main thread through hand, which appends them to tmData, the same list the adapter reads. Opening
 * an article uses request code 1 so that the favourite flag and note count it returns can be
 * written back into tmData.
 */
package com.dorberel.app.zsk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.http.RequestParams;
import com.dorberel.app.zsk.R;
import com.dorberel.app.zsk.adapter.HomePagerAdapter;
import com.dorberel.app.zsk.adapter.ListViewMainAdapter;
import com.dorberel.app.zsk.model.LabelItem;
import com.dorberel.app.zsk.model.ListItem;
import com.dorberel.app.zsk.model.Page;
import com.dorberel.app.zsk.net.VstHttpUtils;
import com.dorberel.app.zsk.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：频道分页、推荐文章、搜索、我的标签和用户中心
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the label list screen; the article detail uses the literal 1, so the two
	 * must stay different for onActivityResult to tell them apart.
	 */
	private static final int REQUEST_LABEL = 2;

	private ViewPager tabPager;
	private LinearLayout viewGroup;
	/**
	 * One dot per channel page, rebuilt in showTabs; the page listener indexes it by page
	 * position, so its length must always equal the adapter's page count.
	 */
	private ImageView[] imageViews;
	/**
	 * The same list object is given to tmAdapter, so rows appended here or changed in place show
	 * only after notifyDataSetChanged.
	 */
	private List<ListItem> tmData = new ArrayList<ListItem>();
	private ListViewMainAdapter tmAdapter;
	private Dialog wdzxDialog;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch tmData and the adapter; a null obj means the request threw, and the list stays
	 * as it was.
	 */
	private final Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				tmData.addAll(((Page) msg.obj).getItems());
				tmAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		tabPager = findViewById(R.id.tabPager);
		viewGroup = findViewById(R.id.viewGroup);
		tabPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Highlights only the selected page's dot: selecting page 2 of 4 gives dot 2
				// all_jindu1 and dots 0, 1 and 3 all_jindu2.
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[i].setBackgroundResource(i == position ? R.drawable.all_jindu1 : R.drawable.all_jindu2);
				}
			}
		});
		showTabs((List<LabelItem>) getIntent().getSerializableExtra("tabList"));

		findViewById(R.id.main_img).setOnClickListener(this);
		findViewById(R.id.main_search).setOnClickListener(this);
		findViewById(R.id.sylabellist).setOnClickListener(this);

		ListView lvTms = findViewById(R.id.frame_listview_tms);
		tmAdapter = new ListViewMainAdapter(this, tmData, R.layout.main_activity_list_item);
		lvTms.setAdapter(tmAdapter);
		lvTms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes tmData directly, so the list must have no header rows.
				ListItem data = tmData.get(position);
				UIHelper.itemChange(view, data, data.getTmid(), true);
				Intent intent = new Intent(MainActivity.this, TmDetailActivity.class);
				intent.putExtra("tmid", data.getTmid());
				intent.putExtra("title", data.getTitle());
				intent.putExtra("markflag", data.getMakeFlag());
				intent.putExtra("ANV09COUNT", data.getANV09COUNT());
				// Request code 1 is matched in onActivityResult, which copies the detail's
				// returned markflag and ANV09COUNT back onto the row with the same tmid.
				startActivityForResult(intent, 1);
			}
		});
		new Thread() {
			@Override
			public void run() {
				// Asks for page 1 with 10 items for the current user; the call blocks, which is
				// why it runs outside the main thread.
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("ans02id", ANS02ID);
				params.addQueryStringParameter("limit", "10");
				params.addQueryStringParameter("page", "1");
				// The message is taken before the try so that it is sent even when the request
				// throws, leaving obj null.
				Message message = hand.obtainMessage();
				try {
					message.obj = VstHttpUtils.getTmList(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				hand.sendMessage(message);
			}
		}.start();
	}

	/** 显示频道分页及页码圆点 */
	private void showTabs(List<LabelItem> tabList) {
		HomePagerAdapter adapter = new HomePagerAdapter(this, tabList);
		tabPager.setAdapter(adapter);
		// Old dots are removed first because showTabs runs again after the label screen returns.
		viewGroup.removeAllViews();
		imageViews = new ImageView[adapter.getCount()];
		for (int i = 0; i < imageViews.length; i++) {
			imageViews[i] = new ImageView(this);
			imageViews[i].setBackgroundResource(i == 0 ? R.drawable.all_jindu1 : R.drawable.all_jindu2);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 10 px right margin separates the dots; the first dot starts highlighted to match
			// page 0.
			params.setMargins(0, 0, 10, 0);
			viewGroup.addView(imageViews[i], params);
		}
	}

	@Override
	public void onClick(View v) {
		// Handles both the activity's own buttons and the three rows of the user-centre dialog,
		// because showWdzx registers this activity as their listener too.
		switch (v.getId()) {
		case R.id.main_search:
			startActivity(new Intent(this, LabelActivity.class));
			break;
		case R.id.sylabellist:
		case R.id.tv_mylabel_layout:
			startActivityForResult(new Intent(this, LableListActivity.class), REQUEST_LABEL);
			break;
		case R.id.main_img:
			// Returns instead of breaking, so the dialog just shown is not dismissed by the code
			// below.
			showWdzx();
			return;
		case R.id.tv_note_layout:
			startActivity(new Intent(this, MyNoteActivity.class));
			break;
		case R.id.tv_shouc_layout:
			startActivity(new Intent(this, MyShoucActivity.class));
			break;
		}
		// After any other handled id starts its screen, the user-centre dialog is closed, if one
		// was ever shown.
		if (wdzxDialog != null) {
			wdzxDialog.dismiss();
		}
	}

	/** 用户中心 */
	private void showWdzx() {
		// A new dialog is built on every tap and replaces the reference, so onClick dismisses only
		// the latest one.
		wdzxDialog = new Dialog(this);
		wdzxDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		wdzxDialog.setContentView(R.layout.activity_wdzx);
		wdzxDialog.findViewById(R.id.tv_note_layout).setOnClickListener(this);
		wdzxDialog.findViewById(R.id.tv_mylabel_layout).setOnClickListener(this);
		wdzxDialog.findViewById(R.id.tv_shouc_layout).setOnClickListener(this);
		wdzxDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 我的标签返回的tabList
		if (requestCode == REQUEST_LABEL) {
			showTabs((List<LabelItem>) data.getSerializableExtra("tabList"));
		}
		// 详情返回的收藏标记和笔记数量
		if (requestCode == 1 && resultCode == 1) {
			// Every row whose tmid equals the returned one is updated, and 0 is used when an extra
			// is missing.
			for (ListItem item : tmData) {
				if (item.getTmid().equals(data.getStringExtra("tmid"))) {
					item.setMakeFlag(data.getIntExtra("markflag", 0));
					item.setANV09COUNT(data.getIntExtra("ANV09COUNT", 0));
				}
			}
			tmAdapter.notifyDataSetChanged();
		}
	}
}
