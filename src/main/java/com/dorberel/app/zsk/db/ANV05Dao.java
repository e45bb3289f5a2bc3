/*
 * Replaces and reads the stored HomeImage rows; saveAll empties the table before writing, so only
 * the latest list remains.
 */
package com.dorberel.app.zsk.db;

import com.lidroid.xutils.exception.DbException;
import com.dorberel.app.zsk.model.HomeImage;

import java.util.List;

/**
 * 轮循图片配置表
 */
public class ANV05Dao extends BaseDao {

	public static void saveAll(List<HomeImage> list) throws DbException {

		clearAll(HomeImage.class);
		saveOrUpdateAll(list);
	}

	public static List<HomeImage> selectAll() throws DbException {

		return (List<HomeImage>) selectAll(HomeImage.class);
	}

}
