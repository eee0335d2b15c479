/*
 * A user reduced to nickname and avatar. With getters only, the values must be set by
 * deserialisation.
 */
package com.selbenor.guquan.bean;

import java.io.Serializable;

/**
 * 简单的用户信息（昵称、头像）
 */
public class SimpleUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String u_nickname;

	private String u_avatar;

	public String getU_nickname() {
		return u_nickname;
	}

	public String getU_avatar() {
		return u_avatar;
	}
}
