/*
 * Wraps a note's text in a full-width popup of content height that takes focus, so the Back key
 * reaches it, and that closes on touches outside.
 */
package com.dorberel.app.zsk.view.window;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorberel.app.zsk.R;

/**
 * 显示笔记内容的弹出框，点击外部或返回键关闭
 */
public class NotePopupWindow extends PopupWindow {

	public NotePopupWindow(Activity context, String noteText) {
		super(context);
		View view = context.getLayoutInflater().inflate(R.layout.activity_note_show, null);
		((TextView) view.findViewById(R.id.noteText)).setText(noteText);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable is set because PopupWindow relies on it for dismissal on outside
		// touches and Back; a transparent one leaves the layout's own look.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
