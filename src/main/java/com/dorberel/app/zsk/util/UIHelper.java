/*
 * Static helpers for list screens: status and action codes for list views, marking a row's image
 * once its item is stored, and looking up a drawable resource id by name through reflection.
 */
package com.dorberel.app.zsk.util;

import java.lang.reflect.Field;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.exception.DbException;
import com.dorberel.app.zsk.R;
import com.dorberel.app.zsk.db.BaseDao;
import com.dorberel.app.zsk.db.TmDao;
import com.dorberel.app.zsk.model.ListItem;

public class UIHelper {
	private static String Tag = "UIHelper";
	/** 更多 */
	public static final int LISTVIEW_DATA_MORE = 0x01;
	/** 正在加载 */
	public static final int LISTVIEW_DATA_LOADING = 0x02;
	/** 加载完成 */
	public static final int LISTVIEW_DATA_FULL = 0x03;
	/** 空数据 */
	public static final int LISTVIEW_DATA_EMPTY = 0x04;

	/** 错误数据 */
	public static final int LISTVIEW_DATA_ERROR = 0x05;
	
	/**
	 * Action codes reuse the values 1 to 4 of the data-state codes above, so the two sets cannot
	 * be told apart when kept in one variable.
	 */
	public static final int LISTVIEW_ACTION_INIT = 0x01;
	
	public static final int LISTVIEW_ACTION_REFRESH = 0x02;
	
	public static final int LISTVIEW_ACTION_SCROLL = 0x03;
	
    public static final int LISTVIEW_ACTION_CHANGE_CATALOG = 0x04;

	
	public static int bottomHeight =1;
	
	/**
	 * With savedb true the item is saved first and the image is set even if saving fails;
	 * otherwise the image changes only when a record with id tmid already exists.
	 */
	public static void itemChange(View view, ListItem tm, String tmid, boolean savedb) {
		Log.v(Tag, "itemChange");
		
		if (savedb) {
			try {
				TmDao.saveOrUpdate(tm);
			} catch (Exception e) {
				Log.v(Tag, e.getMessage());
			}
			ImageView list_img = view.findViewById(R.id.list_img);
			list_img.setBackgroundResource(R.drawable.x1);
		} else {
			
			try{
				ListItem _tm = (ListItem) BaseDao.findById(ListItem.class,tmid);
				Log.i(Tag, "ListItem==" + _tm);
				if (_tm != null) {
					ImageView list_img = view.findViewById(R.id.list_img);
					list_img.setBackgroundResource(R.drawable.x1);
				}
			}catch(DbException e){
				e.printStackTrace();
			}
		}
	}
	
	public static int getImageId(String fileName){
		int value = 0;
		try {
			// An unknown name raises NoSuchFieldException, which is printed, and 0 is returned, as
			// for every other failure.
			Field field = R.drawable.class.getDeclaredField(fileName);
			value = field.getInt(null);
			
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return value;
		
	}
	
}
