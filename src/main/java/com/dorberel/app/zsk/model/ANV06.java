/*
 * A data holder for five string fields and an int ANV09COUNT, each read and written through its
 * own getter and setter. toString covers only the string fields.
 */
package com.dorberel.app.zsk.model;

public class ANV06 {
	private String anv06id;
	private String anv03id;
    private String ans02id;
    
    /**
     * This is a primitive int, so it reads 0 until setANV09COUNT runs and can never be null. It is
     * also left out of toString.
     */
    private int ANV09COUNT;
    
    public int getANV09COUNT() {
		return ANV09COUNT;
	}

	public void setANV09COUNT(int anv09count) {
		ANV09COUNT = anv09count;
	}

    private String cnv601;

    private String cnv301;

    public String getAnv06id() {
        return anv06id;
    }

    public void setAnv06id(String anv06id) {
        this.anv06id = anv06id;
    }

    public String getAnv03id() {
        return anv03id;
    }

    public void setAnv03id(String anv03id) {
        this.anv03id = anv03id;
    }

    public String getAns02id() {
        return ans02id;
    }

    public void setAns02id(String ans02id) {
        this.ans02id = ans02id;
    }

    public String getCnv601() {
        return cnv601;
    }

    public void setCnv601(String cnv601) {
        this.cnv601 = cnv601;
    }

    public String getCnv301() {
        return cnv301;
    }

    public void setCnv301(String cnv301) {
        this.cnv301 = cnv301;
    }

    @Override
    public String toString() {
        // ANV09COUNT is omitted, so objects that differ only in their count produce the same text.
        return "ANV06 [anv06id=" + anv06id + ", anv03id=" + anv03id + ", ans02id=" + ans02id + ", cnv601=" + cnv601
                + ", cnv301=" + cnv301 + "]";
    }
    
    
}
