/*
 * Groups a shop's be_ text fields with two nested lists, its items and its comments, into one
 * serializable bean filled through setters. Every scalar is a String that starts null, coordinates
 * included, so distance or map work needs parsing first. For example, Double.parseDouble throws on
 * null or non-numeric text. Both lists are stored and returned by reference. A caller that changes
 * the list returned by getBe_items or getBe_comments therefore changes this object's state too.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;
import java.util.List;

public class ShopDetail implements Serializable
{

	private static final long serialVersionUID = -9108044064517257695L;

	/**
	 * 商铺编号
	 */
	private String be_id;

	/**
	 * 商铺名称
	 */
	private String be_title;

	/**
	 * 商铺地址
	 */
	private String be_address;

	/**
	 * 商铺LOGO
	 */
	private String be_icon;

	/**
	 * 商家纬度
	 */
	private String be_latitude;

	/**
	 * 商铺到期有效期
	 */
	private String be_expire;

	/**
	 * 商家经度
	 */
	private String be_longtitute;

	/**
	 * 商家类型
	 */
	private String be_type;

	/**
	 * 商家状态
	 */
	private String be_status;

	/**
	 * 联系电话
	 */
	private String be_phone;

	/**
	 * 商家入驻时间
	 */
	private String be_create_time;

	/**
	 * 相关的商品个数
	 */
	private String be_itemcount;

	/**
	 * be_distance is a separate field and is not computed here from be_latitude and be_longtitute,
	 * so nothing updates it when the coordinates change.
	 */
	private String be_distance;

	/**
	 * 商品列表
	 */
	private List<Item> be_items;

	// 公告
	private String be_announce;

	// 评论列表
	private List<BusinessEntityComment> be_comments;

	public String getBe_id()
	{
		return be_id;
	}

	public void setBe_id(String be_id)
	{
		this.be_id = be_id;
	}

	public String getBe_title()
	{
		return be_title;
	}

	public void setBe_title(String be_title)
	{
		this.be_title = be_title;
	}

	public String getBe_address()
	{
		return be_address;
	}

	public void setBe_address(String be_address)
	{
		this.be_address = be_address;
	}

	public String getBe_icon()
	{
		return be_icon;
	}

	public void setBe_icon(String be_icon)
	{
		this.be_icon = be_icon;
	}

	public String getBe_latitude()
	{
		return be_latitude;
	}

	public void setBe_latitude(String be_latitude)
	{
		this.be_latitude = be_latitude;
	}

	public String getBe_expire()
	{
		return be_expire;
	}

	public void setBe_expire(String be_expire)
	{
		this.be_expire = be_expire;
	}

	public String getBe_longtitute()
	{
		return be_longtitute;
	}

	public void setBe_longtitute(String be_longtitute)
	{
		this.be_longtitute = be_longtitute;
	}

	public String getBe_type()
	{
		return be_type;
	}

	public void setBe_type(String be_type)
	{
		this.be_type = be_type;
	}

	public String getBe_status()
	{
		return be_status;
	}

	public void setBe_status(String be_status)
	{
		this.be_status = be_status;
	}

	public String getBe_phone()
	{
		return be_phone;
	}

	public void setBe_phone(String be_phone)
	{
		this.be_phone = be_phone;
	}

	public String getBe_create_time()
	{
		return be_create_time;
	}

	public void setBe_create_time(String be_create_time)
	{
		this.be_create_time = be_create_time;
	}

	public String getBe_itemcount()
	{
		return be_itemcount;
	}

	public void setBe_itemcount(String be_itemcount)
	{
		this.be_itemcount = be_itemcount;
	}

	/**
	 * Returns null if the list was never set. Its size is not kept in step with be_itemcount,
	 * which is a separate String.
	 */
	public List<Item> getBe_items()
	{
		return be_items;
	}

	public void setBe_items(List<Item> be_items)
	{
		this.be_items = be_items;
	}

	public String getBe_distance()
	{
		return be_distance;
	}

	public void setBe_distance(String be_distance)
	{
		this.be_distance = be_distance;
	}

	public String getBe_announce()
	{
		return be_announce;
	}

	public void setBe_announce(String be_announce)
	{
		this.be_announce = be_announce;
	}

	/**
	 * Serializing a ShopDetail also serializes every element of both lists. Item and
	 * BusinessEntityComment must therefore be Serializable, or writing fails with
	 * NotSerializableException once a list holds an element.
	 */
	public List<BusinessEntityComment> getBe_comments()
	{
		return be_comments;
	}

	public void setBe_comments(List<BusinessEntityComment> be_comments)
	{
		this.be_comments = be_comments;
	}

}
