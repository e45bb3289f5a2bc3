/*
 * Shows one article in a WebView and offers four actions: notes, a favourite toggle, sharing by
 * email, and adding a note by long press. The launch extras tmid, title, markflag and ANV09COUNT
 * set the article and the starting star and note icons. markflag changes only after the server
 * confirms a toggle; ANV09COUNT rises as soon as a note is sent. Both the return button and the
 * back key leave through finishWithResult, which hands the current markflag and ANV09COUNT back to
 * the caller with result code 1.
 */
package com.dorberel.app.zsk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorberel.app.zsk.R;
import com.dorberel.app.zsk.net.VstHttpUtils;
import com.dorberel.app.zsk.util.StringUtils;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表详情页面
 */
public class TmDetailActivity extends BaseActivity implements View.OnClickListener{

	private WebView detail_content;
	private ProgressBar detailview_progress;
	private TextView detailview_more;

	private String title;
	private TmDetailActivity tm;
	private View lvTms_footer;
	private ProgressBar bar;
	public String tmid;
	private String selecttext;
	/**
	 * Holds the type sent in the current toggle request, 0 to add or 1 to remove. It is a field so
	 * the success callback can read it to choose the branch; toggleShouc resets it on each press.
	 */
	private int num = 0;

	private TextView tv_progressbar;

	public ImageView detail_note;// 笔记
	public ImageView detail_shouc;// 收藏
	public ImageView detail_myku;
	public ImageView detail_share;// 分享

	/**
	 * Starts from the launch extra and goes up by one per note sent. While it is zero, the notes
	 * button shows a hint instead of opening MyNoteActivity.
	 */
	public int ANV09COUNT = 0;// 笔记数量
	public int count = 0;

	private ImageButton img_detail_return;

	public String yhid;// 用户id

	/**
	 * 0 means not a favorite, 1 means a favorite. It selects the star icon and whether toggleShouc
	 * adds or removes.
	 */
	private Integer markflag;// 收藏标志判断

	private Toast toast; // 提示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tmdetail);

		Intent intent = getIntent();// 从列表传递过来的文章id、文章标题
		tmid = intent.getStringExtra("tmid");
		title = intent.getStringExtra("title");
		// A launch without this extra counts as not a favourite, with the empty star.
		markflag = intent.getIntExtra("markflag", 0);
		ANV09COUNT = intent.getIntExtra("ANV09COUNT", 0);// 从列表中传来的笔记数量
		yhid = ANS02ID;

		// 初始化页面组件
		detail_content = findViewById(R.id.detail_content);
		detail_note = findViewById(R.id.detail_note);
		detail_shouc = findViewById(R.id.detail_shouc);
		detail_myku = findViewById(R.id.detail_myku);
		detail_share = findViewById(R.id.detail_share);
		img_detail_return = findViewById(R.id.img_detail_return);

