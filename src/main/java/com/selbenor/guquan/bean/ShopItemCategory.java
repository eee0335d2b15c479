/*
 * Serializable bean describing one category through icc_ String fields; every value starts null,
 * and setters store values unchanged.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

public class ShopItemCategory implements Serializable
{

	private static final long serialVersionUID = 2367021607636939600L;

	/**
	 * 分类id
	 */
	private String icc_id;

	/**
	 * 所属发布者id
	 */
	private String icc_be_id;

	/**
	 * 状态
	 */
	private String icc_status;

	/**
	 * 分类名称
	 */
	private String icc_name;

	/**
	 * 分类排序id
	 */
	private String icc_seq;

	private String icc_create_time;

	public String getIcc_id()
	{
		return icc_id;
	}

	public void setIcc_id(String icc_id)
	{
		this.icc_id = icc_id;
	}

	public String getIcc_be_id()
	{
		return icc_be_id;
	}

	/**
	 * Only the id is stored, with no check that it refers to an existing record.
	 */
	public void setIcc_be_id(String icc_be_id)
	{
		this.icc_be_id = icc_be_id;
	}

	public String getIcc_status()
	{
		return icc_status;
	}

	public void setIcc_status(String icc_status)
	{
		this.icc_status = icc_status;
	}

	public String getIcc_create_time()
	{
		return icc_create_time;
	}

	public void setIcc_create_time(String icc_create_time)
	{
		this.icc_create_time = icc_create_time;
	}

	public String getIcc_name()
	{
		return icc_name;
	}

	public void setIcc_name(String icc_name)
	{
		this.icc_name = icc_name;
	}

	/**
	 * The sequence is held as text, so sorting categories by it as Strings puts "10" before "2";
	 * parse it to an integer to order them numerically.
	 */
	public String getIcc_seq()
	{
		return icc_seq;
	}

	public void setIcc_seq(String icc_seq)
	{
		this.icc_seq = icc_seq;
	}
}
