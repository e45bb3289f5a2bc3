/*
 * GridView with only the two-argument constructor that layout inflation calls, adding no behaviour
 * of its own.
 */
package com.dorberel.app.zsk.view.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 标签网格
 */
public class LabelOtherGridView extends GridView {

	public LabelOtherGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
