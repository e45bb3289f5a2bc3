/*
 * Distinct integer codes, 0 through 6, identifying task kinds: exam search paging, login and
 * registration, logout, and note-list refresh.
 */
package com.dorberel.app.zsk.service;

public class TaskType {
	
	public static final int TS_EXAM_SEARCH_INIT = 0;
	public static final int TS_EXAM_SEARCH_TMS = 1;
	public static final int TS_EXAM_SEARCH_TMS_MORE = 2;
	
	
	public static final int REGISTER_LOGIN      = 3;
	public static final int REGISTER_BZ			= 4;
	
	
	public static final int LOGOUT_BZ			= 5;
	
	public static final int MYNOTE_LIST_REFRESH  = 6;


}
