/*
 * Carries an image URL with two flags, and both flags stay false until they are set.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class AddShopItemImage implements Serializable{

	private static final long serialVersionUID = -7857618030817101587L;
	
	private boolean isNew;
	private boolean isMainPic;
	private String imageUrl;
	
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	/**
	 * The accessor pairs isMainPic/setMainPic and isNew/setNew give JavaBeans properties named
	 * mainPic and new.
	 */
	public boolean isMainPic() {
		return isMainPic;
	}
	public void setMainPic(boolean isMainPic) {
		this.isMainPic = isMainPic;
	}
	public boolean isNew() {
		return isNew;
	}
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
}
