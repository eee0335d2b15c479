/*
 * Serializable bean of five String fields for one shop entry, set and read through plain accessors
 * that do no validation.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class Shop implements Serializable
{

	private static final long serialVersionUID = -1598902074645285032L;

	/**
	 * Nothing checks id for uniqueness, so two Shop objects may hold the same id.
	 */
	private String id;

	// 商店图片
	private String imageString;

	// 商店名称
	private String shopNameString;

	// 商店所在地址
	private String shopAddress;

	// 商店距离当前位置的距离
	private String distanceString;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getImageString()
	{
		return imageString;
	}

	public void setImageString(String imageString)
	{
		this.imageString = imageString;
	}

	public String getShopNameString()
	{
		return shopNameString;
	}

	public void setShopNameString(String shopNameString)
	{
		this.shopNameString = shopNameString;
	}

	public String getShopAddress()
	{
		return shopAddress;
	}

	public void setShopAddress(String shopAddress)
	{
		this.shopAddress = shopAddress;
	}

	/**
	 * The distance is kept as text, so sorting shops by it needs parsing first; comparing these
	 * Strings directly orders "10" before "9".
	 */
	public String getDistanceString()
	{
		return distanceString;
	}

	public void setDistanceString(String distanceString)
	{
		this.distanceString = distanceString;
	}

}
