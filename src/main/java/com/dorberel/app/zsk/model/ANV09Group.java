/*
 * Groups a list of ANV09 objects under the string ym. The two-argument constructor stores its data
 * argument in ym and keeps the given list reference, not a copy of it.
 */
package com.dorberel.app.zsk.model;

import java.util.List;

public class ANV09Group {
	
	public ANV09Group() {
		
	}
	
	public ANV09Group(String data,List<ANV09> group) {
		this.ym = data;
		this.group = group;
	}
	
	String ym;
	List<ANV09> group;

	public String getYm() {
		return ym;
	}

	public void setYm(String ym) {
		this.ym = ym;
	}

	public List<ANV09> getGroup() {
		return group;
	}

	public void setGroup(List<ANV09> group) {
		this.group = group;
	}

	@Override
	public String toString() {
		return "ANV09Group [ym=" + ym + ", group=" + group + "]";
	}
}
