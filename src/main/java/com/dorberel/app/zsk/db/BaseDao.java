/*
 * Static helpers that the DAO subclasses use to read and write entities through one DbUtils
 * instance. The instance is created when the class is first loaded, from AppApplication.getApp()
 * and DB_NAME, so the application object must exist by then, and all subclasses share one database
 * file.
 */
package com.dorberel.app.zsk.db;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.dorberel.app.zsk.app.AppApplication;

import java.util.List;

/**
 * 数据库操作基类
 */
public class BaseDao {

    public static final String DB_NAME = ".ydzsk.db";

    public static final DbUtils db = DbUtils.create(AppApplication.getApp(), DB_NAME);

    /**
     * Deletes all rows of the entity's table; the image DAOs call it before saveOrUpdateAll to
     * replace a whole table.
     */
    public static void clearAll(Class<?> clazz) throws DbException {
        db.deleteAll(clazz);
    }

    public static void saveOrUpdate(Object entity) throws DbException {

        db.saveOrUpdate(entity);
    }

    public static void saveOrUpdateAll(List<?> list) throws DbException {

        db.saveOrUpdateAll(list);
    }

    public static void delete(Object entity) throws DbException {

        db.delete(entity);
    }

    public static void deleteById(Class<?> clazz, Object id) throws DbException {
        db.deleteById(clazz, id);
    }

    public static Object findById(Class<?> clazz, Object id) throws DbException {
        return db.findById(clazz, id);
    }

    public static List<?> select(Selector selector) throws DbException {
        return db.findAll(selector);
    }

    public static List<?> selectAll(Class<?> clazz) throws DbException {
        return db.findAll(clazz);
    }
}
