/*
 * Shows a paged search result list, filtered by keyword and labels, and opens an item's detail
 * screen on tap. initData reads the filters from the launching intent. loadlvTmsData then starts a
 * TmThread, which makes the request off the main thread and posts the Page to hand; hand calls
 * refresh to replace lvTmData (task type 1) or append to it (type 2). The list's tag, currentpage
 * and total are shared: the scroll listener reads them to request the next page, and refresh sets
 * them from each reply. The search and label popups change searchWord or anv02ids and reload from
 * page one.
 */
package com.dorberel.app.zsk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorberel.app.zsk.R;
import com.dorberel.app.zsk.adapter.LableListAdapter;
import com.dorberel.app.zsk.adapter.ListViewMainAdapter;
import com.dorberel.app.zsk.app.AppException;
import com.dorberel.app.zsk.db.KeyWordDao;
import com.dorberel.app.zsk.db.TmDao;
import com.dorberel.app.zsk.model.HomeKeyWord;
import com.dorberel.app.zsk.model.ListItem;
import com.dorberel.app.zsk.model.Page;
import com.dorberel.app.zsk.net.VstHttpUtils;
import com.dorberel.app.zsk.util.StringUtils;
import com.dorberel.app.zsk.util.ToastUilt;
import com.dorberel.app.zsk.util.UIHelper;
import com.dorberel.app.zsk.view.list.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListActivity extends BaseActivity {

	protected static final int SUCCESS_GET_DATA = 0;
	/** 日志标志 */
	private static String Tag = ListActivity.class.getSimpleName();
	/** 刷新标题的标签 */
	private boolean bqflushState = true;
	/** 加载当前页 */
	private int currentpage = 1;
	/** 每页加载条数 */
	private final int limit = 10;
	/** 数据总条数 */
	private Integer total = 0;
	/** listview Adapter */
	private ListViewMainAdapter adapter;
	/**
	 * The rows shown by adapter. It is only changed in place (clear, addAll), never reassigned, so
	 * the adapter built in initListView keeps working on the current rows.
	 */
	private List<ListItem> lvTmData = new ArrayList<ListItem>();
	private PullToRefreshListView lvTms;
	private View lvTms_footer;
	private TextView lvtms_foot_more;
	private ProgressBar lvTms_foot_progress;
	/** Activity标题 */
	private TextView list_tv_title;
	/** 返回按钮 */
	private ImageButton list_img;
	/** listView搜索图标 */
	private ImageButton listSearch;
	// SearchView对话框
	private PopupWindow searchWindow;
	// PopupWindow对象
	private PopupWindow menuWindow;
	private View mMenuView;
	private ListView listView;
	private ListView listMenuView;
	/** 搜索弹窗内容视图 */
	private View contentView;
	/** 搜索框 */
	private SearchView searchView;
	/** 是否显示搜索框 */
	private boolean isShowSearch = false;
	Integer type = new Integer(0);
	Integer urltype = 0;
	private String searchWord = "";
	private String searchType = "1";
	private SimpleAdapter simpleAdapter;
	/**
	 * Keyword history behind arrayAdapter. Like lvTmData it is refilled in place, so
	 * notifyDataSetChanged picks up the new entries.
	 */
	private List<String> stringList = new ArrayList<String>();
	private List<Map<String, Object>> bqList = new ArrayList<Map<String, Object>>();
	/**
	 * Label maps from the server, each with ANV02ID and CNV201, plus a bjbz entry while selected.
	 * The label request replaces this list with a new one, so lableListAdapter.list is reassigned
	 * along with it.
	 */
	private List<Map<String, Object>> menuList = new ArrayList<Map<String, Object>>();
	private LableListAdapter lableListAdapter;
	private View viewTop;
	private ArrayAdapter arrayAdapter;
	// 标题
	private String title;
	/**
	 * Label filter sent as anv02ids. It starts as the intent extra and is rebuilt from
	 * stringBqList on every label tap.
	 */
	private String anv02ids;
	private String anv05ids;

	private ImageButton ibBqlist;
	/**
	 * Ids of the labels currently selected in the label popup, in the order they were picked.
	 */
	private List<String> stringBqList = new ArrayList<String>();
	private List<String> list = new ArrayList<String>();

	/** 主题id */
	private String tmid;
	private int ANV09COUNT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_list);

		list_img = findViewById(R.id.list_imgid);
		list_tv_title = findViewById(R.id.list_tv_title);
		listSearch = findViewById(R.id.list_search);
		ibBqlist = findViewById(R.id.list_bq);
		// 打开标签栏
		ibBqlist.setOnClickListener(listenerBqlist);
		// 返回上一页
		list_img.setOnClickListener(listener);
		// 打开搜索框
		listSearch.setOnClickListener(listenerSearch);

		viewTop = findViewById(R.id.rela_listId);

		// initListView must run before initData, because a load writes to the footer views and its
		// reply updates lvTms and adapter, which initListView creates.
		initListView();
		initData();
		initSearchPropWindow();
		initTabPropWindow();
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// overridePendingTransition right after finish replaces the default exit animation
			// with the slide pair.
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

		}
	};

	View.OnClickListener listenerSearch = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			searchWindow.showAsDropDown(viewTop);
			searchWindow.showAsDropDown(viewTop, 0, 0);
		}
	};
	View.OnClickListener listenerBqlist = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			menuWindow.showAsDropDown(v);
			menuWindow.showAsDropDown(v, 0, 0);
			// The background is dimmed while the label popup is shown. Full opacity comes back
			// whenever the popup is dismissed, however it closes.
			backgroundAlpha(0.6f);
		}
	};

	/** 按输入内容过滤搜索历史列表 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String text = (String) msg.obj;
			if (StringUtils.isEmpty(text)) {
				listView.clearTextFilter();
			} else {
				listView.setFilterText(text);
			}
		}
	};

	/** 初始化搜索框 */
	public void initSearchPropWindow() {
		contentView = this.getLayoutInflater().inflate(R.layout.activity_searchview, null);
		searchWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		searchView = contentView.findViewById(R.id.sv);

		// The SearchView's inner text field is found through the platform id search_src_text,
		// looked up by name, so its size and padding can be set.
		int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		TextView textView = searchView.findViewById(id);
		textView.setTextSize(16);
		textView.setPadding(10, 10, 0, 0);

		listView = contentView.findViewById(R.id.lv);

		try {
			// The popup starts with the whole history, since an empty filter is passed to
			// selectAll. A DbException leaves the list empty.
			List<HomeKeyWord> historyList = KeyWordDao.selectAll("");

			if (historyList != null && historyList.size() > 0) {
				for (HomeKeyWord s : historyList) {
					stringList.add(s.getCnv501());
				}

			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		arrayAdapter = new ArrayAdapter(ListActivity.this, R.layout.activity_team_item, stringList);
		listView.setAdapter(arrayAdapter);
		listView.setTextFilterEnabled(true);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			// 用户输入字符时激发该方法
			public boolean onQueryTextChange(String newText) {
				try {
					// Each change re-queries the history with the typed text and refills
					// stringList in place. Any exception is only printed.
					List<HomeKeyWord> historyList = KeyWordDao.selectAll(newText);
					stringList.clear();
					for (HomeKeyWord s : historyList) {
						stringList.add(s.getCnv501());
					}
					arrayAdapter.notifyDataSetChanged();
					// 输入内容为空时重新加载全部数据
					if (StringUtils.isEmpty(newText)) {
						// Clearing the box drops the keyword filter: searchWord becomes empty and
						// the list reloads from page one, with the label filter unchanged.
						searchWord = newText;
						loadlvTmsData(UIHelper.LISTVIEW_ACTION_CHANGE_CATALOG);
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}

			// 单击搜索按钮时激发该方法
			public boolean onQueryTextSubmit(String query) {
				HomeKeyWord homeKeyWord = new HomeKeyWord(query);
				try {
					// The keyword is saved first. If saving throws a DbException, searchWord is
					// not set, the popup stays open and no reload happens.
					KeyWordDao.saveKeyWord(homeKeyWord);	
					searchWord = query;
					// 关闭搜索框
					dismissSearchWindow();
					// CHANGE_CATALOG resets currentpage to 1, so the new keyword's results replace
					// the rows.
					loadlvTmsData(UIHelper.LISTVIEW_ACTION_CHANGE_CATALOG);	
				} catch (DbException e) {
					e.printStackTrace();
				}								
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String keyword = stringList.get(position);
				// Passing true submits the query, so a history tap runs onQueryTextSubmit (save,
				// dismiss, reload). The suggestion list is emptied afterwards.
				searchView.setQuery(keyword, true);
				stringList.clear();
				arrayAdapter.notifyDataSetChanged();
			}
		});
		
		
		
		// 设置该SearchView显示搜索按钮
		searchView.setSubmitButtonEnabled(true);
		searchView.setQueryHint("\u8bf7\u8f93\u5165\u67e5\u627e\u7684\u5185\u5bb9!");
		searchWindow.setContentView(contentView);
		// 设置SearchPropWindow弹出窗体的宽
		searchWindow.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SearchPropWindow弹出窗体的高
		searchWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SearchPropWindow弹出窗体可获取焦点
		searchWindow.setFocusable(true);
		// INPUT_METHOD_NEEDED with ADJUST_RESIZE lets the keyboard open for the SearchView and
		// resizes the layout around it.
		searchWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		searchWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// contentView has to be focusable to receive the back key in the OnKeyListener below.
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		// 点击搜索框以外区域时关闭搜索框
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// height is the SearchView's top edge within contentView. An up event at any other
				// y, above or below that edge, dismisses the popup. Returning true makes
				// contentView consume the touch.
				int height = contentView.findViewById(R.id.sv).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > height || y < height) {
						dismissSearchWindow();
					}
				}
				return true;
			}
		});
		// 设置监听键盘事件
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false leaves the back key unconsumed after the popup is closed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (searchWindow != null) {
						dismissSearchWindow();
					}
				}
				return false;
			}
		});
	}

	/**
	 * Builds the label popup: its list, toggle handler, size and dismiss rules, and a POST to the
	 * label endpoint whose reply fills menuList. ans02id is the only request parameter.
	 */
	public void initTabPropWindow() {
		RequestParams paramsData = new RequestParams();
		paramsData.addQueryStringParameter("ans02id", ANS02ID);
		mMenuView = this.getLayoutInflater().inflate(R.layout.activity_bqlist, null);
		listMenuView = mMenuView.findViewById(R.id.bqlist_id);
		// Everything below runs only while menuWindow is still null, so the label request is sent
		// at most once per window.
		if (menuWindow == null) {
			menuWindow = new PopupWindow(mMenuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lableListAdapter = new LableListAdapter(this, menuList);
			listMenuView.setAdapter(lableListAdapter);
			listMenuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@SuppressLint("ResourceAsColor")
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Map<String, Object> menuMap = menuList.get(position);
					String bqId = (String) menuMap.get("ANV02ID");
					String isSelect = (String) menuMap.get("bjbz");
					// A bjbz entry marks a selected label. Example: tapping label id a adds bjbz
					// and appends a to stringBqList, and tapping it again removes both.
					if (StringUtils.isEmpty(isSelect)) {
						view.setTag(R.color.darkgrey);
						menuMap.put("bjbz", "0");
						stringBqList.add(bqId);
					} else {
						view.setTag(R.color.white);
						menuMap.remove("bjbz");
						stringBqList.remove(bqId);
					}
					lableListAdapter.list = menuList;
					lableListAdapter.notifyDataSetChanged();
					// anv02ids is rebuilt from the current selection, which replaces any label
					// filter from the intent. The list then reloads from page one.
					anv02ids = StringUtils.listToString(stringBqList);
					loadlvTmsData(UIHelper.LISTVIEW_ACTION_CHANGE_CATALOG);
				}
			});
			try {
				String urlString = VstHttpUtils.HTTP_BASEURL + VstHttpUtils.SELECT_YCBQ_URL;
				// sendPost delivers its result through the callback. onFailure does nothing, so
				// the popup keeps what menuList already held, at first an empty list.
				VstHttpUtils.sendPost(urlString, paramsData, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// getBqMap returns a new list, so the adapter's list field must be pointed
						// at it before notifying, or the adapter would keep showing the old list.
						menuList = getBqMap(responseInfo.result);
						lableListAdapter.list = menuList;
						lableListAdapter.notifyDataSetChanged();
					}
				});
			} catch (HttpException e1) {
				e1.printStackTrace();
			}
			// 获取屏幕宽度
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			// The popup is half the screen width; a 1080-pixel-wide display, for example, gives
			// 540.
			screenWidth = wm.getDefaultDisplay().getWidth();
			menuWindow.setContentView(mMenuView);
			menuWindow.setWidth(screenWidth / 2);
			menuWindow.setHeight(LayoutParams.WRAP_CONTENT);
			menuWindow.setFocusable(true);
			menuWindow.setAnimationStyle(R.style.AnimBottomLabel);
			menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1.0f);
				}
			});
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			menuWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			menuWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			mMenuView.setFocusable(true);
			mMenuView.setFocusableInTouchMode(true);
			// 点击标签列表左侧或上方区域时关闭标签筛选框
			mMenuView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// height first holds the list's right edge, and an up event with x left of it
					// dismisses the window. height is then reused for the list's top, and an up
					// event above that also dismisses. The listener consumes every touch on
					// mMenuView.
					int height = mMenuView.findViewById(R.id.bqlist_id).getRight();
					int x = (int) event.getX();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (x < height) {
							dismissMenuWindow();
						}
					}
					height = mMenuView.findViewById(R.id.bqlist_id).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismissMenuWindow();
						}
					}
					return true;
				}
			});
			// 设置监听键盘事件
			mMenuView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (menuWindow != null) {
							dismissMenuWindow();
						}
					}
					return false;
				}
			});
		}

	}

	/** 解析标签列表 */
	private static List<Map<String, Object>> getBqMap(String jsonstring) {
		// Each entry of the labels array becomes a map with ANV02ID and CNV201 as strings. A
		// JSONException, such as a missing field, stops parsing and returns the maps built so far,
		// so a bad reply gives a partial or empty list.
		List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
		try {
			JSONObject obj = new JSONObject(jsonstring);
			JSONArray labels = obj.getJSONArray("labels");
			int length = labels.length();
			for (int i = 0; i < length; i++) {
				JSONObject label = labels.getJSONObject(i);
				Map<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("ANV02ID", label.getString("ANV02ID"));
				listItem.put("CNV201", label.getString("CNV201"));
				listMap.add(listItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listMap;
	}

	/** 初始化listview */
	private void initListView() {

		Log.v(Tag, "11");
		// 初始化列表数据
		adapter = new ListViewMainAdapter(this, lvTmData, R.layout.main_activity_list_item);

		// The footer shows the load state text and a spinner. It is added with isSelectable false,
		// so tapping it does not reach the item listener.
		lvTms_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvtms_foot_more = lvTms_footer.findViewById(R.id.listview_foot_more);
		lvtms_foot_more.setText(R.string.load_ing);
		lvTms_foot_progress = lvTms_footer.findViewById(R.id.listview_foot_progress);

		lvTms = this.findViewById(R.id.frame_listview_list);
		lvTms.addFooterView(lvTms_footer, null, false);
		lvTms.setAdapter(adapter);
		lvTms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {

				// Positions are taken as one past the lvTmData index (position 1 is item 0).
				// Positions beyond the data are ignored.
				if (position == -1 || position > lvTmData.size()) {
					return;
				}
				ListItem data = lvTmData.get(position - 1);
				String num = data.getNum();
				// An item with no num gets num "0". In both branches the row image is set to x1 at
				// once, before the adapter redraws.
				if (StringUtils.isEmpty(num)) {
					ImageView img = v.findViewById(R.id.list_img);
					img.setBackgroundResource(R.drawable.x1);
					data.setNum("0");
				} else {
					ImageView img = v.findViewById(R.id.list_img);
					img.setBackgroundResource(R.drawable.x1);
				}
				// The read flag goes up by one on every tap and is stored through TmDao after the
				// detail screen is started.
				data.setReadFlag(data.getReadFlag() + 1);
				adapter.notifyDataSetChanged();
				// 传递给下一个界面
				Intent intent = new Intent(ListActivity.this, TmDetailActivity.class);

				// Request code 1 pairs with onActivityResult, which reads back tmid, markflag and
				// ANV09COUNT.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("tmid", data.getTmid());
				intent.putExtra("title", data.getTitle());
				intent.putExtra("markflag", data.getMakeFlag());
				intent.putExtra("ANV09COUNT", data.getANV09COUNT());
				ListActivity.this.startActivityForResult(intent, 1);

				// A failed save is only logged. The in-memory changes stay, and the detail screen
				// is already starting.
				try {
					// 保存数据库
					TmDao.saveOrUpdate(data);
				} catch (Exception e) {
					Log.v(Tag, "saveOrUpdate", e);
				}

			}

		});
		lvTms.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll events are first passed on to lvTms's own handlers; the paging check runs
				// after that.
				lvTms.onScrollStateChanged(view, scrollState);
				// 数据为空--不用继续下面代码了
				if (lvTmData.isEmpty())
					return;
				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The footer is the last row, so its being the last visible position means the
					// bottom is reached. Any exception leaves scrollEnd false.
					if (view.getPositionForView(lvTms_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}
				// The list's tag is used as a load state, one of UIHelper's LISTVIEW_DATA values.
				// Only LISTVIEW_DATA_MORE starts a next-page load.
				int lvDataState = StringUtils.toInt(lvTms.getTag());
				// 还有未加载的数据时加载下一页
				if (scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE
						&& (lvTmData == null || lvTmData.size() <= 0 || total > lvTmData.size())) {
					// Setting the tag to loading before the request stops further scroll events from
					// starting a second load of the same page.
					lvTms.setTag(UIHelper.LISTVIEW_DATA_LOADING);
					lvtms_foot_more.setText(R.string.load_ing);
					lvTms_foot_progress.setVisibility(View.VISIBLE);
					// Example with limit 10 and total 25: page 1 gives 10 rows, and scrolling to
					// the footer loads page 2 (20 rows) and then page 3 (25 rows). total is then
					// no longer above the row count, so no further page is requested.
					currentpage++;
					loadlvTmsData(UIHelper.LISTVIEW_ACTION_SCROLL);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lvTms.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvTms.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// PullToRefreshListView数据加载
				bqflushState = true;
				// A pull refresh uses CHANGE_CATALOG, so it restarts at page one with searchType 2
				// and keeps the current keyword and labels.
				loadlvTmsData(UIHelper.LISTVIEW_ACTION_CHANGE_CATALOG);
			}
		});
	}

	/**
	 * 读取启动参数并加载数据
	 */
	public void initData() {
		Intent intent = getIntent();// 获取到启动此页面的所有信息
		// Filters and title come from the launching intent. Missing extras leave these fields
		// null, including searchWord, which replaces its empty default.
		anv02ids = intent.getStringExtra("anv02ids");

		anv05ids = intent.getStringExtra("anv05ids");

		searchWord = intent.getStringExtra("searchWord");

		title = intent.getStringExtra("title");

		// Without a title extra, the search-result string resource is used.
		SetContentTitle(StringUtils.isEmpty(title) ? this.getString(R.string.sous_reslut) : title);

		// INIT reaches the last branch of loadlvTmsData: page one with searchType 1.
		loadlvTmsData(UIHelper.LISTVIEW_ACTION_INIT);

	}

	/** 设置标题 */
	public boolean SetContentTitle(String TitleText) {
		list_tv_title.setText(TitleText);
		// Always returns false, and the callers here ignore the result.
		return false;
	}

	/**
	 * 加载列表数据
	 * @param action 3:加载更多;4:刷新、标签或关键字筛选;其它:从第一页重新加载
	 */
	public void loadlvTmsData(int action) {
		// Every load shows the footer spinner first. Only SCROLL keeps currentpage, which the
		// scroll listener has already advanced, and appends with task type 2. Every other action
		// restarts at page one and replaces the rows with type 1. searchType is 1 for REFRESH and
		// for other actions such as INIT, and 2 for SCROLL and CHANGE_CATALOG.
		lvTms_foot_progress.setVisibility(View.VISIBLE);
		lvtms_foot_more.setText(R.string.load_ing);
		// 数据加载
		if (action == UIHelper.LISTVIEW_ACTION_REFRESH) {
			currentpage = 1;
			searchType = "1";
			new TmThread(1).start();
		} else if (action == UIHelper.LISTVIEW_ACTION_SCROLL) {
			searchType = "2";
			new TmThread(2).start();
		} else if (action == UIHelper.LISTVIEW_ACTION_CHANGE_CATALOG) {
			currentpage = 1;
			searchType = "2";
			new TmThread(1).start();
		} else {
			currentpage = 1;
			searchType = "1";
			new TmThread(1).start();
		}

	}

	/**
	 * Runs one list request off the main thread. tasktype is sent back as message.what and picks
	 * replace (1) or append (2) handling in hand.
	 */
	class TmThread extends Thread {
		private int tasktype;

		public TmThread(int tasktype) {
			this.tasktype = tasktype;
		}

		@Override
		public void run() {
			Message message = hand.obtainMessage();
			message.what = tasktype;
			// arg2 records the page this request asks for, read when the thread runs, so hand can
			// drop an append whose page is no longer current.
			message.arg2 = currentpage;
			// 获取服务端数据
			RequestParams paramsData = new RequestParams();
			paramsData.addQueryStringParameter("ans02id", ANS02ID);
			paramsData.addQueryStringParameter("limit", String.valueOf(limit));// 每页显示数据量
			paramsData.addQueryStringParameter("page", String.valueOf(currentpage));// 第几页
			// The request sends the total known from the last reply, which is 0 before the first.
			paramsData.addQueryStringParameter("total", String.valueOf(total));
			switch (tasktype) {
			case 1:
				try {
					paramsData.addQueryStringParameter("anv02ids", anv02ids);
					paramsData.addQueryStringParameter("anv05ids", anv05ids);
					paramsData.addQueryStringParameter("searchWord", searchWord);
					
					paramsData.addQueryStringParameter("searchType", searchType);
					// 发送请求获取信息
					Page data = VstHttpUtils.getTmSearchList(paramsData);

					message.obj = data;

				} catch (Exception e) {
					// Any failure on a replace load sets error code 8. The Page stays null, and
					// refresh treats any non-zero code as an error.
					message.arg1 = 8;
				}
				break;
			case 2:
				try {
					paramsData.addQueryStringParameter("anv02ids", anv02ids);
					paramsData.addQueryStringParameter("anv05ids", anv05ids);
					paramsData.addQueryStringParameter("searchWord", searchWord);
					
					paramsData.addQueryStringParameter("searchType", searchType);
					// 发送请求获取信息
					Page data = VstHttpUtils.getTmSearchList(paramsData);
					message.obj = data;

				} catch (AppException e) {
					// An append failure reports 8 for an AppException and 4 for any other
					// exception. refresh only checks that the code is non-zero.
					message.arg1 = 8;
				} catch (Exception e) {
					message.arg1 = 4;
				}
				break;
			}
			// The message goes back to hand on the main thread, where refresh can touch the views.
			hand.sendMessage(message);
		}
	}

	private final Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Replace results are always applied, even when a newer load has started since.
				refresh(msg.what, msg.obj, msg.arg1);
				break;
			case 2:
				// A next page that a refresh or a new filter has replaced meanwhile is dropped.
				if (msg.arg2 == currentpage) {
					// Example: a scroll asks for page 3, then a search resets currentpage to 1.
					// The page-3 reply has arg2 3, which no longer matches, so it is ignored.
					refresh(msg.what, msg.obj, msg.arg1);
				}
				break;

			default:
				break;
			}
		}
	};

	/** 输入框点击 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			dismissSearchWindow();
			switch (v.getId()) {
			case R.id.sv:
				break;

			}
		}
	};

	/** 界面刷新 */
	@Override
	public void refresh(Object... param) {

		// param[0] is the task type, param[1] the Page and param[2] the error code from arg1. A
		// failed request has no Page; it keeps the total and goes on to the error branches.
		int type = (Integer) param[0];
		Page page = (Page) param[1];
		// 没有信息
		if (page == null) {
			page = new Page(total, null);
		}
		total = page.getTotal();

		// The spinner is hidden for every reply, success or not.
		lvTms_foot_progress.setVisibility(View.GONE);
		switch (type) {
		case 1:
			// Ends the pull-to-refresh state with a label plus the current local time, then
			// scrolls back to the top.
			lvTms.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
			lvTms.setSelection(0);
			// On a first-page failure the tag is set back to more, so scrolling to the footer can
			// request again.
			if (param[2] != null && (Integer) param[2] != 0) {
				lvTms.setTag(UIHelper.LISTVIEW_DATA_MORE);
				lvtms_foot_more.setText(R.string.load_error);
				ToastUilt.showToast(this, R.string.http_exception_error);
			} else {
				List<ListItem> newsList = page.getItems();
				if (newsList == null || newsList.size() == 0) {
					// An empty first page sets the tag to EMPTY, so the scroll listener stops
					// requesting pages until a later load sets it back to MORE.
					lvTms.setTag(UIHelper.LISTVIEW_DATA_EMPTY);
					lvtms_foot_more.setText(R.string.load_empty);
					lvTmData.clear();
					if (newsList != null) {
						lvTmData.addAll(newsList);
					}
					adapter.notifyDataSetChanged();
				} else {
					// The first page replaces the rows. The footer reads load_more while total
					// exceeds the rows shown, else load_full.
					lvTmData.clear();
					lvTmData.addAll(newsList);
					adapter.notifyDataSetChanged();
					lvTms.setTag(UIHelper.LISTVIEW_DATA_MORE);
					if (total > lvTmData.size()) {
						lvtms_foot_more.setText(R.string.load_more);
					} else {
						lvtms_foot_more.setText(R.string.load_full);
					}

				}
			}
			break;
		case 2:
			// 追加新实体类并刷新
			if (param[2] != null && (Integer) param[2] != 0) {
				// Unlike a first-page failure, an append failure sets ERROR, so scrolling to the
				// footer does not retry. A refresh or a new filter does, because its replace load
				// resets the tag.
				lvTms.setTag(UIHelper.LISTVIEW_DATA_ERROR);
				lvtms_foot_more.setText(R.string.load_error);
			} else {
				List<ListItem> newsList = page.getItems();
				if (newsList == null || newsList.size() == 0) {
					// An empty next page sets FULL, which also ends scroll loading.
					lvTms.setTag(UIHelper.LISTVIEW_DATA_FULL);
					adapter.notifyDataSetChanged();
					lvtms_foot_more.setText(R.string.load_full);
				} else {
					// The footer is removed before appending and added back afterwards, so it
					// stays as the last row below the new items.
					lvTms.removeFooterView(lvTms_footer);
					lvTmData.addAll(newsList);

					lvTms.setTag(UIHelper.LISTVIEW_DATA_MORE);
					adapter.notifyDataSetChanged();
					if (total > lvTmData.size()) {
						lvtms_foot_more.setText(R.string.load_more);
					} else {
						lvtms_foot_more.setText(R.string.load_full);
					}
					lvTms.addFooterView(lvTms_footer);
				}
			}
			break;

		}
	}

	/*
	 * 关闭搜索框
	 */
	public void dismissSearchWindow() {
		this.searchWindow.dismiss();
	}

	/**
	 * Screen width in pixels, set in initTabPropWindow and halved for the label popup.
	 */
	private int screenWidth;

	/**
	 * 关闭标签筛选框
	 */
	public void dismissMenuWindow() {
		// Opacity is restored here and again by the window's dismiss listener.
		backgroundAlpha(1.0f);
		this.menuWindow.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 1 for request code 1 updates rows. Every row whose tmid matches
		// gets the returned mark flag and count, which default to 0 when absent.
		if (requestCode == 1 && resultCode == 1) {
			String tmId = data.getStringExtra("tmid");
			int markflag = data.getIntExtra("markflag", 0);
			int ANV09COUNT = data.getIntExtra("ANV09COUNT", 0);
			for (ListItem item : lvTmData) {
				String id = item.getTmid();
				if (!StringUtils.isEmpty(id) && id.equals(tmId)) {
					item.setMakeFlag(markflag);
					item.setANV09COUNT(ANV09COUNT);
				}
			}
			adapter.notifyDataSetChanged();
		}

	}

}
