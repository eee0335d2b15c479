/*
 * Pairs a haveShop text flag with the shop itself. Either can be null, and nothing ties the flag's
 * value to whether shop is set.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

/**
 * 小店商铺是否提交审核、审核通过的判断数据
 */
public class PersonalShop implements Serializable {

	private static final long serialVersionUID = -5409803817817430880L;

	private String haveShop;
	private BusinessEntity shop;

	public String getHaveShop() {
		return haveShop;
	}

	public void setHaveShop(String haveShop) {
		this.haveShop = haveShop;
	}

	public BusinessEntity getShop() {
		return shop;
	}

	public void setShop(BusinessEntity shop) {
		this.shop = shop;
	}
}
