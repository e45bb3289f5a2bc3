/*
 * An xUtils @Table entity keyed by the string cnv501, with an Integer anv05id @Column and an
 * unannotated selected flag that starts at 0.
 */
package com.dorberel.app.zsk.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table
public class HomeImage implements Serializable {
	public HomeImage() {
	}
	
	/**
	 * The arguments come in the order cnv501 then anv05id. Here anv05id is an Integer, while the
	 * field of the same name in ANV05 is a String.
	 */
	public HomeImage(String cnv501,Integer anv05id) {
		this.anv05id = anv05id;
		this.cnv501 = cnv501;
	}
	
	/**
	 * This field is not annotated, unlike anv05id and cnv501.
	 */
	private Integer selected = 0;
	
	public Integer getSelected() {
		return selected;
	}

	public void setSelected(Integer selected) {
		this.selected = selected;
	}

	@Column
	private Integer anv05id;

	@Id
	private String cnv501;

	public Integer getAnv05id() {
		return anv05id;
	}

	public void setAnv05id(Integer anv05id) {
		this.anv05id = anv05id;
	}

	public String getCnv501() {
		return cnv501;
	}

	public void setCnv501(String cnv501) {
		this.cnv501 = cnv501;
	}
}
