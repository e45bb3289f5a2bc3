package com.dorberel.app.zsk.db;

import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.dorberel.app.zsk.model.LabelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签数据库操作类
 */
public class LabelDao extends BaseDao {
	public static List<LabelItem> defaultUserChannels;
	public static List<LabelItem> defaultOtherChannels;

	/**
	 * Set once getUserChannel finds stored user channels. After that, getOtherChannel returns an
	 * empty list instead of the defaults when no unselected rows exist.
	 */
	private static boolean userExist = false;

	public static void deleteAllChannel() throws DbException {
		clearAll(LabelItem.class);
	}

	/**
	 * Returns the selected channels. When none are stored the defaults are written to the database
	 * and the default user list is returned. Both default lists must be non-null before this runs.
	 */
	public static List<LabelItem> getUserChannel() throws DbException {
		Selector s = Selector.from(LabelItem.class).where("selected", "=", 1);
		List<LabelItem> cacheList = (List<LabelItem>) select(s);
		if (cacheList == null || cacheList.isEmpty()) {
			initDefaultChannel();
			cacheList = defaultUserChannels;
		} else {
			userExist = true;
		}
		return cacheList;
	}

	public static List<LabelItem> getMyLabel() throws DbException {

		return (List<LabelItem>) select(Selector.from(LabelItem.class).where(
				"cnv204", "=", "01"));
	}

	public static void delUserChannel(String id) throws DbException {
		deleteById(LabelItem.class, id);
	}

	public static List<LabelItem> getLabelSort() throws DbException {
		return (List<LabelItem>) select(Selector.from(LabelItem.class).where(
				"selected", "=", 1));
	}

	/**
	 * selected is 0 for other channels and 1 for user channels, as the save methods set it.
	 */
	public static List<LabelItem> getOtherChannel() throws DbException {
		Selector s = Selector.from(LabelItem.class).where("selected", "=", 0);

		List<LabelItem> cacheList = (List<LabelItem>) select(s);
		List<LabelItem> list = new ArrayList();
		if (cacheList == null || cacheList.isEmpty()) {
			if (userExist) {
				cacheList = list;
			} else {
				cacheList = defaultOtherChannels;
			}
		}

		return cacheList;
	}

	public static void saveUserChannel(List<LabelItem> userList) throws DbException {

		// Items are marked in place, so the caller's objects change too.
		for (int i = 0; i < userList.size(); i++) {
			LabelItem channelItem = userList.get(i);
			channelItem.setSelected(1);
		}

		saveOrUpdateAll(userList);
	}

	public static void saveOtherChannel(List<LabelItem> otherList) throws DbException {

		for (int i = 0; i < otherList.size(); i++) {
			LabelItem channelItem = otherList.get(i);
			channelItem.setSelected(0);
		}

		saveOrUpdateAll(otherList);
	}

	/**
	 * The table is cleared before the defaults are written, so no old rows mix with them.
	 */
	private static void initDefaultChannel() throws DbException {
		Log.d("deleteAll", "deleteAll");
		deleteAllChannel();

		saveUserChannel(defaultUserChannels);
		saveOtherChannel(defaultOtherChannels);
	}

}
