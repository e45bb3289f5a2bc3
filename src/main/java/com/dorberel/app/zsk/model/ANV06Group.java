/*
 * Pairs a string stored in data with a list of ANV06 objects. The two-argument constructor keeps
 * the list reference it was given, so later changes to that list show through getList.
 */
package com.dorberel.app.zsk.model;

import java.util.List;

public class ANV06Group {
	String data;
	List<ANV06> list;
	
	public ANV06Group() {
		
	}
	
	public ANV06Group(String rp , List<ANV06> list) {
		this.data = rp;
		this.list = list;
	}
	
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public List<ANV06> getList() {
		return list;
	}

	public void setList(List<ANV06> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		return "ANV06Group [data=" + data + ", list=" + list + "]";
	}
}
