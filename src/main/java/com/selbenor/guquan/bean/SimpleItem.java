/*
 * Serializable bean of eight i_ String fields for one item, accessed only through getters and
 * setters, with no validation, defaults or derived values.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class SimpleItem implements Serializable
{

	private static final long serialVersionUID = -8885842504137713335L;

	/**
	 * Like the other id fields, i_id is plain text, so comparing two items must use equals rather
	 * than ==.
	 */
	private String i_id;

	/**
	 * 活动编号
	 */
	private String i_ia_id;

	/**
	 * 所属用户编号
	 */
	private String i_u_id;

	/**
	 * 行业划分类别
	 */
	private String i_ic_id;

	private String i_title;

	/**
	 * 介绍
	 */
	private String i_desc;

	/**
	 * i_pic is stored as given, so an empty string and null stay distinct values that the reader
	 * must handle separately.
	 */
	private String i_pic;

	/**
	 * 描述生成时间
	 */
	private String i_create_time;

	public String getI_id()
	{
		return i_id;
	}

	public void setI_id(String i_id)
	{
		this.i_id = i_id;
	}

	public String getI_ia_id()
	{
		return i_ia_id;
	}

	public void setI_ia_id(String i_ia_id)
	{
		this.i_ia_id = i_ia_id;
	}

	public String getI_u_id()
	{
		return i_u_id;
	}

	public void setI_u_id(String i_u_id)
	{
		this.i_u_id = i_u_id;
	}

	public String getI_ic_id()
	{
		return i_ic_id;
	}

	public void setI_ic_id(String i_ic_id)
	{
		this.i_ic_id = i_ic_id;
	}

	public String getI_title()
	{
		return i_title;
	}

	public void setI_title(String i_title)
	{
		this.i_title = i_title;
	}

	public String getI_desc()
	{
		return i_desc;
	}

	public void setI_desc(String i_desc)
	{
		this.i_desc = i_desc;
	}

	public String getI_pic()
	{
		return i_pic;
	}

	public void setI_pic(String i_pic)
	{
		this.i_pic = i_pic;
	}

	public String getI_create_time()
	{
		return i_create_time;
	}

	public void setI_create_time(String i_create_time)
	{
		this.i_create_time = i_create_time;
	}
}
