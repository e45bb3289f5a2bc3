/*
 * An xUtils @Table entity whose @Id cnv501 holds a keyword, with an stime @Column set to the
 * moment of construction. equals and hashCode both depend only on cnv501, so two entries with the
 * same keyword are equal whatever their stime or anv05id.
 */
package com.dorberel.app.zsk.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.Date;

@Table
public class HomeKeyWord implements Serializable {
	
	
	public HomeKeyWord() {
		this.stime = new Date();
	}
	
	
	public HomeKeyWord(String keyword) {
		this.cnv501 = keyword;
		this.stime = new Date();
	}

	/**
	 * This field is not annotated, unlike stime and cnv501.
	 */
	private String anv05id;
	@Column
	private Date stime;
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

	@Override
	public int hashCode() {
		// This throws NullPointerException while cnv501 is null, as happens after the no-argument
		// constructor until setCnv501 runs.
		return cnv501.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else {
			if (obj != null && obj instanceof HomeKeyWord) {
				HomeKeyWord p = (HomeKeyWord) obj;
				// This throws if this.cnv501 is null. If only the other object's cnv501 is null,
				// the result is false.
				if (this.cnv501 .equals(p.cnv501)) {
					return true;
				}
			}
		}
		return false;
	}
}
