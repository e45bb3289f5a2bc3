/*
 * An xUtils @Table entity keyed by the string ANV02ID, with name, imgurl, orderId, cnv204 and
 * selected as columns; srotid, imgId and a Bitmap are public fields without annotations. Every
 * field is public and also reachable through accessors, some of them in pairs: getId/setId and
 * getSrotid/setSrotid both use srotid, and getimgURL/setImgURL and getImgurl/setImgurl both use
 * imgurl.
 */
package com.dorberel.app.zsk.model;

import android.graphics.Bitmap;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table
public class LabelItem implements Serializable {
    /**
     * A fixed value keeps serialized forms readable across compatible changes to the class.
     */
    private static final long serialVersionUID = -6465237897027410019L;
    
    @Id
    public String ANV02ID;
    
    /**
     * This is boxed and starts as null, so getId, which unboxes it to int, throws
     * NullPointerException until setId, setSrotid or the full constructor sets it.
     */
    public Integer srotid;
    
    public int imgId;
    
    @Column
    public String name;
    
    @Column
    public String imgurl;
    
    @Column
    public String orderId;
    
    @Column
    public String cnv204;
    
    /**
     * This is boxed with no default, so it is null after the no-argument constructor. The full
     * constructor boxes it from an int.
     */
    @Column
    public Integer selected;
    
    public Bitmap img;
    
    public LabelItem() { }
    
    public String getANV02ID() {
		return ANV02ID;
	}
	
	public void setANV02ID(String aNV02ID) {
		ANV02ID = aNV02ID;
	}
	
	public int getId() 
    {
        return srotid;
    }
    
    public String getName() 
    {
        return name;
    }
    
    public String getimgURL() {
		return imgurl;
	}
    
    public String getOrderId() 
    {
        return orderId;
    }
    
    public Integer getSelected() 
    {
        return selected;
    }
    
    public void setId(int id) 
    {
    	srotid = id;
    }
    
    public void setName(String name) 
    {
        this.name = name;
    }
    
    public void setImgURL(String imgurl) {
		this.imgurl = imgurl;
	}
    
    public void setOrderId(String orderId) 
    {
        this.orderId = orderId;
    }
    
    public void setSelected(Integer selected) 
    {
        this.selected = selected;
    }
    public String getCnv204() {
		return cnv204;
	}
	public void setCnv204(String cnv204) {
		this.cnv204 = cnv204;
	}
	
	public Bitmap getImg() {
		return img;
	}
	
	public void setImg(Bitmap img) {
	}
	
	/**
	 * Among the arguments, cnv204 comes before orderId. srotid and selected are boxed from their
	 * int arguments, and img and imgId keep their defaults.
	 */
	public LabelItem(String ANV02ID ,int srotid, String name, String imgurl, String cnv204, String orderId, int selected) 
	{   
		super();
		this.ANV02ID = ANV02ID;
		this.srotid = srotid;
		this.name = name;
		this.imgurl = imgurl;
		this.orderId = orderId;
		this.cnv204 = cnv204;
		this.selected = selected;
	}
	
	public Integer getSrotid() {
		return srotid;
	}
	public void setSrotid(Integer srotid) {
		this.srotid = srotid;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	
	 public int getImgId() {
		return imgId;
	}
	    
	 public void setImgId(int imgId) {
		this.imgId = imgId;
	}
    public String toString()
    {
        // orderId, cnv204, imgId and img are left out of the text.
        return "ChannelItem [ANV02ID=" + ANV02ID + ",srotid=" + srotid + ", name=" + name +", imgurl=" + imgurl+ ", selected=" + selected + "]";
    }
}
