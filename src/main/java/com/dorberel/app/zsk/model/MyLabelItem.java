/*
 * A serializable holder for six string fields with upper-case names. Its only constructor sets all
 * six at once, and each field can later be read or replaced through its own getter and setter.
 */
package com.dorberel.app.zsk.model;

import java.io.Serializable;

public class MyLabelItem implements Serializable{
	
	private String ANV02ID;
	private String CNV201;
	private String CNV101;
	private String CNV204;
	private String CNV1101;
	private String ANV11ID;
	
	
	
	/**
	 * Because this is the only constructor, every instance starts with all six values given
	 * together. Each argument goes to the field of the matching name, in declaration order.
	 */
	public MyLabelItem(String aNV02ID, String cNV201, String cNV101, String cNV204,
			String cNV1101, String aNV11ID) {
		super();
		ANV02ID = aNV02ID;
		CNV201 = cNV201;
		CNV101 = cNV101;
		CNV204 = cNV204;
		CNV1101 = cNV1101;
		ANV11ID = aNV11ID;
	}
	public String getANV02ID() {
		return ANV02ID;
	}
	public void setANV02ID(String aNV02ID) {
		ANV02ID = aNV02ID;
	}
	public String getCNV201() {
		return CNV201;
	}
	public void setCNV201(String cNV201) {
		CNV201 = cNV201;
	}
	public String getCNV101() {
		return CNV101;
	}
	public void setCNV101(String cNV101) {
		CNV101 = cNV101;
	}
	public String getCNV204() {
		return CNV204;
	}
	public void setCNV204(String cNV204) {
		CNV204 = cNV204;
	}
	public String getCNV1101() {
		return CNV1101;
	}
	public void setCNV1101(String cNV1101) {
		CNV1101 = cNV1101;
	}
	public String getANV11ID() {
		return ANV11ID;
	}
	public void setANV11ID(String aNV11ID) {
		ANV11ID = aNV11ID;
	}
	
}
