/*
 * Subclass of the label grid with only the XML inflation constructor, so it can be used from
 * layouts.
 */
package com.dorberel.app.zsk.view.grid;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 我的标签网格
 */
public class LabelDragGrid extends LabelOtherGridView {

	public LabelDragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
