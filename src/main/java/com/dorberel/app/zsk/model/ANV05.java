/*
 * A serializable holder that pairs cnv501, marked @Id for the xUtils database layer, with an
 * anv05id @Column and an unannotated selected flag that starts at 0.
 */
package com.dorberel.app.zsk.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class ANV05 implements Serializable{
	
	public ANV05() {
	}
	
	/**
	 * The arguments come in the order cnv501 then anv05id, which is the reverse of the order the
	 * fields are set in.
	 */
	public ANV05(String cnv501,String anv05id) {
		this.anv05id = anv05id;
		this.cnv501 = cnv501;
	}
	
	private Integer selected = 0;
	
	public Integer getSelected() {
		return selected;
	}

	public void setSelected(Integer selected) {
		this.selected = selected;
	}

	@Column
	private String anv05id;

	@Id
	private String cnv501;

	public String getAnv05id() {
		return anv05id;
	}

	public void setAnv05id(String anv05id) {
		this.anv05id = anv05id;
	}

	public String getCnv501() {
		return cnv501;
	}

	public void setCnv501(String cnv501) {
		this.cnv501 = cnv501;
	}
}
