/*
 * A serializable result page holding a total count and a list of ListItem rows, plus two string
 * arrays, bqs and bqvalues, that only their setters fill.
 */
package com.dorberel.app.zsk.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class Page implements Serializable{
	/**
	 *  @CODE:总数
	 */
	private Integer total;
	
	private String[] bqs;
	
	private String[] bqvalues;
	
	/**
	 * The getters return the stored arrays themselves, so changes a caller makes to them change
	 * the page's own data.
	 */
	public String[] getBqs() {
		return bqs;
	}

	public void setBqs(String[] bqs) {
		this.bqs = bqs;
	}

	public String[] getBqvalues() {
		return bqvalues;
	}

	public void setBqvalues(String[] bqvalues) {
		this.bqvalues = bqvalues;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	/**
	 *  @CODE:查询列表
	 */
	private List<ListItem> items;

	public List<ListItem> getItems() {
		return items;
	}

	public void setItems(List<ListItem> items) {
		this.items = items;
	}
	
	/**
	 * bqs and bqvalues stay null until their setters run. Arrays.toString in toString then prints
	 * them as null.
	 */
	public Page(Integer total, List<ListItem> list) {
		super();
		this.total = total;
		this.items = list;
	}

	@Override
	public String toString() {
		return "Page [total=" + total + ", items=" + items + ", bqs=" + Arrays.toString(bqs) + ", bqvalues="
				+ Arrays.toString(bqvalues) + "]";
	}

	
}
