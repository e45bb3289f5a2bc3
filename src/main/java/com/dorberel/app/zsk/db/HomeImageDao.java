/*
 * Stores and loads HomeImage rows: saveAll clears the table and then writes the new list, and
 * selectAll casts the generic result of BaseDao.selectAll to HomeImage.
 */
package com.dorberel.app.zsk.db;

import com.lidroid.xutils.exception.DbException;
import com.dorberel.app.zsk.model.HomeImage;

import java.util.List;

/**
 * 首页图片数据库操作类
 */
public class HomeImageDao extends BaseDao {

	public static void saveAll(List<HomeImage> list) throws DbException {
		
		clearAll(HomeImage.class);
		saveOrUpdateAll(list);
	}
	
    public static List<HomeImage> selectAll() throws DbException {
        
        return (List<HomeImage>)selectAll(HomeImage.class);
    }

}
