/*
 * Serializable holder of a note total and the notes grouped as ANV09Group entries, both fixed at
 * construction and exposed through getters only.
 */
package com.dorberel.app.zsk.model;

import java.io.Serializable;
import java.util.List;

/**
 * 按月分组的笔记列表
 */
public class ListNote implements Serializable {

	private Integer total;

	private List<ANV09Group> items;

	public ListNote(Integer total, List<ANV09Group> items) {
		this.total = total;
		this.items = items;
	}

	public Integer getTotal() {
		return total;
	}

	public List<ANV09Group> getItems() {
		return items;
	}
}
