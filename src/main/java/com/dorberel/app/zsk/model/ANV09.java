/*
 * A data holder for six string fields and a boxed count, with getters, setters and a toString over
 * the string fields.
 */
package com.dorberel.app.zsk.model;

public class ANV09 {
	private String anv09id;

    private String ans02id;

    private String anv03id;

    private String cnv901;

    private String cnv902;

    private String cne001;
    
    /**
     * This has no default, so getCount returns null until setCount runs. toString does not print
     * it.
     */
    private Integer count;

    public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}
	
	

	/**
	 * The arguments are stored crosswise: the first goes to cnv902 and the second to cnv901. For
	 * example, new ANV09("a", "b") gives cnv901=b and cnv902=a. Every other field, count included,
	 * stays null.
	 */
	public ANV09(String data, String content) {
		this.cnv902= data;
		this.cnv901 = content;
	}

	/**
	 * This constructor leaves every field null, including count.
	 */
	public ANV09() {
		
	}

	public String getAnv09id() {
        return anv09id;
    }

    public void setAnv09id(String anv09id) {
        this.anv09id = anv09id;
    }

    public String getAns02id() {
        return ans02id;
    }

    public void setAns02id(String ans02id) {
        this.ans02id = ans02id;
    }

    public String getAnv03id() {
        return anv03id;
    }

    public void setAnv03id(String anv03id) {
        this.anv03id = anv03id;
    }

    public String getCnv901() {
        return cnv901;
    }

    public void setCnv901(String cnv901) {
        this.cnv901 = cnv901;
    }

    public String getCnv902() {
        return cnv902;
    }

    public void setCnv902(String cnv902) {
        this.cnv902 = cnv902;
    }

    public String getCne001() {
        return cne001;
    }

    public void setCne001(String cne001) {
        this.cne001 = cne001;
    }

    @Override
    public String toString() {
        return "ANV09 [anv09id=" + anv09id + ", ans02id=" + ans02id + ", anv03id=" + anv03id + ", cnv901=" + cnv901
                + ", cnv902=" + cnv902 + ", cne001=" + cne001 + "]";
    }
}
