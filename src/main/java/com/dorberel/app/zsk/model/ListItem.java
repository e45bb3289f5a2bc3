/*
 * A serializable list row whose tmid is marked @Id for xUtils. It carries date, num and title
 * strings and three int values that start at 0. Page holds its rows as a list of these.
 */
package com.dorberel.app.zsk.model;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class ListItem  implements Serializable{
	@Id
	private String tmid;
	
	public ListItem() {
		
	}
	private String date;
	
	private String num;
	
	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	private String title;

	/**
	 * makeFlag, readFlag and ANV09COUNT are primitive ints set to 0, so a fresh row reads 0 for
	 * each and can never hold null.
	 */
	private int makeFlag = 0;
	
	private int readFlag = 0;
	
	private int ANV09COUNT = 0;
	
	public int getANV09COUNT() {
		return ANV09COUNT;
	}

	public void setANV09COUNT(int anv09count) {
		ANV09COUNT = anv09count;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getMakeFlag() {
		return makeFlag;
	}

	public void setMakeFlag(int makeFlag) {
		this.makeFlag = makeFlag;
	}

	public int getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(int readFlag) {
		this.readFlag = readFlag;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTmid() {
		return tmid;
	}

	public void setTmid(String tmid) {
		this.tmid = tmid;
	}

	@Override
	public String toString() {
		// Every field is printed, including the three int values.
		return "ListItem [tmid=" + tmid + ", date=" + date + ", title=" + title + ", makeFlag=" + makeFlag
				+ ", readFlag=" + readFlag + ", ANV09COUNT=" + ANV09COUNT + ", num=" + num + "]";
	}
}
