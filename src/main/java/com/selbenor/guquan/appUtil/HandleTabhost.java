package com.selbenor.guquan.appUtil;

/**
 * 对首页底部tabhost的显示、隐藏进行处理的接口
 */
public interface HandleTabhost {


	/**
	 * 显示首页的tabhost
	 */
	public void displayTabhost();
	
	/**隐藏首页的tabhost*/
	public void hiddenTabhost();
}
