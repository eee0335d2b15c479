/*
 * Serializable bean for one item whose i_ fields are all Strings, including the price, the view
 * count and the two statuses, so none of them is checked or converted.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class ShopItem implements Serializable
{

	private static final long serialVersionUID = 383105187244103349L;

	/**
	 * 编号
	 */
	private String i_id;

	/**
	 * 标题
	 */
	private String i_title;

	/**
	 * 图片地址
	 */
	private String i_thumb;

	/**
	 * 条目的价格
	 */
	private String i_price;

	/**
	 * 该条目所属商家id
	 */
	private String i_be_id;

	/**
	 * 是否说官方商品
	 */
	private String i_is_commondity;

	/**
	 * 商品浏览的次数
	 */
	private String i_view_count;

	private String i_status;

	private String i_shop_status;

	public String getI_id()
	{
		return i_id;
	}

	public void setI_id(String i_id)
	{
		this.i_id = i_id;
	}

	public String getI_title()
	{
		return i_title;
	}

	public void setI_title(String i_title)
	{
		this.i_title = i_title;
	}

	public String getI_thumb()
	{
		return i_thumb;
	}

	public void setI_thumb(String i_thumb)
	{
		this.i_thumb = i_thumb;
	}

	/**
	 * The price is text, so arithmetic needs parsing first, and both Double.parseDouble and new
	 * BigDecimal throw on null.
	 */
	public String getI_price()
	{
		return i_price;
	}

	public void setI_price(String i_price)
	{
		this.i_price = i_price;
	}

	public String getI_be_id()
	{
		return i_be_id;
	}

	/**
	 * Links the item to a shop only by id text; nothing checks that the id exists.
	 */
	public void setI_be_id(String i_be_id)
	{
		this.i_be_id = i_be_id;
	}

	public String getI_is_commondity()
	{
		return i_is_commondity;
	}

	public void setI_is_commondity(String i_is_commondity)
	{
		this.i_is_commondity = i_is_commondity;
	}

	public String getI_view_count()
	{
		return i_view_count;
	}

	public void setI_view_count(String i_view_count)
	{
		this.i_view_count = i_view_count;
	}

	public String getI_status()
	{
		return i_status;
	}

	public void setI_status(String i_status)
	{
		this.i_status = i_status;
	}

	/**
	 * i_status and i_shop_status are separate fields, and no code here derives one from the other.
	 */
	public String getI_shop_status()
	{
		return i_shop_status;
	}

	public void setI_shop_status(String i_shop_status)
	{
		this.i_shop_status = i_shop_status;
	}
}
