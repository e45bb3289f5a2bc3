/*
 * Adds no members; it only inherits the static database helpers of BaseDao.
 */
package com.dorberel.app.zsk.db;

public class TmDao extends BaseDao {
}