		img_detail_return.setOnClickListener(this);
		detail_note.setOnClickListener(this);
		detail_shouc.setOnClickListener(this);
		detail_share.setOnClickListener(this);
		// 长按文章添加笔记
		detail_content.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				addnote();
				return true;
			}
		});

		if (markflag == 0) {
			detail_shouc.setBackgroundResource(R.drawable.tmdetail_sc1);
		} else {
			detail_shouc.setBackgroundResource(R.drawable.tmdetail_sc2);
		}
		// A nonzero count shows the second note icon; addnote switches to it after the first note.
		if (ANV09COUNT == 0) {
			detail_note.setBackgroundResource(R.drawable.tmdetail_note1);
		} else {
			detail_note.setBackgroundResource(R.drawable.tmdetail_note2);
		}

		// The WebView fetches the article page itself, with the article id and the user id as
		// query parameters.
		String url = VstHttpUtils.HTTP_BASEURL+ "zsgl/anv03Action_searchAnv03AllTypeDetail?anv03id=" + tmid + "&ans02id="+ yhid;// 获取文章内容的链接
		initData(tmid, url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_detail_return: // 返回
			finishWithResult();
			break;
		case R.id.detail_note:// 笔记
			// The count is known only from the launch extra plus the notes added on this screen.
			if (ANV09COUNT==0) {
				Toast.makeText(this, "您需要先对文章进行长按添加笔记！",Toast.LENGTH_SHORT).show();
				} else {
				Intent it = new Intent(this, MyNoteActivity.class);
				it.putExtra("tmid", tmid);
				startActivity(it);
			}
			break;
		case R.id.detail_shouc:
			toggleShouc();// 收藏
			break;
		case R.id.detail_share:
			getshare(); // 分享
			break;
		}
	}

	// 初始化文章内容页面
	public void initData(String tmId, String url) {
		WebSettings settings = detail_content.getSettings();
		settings.setSupportZoom(false);// 禁止缩放
		settings.setBuiltInZoomControls(false);
		detail_content.getSettings().setJavaScriptEnabled(true);
		// The toast is built once here and reused by MyWebChromeClient. initData must therefore
		// run before any progress callback, or toast is still null.
		toast = Toast.makeText(this, "加载中...", Toast.LENGTH_SHORT);
		// Centred, then shifted 10 pixels right and 25 down.
		toast.setGravity(Gravity.CENTER, 10, 25);
		detail_content.setWebChromeClient(new MyWebChromeClient());
		detail_content.loadUrl(url);
		
	}

	private void toggleShouc() {
		num = 0;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("ans02id", ANS02ID);
		params.addQueryStringParameter("anv03id", tmid);
		params.addQueryStringParameter("ans01id", ANS01ID);
		// For example, markflag 1 sends num 1. A result of "1" then sets markflag to 0 and shows
		// the empty star.
		if(markflag==1){
			num = 1;
		}
		try {
			VstHttpUtils.sc(params,num, new RequestCallBack<String>() {
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(TmDetailActivity.this, "网络异常!", Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String json = responseInfo.result;
					try {
						JSONObject js = new JSONObject(json);
						String result = js.getString("result");
						if("1".equals(result)){
							if(num==1){
								markflag = 0;
								detail_shouc.setBackgroundResource(R.drawable.tmdetail_sc1);
								Toast.makeText(TmDetailActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
							}else{
								markflag = 1;
								detail_shouc.setBackgroundResource(R.drawable.tmdetail_sc2);
								Toast.makeText(TmDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(TmDetailActivity.this, "收藏失败", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						Toast.makeText(TmDetailActivity.this, "网络异常", Toast.LENGTH_LONG).show();
					}
				}
			});
		} catch (Exception e) {
			// Catches errors thrown while starting the request; errors that arrive later go to
			// onFailure.
			Toast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Sends the typed note with insertNote, which reports the outcome in a toast. An empty note is
	 * refused and not sent; for a sent note the count goes up at once, so the notes button opens
	 * this article's notes.
	 */
	private void addnote() {
		final EditText et = new EditText(this);
		et.setHint("笔记内容");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("添加笔记");
		builder.setView(et);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog still closes after this button, so an empty note only shows the toast
				// and sends nothing.
				if (StringUtils.isEmpty(et.getText().toString())) {
					Toast.makeText(TmDetailActivity.this, "输入内容不能为空!", Toast.LENGTH_SHORT).show();
					return;
				}
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("anv03id", tmid);
				params.addQueryStringParameter("ans02id", ANS02ID);
				params.addQueryStringParameter("cnv901", et.getText().toString());
				VstHttpUtils.insertNote(TmDetailActivity.this, params);
				ANV09COUNT++;
				detail_note.setBackgroundResource(R.drawable.tmdetail_note2);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	private void getshare() {
		final EditText et = new EditText(this);  //邮箱输入框
		
		et.setHint("您的邮箱地址");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setTitle("您想把这篇文章分享到邮箱？");   
		builder.setView(et);	
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String content = et.getText().toString();
				// An address that fails isEmail is never sent; the dialog closes and a toast asks
				// for a new one.
				if(StringUtils.isEmail(content)){  //验证邮箱格式是否正确
					sharedetail(content);
				}else{
					Toast.makeText(TmDetailActivity.this, "输入邮箱有误，请重新输入!",Toast.LENGTH_LONG).show();
				}
			}
		});
		
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();  
	}

	private void sharedetail(String toAddress) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("anv03id", tmid);
		params.addQueryStringParameter("toAddress", toAddress);
		params.addQueryStringParameter("ans02id", ANS02ID);
		
		try {
			VstHttpUtils.sharedetail(params,new RequestCallBack<String>() {
				
				// A failed request leaves the share icon unchanged.
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String json = responseInfo.result;
					try {
						JSONObject js = new JSONObject(json);
						String result = js.getString("result");
						// A result of "1" shows the shared icon; any other result restores the
						// unshared one.
						if("1".equals(result)){
							detail_share.setBackgroundResource(R.drawable.tmdetail_shared2);
						}else{
							detail_share.setBackgroundResource(R.drawable.tmdetail_shared1);
						}
					} catch (JSONException e) {
						Toast.makeText(TmDetailActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Each progress step below 100 shows the loading toast again, and reaching 100 cancels
			// it.
			if (newProgress == 100) {
				// 网页加载完成
				toast.cancel();
			} else {// 加载中
				toast.show();
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through finishWithResult so the caller always gets result code 1 with the
		// current state.
		finishWithResult();
	}

	private void finishWithResult() {
		// The extras are added to the launch intent, so the caller gets them together with the
		// original tmid, title and markflag extras.
		Intent mainIntent = getIntent();
		mainIntent.putExtra("tmId", tmid);
		mainIntent.putExtra("markflag", markflag);
		mainIntent.putExtra("ANV09COUNT", ANV09COUNT);// 将笔记数量传过去
		// Result code 1 is what MyShoucActivity.onActivityResult requires before it applies the
		// note count.
		setResult(1, mainIntent);
		finish();
	}
}
