/*
 * Parsed users/getId reply: besides code and msg it holds the user and, one level deeper under
 * help.result, that user's help posts.
 */
package com.renrero.msapp.common.data.bean;

import com.renrero.msapp.common.data.response.BaseResponse;

import java.util.ArrayList;

/**
 * users/getId 的返回：用户信息及其帮帮列表
 */
public class UserBangBangResponse extends BaseResponse {

	public User user;
	public Help help;

	/**
	 * 用户的帮帮列表
	 */
	public static class Help {
		public ArrayList<BangBang> result;
	}
}
