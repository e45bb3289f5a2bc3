package com.dorberel.app.zsk.db;

/**
 * 用户数据库操作类
 */
public class UserDao extends BaseDao {
}
