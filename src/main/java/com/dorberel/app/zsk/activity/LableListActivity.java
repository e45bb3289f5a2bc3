/*
 * Shows two grids of labels, the user's own and the others on offer, and lets the user move labels
 * between them, add a new one, and save the order. A worker thread fetches both lists, and the
 * main-thread handler parses them into userList and otherList, the lists the two adapters are
 * built on. Tapping a cell snapshots it, appends the item hidden to the opposite adapter, animates
 * the snapshot to that grid's last cell, then reveals the item and removes it from the source.
 * Leaving the screen posts the user list's order to the server and returns the list to the caller.
 */
package com.dorberel.app.zsk.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorberel.app.zsk.R;
import com.dorberel.app.zsk.adapter.LabelDragAdapter;
import com.dorberel.app.zsk.adapter.LabelOtherAdapter;
import com.dorberel.app.zsk.adapter.MyLabelPagerAdapter;
import com.dorberel.app.zsk.model.LabelItem;
import com.dorberel.app.zsk.net.VstHttpUtils;
import com.dorberel.app.zsk.util.LabelBaseTools;
import com.dorberel.app.zsk.util.StringUtils;
import com.dorberel.app.zsk.util.ToastUilt;
import com.dorberel.app.zsk.util.UIHelper;
import com.dorberel.app.zsk.view.grid.LabelDragGrid;
import com.dorberel.app.zsk.view.grid.LabelOtherGridView;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LableListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Log tag used when parsing the label reply fails.
	 */
	private static String Tag = LableListActivity.class.getSimpleName();

	private ImageButton add_labelItem;
	private ImageView fhButton;
	private EditText EditText_Label;
	private TextView error_Label;
	private ImageView imageViewOne, imageViewTwo;
	private ImageView[] imageViewsOne, imageViewsTwo;

	private MyLabelPagerAdapter myLabelPagerAdapterOne;
	private MyLabelPagerAdapter myLabelPagerAdapterTwo;

	private PopupWindow popupWindowAddLabel; // 新增标签弹出框

	LabelDragAdapter userAdapter;
	private LabelOtherAdapter otherAdapter;

	private LabelDragGrid userGridView;
	private LabelOtherGridView otherGridView;
	private List<LabelItem> userList = new ArrayList<>();;
	private int limit = 16;
	private List<LabelItem> otherList = new ArrayList<>();;

	private String ids;
	public LabelItem labitem;

	private LinearLayout viewGroupOne;
	private View viewTwo;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;

	private List<String> imgs = new ArrayList<String>();

	private ImageView img;
	private int index = 0;
	/**
	 * True from the start to the end of a move animation; onItemClick ignores taps while it is
	 * set, so only one label moves at a time.
	 */
	boolean isMove = false;
	private int fhjNum = 0;

	private String num;

	/**
	 * Runs on the main thread. Message 291 is sent only by LabelThread with the loaded reply; both
	 * lists are filled here, beside the grids that read them, and the grids refresh.
	 */
	private final Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 291) {
				parseLabels((String) msg.obj);
				userAdapter.notifyDataSetChanged();
				otherAdapter.notifyDataSetChanged();
			}
		}
	};

	String[] items = { "移动", "编辑", "删除" };

	/**
	 * initView must run first because initData and setListener use the views it looks up.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wdbq);

		initView();
		initData();
		setListener();
	}

	/**
	 * 初始化界面UI
	 */
	public void initView() {
		fhButton = findViewById(R.id.list_imgid);
		userGridView = findViewById(R.id.labelPagerOne);
		otherGridView = findViewById(R.id.otherGridView);
		mScreenWidth = LabelBaseTools.getWindowsWidth(this);
		mScreenHeight = LabelBaseTools.getWindowsHeight(this);
		add_labelItem = findViewById(R.id.add_labelItem);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// The worker only fetches; message 291 fills the lists on the main looper after onCreate
		// returns, and by then userAdapter and otherAdapter are set.
		new LabelThread().start();

		// The adapters are built on the same list fields that parseLabels fills later, so the
		// handler only has to notify them.
		userAdapter = new LabelDragAdapter(this, userList);
		userGridView.setAdapter(userAdapter);

		otherAdapter = new LabelOtherAdapter(this, otherList);
		otherGridView.setAdapter(otherAdapter);
	}

	/**
	 * 设置各种监听事件
	 */
	public void setListener() {

		// The add button opens the Dialog version of the add-label window; showPopupWindow1 is not
		// wired to any view here.
		add_labelItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(LableListActivity.this, v);
			}
		});
		userGridView.setOnItemClickListener(this);
		otherGridView.setOnItemClickListener(this);

		// 点击返回
		fhButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// popupWindowAddLabel is set only by showPopupWindow1, so while the Dialog is used
				// this branch goes straight to saving and finishing.
				if (popupWindowAddLabel != null && popupWindowAddLabel.isShowing()) {
					LableListActivity.this.dismissAddLabelWindow();
				} else {
					// This path always posts the order, unlike onBackPressed, which posts it only
					// when the user adapter reports a change.
					saveLabel();
					finishWithResult();
				}

			}
		});
	}

	/**
	 * Fills userList from "upanv02s" and otherList from "downanv02s". Both arrays are read before
	 * either loop, so if either key is missing nothing is added and the error is only logged.
	 */
	public void parseLabels(String JSONString) {

		try {
			JSONObject jsonObj = new JSONObject(JSONString);
			JSONArray jsonArray1 = jsonObj.getJSONArray("upanv02s");
			JSONArray jsonArray2 = jsonObj.getJSONArray("downanv02s");

			// User labels keep their CNV1101 number and ANV11ID; other labels get 0 and an empty
			// string for these two.
			for (int i = 0; i < jsonArray1.length(); i++) {
				JSONObject JsonLabel = (JSONObject) jsonArray1.opt(i);
				String ANV02ID = JsonLabel.optString("ANV02ID");
				String CNV201 = JsonLabel.optString("CNV201");
				String CNV101 = JsonLabel.optString("CNV101");
				String CNV204 = JsonLabel.optString("CNV204");
				int CNV1101 = JsonLabel.optInt("CNV1101");
				String ANV11ID = JsonLabel.optString("ANV11ID");

				LabelItem labelItem = new LabelItem(ANV02ID, CNV1101, CNV201,
						CNV101, CNV204, ANV11ID, 0);
				// The grid icon is chosen from CNV101 through UIHelper.getImageId.
				labelItem.setImgId(UIHelper.getImageId(CNV101));
				userList.add(labelItem);
			}
			for (int i = 0; i < jsonArray2.length(); i++) {
				JSONObject JsonLabel = (JSONObject) jsonArray2.opt(i);
				String ANV02ID = JsonLabel.optString("ANV02ID");
				String CNV201 = JsonLabel.optString("CNV201");
				String CNV101 = JsonLabel.optString("CNV101");
				String CNV204 = JsonLabel.optString("CNV204");

				LabelItem labelItem = new LabelItem(ANV02ID, 0, CNV201, CNV101,
						CNV204, "", 0);

				labelItem.setImgId(UIHelper.getImageId(CNV101));

				otherList.add(labelItem);
			}
		} catch (JSONException e) {
			Log.i(Tag, "parseLabels:", e);
		}
	}

	// 在创建标签的方法。
	private void showPopupWindow(Context context, View parent) {
		// The view is inflated without a parent and set as the Dialog's content.
		View vPopupWindow = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popupwindow_add_label, null, false);

		final Dialog builder = new Dialog(context);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.setContentView(vPopupWindow);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		// The Dialog spans the screen width less 60 pixels, so a 1080-pixel-wide screen gives a
		// 1020-pixel window, and its height wraps the content.
		builder.getWindow().setLayout(screenWidth - 60, ViewGroup.LayoutParams.WRAP_CONTENT);

		final Button btn_ok = vPopupWindow.findViewById(R.id.btn_ok);
		Button btn_cancel = vPopupWindow.findViewById(R.id.btn_cancel);
		EditText_Label = vPopupWindow.findViewById(R.id.EditText_Label);
		error_Label = vPopupWindow.findViewById(R.id.error_Label);

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: empty text, then a full list (15 or more user labels), then
				// length over 4. For example "abcde" is rejected and cleared, while a
				// four-character label is sent.
				String StrLabel = EditText_Label.getText().toString();
				// 调用接口插入标签
				if ("".equals(StrLabel)) {
					error_Label.setText("输入内容不能为空!");
				} else if (userList != null && userList.size() >= 15) {
					error_Label.setText("我的标签已满，不能继续添加!");
				} else if (StrLabel.equals("") || StrLabel.length() > 4) {
					EditText_Label.setText("");
					EditText_Label.setHint("请重新输入");
					error_Label.setText("输入内容不能大于4个字，请重新输入!");
				} else {
					try {
						// The request is asynchronous, so the Dialog closes at once; the label
						// appears only when the success callback adds it. An exception while
						// building the request is just printed.
						HTTPSaveLabel(ANS01ID, StrLabel);
					} catch (Exception e) {
						e.printStackTrace();
					}
					builder.dismiss();
				}
			}
		});
		builder.show();
	}

	// 在创建标签的方法。
	public void showPopupWindow1(Context context, View parent) {
		View vPopupWindow = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popupwindow_add_label, null, false);
		// 调用下面的构造函数，得到PopupWindow对象
		popupWindowAddLabel = new PopupWindow(vPopupWindow, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindowAddLabel.showAtLocation(parent, Gravity.CENTER, 0, 0);

		// 添加按键事件监听
		vPopupWindow.setFocusable(true);
		// Making the content focusable in touch mode lets the key listener below receive the back
		// key.
		vPopupWindow.setFocusableInTouchMode(true);
		// 初始化按钮事件
		ImageButton btn_ok = vPopupWindow.findViewById(R.id.btn_ok);
		ImageButton btn_cancel = vPopupWindow.findViewById(R.id.btn_cancel);
		EditText_Label = vPopupWindow.findViewById(R.id.EditText_Label);
		error_Label = vPopupWindow.findViewById(R.id.error_Label);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String StrLabel = EditText_Label.getText().toString();
				if (userList != null && userList.size() >= 15) {
					error_Label.setText("我的标签已满，不能继续添加!");
				} else if (StrLabel.equals("") || StrLabel.length() > 4) {
					EditText_Label.setText("");
					EditText_Label.setHint("请重新输入");
					error_Label.setText("输入内容不能大于4个字，请重新输入!");
				} else {
					try {
						// 调用接口插入标签
						HTTPSaveLabel(ANS01ID, StrLabel);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The window is closed only if still showing, since the save callback may
					// already have closed it.
					if (popupWindowAddLabel != null && popupWindowAddLabel.isShowing()) {
						LableListActivity.this.dismissAddLabelWindow();
					}
				}
			}
		});
		// 初始化按钮事件
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindowAddLabel != null && popupWindowAddLabel.isShowing()) {
					LableListActivity.this.dismissAddLabelWindow();
				}
			}
		});
		vPopupWindow.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back closes the window and then returns false, so the key event is not marked as
				// handled.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (popupWindowAddLabel != null) {
						LableListActivity.this.dismissAddLabelWindow();
					}
				}
				return false;
			}
		});
	}

	/**
	 * Loads the asset file at position index of imgs into img, recycling img's drawing-cache
	 * bitmap first if one exists. A file that cannot be opened shows a toast instead.
	 */
	public void showImage(List<String> imgs, ImageView img) {
		String file = imgs.get(index);

		if (img.getDrawingCache() != null
				&& !img.getDrawingCache().isRecycled()) {
			img.getDrawingCache().recycle();
		}

		try {
			InputStream in = getAssets().open(file);
			img.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (IOException e) {
			ToastUilt.showToast(this, "图片显示失败");
		}

	}

	/**
	 * 动画移动View
	 */
	private void MoveAnim(View moveView, int[] startLocation,
			int[] endLocation, final LabelItem moveChannel,
			GridView clickGridView, final LabelOtherAdapter adapterOther)
			throws Exception {
		// The snapshot is placed in a new full-screen layer on the decor view at the window
		// coordinates reported for moveView, then translated by the given start and end
		// coordinates.
		int[] initLocation = new int[2];
		// 获取传递过来的VIEW的坐标
		moveView.getLocationInWindow(initLocation);
		// 得到要移动的VIEW,并放入对应的容器中
		final ViewGroup moveViewGroup = getMoveViewGroup();
		final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
		// 创建移动动画
		TranslateAnimation moveAnimation = new TranslateAnimation(
				startLocation[0], endLocation[0], startLocation[1],
				endLocation[1]);

		Log.i("demo", "startLocation==" + startLocation[0]
				+ ",endLocation[1]==" + endLocation[0]);
		Log.i("demo", "endLocation==" + endLocation[0] + ",endLocation[1]=="
				+ endLocation[1]);

		// The move lasts 300 ms; the source item's removal waits for its end.
		moveAnimation.setDuration(300L);// 动画时间
		// 动画配置
		AnimationSet moveAnimationSet = new AnimationSet(true);
		// With fill-after off, the copy does not stay at the end point, but it is removed from the
		// layer when the animation ends anyway.
		moveAnimationSet.setFillAfter(false);// 动画效果执行完毕后，View对象不保留在终止的位置
		moveAnimationSet.addAnimation(moveAnimation);
		// The listener is attached after startAnimation; this still works because the animation
		// starts on a later frame, after this method returns.
		mMoveView.startAnimation(moveAnimationSet);
		moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// 标记正在移动
				isMove = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The copy and then its temporary layer are taken off the decor view, leaving the
				// window as before the move.
				moveViewGroup.removeView(mMoveView);
				((ViewGroup) getWindow().getDecorView()).removeView(moveViewGroup);
				// instanceof 方法判断2边实例是不是一样，判断点击的是DragGrid还是OtherGridView
				if (clickGridView instanceof LabelDragGrid) {
					otherAdapter.setVisible(true);
					otherAdapter.notifyDataSetChanged();
					// remove() acts on the position given to setRemove, which the caller sets
					// right after MoveAnim returns, well within the 300 ms before this runs.
					userAdapter.remove();
				} else {
					userAdapter.setVisible(true);
					userAdapter.notifyDataSetChanged();
					// adapterOther is null when moving out of the user grid, but it is read only
					// in this branch, where the caller passes otherAdapter.
					adapterOther.remove();
				}
				isMove = false;
			}
		});
	}

	/**
	 * 创建移动的ITEM对应的ViewGroup布局容器
	 */
	private ViewGroup getMoveViewGroup() {
		// The new layer fills the decor view so margins in it match window coordinates.
		ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
		LinearLayout moveLinearLayout = new LinearLayout(this);
		moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		moveViewGroup.addView(moveLinearLayout);
		return moveLinearLayout;
	}

	/**
	 * 获取移动的VIEW，放入对应ViewGroup布局容器
	 */
	private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
		// The start location becomes left and top margins, so the view sits at those window
		// coordinates inside the layer.
		int x = initLocation[0];
		int y = initLocation[1];
		Log.i("demo", "initLocation[0]==" + x + ",initLocation[1]==" + y);
		viewGroup.addView(view);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.leftMargin = x;
		mLayoutParams.topMargin = y;
		view.setLayoutParams(mLayoutParams);
		return view;
	}

	/**
	 * 点击标签时，将其移动到另一个列表
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, long id) {

		// The tapped cell is captured as a bitmap-backed ImageView before the isMove check, so the
		// copy exists even when the tap is then ignored.
		final ImageView moveImageView = getMoveImageView(view);

		if (isMove == false) {

			switch (parent.getId()) {
			// A tap in the user grid moves the label to the end of the other grid; there is no
			// size limit in this direction.
			case R.id.labelPagerOne:
				if (moveImageView != null) {
					TextView newTextView = view
							.findViewById(R.id.label_text_item);
					final int[] startLocation = new int[2];
					newTextView.getLocationInWindow(startLocation);
					final LabelItem channel = ((LabelDragAdapter) parent
							.getAdapter()).getItem(position);// 获取点击的频道内容
					// The appended target item stays hidden until onAnimationEnd, so only the
					// moving copy is seen in transit.
					otherAdapter.setVisible(false);
					// 添加到最后一个
					otherAdapter.addItem(channel);
					// The end point is read 50 ms later, after the appended item has had a chance
					// to be laid out as the grid's last visible child.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							try {
								int[] endLocation = new int[2];
								// 获取终点的坐标
								otherGridView.getChildAt(
										otherGridView.getLastVisiblePosition())
										.getLocationInWindow(endLocation);

								LableListActivity.this.MoveAnim(moveImageView,
										startLocation, endLocation, channel,
										userGridView, null);
								// The source position is only marked here; the actual removal
								// happens in onAnimationEnd.
								userAdapter.setRemove(position);
							} catch (Exception localException) {
								localException.printStackTrace();
							}
						}
					}, 50L);
				}
				break;

			case R.id.otherGridView:
				if (moveImageView != null) {
					// The user grid holds at most 15 labels, the same limit the add window uses; a
					// null list is also treated as full.
					if (userList == null || userList.size() >= 15) {
						ToastUilt.showToast(this, "我的标签已满，不能继续移动！");
					} else {
						TextView newTextView = view
								.findViewById(R.id.label_text_item);
						final int[] startLocation = new int[2];
						newTextView.getLocationInWindow(startLocation);
						final LabelItem channel = ((LabelOtherAdapter) parent
								.getAdapter()).getItem(position);
						userAdapter.setVisible(false);
						// 添加到最后一个
						userAdapter.addItem(channel);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								try {
									int[] endLocation = new int[2];
									// 获取终点的坐标
									userGridView
											.getChildAt(
													userGridView.getLastVisiblePosition())
											.getLocationInWindow(endLocation);
									LableListActivity.this.MoveAnim(moveImageView,
											startLocation, endLocation,
											channel, otherGridView, otherAdapter);
									otherAdapter.setRemove(position);
								} catch (Exception localException) {
									localException.printStackTrace();
								}
							}
						}, 50L);
					}

				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The bitmap is copied from the cell's drawing cache while the cache is on, so the returned
	 * ImageView still shows the cell after the cache is turned off.
	 */
	private ImageView getMoveImageView(View view) {
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		ImageView iv = new ImageView(this);
		iv.setImageBitmap(cache);
		return iv;

	}

	/**
	 * 增加标签
	 */
	public void HTTPSaveLabel(String ans01id, final String cnv201)
			throws Exception {
		// The new label is sent with the ANS01ID value, a fixed anv01id of "0" and the label text
		// as cnv201.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("ans01id", ans01id);
		params.addQueryStringParameter("anv01id", "0");
		params.addQueryStringParameter("cnv201", cnv201);

		final String url = VstHttpUtils.HTTP_BASEURL + VstHttpUtils.SAVE_LABEL_URL;

		VstHttpUtils.sendPost(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					// A reply with an "anv02" object yields a new user label whose order number is
					// cnv202, with fixed CNV101 "0", CNV204 "01", an empty ANV11ID, a last
					// argument of 1 and the sy_wdbq icon. Without "anv02" a failure toast shows.
					JSONObject result = new JSONObject(responseInfo.result);

					JSONObject anv02 = result.optJSONObject("anv02");

					if (anv02 != null) {
						String _anv02id = anv02.getString("anv02id");
						int cnv202 = anv02.getInt("cnv202");

						LabelItem labelItem = new LabelItem(_anv02id, cnv202,
								cnv201, "0", "01", "", 1);
						labelItem.setImgId(R.drawable.sy_wdbq);
						userAdapter.addItem(labelItem);
					} else {
						ToastUilt.showToast(LableListActivity.this, "添加标签失败");
					}

					// If anv02id or cnv202 is missing, getString or getInt throws first, so
					// nothing is added and this close is skipped.
					if (popupWindowAddLabel != null
							&& popupWindowAddLabel.isShowing()) {
						LableListActivity.this.dismissAddLabelWindow();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUilt.showToast(LableListActivity.this, "添加标签失败");
			}
		});
	}

	@Override
	public void onBackPressed() {
		// 判断标签是否已经更改过
		if (userAdapter.isListChanged()) {
			saveLabel();
			finishWithResult();
		} else {
			finishWithResult();
		}
	}

	private void finishWithResult() {
		// The first list goes back to the caller as "tabList" with result code 0. The cast needs
		// userList to stay an ArrayList, which is Serializable.
		Intent mainIntent = getIntent();
		mainIntent.putExtra("tabList", (Serializable) userList);
		setResult(0, mainIntent);
		finish();
	}

	/**
	 * Each entry is the label id, "A", then its position in userList. For example, ids 12 and 7
	 * give "12A0" and "7A1". The position is the saved order.
	 */
	private void saveLabel() {
		try {
			ArrayList<String> list = new ArrayList<>();
			for (int i = 0; i < userList.size(); i++) {
				list.add(userList.get(i).getANV02ID() + "A" + i);
			}
			// The request is not awaited. finishWithResult finishes the screen right after, and
			// any reply is ignored.
			HTTPSaveAllLabel(StringUtils.listToString(list));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the ANS02ID value and the joined "idAposition" string to the move-label address. Both
	 * callbacks are empty, so success and failure look the same.
	 */
	public void HTTPSaveAllLabel(String anv02idAcnv1101) throws Exception {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("ans02id", ANS02ID);
		params.addQueryStringParameter("anv02idAcnv1101", anv02idAcnv1101);

		final String url = VstHttpUtils.HTTP_BASEURL + VstHttpUtils.MOVE_LABEL_URL;

		VstHttpUtils.sendPost(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}

	/**
	 * 恢复背景透明度并关闭新增标签弹出框
	 */
	public void dismissAddLabelWindow() {
		// Requires popupWindowAddLabel to be non-null; every caller here checks that first.
		backgroundAlpha(1f);
		popupWindowAddLabel.dismiss();// 退出
	}

	/**
	 * Runs the blocking sendPostSync off the main thread. An HttpException is only printed and no
	 * message is sent, so both grids stay empty.
	 */
	class LabelThread extends Thread {
		public void run() {
			RequestParams params = new RequestParams();

			params.addQueryStringParameter("ans02id", LableListActivity.this.ANS02ID);
			try {
				String json = VstHttpUtils.sendPostSync(
						VstHttpUtils.SELECT_LABEL_URL, params);
				Message msg = new Message();
				// 291 is the code the handler checks before parsing msg.obj as the label reply.
				msg.what = 291;
				msg.obj = json;
				hand.sendMessage(msg);
			} catch (HttpException e) {
				e.printStackTrace();
			}
		}
	}
}
