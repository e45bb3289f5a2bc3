/*
 * A plain data holder for six string fields and a selected flag, each with a matching getter and
 * setter. toString prints the six string fields.
 */
package com.dorberel.app.zsk.model;

public class ANV02 {
    /**
     * These six fields are package-private, so classes in the same package can read and write them
     * directly and skip the accessors.
     */
    String anv02id;

    String ans01id;

    String anv01id;

    String cnv201;

    String cnv202;

    String cnv203;
    /**
     * This is a boxed Integer that starts at 0, so getSelected returns 0 rather than null until
     * setSelected runs; setSelected(null) makes it null.
     */
    private Integer selected = 0;

    public Integer getSelected() {
        return selected;
    }

    public void setSelected(Integer selected) {
        this.selected = selected;
    }

    public String getAnv02id() {
        return anv02id;
    }

    public void setAnv02id(String anv02id) {
        this.anv02id = anv02id;
    }

    public String getAns01id() {
        return ans01id;
    }

    public void setAns01id(String ans01id) {
        this.ans01id = ans01id;
    }

    public String getAnv01id() {
        return anv01id;
    }

    public void setAnv01id(String anv01id) {
        this.anv01id = anv01id;
    }

    public String getCnv201() {
        return cnv201;
    }

    public void setCnv201(String cnv201) {
        this.cnv201 = cnv201;
    }

    public String getCnv202() {
        return cnv202;
    }

    public void setCnv202(String cnv202) {
        this.cnv202 = cnv202;
    }

    public String getCnv203() {
        return cnv203;
    }

    public void setCnv203(String cnv203) {
        this.cnv203 = cnv203;
    }

    @Override
    public String toString() {
        // selected is left out, so two objects that differ only in that flag print the same text.
        return "ANV02 [anv02id=" + anv02id + ", ans01id=" + ans01id + ", anv01id=" + anv01id + ", cnv201=" + cnv201
                + ", cnv202=" + cnv202 + ", cnv203=" + cnv203 + "]";
    }
}
