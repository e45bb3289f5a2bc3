/*
 * Lists the user's notes in an ExpandableListView of ANV09Group headers with ANV09 children.
 * NoteThread fetches the notes off the main thread and posts the resulting ListNote, or null,
 * through the Handler `hand` to refresh. refresh appends the groups to noteGroups, the list given
 * to the adapter, and calls notifyDataSetChanged. Tapping a note shows its text in a
 * NotePopupWindow. A long press offers deletion, and once the server confirms it the note is
 * removed from noteGroups in place.
 */
package com.dorberel.app.zsk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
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
import com.dorberel.app.zsk.adapter.ListViewMyNoteAdapter;
import com.dorberel.app.zsk.model.ANV09;
import com.dorberel.app.zsk.model.ANV09Group;
import com.dorberel.app.zsk.model.ListNote;
import com.dorberel.app.zsk.net.VstHttpUtils;
import com.dorberel.app.zsk.view.window.NotePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// MyNotes

public class MyNoteActivity extends BaseActivity implements
		ExpandableListView.OnChildClickListener{
	
	 /**
	  * Shared by refresh, onChildClick and deletenote; group and child positions from the list
	  * index straight into it.
	  */
	 private List<ANV09Group> noteGroups = new ArrayList<ANV09Group>();
	
	private ListViewMyNoteAdapter adapter;
	private ExpandableListView lv_mynote;
	private ImageButton img_note_return;
	private String tmid;
	private int total;
	/**
	 * Replaced by a new popup on every child click.
	 */
	private NotePopupWindow menuWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mynote);

        img_note_return =findViewById(R.id.img_note_return);
        lv_mynote =findViewById(R.id.lv_mynote);
        // A divider height of 0 removes the lines between rows.
        lv_mynote.setDividerHeight(0);       
        img_note_return.setOnClickListener(backListener);
       
        initData();
        // NoteThread is already running, but its message is handled on the main thread only after
        // onCreate returns, so adapter is set by then.
        adapter = new ListViewMyNoteAdapter(MyNoteActivity.this, noteGroups);
        lv_mynote.setOnChildClickListener(this);
        lv_mynote.setOnItemLongClickListener(longClickListener);
        lv_mynote.setAdapter(adapter);
    }
	
	//设置指示标记的位置
    private void stoporopen(){
    	           /**
    	            * 获取当前屏幕的大小
    	            */
    	           DisplayMetrics dm = new DisplayMetrics();
    	           // On a 1080-pixel-wide screen the group indicator is drawn between x 880 and
    	           // 1080, at the right edge.
    	           getWindowManager().getDefaultDisplay().getMetrics(dm);
    	           /**
    	            * 设置group指示器的位置
    	            */
    	           lv_mynote.setIndicatorBounds(dm.widthPixels - 200, dm.widthPixels);
    	   }
    /**
     * Created while the activity is constructed on the main thread, so it handles messages on the
     * main looper. Every message goes to refresh whatever its what value.
     */
    private final Handler hand = new Handler() {

		public void handleMessage(android.os.Message msg) {
			refresh(msg.obj);
			super.handleMessage(msg);
		}
	};
	
    //点击返回
              View.OnClickListener backListener = new View.OnClickListener(){
          		@Override
          		public void onClick(View v) {
          			// overridePendingTransition has to follow finish() so the slide animation
          			// applies to this exit.
          			MyNoteActivity.this.finish();
          			MyNoteActivity.this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
          		}
          	};
          	@Override
          	public void refresh(Object... param) {
          		// obj is null when the fetch threw in NoteThread; only the null case is printed.
          		ListNote page = (ListNote) param[0];
          		if (page == null) {
          			System.out.println(param);
          		} else {
          			total = page.getTotal();
          			
          			noteGroups.addAll(page.getItems());			
          			if(noteGroups != null &&noteGroups.size() != 0){      				
          				adapter.notifyDataSetChanged();
          				
          			}else{
          			Toast.makeText(this, "不好意思，您没有对文章做过笔记", Toast.LENGTH_LONG).show();
          		}
          	}
          	}
      	/**
      	 * Always sends exactly one message; obj is left null when the fetch throws.
      	 */
      	class NoteThread extends Thread{
      		private Map paramMap;
      		public NoteThread(Map paramMap) {
      			this.paramMap = paramMap;
      		}

      		public void run() {
      						// Obtained from hand, so sendMessage delivers it back to refresh on
      						// the main thread.
      						Message message = hand.obtainMessage();
      						RequestParams params = new RequestParams();
      						String anv03id = (String) paramMap.get("anv03id");
      						params.addQueryStringParameter("anv03id",anv03id);
      						// ANS02ID is not declared in this class.
      						params.addQueryStringParameter("ans02id",ANS02ID);
      						try {
      							// A missing "tmid" extra gives a null anv03id, which selects the
      							// all-notes request instead of the per-item one.
      							if(anv03id==null||anv03id.equals("")){
      								message.obj = VstHttpUtils.getMyNoteDataList(params);
      							}else{
      								message.obj = VstHttpUtils.getNoteDataList(params);//这里获取数据
      							}
      						} catch (Exception e) {
      							e.printStackTrace();
      						}
      						hand.sendMessage(message);
      	}
        }	
      	private void initData() {
      		Map paramMap = new HashMap();		
      		// getStringExtra returns null when the extra is absent; that null becomes the anv03id.
      		tmid = getIntent().getStringExtra("tmid");

      		paramMap.put("anv03id", tmid);
      		new NoteThread(paramMap).start();
      	}	

      	 /**
      	  * Returns true so the list treats the click as handled.
      	  */
      	 public boolean onChildClick(ExpandableListView arg0, View arg1,int groupPosition, int childPosition ,long id ){
      		//获取当前点击的数据
      		ANV09Group group = noteGroups.get(groupPosition);
      		//获取child中对应的数据
      		ANV09 note = group.getGroup().get(childPosition);
      		//获取笔记内容
      		String noteText = note.getCnv901();
      		
      		//显示笔记
      		menuWindow = new NotePopupWindow(MyNoteActivity.this,noteText);

      		//显示window的位置
      		menuWindow.showAtLocation((View) MyNoteActivity.this.findViewById(R.id.lv_mynote),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    
      	    		
      	    return true;
      	}   	

      	/**
      	 * A failed request does nothing. On result "1" every note with this id is removed from
      	 * every group, and a group left empty is removed too. Both removals go through iterators,
      	 * so no ConcurrentModificationException is thrown while looping.
      	 */
      	private void deletenote(final String anv09id){
      		RequestParams params = new RequestParams();
            params.addQueryStringParameter("anv09id",anv09id);
      		try {				
				VstHttpUtils.deleteNote(params, new RequestCallBack<String>() {
		          @Override
		          public void onFailure(HttpException error, String msg) {
		          }
		          @Override
		          public void onSuccess(ResponseInfo<String> responseInfo) {
		         	 String json = responseInfo.result;
		         	 try {
						JSONObject jsonobject = new JSONObject(json);
						String result = jsonobject.getString("result");
						 // Only the result "1" removes the note and refreshes; any other value is
						 // ignored silently.
						 if("1".equals(result)){
		                	for (Iterator<ANV09Group> g = noteGroups.iterator(); g.hasNext();) {
		                		List<ANV09> notes = g.next().getGroup();
		                		for (Iterator<ANV09> it = notes.iterator(); it.hasNext();) {
		                			if (anv09id.equals(it.next().getAnv09id())) {
		                				it.remove();
		                			}
		                		}
		                		// For example, a group holding only the deleted note becomes empty
		                		// and disappears from the list with it.
		                		if (notes.isEmpty()) {
		                			g.remove();
		                		}
		                	}
		                	adapter.notifyDataSetChanged();
		                }									
					} catch (JSONException e) {
						// Only a response that is not valid JSON, or has no "result" key, shows
						// this toast.
						Toast.makeText(MyNoteActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}		             	
		              
		          }
		     });
			} catch (Exception e) {
				
				e.printStackTrace();
			}
      	}
      	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
      		@Override
      	    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      	    	  // 月份标题不是笔记，长按只作用于笔记
      	    	  if (!(parent.getItemAtPosition(position) instanceof ANV09)) {
      	    		  return false;
      	    	  }
      	    	  ANV09 data = (ANV09) parent.getItemAtPosition(position);
      	          final String anv09id = data.getAnv09id();             
      	        AlertDialog.Builder builder = new AlertDialog.Builder(MyNoteActivity.this);
      			// The only button is delete; the dialog is closed by cancelling, through Back or
      			// an outside touch.
      			builder.setPositiveButton("删除该笔记", new DialogInterface.OnClickListener() {  
      				public void onClick(DialogInterface dialog, int arg1) {	
      						deletenote(anv09id);  			
      				} 
      				});  
      			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      				public void onCancel(DialogInterface dialog) {
      					dialog.dismiss();
      				}
      			});
      			AlertDialog alert = builder.create();
      			alert.show();
      			// Returns false even after showing the dialog, so the long press is not marked as
      			// consumed.
      			return false;
      		}
      		};
  	
}
