/*
 * Serializable holder of a favourites total and the favourites grouped as ANV06Group entries, both
 * fixed at construction and exposed through getters only.
 */
package com.dorberel.app.zsk.model;

import java.io.Serializable;
import java.util.List;

/**
 * 按月分组的收藏列表
 */
public class ListShouc implements Serializable {

	private Integer total;

	private List<ANV06Group> items;

	public ListShouc(Integer total, List<ANV06Group> items) {
		this.total = total;
		this.items = items;
	}

	public Integer getTotal() {
		return total;
	}

	public List<ANV06Group> getItems() {
		return items;
	}
}
