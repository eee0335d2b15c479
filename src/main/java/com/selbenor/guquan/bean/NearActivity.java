/*
 * Reuses every field and getter of Activity unchanged; only the type differs.
 */
package com.selbenor.guquan.bean;

/**
 * 发现页附近的商家活动，字段同商家活动列表中的一项
 */
public class NearActivity extends Activity {

	private static final long serialVersionUID = 1L;
}
