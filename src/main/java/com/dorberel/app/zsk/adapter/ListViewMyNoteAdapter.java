/*
 * Drives an expandable list of notes: each ANV09Group is a group headed by its year-month text,
 * and its ANV09 entries are the children, each showing a day, a title and a share icon. Tapping
 * the icon asks for an e-mail address in a dialog and checks it with StringUtils.isEmail. It then
 * sends the note id, the address and the activity's ANS02ID through VstHttpUtils.sharenote. The
 * server's JSON reply decides which share icon that row shows.
 */
package com.dorberel.app.zsk.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorberel.app.zsk.R;
import com.dorberel.app.zsk.activity.MyNoteActivity;
import com.dorberel.app.zsk.model.ANV09;
import com.dorberel.app.zsk.model.ANV09Group;
import com.dorberel.app.zsk.net.VstHttpUtils;
import com.dorberel.app.zsk.util.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的笔记按月分组的Adapter，每条笔记可分享到邮箱
 */
public class ListViewMyNoteAdapter extends BaseExpandableListAdapter {

	private final MyNoteActivity context;
	private final List<ANV09Group> listItems;

	public ListViewMyNoteAdapter(MyNoteActivity context, List<ANV09Group> listItems) {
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
		// Children are the group's getGroup() list, so groups and their notes stay in the order
		// the caller built.
		return listItems.get(groupPosition).getGroup().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listItems.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return listItems.get(groupPosition).getGroup().get(childPosition);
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

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_group, null);
		}
		((TextView) convertView.findViewById(R.id.mynote_ny)).setText(listItems.get(groupPosition).getYm());
		// The indicator follows the expansion state: ws when open, ws2 when collapsed.
		convertView.findViewById(R.id.mynote_img)
				.setBackgroundResource(isExpanded ? R.drawable.ws : R.drawable.ws2);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_child, parent, false);
		}
		final ANV09 anv09 = (ANV09) getChild(groupPosition, childPosition);
		TextView day = convertView.findViewById(R.id.listview_child_day);
		// The day is shown with a 日 suffix and parsed as an integer to alternate badges: "12" gets
		// mynote_day1 and "13" gets mynote_day2.
		day.setText(anv09.getCnv902() + "日");
		day.setBackgroundResource(Integer.parseInt(anv09.getCnv902()) % 2 == 0 ? R.drawable.mynote_day1
				: R.drawable.mynote_day2);
		((TextView) convertView.findViewById(R.id.listview_child_title)).setText(anv09.getCnv901());
		final ImageView share = convertView.findViewById(R.id.listview_child_share);
		// A new listener is set on every bind, so a recycled row shares the note it now shows, not
		// the one it showed before.
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getshare(share, anv09.getAnv09id());
			}
		});
		return convertView;
	}

	/** 输入邮箱并分享笔记 */
	private void getshare(final ImageView share, final String anv09id) {
		// The EditText is the dialog's whole body; its text is read only when the positive button
		// is pressed.
		final EditText et = new EditText(context);
		et.setHint("您的邮箱地址");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("您想把这条笔记分享到邮箱？");
		builder.setView(et);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String content = et.getText().toString();
				// An invalid address only shows a toast; the dialog closes anyway, so the user
				// must tap share again.
				if (StringUtils.isEmail(content)) {
					sharenote(share, anv09id, content);
				} else {
					Toast.makeText(context, "输入邮箱有误，请重新输入!", Toast.LENGTH_LONG).show();
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	private void sharenote(final ImageView share, String anv09id, String toAddress) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("anv09id", anv09id);
		params.addQueryStringParameter("toAddress", toAddress);
		// The sharing user comes from the owning MyNoteActivity.
		params.addQueryStringParameter("ans02id", context.getANS02ID());
		try {
			VstHttpUtils.sharenote(params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						// The reply must be a JSON object with a "result" string; "1" switches
						// this row's icon to mynote_share2, and any other value sets
						// mynote_share1.
						String result = new JSONObject(responseInfo.result).getString("result");
						share.setBackgroundResource("1".equals(result) ? R.drawable.mynote_share2
								: R.drawable.mynote_share1);
					} catch (JSONException e) {
						// A reply that is not valid JSON or lacks that field is shown as a network
						// error.
						Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}
}
